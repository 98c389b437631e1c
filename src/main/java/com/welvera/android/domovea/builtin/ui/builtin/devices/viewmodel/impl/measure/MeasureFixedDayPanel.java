/*
 * Right-panel view that lets the user pick a date and confirm it with an Apply button. A custom
 * date sub-view updates the held date on each change, initSelection seeds both the held date and
 * the sub-view, and Apply hands the held date to the Listener.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.measure;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.View;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DomoButton;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.RightPanel;

import java.util.Calendar;

public class MeasureFixedDayPanel extends RightPanel {

    private MeasureSettingsCustomDateView customDateView;

    private DomoButton applyButton;

    /**
     * Updated by initSelection and by each change from the custom date view; Apply sends whatever
     * it holds at that moment, which is null until one of them has run.
     */
    private Calendar fixedDate;

    private FragmentManager fragmentManager;

    private Listener listener;

    public MeasureFixedDayPanel(final Context context) {
        super(context);

        initView();
    }

    public MeasureFixedDayPanel(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        initView();

    }

    public MeasureFixedDayPanel(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        initView();

    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.builtin_devices_viewmodel_impl_measure_fixeddaypanel;
    }

    /**
     * Reads sub-views from the inherited view field, so it is called only after the superclass
     * constructor returns.
     */
    private void initView() {

        customDateView = (MeasureSettingsCustomDateView) view.findViewById(R.id.custom_date_part);

        customDateView.setListener(new MeasureSettingsCustomDateView.MeasureSettingsCustomDateListener() {

            @Override
            public void onCustomDateChange(Calendar newDate) {
                // Only stores the date; nothing is reported until Apply is pressed.
                fixedDate = newDate;
            }
        });

        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, -1);

        applyButton = (DomoButton) view.findViewById(R.id.apply_button);
        applyButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Passes the same Calendar object that was stored, not a copy made here.
                    listener.onApply(fixedDate);
                }
            }
        });
    }

    public void initSelection(FragmentManager fragmentManager, Calendar fixedDate) {
        this.fixedDate = fixedDate;
        this.fragmentManager = fragmentManager;
        // Pushes the initial date into the sub-view so the picker starts on it.
        customDateView.customDateDidChanged(fixedDate);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onApply(Calendar fixedDate);
    }

}
