/*
 * Contract for the categories popup: getCategories gives the current selection, which may be null,
 * and onSelectedCategoriesChanged receives each new selection, as null when empty.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.devices;

import com.welvera.android.domovea.builtin.connector.common.CategoryEnum;

import java.util.List;

public interface DevicesCategoriesFragmentController extends DomoveaTabletActionBarPopupFragmentController {

    public List<CategoryEnum> getCategories();

    public void onSelectedCategoriesChanged(List<CategoryEnum> categories);

}
