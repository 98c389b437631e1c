/*
 * Binds a dashboard entry's status description to a TextView and its status icon to an ImageView.
 */
package com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.helper;

import android.widget.ImageView;
import android.widget.TextView;

public interface DashboardStatusHelper {

    void handleDescriptionStatus(final TextView textStatus);

    void handleIconStatus(final ImageView imageStatus);

}
