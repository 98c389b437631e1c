package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.measure;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Picks a period with -/+ buttons; subclasses say how long a step is and how the period reads.
 * The + button is enabled only while the next period has begun.
 */
public abstract class MeasureSettingsCustomPeriodView extends FrameLayout {

    protected Calendar currentDate;
    private TextView periodText;
    private View plusButton;

    public MeasureSettingsCustomPeriodView(Context context) {
        super(context);
        initView(context);
    }

    public MeasureSettingsCustomPeriodView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MeasureSettingsCustomPeriodView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.builtin_devices_viewmodel_impl_measure_customperiod, this);
        currentDate = Calendar.getInstance();
        periodText = (TextView) findViewById(R.id.period_text);
        plusButton = findViewById(R.id.plus_button);
        findViewById(R.id.minus_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                minusAction();
                refresh();
            }
        });
        plusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                plusAction();
                refresh();
            }
        });
        refresh();
    }

    private void refresh() {
        periodText.setText(new SimpleDateFormat(getDateFormat()).format(currentDate.getTime()));
        plusButton.setEnabled(!getMoreDate().after(Calendar.getInstance()));
    }

    /** Moves currentDate one period back. */
    protected abstract void minusAction();

    /** Moves currentDate one period forward. */
    protected abstract void plusAction();

    /** The SimpleDateFormat pattern that shows the period. */
    protected abstract String getDateFormat();

    /** currentDate one period later. */
    protected abstract Calendar getMoreDate();
}
