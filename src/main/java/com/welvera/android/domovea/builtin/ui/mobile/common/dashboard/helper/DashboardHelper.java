/*
 * Contract for dashboard helpers that write a status description into a holder's text view.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.dashboard.helper;

import android.widget.TextView;

public interface DashboardHelper {

    void handleDescriptionStatus(DescriptionStatusViewHolder textViewHolder);

    static class DescriptionStatusViewHolder {
        public TextView textStatus;
    }
}
