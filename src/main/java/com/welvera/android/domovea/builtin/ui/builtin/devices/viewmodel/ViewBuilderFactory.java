package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel;

import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Group;
import com.welvera.android.domovea.builtin.ui.common.favorites.SwipeAction;

import java.util.List;

/**
 * Interface that is able to create the ModelViewBuilder specific to one DataObject
 */
public interface ViewBuilderFactory {

    /**
     * @param di the DataObject that will be converted to a Model
     * @param parentGroups all the filtered group in which this device is
     * @return the ModelViewBuilder specific to one DataObject
     */
    public ModelViewBuilder createModelViewBuilder(DataObject di, List<Group> parentGroups);

    /**
     * @param di the DataObject that will be converted to a Model
     * @param parentGroups all the filtered group in which this device is
     * @param runToDetail Runnable called when tapping on the model
     * @param runSwipeAction called when swiping the model
     * @return the ModelViewBuilder specific to one DataObject
     */
    public ModelViewBuilder createModelViewBuilder(DataObject di, List<Group> parentGroups, Runnable runToDetail, SwipeAction runSwipeAction);
}
