package com.welvera.android.domovea.builtin.ui.common.support.tools;

import android.content.Context;

/**
 * Classe utilitaire pour récupérer l'identifiant d'une ressource à partir de
 * son nom.
 */
public final class ResourceHelper {

	// Can't be instantiated
	private ResourceHelper() {}
	
	/**
	 * Names are looked up unchanged in the app package; getIdentifier returns 0 when no such
	 * resource exists.
	 */
	public static int getRessourceIdByName(String name, Context ctx) {
		return ctx.getResources().getIdentifier(name, "id",ctx.getPackageName());
	}
	
	public static int getLayoutIdByName(String name, Context ctx) {
		return ctx.getResources().getIdentifier(name, "layout", ctx.getPackageName());
	}
	
}
