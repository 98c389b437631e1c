package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;

/**
 * Class that is able to set the values in the views
 */
public interface ModelViewBuilder {

    /**
     * @param layoutInflater the argument to inflate the viewstub
     * @param viewStub the ViewStub to inflate
     * @return the View inflated
     */
    public View prepareCellListView(LayoutInflater layoutInflater, ViewStub viewStub);

    /**
     * @param layoutInflater the argument to inflate the viewstub
     * @param viewStub the ViewStub to inflate
     * @param showOpenCommand true to include the open command
     * @return the View inflated
     */
    public View prepareCellRibbonView(LayoutInflater layoutInflater, ViewStub viewStub, boolean showOpenCommand);

    /**
     * @param layoutInflater the argument to inflate the viewstub
     * @param viewStub the ViewStub to inflate
     * @param isTablet indicate if we are on a tablet
     * @return the View inflated
     */
    View prepareDetailView(LayoutInflater layoutInflater, ViewStub viewStub, boolean isTablet);
}
