/*
 * Lets the user choose a sliding measurement period and report it through a listener.
 * initSelection stores the starting type, day count and alignment flag, then fills the label and
 * shows or hides the sub-views. The type button opens a pick list; choosing an entry changes the
 * type and the sub-views. With the custom type, date changes recompute the day count. On apply,
 * the stored type, flag and day count are passed to the listener.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.measure;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.SlidingDayTypeEnum;
import com.welvera.android.domovea.builtin.ui.builtin.support.adapter.RightListViewAdapter;
import com.welvera.android.domovea.builtin.ui.builtin.support.fragment.RightListPanelContextFragment;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DomoCheckBox2;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DropDownButton;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.RightPanel;
import com.welvera.android.domovea.builtin.utils.CalendarUtils;

import java.util.Calendar;

/**
 * Must receive initSelection before it is used, because slidingType and fragmentManager are only
 * set there and are dereferenced when the type list is opened or apply is pressed.
 */
public class MeasureSlidingDayPanel extends RightPanel {
    private MeasureSettingsCustomDateView customDateView;
    private DropDownButton slidingTypeButton;
    private SlidingDayTypeEnum slidingType;
    private View intervalContainer;
    private Button applyButton;
    /**
     * Day count shown for the custom type; fixed types overwrite it with their own count on apply.
     */
    private int slidingDays;
    private RightListPanelContextFragment rightListPanelContextFragment;
    private MeasureSlidingDayPanel.Listener listener;
    private FragmentManager fragmentManager;
    /**
     * Only changed by the checkbox listener while the box is enabled, so fixed types keep the last
     * stored value.
     */
    private boolean alignDays;
    private TextView intervalText;
    private DomoCheckBox2 alignDayBox;

    /**
     * Every constructor runs initView right after super, so the superclass constructor must leave
     * the inherited view field ready for lookups.
     */
    public MeasureSlidingDayPanel(Context context) {
        super(context);
        initView();
    }

    public MeasureSlidingDayPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MeasureSlidingDayPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.builtin_devices_viewmodel_impl_measure_slidingdaypanel;
    }

    private void initView() {

        slidingTypeButton = (DropDownButton) view.findViewById(R.id.type_selector);
        intervalContainer = view.findViewById(R.id.interval_container);

        alignDayBox = (DomoCheckBox2) view.findViewById(R.id.checkbox);
        // Gère le changement de décochement calendaire possible
        alignDayBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // setIntervalPeriodText disables the box before setting its check state for fixed
                // types, so this guard stops those programmatic changes from reaching alignDays
                // and the date view.
                if (alignDayBox.isEnabled()) {
                    alignDays = isChecked;
                    customDateView.setAlignDays(isChecked);
                }
            }
        });

        intervalText = (TextView) view.findViewById(R.id.interval_text);

        customDateView = (MeasureSettingsCustomDateView) view.findViewById(R.id.custom_date_part);
        customDateView.setListener(new MeasureSettingsCustomDateView.MeasureSettingsCustomDateListener() {
            @Override
            public void onCustomDateChange(Calendar newDate) {
                // Recomputes the custom day count from the chosen date and the current time, then
                // refreshes the label with the box enabled and its check state kept as stored.
                slidingDays = CalendarUtils.dayDiff(newDate, Calendar.getInstance());
                setIntervalPeriodText(slidingDays, true, alignDays);
            }
        });

        // set listener
        slidingTypeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSlidingTypeSelection();
            }
        });

        Calendar.getInstance().add(Calendar.DAY_OF_MONTH, -1);

        // Apply event
        applyButton = (Button) view.findViewById(R.id.apply_button);
        applyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, apply does nothing and slidingDays is left unchanged.
                if (listener != null) {

                    // Les types non personnalisés utilisent leur nombre de jours fixe
                    if (slidingType != SlidingDayTypeEnum.CUSTOM) {
                        // For example, with WEEK selected the applied count is WEEK.numberOfDay,
                        // whatever custom count was stored; the same overwrite then stays in
                        // slidingDays.
                        slidingDays = slidingType.numberOfDay;
                    }

                    listener.onApply(slidingType, alignDays, slidingDays);
                }
            }
        });
    }

    /**
     * Builds a list of every sliding type labelled by its string resource, with no icons, and
     * shows it in a fragment tagged "SlidingType".
     */
    private void showSlidingTypeSelection() {
        // create list adapter
        RightListViewAdapter<SlidingDayTypeEnum> adapter = new RightListViewAdapter<SlidingDayTypeEnum>(getContext(),
                SlidingDayTypeEnum.getList()) {
            @Override
            protected String format(SlidingDayTypeEnum item) {
                return getResources().getString(item.builtinLabelId);
            }

            @Override
            protected Integer getImageRessource(SlidingDayTypeEnum item) {
                return null;
            }

            @Override
            protected void onSelectedItem(SlidingDayTypeEnum item) {
                // Updates type and label first, then visibility, then closes the fragment kept in
                // the field.
                setIntervalPeriodMode(item);
                changeReferenceIntervalView(item);
                rightListPanelContextFragment.dismiss();
            }

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }

        };
        // Marks the current type as selected in the list.
        adapter.setSelectedItem(slidingType);

        // add to fragment
        rightListPanelContextFragment = RightListPanelContextFragment.newInstance(adapter);
        rightListPanelContextFragment.show(fragmentManager, "SlidingType");
    }

    /**
     * CUSTOM shows both the date picker and the interval row; the four fixed types show only the
     * interval row; any other constant hides both.
     */
    private void changeReferenceIntervalView(SlidingDayTypeEnum type) {
        switch (type) {
            case CUSTOM:
                customDateView.setVisibility(VISIBLE);
                setIntervalPeriodText(slidingDays, true, alignDays);
                intervalContainer.setVisibility(VISIBLE);
                break;
            case DAY:
                customDateView.setVisibility(GONE);
                intervalContainer.setVisibility(VISIBLE);
                break;
            case WEEK:
                customDateView.setVisibility(GONE);
                intervalContainer.setVisibility(VISIBLE);
                break;
            case MONTH:
                customDateView.setVisibility(GONE);
                intervalContainer.setVisibility(VISIBLE);
                break;
            case YEAR:
                customDateView.setVisibility(GONE);
                intervalContainer.setVisibility(VISIBLE);
                break;
            default:
                customDateView.setVisibility(GONE);
                intervalContainer.setVisibility(GONE);
                break;
        }
    }

    /**
     * The date view is initialised before the mode is set, because setting the mode may fire the
     * checkbox listener, which forwards the flag to the date view.
     */
    public void initSelection(FragmentManager fragmentManager, SlidingDayTypeEnum slidingType, boolean alignDays, int slidingDays) {

        // store references
        this.slidingDays = slidingDays;
        this.slidingType = slidingType;
        this.alignDays = alignDays;
        this.fragmentManager = fragmentManager;

        customDateView.initSelection(slidingDays, alignDays);

        // update view
        setIntervalPeriodMode(slidingType);
        changeReferenceIntervalView(slidingType);
    }

    /**
     * Stores the type and updates the button title. CUSTOM shows the stored day count with an
     * enabled box in its stored state. Each fixed type shows its own numberOfDay with the box
     * disabled and checked. Any other constant only changes the title.
     */
    public void setIntervalPeriodMode(SlidingDayTypeEnum type) {
        slidingType = type;

        // update title
        slidingTypeButton.setText(getResources().getString(type.builtinLabelId));

        switch (type) {
            case CUSTOM:
                setIntervalPeriodText(slidingDays, true, alignDays);
                break;
            case DAY:
                setIntervalPeriodText(SlidingDayTypeEnum.DAY.numberOfDay, false, true);
                break;
            case WEEK:
                setIntervalPeriodText(SlidingDayTypeEnum.WEEK.numberOfDay, false, true);
                break;
            case MONTH:
                setIntervalPeriodText(SlidingDayTypeEnum.MONTH.numberOfDay, false, true);
                break;
            case YEAR:
                setIntervalPeriodText(SlidingDayTypeEnum.YEAR.numberOfDay, false, true);
                break;
        }
    }

    /**
     * Builds the label as interval text, count, day text; with days = 30 this gives the interval
     * string, a space, "30", a space and the days string. The box is enabled before it is checked,
     * so a fixed type's disabled box never updates alignDays.
     */
    private void setIntervalPeriodText(int days, boolean enabledCheckBox, boolean checked) {
        intervalText.setText(String.format("%s %d %s", ctx.getResources().getString(R.string.measure_reference_period_interval), days, ctx.getResources().getString(R.string.measure_reference_period_days)));
        alignDayBox.setEnabled(enabledCheckBox);
        alignDayBox.setChecked(checked);
    }

    /**
     * Replaces any earlier listener; a null listener makes apply do nothing.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        /**
         * Receives the chosen type, the alignment flag and the day count; for fixed types the
         * count is the type's numberOfDay.
         */
        void onApply(SlidingDayTypeEnum slidingType, boolean alignDays, int slidingDays);
    }
}
