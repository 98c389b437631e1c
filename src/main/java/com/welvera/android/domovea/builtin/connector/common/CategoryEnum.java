/*
 * Lists device categories. Each one holds a name string resource, an icon, a grey icon and three
 * optional sort positions: a default order, a favorites order and an action order. Positions and
 * icons may be null. The two static helpers convert category lists to and from lists of ordinal
 * numbers, so any stored list depends on the order in which the constants are declared.
 */
package com.welvera.android.domovea.builtin.connector.common;

import com.welvera.android.domovea.builtin.R;

import java.util.ArrayList;
import java.util.List;

public enum CategoryEnum {
	SHUTTER(R.string.cat_shutter_key, 3, R.drawable.devicetype_cat_blind, 3, 4, R.drawable.devicetype_catg_blind),
	LIGHTNINGS(R.string.cat_lightning_key, 0, R.drawable.devicetype_cat_lights, 0, 1, R.drawable.devicetype_catg_lights),
	APPLIANCES(R.string.cat_appliances_key, 1, R.drawable.devicetype_cat_output, 1, 2, R.drawable.devicetype_catg_output),
	SAFETY(R.string.cat_safety_key, 7, R.drawable.devicetype_cat_sensor, 7, 8, R.drawable.devicetype_catg_sensor),
	KNXSCENE(R.string.cat_knx_scene_key, 5, R.drawable.devicetype_cat_scene, 5, 6, R.drawable.devicetype_catg_scene),
	HVAC(R.string.cat_hvac_key, 4, R.drawable.devicetype_cat_thermostat, 4, 5, R.drawable.devicetype_catg_thermostat),
	OTHERS(R.string.cat_others_key, 9, R.drawable.devicetype_cat_other, 9, 10, R.drawable.devicetype_catg_other),
	SECURITY(R.string.cat_security_key, 8, R.drawable.devicetype_cat_security, 8, 9, R.drawable.devicetype_catg_security),
	ENERGY_MANAGEMENT(R.string.cat_energy_key, 6, R.drawable.devicetype_cat_energymanagement, 6, 7, R.drawable.devicetype_catg_energymanagement),
	COMMAND(R.string.cat_command_key, 2, R.drawable.devicetype_cat_trigger, 2, 3, R.drawable.devicetype_catg_trigger),
	AUTOMATION(R.string.cat_automation_key, 10, R.drawable.devicetype_cat_sequence, 11, 12, R.drawable.devicetype_catg_sequence),

	GROUPED_COMMAND(R.string.cat_grouped_command_key, null, null, null, 0, R.drawable.devicetype_catg_group),
	CAMERA(R.string.cat_camera_key, 11, R.drawable.devicetype_cat_camera, 10, 11, R.drawable.devicetype_catg_camera),
	NONE(R.string.cat_none_key, null, null, null, null, R.drawable.transparent_drawable),
	/**
	 * SHORTCUT reuses the none name resource and is the only constant with a negative default
	 * order (-1).
	 */
	SHORTCUT(R.string.cat_none_key, -1, R.drawable.devicetype_cat_shortcut, null, null, R.drawable.transparent_drawable),

	ALL(R.string.all_key, null, R.drawable.transparent_drawable, null, null, R.drawable.transparent_drawable);

	int nameId;
	Integer order;
	private Integer iconResId;
	Integer favoriteOrder;
	Integer actionOrder;
	private Integer greyIconResId;

	/**
	 * defaultOrder is stored as order, and every Integer argument may be null.
	 */
	CategoryEnum(int nameId, Integer defaultOrder, Integer iconResId, Integer favoriteOrder, Integer actionOrder, Integer greyIconResId) {
		this.nameId = nameId;
		this.order = defaultOrder;
		this.iconResId = iconResId;
		this.favoriteOrder = favoriteOrder;
		this.actionOrder = actionOrder;
		this.greyIconResId = greyIconResId;
	}

	public int getNameResourceId() {
		return nameId;
	}

	public Integer getOrder() {
		return order;
	}

	public Integer getIconResId() {
		return iconResId;
	}

	public Integer getFavoriteOrder() {
		return favoriteOrder;
	}

	public Integer getActionOrder() {
		return actionOrder;
	}

	public Integer getGreyIconResId() {
		return greyIconResId;
	}

	/**
	 * Maps each category to ordinal(), so [LIGHTNINGS, SHUTTER] becomes [1, 0]. A null list gives
	 * null and an empty list gives an empty one.
	 */
	public static List<Integer> toOrdinalList(List<CategoryEnum> categories) {
		List<Integer> resultList;
		if (categories == null) {
			resultList = null;
		} else {
			resultList = new ArrayList<>(categories.size());
			for (CategoryEnum category : categories) {
				resultList.add(category.ordinal());
			}
		}
		return resultList;
	}

	/**
	 * Reverses toOrdinalList by indexing values(), so [1, 0] gives [LIGHTNINGS, SHUTTER]. An
	 * ordinal outside 0..15 throws ArrayIndexOutOfBoundsException, and a null element throws
	 * NullPointerException on unboxing. Adding or reordering constants changes what stored
	 * ordinals mean.
	 */
	public static List<CategoryEnum> fromOrdinalList(List<Integer> ordinals) {
		List<CategoryEnum> resultList;
		if (ordinals == null) {
			resultList = null;
		} else {
			resultList = new ArrayList<>(ordinals.size());
			for (Integer integer : ordinals) {
				resultList.add(values()[integer]);
			}
		}
		return resultList;
	}

}
