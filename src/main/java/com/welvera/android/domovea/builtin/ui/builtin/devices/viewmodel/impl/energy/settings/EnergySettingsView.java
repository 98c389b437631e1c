/*
 * Shows and edits the settings of one energy meter (electric, water or gas) inside a FrameLayout.
 * The settings are the chart shortcut, the maximum power or flow, a daily money threshold for
 * electric meters, a leakage alert level for water meters, the comparison reference and the
 * tariff. The host calls refresh with the device and services, which stores them in fields, wires
 * the flow controls from the device metadata, and starts a background load of the measure
 * configuration. That result then fills the reference and tariff rows. Each picker writes into the
 * shared measureConfiguration or currentTariff, then either saves the configuration through a
 * retryable task or sends a device command on a new thread.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.energy.settings;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.AlertThresholdLeakageEnum;
import com.welvera.android.domovea.builtin.bo.ComparisonModeEnum;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.bo.MeasureConfiguration;
import com.welvera.android.domovea.builtin.bo.ReferenceTypeEnum;
import com.welvera.android.domovea.builtin.bo.SlidingDayTypeEnum;
import com.welvera.android.domovea.builtin.bo.Tariff;
import com.welvera.android.domovea.builtin.connector.common.MetadataEnum;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.Manager;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.ServicesContext;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.energy.CommandGasDevice;
import com.welvera.android.domovea.builtin.services.command.proxy.energy.CommandPowerDevice;
import com.welvera.android.domovea.builtin.services.command.proxy.energy.CommandWaterDevice;
import com.welvera.android.domovea.builtin.services.history.HistoryService;
import com.welvera.android.domovea.builtin.services.history.MeasureHistoryType;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.energy.KeyboardEnergyFragment;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.energy.TariffSettingsFragment;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.measure.MeasureFixedDayFragment;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.measure.MeasureSlidingDayFragment;
import com.welvera.android.domovea.builtin.ui.builtin.support.adapter.RightListViewAdapter;
import com.welvera.android.domovea.builtin.ui.builtin.support.fragment.RightListPanelContextFragment;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DomoButton;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DropDownButton;
import com.welvera.android.domovea.builtin.ui.common.multienergy.utils.EnergyDisplayTypeEnum;
import com.welvera.android.domovea.builtin.ui.common.multienergy.utils.EnergyTypeEnum;
import com.welvera.android.domovea.builtin.ui.common.support.tools.UnitUtils;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.RetryableAsyncTask;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.SelfBindedAsyncTask;
import com.welvera.android.domovea.builtin.utils.UnitEnum;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class EnergySettingsView extends FrameLayout{

    /**
     * Log tag, used when a NotConnectedException is swallowed while loading the configuration.
     */
    private static final String TAG = EnergySettingsView.class.getSimpleName();

    /**
     * Opens the charts through the listener; refresh hides it when the device has no history for
     * the current measure history type.
     */
    private ImageButton chartsButton;

    /**
     * Holds the most recently opened right-hand list panel so the adapter's selection callback can
     * dismiss it. Each of the three list pickers overwrites it, so only the last one opened can be
     * closed this way.
     */
    private RightListPanelContextFragment rightPanelContextFragment;

    /** The measure device */
    private Device measureDevice;

    /** Indicate if device has energy */
    private boolean hasEnergy;

    /** Indicate if device has power */
    private boolean hasPower;

    /** Indicate if device has measure */
    private boolean hasMeasure;

    /** The measure configuration */
    private MeasureConfiguration measureConfiguration;

    /** The current tariff */
    private Tariff currentTariff;

    /**
     * Manager given to refresh, used for the keyboard and tariff dialogs. The list and date
     * pickers use the host activity's support manager instead.
     */
    private FragmentManager fragmentManager;

    /** The measure command service */
    private CommandService commandService;

    /** The current measure history type */
    private MeasureHistoryType measureHistoryType;

    /** Display the reference type dropdown */
    private DropDownButton referenceModeButton;

    /** The fixed date button */
    private DomoButton fixedDateButton;

    /** The sliding date button */
    private DomoButton slidingDateButton;

    /** List of selectable tariff */
    private List<Tariff> tariffList;

    /**
     * Daily money threshold row, its label and its value button; the row is only made visible for
     * electric meters whose display type is not VOLUME.
     */
    private View moneyThresholdLine;
    private TextView moneyThresholdLabel;
    private Button moneyThresholdButton;

    /** The max flow line */
    private View maxFlowLine;

    /** The max flow button */
    private Button maxFlowButton;

    /** The threshold leakage line */
    private View alertThresholdLeakageLine;

    /** The threshold leakage button */
    private Button alertThresholdLeakageButton;


    /**
     * Rows for the comparison reference and the tariff. The reference row is shown before loading
     * and hidden again if no configuration is found; the tariff row is only made visible once a
     * non-empty tariff list is loaded.
     */
    private View referenceLine, tariffLine;

    /** Tariff drop down button */
    private DropDownButton tariffButton;

    /** Tariff definition button */
    private Button tariffDefButton;

    /**
     * Receives chart requests; may stay null, in which case the charts button does nothing.
     */
    private Listener listener;

    /** The load measure configuration async task */
    private RetryableLoadMeasureConfigurationAsyncTask loadMeasureConfigurationAsyncTask = new RetryableLoadMeasureConfigurationAsyncTask();;

    /** The save measure configuration async task */
    private RetryableSaveMeasureConfigurationAsyncTask saveMeasureConfigurationAsyncTask = new RetryableSaveMeasureConfigurationAsyncTask();


    /**
     * All three constructors call initView, so the layout is inflated and the child views bound
     * whichever way the view is created.
     */
    public EnergySettingsView(Context context) {
        super(context);
        initView();
    }

    public EnergySettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public EnergySettingsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Inflates the settings layout into this FrameLayout and binds the child views. Only the
     * chart, reference and date buttons get click handlers here because they do not depend on the
     * device. The flow, threshold, leakage and tariff handlers are attached later, once refresh
     * knows the energy type.
     */
    private void initView(){
        LayoutInflater.from(getContext()).inflate(R.layout.builtin_devices_viewmodel_energy_settings, this);

        chartsButton = (ImageButton) findViewById(R.id.charts_button);
        chartsButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onChartRequested();
                }
            }
        });

        referenceModeButton = (DropDownButton) findViewById(R.id.reference_mode_button);
        referenceModeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showReferenceModeSelection();
            }
        });
        fixedDateButton = (DomoButton) findViewById(R.id.fixed_date_button);
        fixedDateButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showFixedDateSelection();
            }
        });
        slidingDateButton = (DomoButton) findViewById(R.id.sliding_date_button);
        slidingDateButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showSlidingDateSelection();
            }
        });

        moneyThresholdLine = findViewById(R.id.money_threshold_line);
        moneyThresholdLabel = (TextView) findViewById(R.id.money_threshold_label);
        moneyThresholdButton = (Button) findViewById(R.id.money_threshold_button);
        maxFlowLine = findViewById(R.id.max_flow_line);
        maxFlowButton = (Button) findViewById(R.id.max_flow_button);
        alertThresholdLeakageLine = findViewById(R.id.alert_threshold_leakage_line);
        alertThresholdLeakageButton = (Button) findViewById(R.id.alert_threshold_leakage_button);

        referenceLine = findViewById(R.id.reference_line);
        tariffLine = findViewById(R.id.tariff_line);
        tariffButton = (DropDownButton) findViewById(R.id.tariff_button);
        tariffDefButton = (Button) findViewById(R.id.tariff_def_button);
    }

    /**
     * Replaces any earlier listener; passing null turns the charts button into a no-op.
     */
    public void setListener(Listener listener){
        this.listener = listener;
    }

    /**
     * Does nothing; loading starts from refresh rather than from here.
     */
    public void onStart(){

    }

    /**
     * Calls clean on both retryable tasks so that neither load nor save is left bound to this view
     * after it stops.
     */
    public void onStop(){
        loadMeasureConfigurationAsyncTask.clean();
        saveMeasureConfigurationAsyncTask.clean();
    }

    /**
     * Entry point that binds the view to a device. The fields must be assigned first, because
     * prepareFlowPart, prepareVolumePart and the background task all read them. hasVolume is
     * stored as hasEnergy, which gates the tariff row, and hasFlow as hasPower, which gates the
     * water leakage row. measureDevice must not be null, since the energy type and history checks
     * dereference it.
     */
    public void refresh(MeasureHistoryType measureHistoryType, Device measureDevice,
            boolean hasVolume, boolean hasFlow, boolean hasMeasure, FragmentManager fragmentManager, CommandService commandService) {

        this.measureHistoryType = measureHistoryType;
        this.measureDevice = measureDevice;
        this.hasEnergy = hasVolume;
        this.hasPower = hasFlow;
        this.hasMeasure = hasMeasure;
        this.fragmentManager = fragmentManager;
        this.commandService = commandService;

        // prepare flow part
        prepareFlowPart();
        // Starts the asynchronous configuration and tariff load; the reference and tariff rows are
        // filled only when that task finishes.
        prepareVolumePart();

        // Check if button has to be displayed
        if(!measureDevice.hasMeasureHistory(measureHistoryType)) {
            chartsButton.setVisibility(GONE);
        }
        else{
            chartsButton.setVisibility(VISIBLE);
        }

        // Water and gas meters reuse the maximum power row, so its label is switched to the flow
        // wording; electric meters keep the label from the layout.
        if(energyType() == EnergyTypeEnum.WATER || energyType() == EnergyTypeEnum.GAS) {
            TextView maxPowerLabel = (TextView) findViewById(R.id.max_power_label);
            maxPowerLabel.setText(R.string.builtin_flow_maximum);
        }
    }

    /**
     * Sets up the maximum power or flow row, the money threshold nested inside it, and the leakage
     * row. Each row is only ever turned visible here, never hidden.
     */
    private void prepareFlowPart(){
        // Display flow if required
        if(isMaxFlowPartVisibile()) {
            maxFlowLine.setVisibility(View.VISIBLE);
            // Fills the button from the device metadata. If the metadata value is missing or
            // empty, the button keeps its current text.
            setMaxFlowButtonValue(maxFlowButton);

            maxFlowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new keyboard fragment is built on every tap, pre-filled with the current
                    // metadata value and the unit for the energy type.
                    final KeyboardEnergyFragment keyboardContextFragment = createMaxFlowKeyboardEnergyFragment();
                    keyboardContextFragment.show(fragmentManager, "Keyboard");

                    keyboardContextFragment.setListener(new KeyboardEnergyFragment.Listener() {

                        @Override
                        public void onValueSent(final String newValue) {
                            // The max flow command runs on its own thread so the command service
                            // call stays off the UI thread. The keyboard is dismissed straight
                            // away, without waiting for the command to finish.
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    doSetMaxFlow(newValue);
                                }
                            }).start();
                            keyboardContextFragment.dismiss();
                        }
                    });
                }
            });

            // Nested inside the flow branch, so the money threshold appears only for electric
            // meters whose display type is not VOLUME.
            if(isMaxDevisePartVisible()) {
                moneyThresholdLine.setVisibility(View.VISIBLE);
                setMoneyThresholdValue(moneyThresholdLabel, moneyThresholdButton);

                moneyThresholdButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final KeyboardEnergyFragment keyboardContextFragment = createMaxDeviseKeyboardEnergyFragment();
                        keyboardContextFragment.show(fragmentManager, "Keyboard");
                        keyboardContextFragment.setListener(new KeyboardEnergyFragment.Listener() {

                            @Override
                            public void onValueSent(final String newValue) {
                                new Thread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // Sends the threshold string as typed to the power device
                                        // command; no number parsing happens in this view.
                                        doSetThreshold(newValue);
                                    }
                                }).start();
                                keyboardContextFragment.dismiss();
                            }
                        });
                    }
                });
            }
        }

        // Shown only for water meters flagged with flow by refresh.
        if(isAlertThresholdTeakagePartVisible()){
            alertThresholdLeakageLine.setVisibility(View.VISIBLE);

            setAlertThresholdLeakageValue(alertThresholdLeakageButton);

            alertThresholdLeakageButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showAlertLeakageThresholdSelection();
                }
            });
        }
    }

    /**
     * The reference row is made visible optimistically; the load task hides it again if it returns
     * no configuration.
     */
    private void prepareVolumePart(){
        referenceLine.setVisibility(View.VISIBLE);
        loadMeasureConfigurationAsyncTask.execute();
    }

    private void showReferenceModeSelection() {
        RightListViewAdapter<ReferenceTypeEnum> adapter = new RightListViewAdapter<ReferenceTypeEnum>(
                getContext(), ReferenceTypeEnum.getList()) {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Nothing todo
            }

            @Override
            protected void onSelectedItem(ReferenceTypeEnum item) {
                onReferenceTypeChanged(item);
                setSelectedItem(item);
                rightPanelContextFragment.dismiss();
            }

            @Override
            protected String format(ReferenceTypeEnum item) {
                // Labels come from each enum value's builtinLabelId string resource.
                return EnergySettingsView.this.getContext().getResources().getString(item.builtinLabelId);
            }

            @Override
            protected Integer getImageRessource(ReferenceTypeEnum item) {
                // Nothing todo
                return null;
            }
        };
        adapter.setSelectedItem(measureConfiguration.referenceType);

        rightPanelContextFragment = new RightListPanelContextFragment<ReferenceTypeEnum>(adapter);
        // Casting the context requires the view to live in a FragmentActivity; any other context
        // throws ClassCastException.
        rightPanelContextFragment.show(((FragmentActivity) getContext()).getSupportFragmentManager(), "DisplayMode");
    }

    /**
     * Opens the sliding-days panel seeded from the configuration. When no sliding type is stored,
     * it falls back to CUSTOM, not aligned, with the week's day count, the same count
     * displayReferenceMode shows for a null type.
     */
    private void showSlidingDateSelection() {
        SlidingDayTypeEnum slidingDayTypeEnum = measureConfiguration.slidingDayType;
        boolean alignDays = measureConfiguration.alignDays;
        int slidingDays = measureConfiguration.slidingDays;

        if(slidingDayTypeEnum == null){
            slidingDayTypeEnum = SlidingDayTypeEnum.CUSTOM;
            alignDays = false;
            slidingDays = SlidingDayTypeEnum.WEEK.numberOfDay;
        }

        final MeasureSlidingDayFragment panel = MeasureSlidingDayFragment.newInstance(slidingDayTypeEnum, alignDays, slidingDays);
        panel.show(((FragmentActivity) getContext()).getSupportFragmentManager(), "SlindingDatePanel");
        panel.setListener(new MeasureSlidingDayFragment.Listener() {

            @Override
            public void onValueChanged(SlidingDayTypeEnum slidingType, boolean aligndays, int slidingDays) {
                // All three sliding fields are written together before the save, so the stored
                // configuration never mixes an old type with new days.
                measureConfiguration.slidingDayType = slidingType;
                measureConfiguration.alignDays = aligndays;
                measureConfiguration.slidingDays = slidingDays;

                saveModification();

                panel.dismiss();
            }
        });
    }

    /**
     * Opens the fixed-date panel with the stored date, which may be null. The chosen Calendar
     * replaces it and the whole configuration is saved.
     */
    private void showFixedDateSelection() {
        final MeasureFixedDayFragment panel = MeasureFixedDayFragment.newInstance(measureConfiguration.fixedDate);
        panel.show(((FragmentActivity) getContext()).getSupportFragmentManager(), "FixedDatePanel");
        panel.setListener(new MeasureFixedDayFragment.Listener() {

            @Override
            public void onValueChanged(Calendar fixedDate) {
                measureConfiguration.fixedDate = fixedDate;
                saveModification();
                panel.dismiss();
            }
        });
    }

    /**
     * Lists the loaded tariffs by name. Choosing one only changes currentTariff locally and
     * redraws the tariff buttons; nothing is sent or saved from this picker.
     */
    private void showTariffSelection(){
        RightListViewAdapter<Tariff> adapter = new RightListViewAdapter<Tariff>(getContext(), tariffList) {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Nothing todo
            }

            @Override
            protected void onSelectedItem(Tariff item) {
                currentTariff = item;
                setSelectedItem(item);
                rightPanelContextFragment.dismiss();
                displayTariffButtons();
            }

            @Override
            protected String format(Tariff item) {
                return item.name;
            }

            @Override
            protected Integer getImageRessource(Tariff item) {
                // Nothing todo
                return null;
            }
        };
        adapter.setSelectedItem(currentTariff);

        rightPanelContextFragment = new RightListPanelContextFragment<Tariff>(adapter);
        rightPanelContextFragment.show(((FragmentActivity) getContext()).getSupportFragmentManager(), "DisplayMode");
    }

    /**
     * Opens the tariff price editor for currentTariff. For water the stored cost is multiplied by
     * 1000 and the coefficient 1000 is passed along with the cubic-metre unit; for example, a cost
     * of 0.0035 is shown as 3.5. Any other energy type keeps coefficient 1, and an energy type
     * without a tariff unit throws IllegalStateException.
     */
    private void showTariffSetting(){
        String currencySymbol = ServicesContext.getInstance().currentHouse.currencySymbol;
        String unit = getTariffDefinitionUnitLocalizable();
        double tariffCost = currentTariff.cost;
        int coeff = 1;

        if(energyType() == EnergyTypeEnum.WATER){
            tariffCost = tariffCost * 1000.0;
            coeff = 1000;
        }

        TariffSettingsFragment fragment = TariffSettingsFragment.newInstance(currentTariff.tariffId, tariffCost, currencySymbol + "/" + unit, coeff);
        fragment.setListener(new TariffSettingsFragment.Listener() {
            @Override
            public void onTariffSaved(double cost) {
                // The tariff row shows the saved price; the server's change event stores it in the database.
                currentTariff.cost = cost;
                displayTariffButtons();
            }
        });
        fragment.show(fragmentManager, "TariffSettingFragment");
    }

    /**
     * Lists every AlertThresholdLeakageEnum value and preselects the one stored in device
     * metadata, or ALERT_NOT_USED when the key is absent.
     */
    private void showAlertLeakageThresholdSelection() {
        List<AlertThresholdLeakageEnum> leakages = Arrays.asList(AlertThresholdLeakageEnum.values());
        RightListViewAdapter<AlertThresholdLeakageEnum> adapter = new RightListViewAdapter<AlertThresholdLeakageEnum>(
                getContext(), leakages) {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Nothing todo
            }

            @Override
            protected void onSelectedItem(final AlertThresholdLeakageEnum item) {
                setSelectedItem(item);

                // The water threshold command is sent on a new thread. The button text is not
                // updated here; it only changes when refresh re-reads the metadata.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        CommandWaterDevice.setThreshold(commandService, BaseIdentifier.parse(measureDevice), item);
                    }
                }).start();

                rightPanelContextFragment.dismiss();
            }

            @Override
            protected String format(AlertThresholdLeakageEnum item) {
                return EnergySettingsView.this.getResources().getString(item.labelId);
            }

            @Override
            protected Integer getImageRessource(AlertThresholdLeakageEnum item) {
                // Nothing todo
                return null;
            }
        };
        adapter.setSelectedItem(getAlertThresholdLeakageMetadata());

        rightPanelContextFragment = new RightListPanelContextFragment<AlertThresholdLeakageEnum>(adapter);
        rightPanelContextFragment.show(((FragmentActivity) getContext()).getSupportFragmentManager(), "DisplayMode");
    }

    /**
     * Reference type changed, update configuration
     *
     * @param referenceType The reference type selected
     */
    private void onReferenceTypeChanged(ReferenceTypeEnum referenceType) {
        measureConfiguration.referenceType = referenceType;
        saveModification();
    }

    /**
     * The configuration id is taken from the device metadata under the key of the current history
     * type's metadata. Integer.parseInt throws NumberFormatException if that entry is missing or
     * not numeric, and the save is then never started.
     */
    private void saveModification() {
        measureConfiguration.id = Integer.parseInt(measureDevice.metadata.get(measureHistoryType.metadata.id));
        saveMeasureConfigurationAsyncTask.execute(measureConfiguration);
    }

    /**
     * Does nothing unless a non-empty tariff list is loaded and the device has energy. The loop
     * swaps currentTariff for the list entry with the same tariffId, so the row shows that entry's
     * saved cost. For example, with list ids 3 and 5 and current id 5, the list's tariff 5 is
     * used. When no tariff is selected yet, the first entry (id 3) is taken. A current tariff
     * whose id is not in the list is kept as it is.
     */
    private void displayTariffButtons(){
        if(tariffList != null && tariffList.size() >0 && hasEnergy){
            // The chosen tariff is taken again from the list just loaded, which holds its saved cost.
            for (Tariff tariff : tariffList) {
                if (currentTariff != null && tariff.tariffId == currentTariff.tariffId) {
                    currentTariff = tariff;
                }
            }
            if(currentTariff == null){
                currentTariff = tariffList.get(0);
            }

            tariffButton.setText(currentTariff.name);
            double tariffCost = currentTariff.cost;
            // Same water scaling by 1000 as in showTariffSetting, so the row and the editor show
            // the same number.
            if(energyType() == EnergyTypeEnum.WATER){
                tariffCost = tariffCost * 1000.0;
            }

            // The cost is formatted as CURRENCY_EURO here, while the editor uses the house
            // currency symbol.
            tariffDefButton.setText(UnitUtils.formatUnit(tariffCost, UnitEnum.CURRENCY_EURO) + "/" + getTariffDefinitionUnitLocalizable());

            tariffLine.setVisibility(VISIBLE);

            // Click handlers are re-attached on every call, replacing the previous ones, so each
            // refresh or save leaves exactly one handler per button.
            tariffButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showTariffSelection();
                }
            });

            tariffDefButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showTariffSetting();
                }
            });
        }
    }

    /**
     * Display the current reference mode
     */
    private void displayReferenceMode() {
        // Expects referenceType to be set. FIXED shows the date button with the default-style
        // localized date, or the none text when no date is stored. SLIDING shows the day count:
        // the week's days for a null type, slidingDays for CUSTOM, or the type's own numberOfDay
        // otherwise. NONE hides both buttons.
        referenceModeButton.setText(getResources().getString(measureConfiguration.referenceType.builtinLabelId));

        if (measureConfiguration.referenceType == ReferenceTypeEnum.FIXED) {
            fixedDateButton.setVisibility(View.VISIBLE);
            DateFormat df = SimpleDateFormat.getDateInstance(SimpleDateFormat.DEFAULT);
            if (measureConfiguration.fixedDate != null) {
                fixedDateButton.setText(df.format(measureConfiguration.fixedDate.getTime()));
            } else {
                fixedDateButton.setText(getContext().getText(R.string.builtin_none));
            }
            slidingDateButton.setVisibility(View.GONE);
        } else if (measureConfiguration.referenceType == ReferenceTypeEnum.SLIDING) {
            fixedDateButton.setVisibility(View.GONE);
            slidingDateButton.setVisibility(View.VISIBLE);
            String slidingText;
            if(measureConfiguration.slidingDayType == null){
                slidingText = SlidingDayTypeEnum.WEEK.numberOfDay + " " + getResources().getString(R.string.builtin_days);
            }
            else if(measureConfiguration.slidingDayType == SlidingDayTypeEnum.CUSTOM){
                slidingText = measureConfiguration.slidingDays + " " + getResources().getString(R.string.builtin_days);
            }
            else {
                slidingText = measureConfiguration.slidingDayType.numberOfDay + " " + getResources().getString(R.string.builtin_days);
            }

            slidingDateButton.setText(slidingText);
        } else if (measureConfiguration.referenceType == ReferenceTypeEnum.NONE) {
            fixedDateButton.setVisibility(View.GONE);
            slidingDateButton.setVisibility(View.GONE);
        }
    }


    /**
     * Load the measure configuration
     *
     * @param manager The manager
     * @return The measure configuration
     */
    private MeasureConfiguration getMeasureConfiguration(Manager manager) {
        // A NotConnectedException is logged and turned into a null result, which the load task
        // treats like a device without history and hides the reference row.
        HistoryService historyService = manager.getBusinessService(HistoryService.class);
        MeasureConfiguration measureConfiguration = null;
        try {
            measureConfiguration = historyService.getMeasureConfiguration(measureHistoryType, measureDevice);
        } catch (NotConnectedException e) {
            Log.w(TAG, "NotConnected exception ignored", e);
        }
        return measureConfiguration;
    }

    /**
     * Recomputed from measureDevice on each call, so the helpers below always follow the device
     * last passed to refresh.
     */
    private EnergyTypeEnum energyType(){
        return EnergyTypeEnum.getEnergyType(measureDevice);
    }

    private EnergyDisplayTypeEnum energyDisplayType(){
        return EnergyDisplayTypeEnum.getDisplayType(measureDevice);
    }

    /**
     * Any display type other than VOLUME, including all three energy types, shows the maximum
     * power or flow row.
     */
    private boolean isMaxFlowPartVisibile(){
        return energyDisplayType() != EnergyDisplayTypeEnum.VOLUME;
    }

    private boolean isMaxDevisePartVisible(){
        return energyType() == EnergyTypeEnum.ELECTRIC;
    }

    private boolean isAlertThresholdTeakagePartVisible(){
        return energyType() == EnergyTypeEnum.WATER && hasPower;
    }

    /**
     * Unit shown after the tariff price: kilowatt-hour, cubic metre or gas cubic metre. Any other
     * energy type throws IllegalStateException, which reaches the caller.
     */
    private String getTariffDefinitionUnitLocalizable(){
        String unit;
        switch(energyType()){
            case ELECTRIC:
                unit = UnitEnum.KILO_WATT_HOUR.unit;
                break;
            case WATER:
                unit = UnitEnum.CUBIC_METER.unit;
                break;
            case GAS:
                unit = UnitEnum.GAS_CUBIC_METER.unit;
                break;
            default:
                throw new IllegalStateException("Cannot deduce tariff unit");
        }

        return unit;
    }

    private String getMaxFlowLocalizable(){
        return getUnit().unit;
    }

    /**
     * Unit for the max flow value: watts for electric, litres per second for water, and the gas
     * cubic-metre unit for gas. Other types throw IllegalStateException.
     */
    private UnitEnum getUnit(){
        UnitEnum ue;
        switch(energyType()){
            case ELECTRIC:
                ue = UnitEnum.WATT;
                break;
            case WATER:
                ue = UnitEnum.LITER_PER_SECOND;
                break;
            case GAS:
                ue = UnitEnum.GAS_CUBIC_METER;
                break;
            default:
                throw new IllegalStateException("Cannot deduce unit");
        }
        return ue;
    }

    /**
     * Electric meters keep their limit under the maximum power key; water and gas share the
     * maximum flow key.
     */
    private MetadataEnum getMaxFlowMedatadata(){
        MetadataEnum me;
        switch(energyType()){
            case ELECTRIC:
                me = MetadataEnum.MIXED_ELECTRIC_METER_MAXIMUM_POWER;
                break;
            case WATER:
            case GAS:
                me = MetadataEnum.MAXIMUM_FLOW_VALUE;
                break;
            default:
                throw new IllegalStateException("Cannot deduce max flow metadata");
        }
        return me;
    }

    /**
     * Maps the stored leakage name through getByName. A device without the key counts as
     * ALERT_NOT_USED rather than null.
     */
    private AlertThresholdLeakageEnum getAlertThresholdLeakageMetadata(){
        return measureDevice.metadata.containsKey(MetadataEnum.ALERT_THRESHOLD_LEAKAGE.id) ?
                AlertThresholdLeakageEnum.getByName(measureDevice.metadata.get(MetadataEnum.ALERT_THRESHOLD_LEAKAGE.id)) :
                    AlertThresholdLeakageEnum.ALERT_NOT_USED;
    }

    private void setMaxFlowButtonValue(Button maxFlowButton) {
        String maxFlowMetadata = getMaxFlowMetadataValue();
        if(maxFlowMetadata != null && maxFlowMetadata.length() > 0){
            Double maxFlow = Double.valueOf(maxFlowMetadata);
            maxFlowButton.setText(UnitUtils.formatUnit(maxFlow, getUnit()));
        }
    }

    /**
     * The label resource is a MessageFormat pattern filled with the currency and day symbols.
     * Single quotes in the translated text are doubled first because MessageFormat treats a lone
     * quote as the start of literal text. A missing or empty stored threshold is shown as 0; a
     * non-numeric one makes Double.valueOf throw.
     */
    private void setMoneyThresholdValue(TextView moneyThresholdTextView, Button moneyThresholdButton) {
        String currencySymbol = ServicesContext.getInstance().currentHouse.currencySymbol;
        String daySymbol = getContext().getString(R.string.builtin_day_initial);

        String thresholdLabel = getContext().getString(R.string.builtin_energy_threshold_alert).replace("'", "''");
        moneyThresholdLabel.setText(MessageFormat.format(thresholdLabel, currencySymbol, daySymbol));

        String maxDeviseStr = getMaxDeviseMetadataValue();
        if(maxDeviseStr == null || maxDeviseStr.length() == 0){
            maxDeviseStr = "0";
        }
        Double maxDevice = Double.valueOf(maxDeviseStr);

        moneyThresholdButton.setText(UnitUtils.formatUnit(maxDevice, UnitEnum.CURRENCY) + " " + currencySymbol + "/" + daySymbol);
    }

    /**
     * Leaves the button text unchanged when the lookup yields null.
     */
    private void setAlertThresholdLeakageValue(Button alertThresholdLeakageButton) {
        AlertThresholdLeakageEnum alertLeakage = getAlertThresholdLeakageMetadata();

        if(alertLeakage != null){
            alertThresholdLeakageButton.setText(getResources().getString(alertLeakage.labelId));
        }
    }

    /**
     * Do max flow command
     */
    private void doSetMaxFlow(String value){
        BaseIdentifier identifier = BaseIdentifier.parse(measureDevice);

        switch(energyType()){
            case ELECTRIC:
                CommandPowerDevice.setMaxPower(commandService, identifier, value);
                break;
            case WATER:
                CommandWaterDevice.setMaxFlow(commandService, identifier, value);
                break;
            case GAS:
                CommandGasDevice.setMaxFlow(commandService, identifier, value);
                break;
        }
    }

    /**
     * Always uses the power device command, which fits because the threshold row only exists for
     * electric meters.
     */
    private void doSetThreshold(String value){
        BaseIdentifier identifier = BaseIdentifier.parse(measureDevice);
        CommandPowerDevice.setThreshold(commandService, identifier, value);
    }

    /**
     * Pre-fills the keyboard with the stored max value and the unit; the fourth argument is
     * 10000.0 for electric meters and 100.0 for water and gas.
     */
    private KeyboardEnergyFragment createMaxFlowKeyboardEnergyFragment(){
        return KeyboardEnergyFragment.newInstance(R.string.builtin_energy_maximum_energy,
                getMaxFlowMetadataValue(), getMaxFlowLocalizable(), energyType() == EnergyTypeEnum.ELECTRIC ? 10000.0d : 100.0d, null);
    }

    private KeyboardEnergyFragment createMaxDeviseKeyboardEnergyFragment() {
        return KeyboardEnergyFragment.newInstance(R.string.builtin_thresold,
                getMaxDeviseMetadataValue(), getThresholdUnit(), null, 10);
    }

    private String getMaxFlowMetadataValue(){
        return measureDevice.metadata.get(getMaxFlowMedatadata().id);
    }

    private String getMaxDeviseMetadataValue(){
        return measureDevice.metadata.get(MetadataEnum.MIXED_ELECTRIC_METER_MAXIMUM_DEVISE_PER_DAY.id);
    }

    /**
     * Builds the currency-per-day suffix, matching the text setMoneyThresholdValue appends to the
     * button.
     */
    private String getThresholdUnit(){
        String currencySymbol = ServicesContext.getInstance().currentHouse.currencySymbol;
        String daySymbol = getContext().getString(R.string.builtin_day_initial);
        return currencySymbol + "/" + daySymbol;
    }

    /**
     * Creates a fresh load task for each attempt with this view's context; the params are not used
     * when building the task.
     */
    private class RetryableLoadMeasureConfigurationAsyncTask extends RetryableAsyncTask<Void, LoadMeasureConfigurationAsyncTask> {

        @Override
        protected LoadMeasureConfigurationAsyncTask instanciateTask(Void... params) {
            return new LoadMeasureConfigurationAsyncTask(EnergySettingsView.this.getContext());
        }
    }

    /**
     * Creates a fresh save task for each attempt; the configuration to save arrives as the execute
     * argument, not through this factory.
     */
    private class RetryableSaveMeasureConfigurationAsyncTask extends RetryableAsyncTask<MeasureConfiguration, SaveMeasureConfigurationAsyncTask> {

        @Override
        protected SaveMeasureConfigurationAsyncTask instanciateTask(MeasureConfiguration... params) {
            return new SaveMeasureConfigurationAsyncTask(EnergySettingsView.this.getContext());
        }
    }

    /**
     * Loads the measure configuration in the background, then, on the result path, stores it,
     * updates the reference row and fetches the tariff list. The manager and dialog helpers are
     * inherited from SelfBindedAsyncTask.
     */
    private class LoadMeasureConfigurationAsyncTask extends SelfBindedAsyncTask<Void, Void, MeasureConfiguration> {

        private LoadMeasureConfigurationAsyncTask(Context parent) {
            super(parent);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            handleLoadingDialog(EnergySettingsView.this.getContext(), true, true);
        }

        @Override
        protected MeasureConfiguration doInBackgroundManaged(Void... params) throws Throwable {
            MeasureConfiguration configuration = null;

            // No configuration is requested when the history type is unset or the device has no
            // history of that type; the result is then null.
            if (measureHistoryType != null && measureDevice.hasMeasureHistory(measureHistoryType)) {
                configuration = getMeasureConfiguration(manager);
            }

            return configuration;
        }

        @Override
        protected void doPostExecuteWithResult(MeasureConfiguration result) {
            super.doPostExecuteWithResult(result);

            // Stored even when null, so a later failed load clears the previous configuration and
            // the pickers that read it.
            measureConfiguration = result;

            if (measureConfiguration != null) {
                displayReferenceMode();
            } else {
                referenceLine.setVisibility(View.GONE);
            }

            // Tariff part
            try {
                // The tariff list is fetched here in the result handler, not in the background
                // method. A NotConnectedException goes to the base class error handling, which
                // skips this class's override and so shows no error dialog.
                tariffList = manager.getBusinessService(HistoryService.class).getTariffList(measureDevice);
                displayTariffButtons();
            } catch (NotConnectedException e){
                super.doPostExecuteWithError(e);
            }
        }

        @Override
        protected void doPostExecuteWithError(Throwable ex) {
            super.doPostExecuteWithError(ex);

            showErrorDialog(EnergySettingsView.this.getContext());
        }
    }

    /**
     * Saves the configuration passed to execute and, on success, redraws the reference row from
     * the shared measureConfiguration.
     */
    private class SaveMeasureConfigurationAsyncTask extends SelfBindedAsyncTask<MeasureConfiguration, Void, Void> {

        private SaveMeasureConfigurationAsyncTask(Context parent) {
            super(parent);
        }

        @Override
        protected Void doInBackgroundManaged(MeasureConfiguration... params) throws Throwable {
            // Each save from this view forces the comparison mode to REFERENCE before sending,
            // whatever mode was loaded.
            params[0].mode = ComparisonModeEnum.REFERENCE;
            manager.getBusinessService(HistoryService.class).setMeasureConfiguration(measureHistoryType, params[0]);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            handleLoadingDialog(EnergySettingsView.this.getContext(), true, true);
        }

        @Override
        protected void doPostExecuteWithResult(Void result) {
            super.doPostExecuteWithResult(result);

            displayReferenceMode();
        }

        @Override
        protected void doPostExecuteWithError(Throwable ex) {
            super.doPostExecuteWithError(ex);

            showErrorDialog(EnergySettingsView.this.getContext());
        }
    }

    /**
     * Implemented by the host to open the charts when the charts button is tapped.
     */
    public interface Listener {
        void onChartRequested();
    }
}
