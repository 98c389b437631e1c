package com.welvera.android.domovea.builtin.ui.common.support.tools;

import android.graphics.Rect;
import android.view.View;

/**
 * Classe utilitaire pour calculer le rectangle occupé par une vue.
 * 
 */
public class RectHelper {
	
	/**
	 * Bounding rect de la vue, calculé à partir de sa position dans la
	 * fenêtre.
	 * 
	 * @return le rectangle de la vue, ou null si la vue est null
	 */
	public static final Rect fromView(View view) {
		if (view == null)
			return null;

		int[] location = new int[2];
		view.getLocationInWindow(location);

		// Offset between the position in window and the top of the view
		int translationY = location[1] - view.getTop();

		// Top comes from getTop(), relative to the parent, while left is window based; e.g. window
		// (10, 200) and top 50 give Rect(10, 50, 10+w, 50+h).
		return new Rect(location[0], location[1] - translationY, location[0] + view.getWidth(), location[1] - translationY
				+ view.getHeight());

	}

}
