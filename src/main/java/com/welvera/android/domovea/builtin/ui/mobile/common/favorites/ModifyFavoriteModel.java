package com.welvera.android.domovea.builtin.ui.mobile.common.favorites;

import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Group;
import com.welvera.android.domovea.builtin.connector.common.CategoryEnum;

import java.util.List;
import com.welvera.android.domovea.builtin.persistence.dao.DataObjectTypeEnum;

/**
 * Common model used in phone ui.
 */
public class ModifyFavoriteModel {
	/** If it is a category. */
	public boolean isCategory;

	/** Category label. */
	public CategoryEnum category;

	/** The data object (can be null). */
	public DataObject dataObject;

	/** Parents of data object. */
	public List<Group> directParents;

	/** To execute when validating. */
	public Runnable command;

	/**
	 * Get the description of the browsed item.
	 */
	protected String getDescription() {
		// A dataObjectType of 1 shows the raw objectDescription. Other types build the description
		// from directParents. This needs a non-null dataObject, so it must not be called on
		// category header rows.
		return dataObject.dataObjectType != DataObjectTypeEnum.GROUP ? dataObject.getDescription(directParents) : dataObject.objectDescription;
	}
}
