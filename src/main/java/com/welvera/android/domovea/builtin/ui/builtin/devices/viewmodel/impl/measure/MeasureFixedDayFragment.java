/*
 * Hosts a MeasureFixedDayPanel in a right-panel fragment to let the user pick one fixed day. The
 * initial date goes into the fragment arguments as milliseconds and is read back in onCreate. When
 * the panel reports Apply, the chosen Calendar is passed on to this fragment's Listener.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.measure;

import android.os.Bundle;
import android.view.View;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.builtin.support.fragment.AbstractRightPanelContextFragment;

import java.util.Calendar;
import java.util.Date;

/**
 * Settings block for fixed day.
 */
public class MeasureFixedDayFragment extends AbstractRightPanelContextFragment {

    /**
     * Bundle key for the initial date, stored as epoch milliseconds.
     */
    private static final String ARGS_EXTRA_FIXED_DATE = "FixedDate";

    private Calendar fixedDate;

    private Listener listener;

    /**
     * Constructs a fragment
     */
    public static MeasureFixedDayFragment newInstance(Calendar fixedDate) {
        Bundle args = new Bundle();
        // A null date leaves the key absent, so onCreate falls back to the current time.
        if (fixedDate != null)
            args.putLong(ARGS_EXTRA_FIXED_DATE, fixedDate.getTimeInMillis());
        MeasureFixedDayFragment fragment = new MeasureFixedDayFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.builtin_devices_viewmodel_impl_measure_fixeddayfragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read arguments to build view
        Bundle args = getArguments();
        // getArguments() is read without a null check, so the fragment must be created through
        // newInstance.
        fixedDate = Calendar.getInstance();
        fixedDate.setTimeInMillis(args.getLong(ARGS_EXTRA_FIXED_DATE, new Date().getTime()));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        MeasureFixedDayPanel panel = (MeasureFixedDayPanel) view.findViewById(R.id.panel_view);
        // The panel is seeded after the view exists, because the panel is found in the inflated
        // layout.
        panel.initSelection(getFragmentManager(), fixedDate);
        panel.setListener(new MeasureFixedDayPanel.Listener() {
            @Override
            public void onApply(Calendar fixedDate) {
                // Applies with no listener set are dropped.
                if (listener != null)
                    listener.onValueChanged(fixedDate);
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onValueChanged(Calendar calendar);
    }

}
