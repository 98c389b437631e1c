/*
 * Gives data object builders an icon loader and a description that is computed once per builder.
 * The icon helper is built from workers that the superclass constructor has already copied from
 * the arguments.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.impl.abstr;

import android.widget.ImageView;

import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.IconUtils;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;

public abstract class ResourceDataObjectViewBuilder<T extends DataObject> extends StandardModelViewBuilder<T> {
	
	/**
	 * Null means not yet computed. If the data object returns null, the cache stays null and the
	 * description is fetched again on the next call.
	 */
	private String descriptionCache;

	private IconUtils iconUtils;

	public ResourceDataObjectViewBuilder(T dataObject, ViewBuilderArgs args) {
		super(dataObject, args);

		// Runs after super, so the inherited workers and resolver are already set.
		this.iconUtils = new IconUtils(imageWorker, resourceWorker, resourceIdByNameResolver);
	}

	protected void loadDataObjectIcon(ImageView imageView) {
		iconUtils.asyncloadDataObjectIcon(dataObject, imageView);
	}

	/**
	 * Returns the item's description relative to its direct parents, cached after the first call.
	 */
	protected String getDescription() {
		if (descriptionCache == null) {
			descriptionCache = dataObject.getDescription(directParents);
		}
		return descriptionCache;
	}
	
}
