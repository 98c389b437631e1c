package com.welvera.android.domovea.builtin.utils.text;

import java.text.Normalizer;

public class TextHelper
{

	/**
	 * Normalize the string (NFD decomposition, lower case)
	 * @param str the string to normalize
	 * @return the normalized string if null the null is returned
	 */
	public static String normalize(String str){
		// NFD splits accents into separate marks: "É" becomes "e" plus a combining acute.
		return str == null ? null : Normalizer.normalize(str, Normalizer.Form.NFD).toLowerCase();
	}

}
