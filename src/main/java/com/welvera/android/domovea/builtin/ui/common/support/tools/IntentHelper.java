package com.welvera.android.domovea.builtin.ui.common.support.tools;

import android.content.Context;
import android.content.Intent;

/**
 * Classe utilitaire pour les intents.
 * 
 */
public class IntentHelper {

	/**
	 * At most one of the two parent names is non-null, depending on which constructor was used.
	 */
	private final Context ctx;

	private final String stringParentName;
	private final CharSequence charSequenceParentName;

	/**
	 * Permet de lancer une nouvelle activité. Appelle dans son paramètre de
	 * lancement l'interface
	 * {@link IntentHelper.IntentPutExtra} afin de pouvoir instancier les
	 * paramètres à passer à l'activité lancée.
	 * 
	 * @param ctx
	 *            Contexte
	 * @param nextActivityClass
	 *            Classe de la nouvelle activité à instancier
	 * @param parentName
	 *            Nom du parent qu'il faut mettre dans les extras de l'intent
	 *            créé
	 * @param intentPutExtra
	 *            Implémentation de l'interface
	 *            {@link IntentHelper.IntentPutExtra} afin d'intancier les
	 *            paramètres à passer à l'activité lancée
	 *            
	 * @see {@link IntentHelper.IntentPutExtra}
	 */
	public static void goToActivity(Context ctx, Class<?> nextActivityClass, String parentName,
			IntentPutExtra intentPutExtra) {
		Intent intent = new Intent();
		intent.setClass(ctx, nextActivityClass);
		// A null or empty parent name adds no "parentName" extra at all.
		if (parentName != null && parentName.length() != 0) {
			intent.putExtra("parentName", parentName);
		}
		// The callback runs after "parentName" is set, so it can overwrite it; a null callback
		// adds no further extras.
		if (intentPutExtra != null) {
			intentPutExtra.putExtra(intent);
		}
		ctx.startActivity(intent);
	}

	/**
	 * Permet de lancer une nouvelle activité. Appelle dans son paramètre de
	 * lancement l'interface
	 * {@link IntentHelper.IntentPutExtra} afin de pouvoir instancier les
	 * paramètres à passer à l'activité lancée.
	 * 
	 * @param ctx
	 *            Contexte
	 * @param nextActivityClass
	 *            Classe de la nouvelle activité à instancier
	 * @param parentName
	 *            Nom du parent qu'il faut mettre dans les extras de l'intent
	 *            créé
	 * @param intentPutExtra
	 *            Implémentation de l'interface
	 *            {@link IntentHelper.IntentPutExtra} afin d'intancier les
	 *            paramètres à passer à l'activité lancée
	 *            
	 * @see {@link IntentHelper.IntentPutExtra}
	 */
	public static void goToActivity(Context ctx, Class<?> nextActivityClass, CharSequence parentName,
			IntentPutExtra intentPutExtra) {
		// Converting to String routes the call to the String overload instead of back into this
		// one; any styling spans of the title are dropped.
		goToActivity(ctx, nextActivityClass, parentName != null ? parentName.toString() : (String) null, intentPutExtra);
	}

	public IntentHelper(Context ctx, CharSequence parentName) {
		this.ctx = ctx;
		this.stringParentName = null;
		this.charSequenceParentName = parentName;
	}

	public IntentHelper(Context ctx, String parentName) {
		this.ctx = ctx;
		this.stringParentName = parentName;
		this.charSequenceParentName = null;
	}

	/**
	 * Permet de lancer une nouvelle activité. Appelle dans son paramètre de
	 * lancement l'interface
	 * {@link IntentHelper.IntentPutExtra} afin de pouvoir instancier les
	 * paramètres à passer à l'activité lancée.
	 * <p />
	 * Le nom du parent sera celui passé au constructeur.
	 * 
	 * @param nextActivityClass
	 *            Classe de l'activité à lancer
	 * @param intentPutExtra
	 *            Implémentation de l'interface
	 *            {@link IntentHelper.IntentPutExtra} afin d'intancier les
	 *            paramètres à passer à l'activité lancée
	 */
	public void goToActivity(Class<?> nextActivityClass, IntentPutExtra intentPutExtra) {
		// A null String name falls through to the CharSequence name, which may also be null; then
		// no parentName is sent.
		if (stringParentName != null) {
			goToActivity(ctx, nextActivityClass, stringParentName, intentPutExtra);
		} else {
			goToActivity(ctx, nextActivityClass, charSequenceParentName, intentPutExtra);
		}
	}

	public void goToActivity(Class<?> nextActivityClass) {
		// Without a callback, only the parent name, if any, goes into the intent.
		goToActivity(nextActivityClass, null);
	}

	/**
	 * Il s'agit d'une interface qu'il faut implémenter pour permettre de
	 * personnaliser les métadonnées envoyées à l'activité lancée.
	 * 
	 */
	public interface IntentPutExtra {
		void putExtra(Intent intent);
	}

}
