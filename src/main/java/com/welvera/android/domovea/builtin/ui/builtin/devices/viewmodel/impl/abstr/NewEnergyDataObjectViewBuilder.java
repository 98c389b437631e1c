/*
 * Builds the detail view of an energy-metering device with three panels (device content, settings
 * and a measure chart), only one of which is shown at a time, switched by image buttons.
 * prepareDetailView looks up every panel and button in the inflated layout and then hands the
 * today stub, the value button and the command stub to subclasses. The settings and chart panels
 * are wired lazily on their first display through atomic flags, and the chart keeps retrying the
 * tariff load until one succeeds. While the settings panel is bound to status updates, changed
 * metadata is merged into the device and the panel is refreshed, and fragment start and stop are
 * forwarded to the chart view.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.abstr;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.bo.Tariff;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.history.MeasureHistoryType;
import com.welvera.android.domovea.builtin.services.status.energy.AbstractEnergyStatus;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.energy.EnergyChartView;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.energy.settings.EnergySettingsView;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.ScrollListener;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.ScrollListenerAdapter;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.FragmentLifeCycleListener;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * @param <T>
 *            type of {@link DataObject}
 */
public abstract class NewEnergyDataObjectViewBuilder<T extends DataObject> extends 
        BasicDataObjectViewBuilder<T> implements FragmentLifeCycleListener{

    /**
     * Plain flag that makes finishDetailView run only on the first prepareDetailView call of this
     * builder; later calls leave the command stub alone.
     */
    private boolean commandPartPrepared = false;

    protected NewEnergyDataObjectViewBuilder(final T dataObject,
            final ViewBuilderArgs args) {
        super(dataObject, args);
    }

    @Override
    protected int getDetailViewResourceId() {
        return R.layout.builtin_devices_viewmodel_impl_abstr_newenergydataobject_detail;
    }

    @Override
    public View prepareDetailView(final LayoutInflater inflater,
            final ViewStub viewStub,
            final boolean currentlyVisible) {
        final View detailView = super.prepareDetailView(inflater, viewStub, currentlyVisible);

        // Kept in a field because prepareCommandPartView reads this.detailView instead of taking a
        // parameter, so the assignment must come before that call.
        this.detailView = detailView;
        // Registers the parent-destroyed callback before the panels are looked up.
        handleDetailViewLifecycle(detailView);


        contentPart = detailView.findViewById(R.id.content_part);
        // The device button must exist before createSwitchMeasurebutton runs, because that method
        // hides switchDeviceButton when there is no measure history; with the order reversed,
        // setVisibility would receive null and silently skip the hiding.
        switchDeviceButton = createSwitchDeviceButton(detailView);


        settingsPart = detailView.findViewById(R.id.settings_part);
        settingsView = (EnergySettingsView) detailView.findViewById(R.id.settings_view);
        // Attaches a click listener only if device configuration is allowed; otherwise the button
        // is hidden at once.
        switchSettingsButton = createSwitchSettingsButton(detailView);

        measurePart = detailView.findViewById(R.id.measure_part);
        measureView = (EnergyChartView) detailView.findViewById(R.id.measure_view);
        switchMeasureButton = createSwitchMeasurebutton(detailView);

        final ViewStub energyTodayPart =
                (ViewStub) detailView.findViewById(R.id.energy_today_viewstub);

        energyValueButton = (ImageButton) detailView.findViewById(R.id.energy_value);

        prepareEnergyTodayPart(energyTodayPart);
        prepareEnergyValueButton(energyValueButton);

        // Runs last so that subclasses see every panel and button already resolved.
        prepareCommandPartView();

        return detailView;
    }

    protected void doOnDetailViewParentDestroyed() {
    }

    /**
     * Requires dataObject to be a Device; the answer depends on the history type the subclass
     * returns from getMeasureType.
     */
    protected final boolean hasMeasure() {
        return ((Device) dataObject).hasMeasureHistory(getMeasureType());
    }

    /**
     * Re-prepares the value button because the settings and chart panels set it to GONE and
     * toggleDetailsPartVisibility never restores it.
     */
    protected void showDetailsPart() {
        toggleDetailsPartVisibility();
        prepareEnergyValueButton(energyValueButton);
    }

    private void handleDetailViewLifecycle(final View detailView) {
        // Only layouts that implement ScrollListenerAdapter get the callback; for any other root
        // view, doOnDetailViewParentDestroyed is never called.
        if (detailView instanceof ScrollListenerAdapter) {
            ((ScrollListenerAdapter) detailView).setListener(new ScrollListener() {

                @Override
                public void onScrollIn() {
                }

                @Override
                public void onScrollOut() {

                }

                @Override
                public void onParentDestroyed() {
                    doOnDetailViewParentDestroyed();
                }
            });
        }
    }



    /**
     * With measure history, the measure button is shown and the device button removed; without it,
     * the device button is made INVISIBLE so it still takes its layout space. The settings button
     * follows isDeviceConfigAllowed, and the content panel is shown last.
     */
    private void toggleDetailsPartVisibility() {
        if (hasMeasure()) {
            setVisibility(switchMeasureButton, View.VISIBLE);
            setVisibility(switchDeviceButton, View.GONE);
        } else {
            setVisibility(switchDeviceButton, View.INVISIBLE);
        }

        if (settingsService.isDeviceConfigAllowed()) {
            setVisibility(switchSettingsButton, View.VISIBLE);
        }else {
            setVisibility(switchSettingsButton, View.GONE);
        }

        setVisibility(settingsPart, View.GONE);
        setVisibility(measurePart, View.GONE);
        setVisibility(contentPart, View.VISIBLE);
    }

    /**
     * Assigned in prepareDetailView and null before it, which is why setVisibility and the
     * fragment callbacks check for null.
     */
    private View detailView;
    private View contentPart;
    private ImageButton switchDeviceButton;
    private View settingsPart;
    private EnergySettingsView settingsView;
    private ImageButton switchSettingsButton;
    private View measurePart;
    private EnergyChartView measureView;
    private ImageButton switchMeasureButton;
    private ImageButton energyValueButton;

    protected void showSettingsPart() {
        // compareAndSet makes the listener setup run only on the first display, even when this is
        // reached both from the button and from the chart.
        if (isSettingsPartPrepared.compareAndSet(false, true)) {
            prepareSettingsView();
        }
        toggleSettingsPartVisibility();
        doRefreshSettingsView(settingsView);

        // Each display builds a new holder and binds a status handler to it, passing settingsView
        // as the bound view.
        final SettingsViewHolder viewHolder = new SettingsViewHolder();
        viewHolder.settingsView = settingsView;
        handleStatusUpdates(viewHolder);
    }

    private void prepareSettingsView() {
        // Lets the settings panel jump straight to the chart.
        settingsView.setListener(new EnergySettingsView.Listener() {

            @Override
            public void onChartRequested() {
                showMeasurePart();
            }
        });
    }

    private void prepareCommandPartView() {
        if (!commandPartPrepared) {
            commandPartPrepared = true;
            final ViewStub commandStub = (ViewStub) detailView.findViewById(R.id.command_part);
            finishDetailView(detailView, commandStub);
        }
    }

    private void toggleSettingsPartVisibility() {
        // Leaves only the device button visible, so from settings the user can return to the
        // content panel, not go on to another panel.
        setVisibility(switchMeasureButton, View.GONE);
        setVisibility(switchSettingsButton, View.GONE);
        setVisibility(energyValueButton, View.GONE);
        setVisibility(switchDeviceButton, View.VISIBLE);
        setVisibility(contentPart, View.GONE);
        setVisibility(measurePart, View.GONE);
        setVisibility(settingsPart, View.VISIBLE);
    }

    private void doRefreshSettingsView(final EnergySettingsView settingsView) {
        // Passes the current metadata-derived state together with the subclass capability flags,
        // so the view is rebuilt from the device each time.
        settingsView.refresh(getMeasureType(), device(), hasVolume(), hasFlow(), hasMeasure(), fragmentManager, commandService);
    }

    private void handleStatusUpdates(final SettingsViewHolder viewHolder) {
        // Keyed by the BaseIdentifier parsed from dataObject; only statuses of type
        // AbstractEnergyStatus reach handleStatus.
        new StatusHandlerPattern<AbstractEnergyStatus, SettingsViewHolder, BaseIdentifier>() {

            @Override
            protected void handleHolderRecycling(final SettingsViewHolder holder) {
            }

            @Override
            protected void handleStatus(final SettingsViewHolder holder,
                    final AbstractEnergyStatus status) {
                // Statuses without changed metadata and the default status leave the panel
                // untouched.
                if (status.metadatasChanged) {
                    // putAll overwrites values whose keys already exist, and the refresh then
                    // reads the merged metadata.
                    device().metadata.putAll(status.newMetadata);
                    doRefreshSettingsView(holder.settingsView);
                }
            }

            @Override
            protected void handleDefaultStatus(final SettingsViewHolder holder) {
            }

        }.bind(
                statusService,
                statusListener,
                BaseIdentifier.parse(dataObject),
                viewHolder.settingsView,
                viewHolder);
    }

    /**
     * Holds the settings view that the status handler refreshes.
     */
    private static class SettingsViewHolder {
        public EnergySettingsView settingsView;
    }

    /**
     * One-time setup flags. Both start false and are set to true only on first display of their
     * part. tariffsLoaded is set once a tariff list has loaded.
     */
    private final AtomicBoolean isSettingsPartPrepared = new AtomicBoolean(false);
    private final AtomicBoolean isMeasureViewPrepared = new AtomicBoolean(false);
    private boolean tariffsLoaded = false;

    protected void showMeasurePart() {
        // The chart is initialised lazily on first display. Later displays load the tariffs again
        // while no load has succeeded, then call refresh.
        if (isMeasureViewPrepared.compareAndSet(false, true)) {
            prepareMesureView();
        } else if (!tariffsLoaded) {
            loadChartInfos();
        }
        // Runs on every display, after any preparation, so refresh sees the chart already
        // initialised.
        toggleMeasurePartVisibility();
        measureView.refresh();
    }

    private void prepareMesureView() {
        // Lets the chart jump back to the settings panel.
        measureView.setListener(new EnergyChartView.Listener() {

            @Override
            public void onSettingsRequested() {
                showSettingsPart();
            }
        });
        measureView.setSettingsEnabled(settingsService.isDeviceConfigAllowed());

        // Tariffs are loaded before onStart, so the chart starts with its infos already set, or
        // with a null list if the load failed.
        loadChartInfos();

        measureView.onStart();
    }

    private void loadChartInfos() {
        // Stays null when getTariffList throws NotConnectedException. initChartInfos then receives
        // null, and the next display of the measure part tries again.
        List<Tariff> tariffList = null;
        try {
            tariffList = historyService.getTariffList((Device) dataObject);
            // Reached only when getTariffList returns without throwing.
            tariffsLoaded = true;
        }catch (NotConnectedException ignored) {
        }
        // Called on success and on failure alike, so the chart is always initialised on the
        // display that triggered the load.
        this.measureView.initChartInfos((DataObject)dataObject, tariffList, getMeasureType(), serverTimeService);
    }

    private void toggleMeasurePartVisibility() {
        // Same as the settings layout, except that the measure panel is shown instead of the
        // settings panel.
        setVisibility(switchMeasureButton, View.GONE);
        setVisibility(switchSettingsButton, View.GONE);
        setVisibility(energyValueButton, View.GONE);
        setVisibility(switchDeviceButton, View.VISIBLE);
        setVisibility(contentPart, View.GONE);
        setVisibility(settingsPart, View.GONE);
        setVisibility(measurePart, View.VISIBLE);

    }

    private ImageButton createSwitchDeviceButton(final View detailView) {
        final ImageButton switchDeviceButton = (ImageButton) detailView
                .findViewById(R.id.switch_device);
        // Clicking returns to the content panel by way of showDetailsPart.
        switchDeviceButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                showDetailsPart();
            }
        });
        return switchDeviceButton;
    }

    private ImageButton createSwitchSettingsButton(final View detailView) {
        final ImageButton switchSettingsButton = (ImageButton) detailView
                .findViewById(R.id.switch_settings);
        // Checked once here; toggleDetailsPartVisibility checks it again on each return to the
        // content panel.
        if (settingsService.isDeviceConfigAllowed()) {
            switchSettingsButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    showSettingsPart();
                }
            });
        } else {
            switchSettingsButton.setVisibility(View.GONE);
        }

        return switchSettingsButton;
    }

    private ImageButton createSwitchMeasurebutton(final View detailView) {
        final ImageButton switchMeasureButton = (ImageButton) detailView
                .findViewById(R.id.switch_measure);
        // The click listener is attached only if history exists when the button is created.
        if (hasMeasure()) {
            switchMeasureButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    showMeasurePart();
                }
            });
        } else {
            // INVISIBLE keeps the button's space in the layout, while the device button is removed
            // with GONE.
            setVisibility(switchMeasureButton, View.INVISIBLE);
            setVisibility(switchDeviceButton, View.GONE);
        }
        return switchMeasureButton;
    }

    /**
     * @return {@link #dataObject} cast to {@link Device}
     */
    protected Device device() {
        // Throws ClassCastException if dataObject is not a Device.
        return (Device) dataObject;
    }

    private boolean hasMeasureAndVolume() {
        return hasMeasure() && hasVolume();
    }

    private static void setVisibility(final View view, final int visibility) {
        // Views are null before prepareDetailView or when the layout lacks the id.
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    @Override
    public void onFragmentStop() {
        // Forwards only once prepareDetailView has resolved the chart view.
        if (measureView !=null)
            measureView.onStop();
    }

    @Override
    public void onFragmentStart() {
        // The chart receives onStart in prepareMesureView and onRestart here on later fragment
        // starts.
        if (measureView != null)
            measureView.onRestart();
    }

    /**
     * Prepare the content area.
     *
     * @param energyTodayPart
     *            {@link ViewStub} present in detailView.
     */
    protected abstract void prepareEnergyTodayPart(ViewStub energyTodayPart);

    /**
     * Perform last steps of detail view build.
     *
     * @param detailView
     *            {@link View} to finish.
     * @param commandPart
     *            command part {@link ViewStub} of detailView.
     */
    protected abstract void finishDetailView(View detailView, ViewStub commandPart);

    /**
     * Prepare "value" button.
     *
     * @param energyValueButton
     *            button to prepare.
     */
    protected abstract void prepareEnergyValueButton(ImageButton energyValueButton);

    /**
     * Used by hasMeasure, by the settings refresh and by chart initialisation.
     */
    protected abstract MeasureHistoryType getMeasureType();

    /**
     * Passed with hasVolume to the settings view on each refresh.
     */
    protected abstract boolean hasFlow();

    protected abstract boolean hasVolume();
}
