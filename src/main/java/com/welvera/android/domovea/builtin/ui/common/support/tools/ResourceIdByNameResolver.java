package com.welvera.android.domovea.builtin.ui.common.support.tools;

import android.content.Context;
import android.content.res.Resources;

import java.util.HashMap;
import java.util.Map;

/**
 * Classe qui permet de récupérer et retourner l'identifiant d'une ressource à
 * partir de son nom passé en paramètre.
 * 
 */
public class ResourceIdByNameResolver {

	private final Resources resources;
	private final String packageName;

	/**
	 * Drawable ids are cached by the name as given, so "Icon" and "icon" get separate entries;
	 * misses are cached as 0 too.
	 */
	private final Map<String, Integer> cache = new HashMap<>();

	public ResourceIdByNameResolver(Context ctx) {
		resources = ctx.getResources();
		packageName = ctx.getPackageName();
	}

	/**
	 * Récupère l'identifiant de la ressource depuis son nom. Si la ressource
	 * n'est pas déjà dans le cache appel la méthode
	 * {@link ResourceIdByNameResolver#getDrawableIdByName(String)}.
	 * 
	 * @param drawableIdName
	 *            nom de la ressource dont il faut récupérer l'identifiant
	 * @return identifiant de la resouce envoyée en paramètre
	 * 
	 * @see {@link ResourceIdByNameResolver#getDrawableIdByName(String)} 
	 */
	public int resolveDrawable(String drawableIdName) {
		// A null or empty name is cached as 0 without calling getIdentifier; HashMap accepts the
		// null key.
		Integer resId = cache.get(drawableIdName);
		if (resId != null) {
			return resId.intValue();
		} else {
			resId = Integer.valueOf(getDrawableIdByName(drawableIdName));
			cache.put(drawableIdName, resId);
			return resId.intValue();
		}
	}

	/**
	 * Récupère l'identifiant de la ressource depuis son nom. Ne passe pas par
	 * le cache comme le fait la méthode
	 * {@link ResourceIdByNameResolver#resolveDrawable(String)}. <br />
	 * La valeur {@code 0} est retournée si {@code drawableIdName} est null ou
	 * d'une longueur nulle.
	 * 
	 * @param drawableIdName
	 * @return identifiant de la ressource drawable
	 */
	private int getDrawableIdByName(String drawableIdName) {
		int resId = 0;
		if (drawableIdName != null && drawableIdName.length() != 0) {
			resId = resources.getIdentifier(drawableIdName.toLowerCase(), "drawable", packageName);
		}
		return resId;
	}

	/**
	 * Récupère l'identifiant de la ressource depuis son nom. <br />
	 * La valeur {@code 0} est retournée si {@code stringIdName} est null ou
	 * d'une longueur nulle.
	 * 
	 * @return identifiant de la ressource string
	 */
	public int getStringIdByName(String stringIdName) {
		// String ids are lowercased like drawables but never cached, so each call goes to
		// getIdentifier.
		int resId = 0;
		if (stringIdName != null && stringIdName.length() != 0) {
			resId = resources.getIdentifier(stringIdName.toLowerCase(), "string", packageName);
		}
		return resId;
	}

}
