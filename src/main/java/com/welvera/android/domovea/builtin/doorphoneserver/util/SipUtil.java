package com.welvera.android.domovea.builtin.doorphoneserver.util;

import com.welvera.android.domovea.builtin.persistence.FileHelper;
import com.welvera.android.domovea.builtin.ui.builtin.settings.SipAuthModel;
import com.zoiper.common.definition.DtmfCode;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class SipUtil.
 */
public class SipUtil {

	/** The Constant SIP_DISABLED. */
	private static final String SIP_DISABLED = "domovea_sip_disabled.properties";

	/** The Constant HARDWARE_FORCE_BUILTIN. */
	private static final String HARDWARE_FORCE_BUILTIN = "domovea_force_builtin_b50ee1adb5db4e9305db";
	
	/**
	 * Checks if is sip activated.
	 * 
	 * @return true, if is sip activated
	 */
	public static boolean isSipActivated() {
		// Always returns true; nothing in this class reads SIP_DISABLED to decide otherwise.
		return true;
	}

	/**
	 * Checks if is builtin forced.
	 * 
	 * @return true, if is builtin forced
	 */
	public static boolean isBuiltinForced() {

		boolean result = false;

		try {
			// Only whether this load finishes without IllegalStateException matters, because the
			// returned properties are discarded. Any other exception is not caught here and
			// reaches the caller.
			FileHelper.loadPropertiesFileFromSDCard(HARDWARE_FORCE_BUILTIN);
			result = true;
		} catch (IllegalStateException e) {
			// if the file can't be loaded
			// it won't change the default behavior
			result = false;
		}

		return result;
	}
	
	/**
	 * Build a list of authentications for sip.
	 * 
	 * @param sipCallList the sip call list
	 * 
	 * @return the list< sip auth model>
	 */
	public static List<SipAuthModel> buildAuthModel(String sipCallList) {

		List<SipAuthModel> result = null;

		String[] sipAuthArray = null;

		result = new ArrayList<SipAuthModel>();

		// The regex-escaped pipe splits entries shaped "name;sipId;password". For example
		// "door;12;pw|gate;13;x" gives two models. A null input throws NullPointerException.
		sipAuthArray = sipCallList.split("\\|");

		for (String s : sipAuthArray) {
			String[] params = s.split(";");
			SipAuthModel model = new SipAuthModel();

			// Entries without exactly three fields are skipped silently. split drops trailing
			// empty strings, so "door;12;" has two fields and is skipped. A non-numeric sipId
			// throws NumberFormatException and aborts the whole list.
			if (params.length == 3) {
				model.name = params[0];
				model.sipId = Integer.parseInt(params[1]);
				model.password = params[2];
				result.add(model);
			}
		}
		return result;
	}
	
	/**
	 * Gets the dtmf code.
	 * 
	 * @param strCode the str code
	 * 
	 * @return the dtmf code
	 */
	public static DtmfCode[] getDtmfCode(String strCode) {

		DtmfCode[] code = null;

		// The array is always as long as the input. Any character other than 0-9 leaves a null
		// slot, so "1*2" gives [DTMF_1, null, DTMF_2].
		code = new DtmfCode[strCode.length()];

		for (int i = 0; i < strCode.length(); i++) {
			DtmfCode elt = null;
			switch (strCode.charAt(i)) {
			case '1':
				elt = DtmfCode.DTMF_1;
				break;
			case '2':
				elt = DtmfCode.DTMF_2;
				break;
			case '3':
				elt = DtmfCode.DTMF_3;
				break;
			case '4':
				elt = DtmfCode.DTMF_4;
				break;
			case '5':
				elt = DtmfCode.DTMF_5;
				break;
			case '6':
				elt = DtmfCode.DTMF_6;
				break;
			case '7':
				elt = DtmfCode.DTMF_7;
				break;
			case '8':
				elt = DtmfCode.DTMF_8;
				break;
			case '9':
				elt = DtmfCode.DTMF_9;
				break;
			case '0':
				elt = DtmfCode.DTMF_0;
				break;

			default:
				elt = null;
				break;
			}
			code[i] = elt;
		}
		return code;
	}
}
