/*
 * Picks the concrete device fragment for a view mode from the screen size and orientation reported
 * by PlatformInfo, and hands it the data list. Any mode and size pair without a matching branch
 * leaves the result null and ends in an IllegalStateException, so callers never receive null.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.fragment;

import android.content.Context;
import android.content.res.Configuration;

import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.ui.builtin.support.activity.ViewModeEnum;
import com.welvera.android.domovea.builtin.ui.builtin.support.data.BuiltinSizeEnum;
import com.welvera.android.domovea.builtin.ui.builtin.support.data.PlatformInfo;

import java.util.ArrayList;

/**
 * Factory to generate a fragment containing devices
 */
public class DeviceFragmentFactory {

    /**
     * Build a device fragment
     */
    public static AbstractDeviceFragment build(Context context, ArrayList<DataObject> dataList, ViewModeEnum mode) {
        BuiltinSizeEnum size = PlatformInfo.getBuiltinSize(context);
        int orientation = PlatformInfo.getOrientation(context);
        AbstractDeviceFragment fragment = null;
        // In LIST mode on SEVEN, portrait gives DeviceList5Fragment and landscape gives
        // DeviceList3Fragment. TEN and FIFTEEN ignore orientation.
        if (mode == ViewModeEnum.LIST) {
            if (size == BuiltinSizeEnum.SEVEN) {
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    fragment = DeviceList5Fragment.newInstance(dataList);
                } else {
                    fragment = DeviceList3Fragment.newInstance(dataList);
                }
            } else if (size == BuiltinSizeEnum.TEN) {
                fragment = DeviceList10Fragment.newInstance(dataList);
            } else if (size == BuiltinSizeEnum.FIFTEEN) {
                fragment = DeviceList14Fragment.newInstance(dataList);
            }
        } else if (mode == ViewModeEnum.MOSAIC) {
            // MOSAIC ignores both size and orientation.
            fragment = DeviceDetailFragment.newInstance(dataList);
        } else if (mode == ViewModeEnum.RIBBON) {
            if (size == BuiltinSizeEnum.SEVEN) {
                // Both orientations of SEVEN give DeviceGrid2Fragment, so the orientation test
                // changes nothing in this branch.
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    fragment = DeviceGrid2Fragment.newInstance(dataList);
                } else {
                    fragment = DeviceGrid2Fragment.newInstance(dataList);
                }
            } else if (size == BuiltinSizeEnum.TEN) {
                fragment = DeviceGrid8Fragment.newInstance(dataList);
            } else if (size == BuiltinSizeEnum.FIFTEEN) {
                fragment = DeviceGrid10Fragment.newInstance(dataList);
            }
        }
        // For example, RIBBON mode on any size other than SEVEN, TEN or FIFTEEN reaches this point
        // with null and throws.
        if (fragment != null)
            return fragment;
        else
            throw new IllegalStateException("Screen not managed by the application");
    }
}
