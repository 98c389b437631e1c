/*
 * Popup titled with the comparison display-mode string whose content comes from a separate layout
 * inflated into the base popup's stub. Its only action is an OK button that dismisses the popup.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.measure;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.builtin.support.popup.AbstractPopup;

public class MeasureMaxChartPopup extends AbstractPopup {

    @Override
    protected int getTitleResourceId() {
        return R.string.builtin_display_mode___comparison;
    }

    @Override
    protected void createContentView(LayoutInflater inflater, ViewStub viewStub) {
        // The layout must be set on the stub before inflate(), which replaces the stub with that
        // layout and returns the new view.
        viewStub.setLayoutResource(R.layout.builtin_devices_viewmodel_impl_measure_maxchartpopup);
        View contentView = viewStub.inflate();

        // The OK button is looked up in the inflated content, not in the popup's own frame.
        View okButton = contentView.findViewById(R.id.ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

    }

}
