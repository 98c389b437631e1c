/*
 * Builds one dashboard tile that stacks a camera panel, an energy panel and a loader panel in a
 * single frame and shows one at a time. prepareComponentView inflates the panels, then either
 * starts the first camera or fills the energy panel with the model's synthesis and starts a load.
 * A handler tick then moves displayedIndex through every camera and, when the model has energy
 * data, through one extra energy slot. Showing the energy slot starts a
 * LoadEnergySynthesisAsyncTask, and showing a camera stops that load. pauseCamera, resumeCamera
 * and destroyCamera stop or restart the pending ticks and the background work.
 */
package com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.abstr;

import android.content.Intent;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Camera;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Group;
import com.welvera.android.domovea.builtin.doorphoneserver.client.DoorphoneSIPClientService;
import com.welvera.android.domovea.builtin.services.energy.EnergyService;
import com.welvera.android.domovea.builtin.services.history.HistoryService;
import com.welvera.android.domovea.builtin.services.settings.SettingsService;
import com.welvera.android.domovea.builtin.services.time.ServerTimeService;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.builtin.energy.EnergyActivity;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DomoTouchListener;
import com.welvera.android.domovea.builtin.ui.common.cameras.view.CameraView;
import com.welvera.android.domovea.builtin.ui.common.cameras.view.CameraViewInitAsyncTask;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardCameraEnergyModel;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardCameraModel;
import com.welvera.android.domovea.builtin.ui.common.dashboard.view.abstr.DashboardItemView;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.energy.TrendViewUtil;
import com.welvera.android.domovea.builtin.ui.common.measure.AggregationPeriod;
import com.welvera.android.domovea.builtin.ui.common.measure.MeasureZoomMode;
import com.welvera.android.domovea.builtin.ui.common.multienergy.data.dto.EnergyLoadingCancelledException;
import com.welvera.android.domovea.builtin.ui.common.multienergy.data.dto.EnergyLoadingCanceller;
import com.welvera.android.domovea.builtin.ui.common.multienergy.data.dto.EnergySynthesis;
import com.welvera.android.domovea.builtin.ui.common.multienergy.data.dto.GatheringEnergySynthesis;
import com.welvera.android.domovea.builtin.ui.common.multienergy.data.dto.GatheringEnergyTypeEnum;
import com.welvera.android.domovea.builtin.ui.common.multienergy.data.dto.MultiEnergySynthesis;
import com.welvera.android.domovea.builtin.ui.common.multienergy.utils.ZoomModeUtils;
import com.welvera.android.domovea.builtin.ui.common.support.tools.IntentHelper;
import com.welvera.android.domovea.builtin.ui.common.support.tools.UnitUtils;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.AsyncTaskCleaner;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.RetryableAsyncTask;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.ShowLoadingAsyncTask;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.Period;
import com.welvera.android.domovea.builtin.utils.UnitEnum;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public abstract class CameraAndEnergyComponentViewBuilder extends
		StandardDashboardComponentViewBuilder {
    private static final String TAG = CameraAndEnergyComponentViewBuilder.class.getSimpleName();
    /**
     * Default delay between rotation ticks (20 000 ms). prepareComponentView replaces it with the
     * settings value, so this value is used only until a view has been prepared.
     */
    private static final int REFRESH_CAMERA_TIME_MS = 20 * 1000;
    /**
     * Ten minutes (10 × 60 × 1000 = 600 000 ms). This is the energy reload interval, used when the
     * tile has no camera to rotate through.
     */
    private static final long ENERGY_REFRESH_TIME_MS = 10 * 60 * 1000;

    /**
     * Parent of the three stacked panels (camera, energy, loader). They are added in that order,
     * and visibility decides which one is seen.
     */
    private FrameLayout frameLayout;
	private View cameraLayout;
	private View energyLayout;
	private View loaderLayout;
	private CameraView cameraView;
	private FrameLayout elecFrameLayout;
	private FrameLayout waterFrameLayout;
	private FrameLayout gasFrameLayout;
	private ImageView elecImageView;
	private ImageView waterImageView;
	private ImageView gasImageView;

	private TextView sinceDate;
	private TextView elecMoney;
	private TextView elecTrendValue;
	private TextView elecNewValue;
	private TextView waterMoney;
	private TextView waterOldValue;
	private TextView waterNewValue;
	private TextView gasMoney;
	private TextView gasOldValue;
	private TextView gasNewValue;

	private ImageView elecTrend;
	private ImageView waterTrend;
	private ImageView gasTrend;

    /**
     * One retryable wrapper is reused for every camera switch. It is cleaned whenever the energy
     * slot takes over, so a camera that is still starting does not run behind the energy panel.
     */
    private CameraViewInitAsyncTask.Retryable cameraViewInitAsyncTask =
            new CameraViewInitAsyncTask.Retryable();
	/**
	 * Stays null until the first updateSynthesisView on the energy slot. That null is the signal
	 * to paint the model's synthesis as placeholder values before the first load returns.
	 */
	private MeasureZoomMode previousComputedZoomMode;
	/**
	 * Rotation period in ms, read from the settings value in seconds. For example, 15 s gives 15
	 * 000 ms.
	 */
	private int refreshTimeMs = REFRESH_CAMERA_TIME_MS;
	/**
	 * Created when the field is initialised, so it posts to the looper of the thread that built
	 * this object. Every view update from a background load goes through it.
	 */
	private Handler handler = new Handler();
	protected final DashboardCameraModel cameraModel;
	private final MultiEnergySynthesis energySynthesis;
	private final Group defaultGroup;
	private final ServerTimeService serverTimeService;
	private final SettingsService settingsService;
	private final EnergyService energyService;
	private final HistoryService historyService;
	private final AsyncTaskCleaner asyncTaskCleaner;
	private final DoorphoneSIPClientService doorphoneSIPClientService;
	private final RetryableLoadEnergyAsyncTask retryableLoadEnergyAsyncTask;
	/**
	 * Rotation position. Values 0 to cameras.size()-1 select a camera. The value cameras.size() is
	 * the energy slot, which is reached only when energySynthesis is non-null.
	 */
	protected int displayedIndex = 0;

	public CameraAndEnergyComponentViewBuilder(DashboardCameraEnergyModel dashboardComponent,
											   ViewBuilderArgs viewBuilderArgs
	) {
		super(dashboardComponent, viewBuilderArgs);
		cameraModel = dashboardComponent.cameraModel;
		energySynthesis = dashboardComponent.multiEnergySynthesis;
		defaultGroup = dashboardComponent.defaultGroup;

		serverTimeService = viewBuilderArgs.serverTimeService;
		settingsService = viewBuilderArgs.settingsService;
		energyService = viewBuilderArgs.energyService;
		historyService = viewBuilderArgs.historyService;
		asyncTaskCleaner = viewBuilderArgs.asyncTaskCleaner;
		doorphoneSIPClientService = viewBuilderArgs.doorphoneSIPClientService;

		// Both retryable tasks are created once and registered with the shared cleaner, so the
		// cleaner can also reach any task still running for this tile.
		retryableLoadEnergyAsyncTask = new RetryableLoadEnergyAsyncTask();
		asyncTaskCleaner.bind(retryableLoadEnergyAsyncTask);
		asyncTaskCleaner.bind(cameraViewInitAsyncTask);
	}

	@Override
	protected void setActionOnClick(DashboardItemView dashboardItemView,
			final Runnable runnable) {
        // The touch listener and the click listener are set on the same item view. A click runs
        // the given action directly.
        dashboardItemView.
                setOnTouchListener(new DomoTouchListener(0.94F));
        dashboardItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runnable.run();
            }
        });
	}

	@Override
    protected View prepareComponentView(LayoutInflater layoutInflater, ViewStub dashboardComponentViewModelView) {
		// replace the viewStub by the view
        dashboardComponentViewModelView.setLayoutResource(R.layout.builtin_dashboard_viewmodel_impl_cameraenergyviewmodel);
		// inflate() replaces the stub with the tile layout, and every later lookup is made from
		// the root it returns.
		final View dashboardComponentViewModelViewRoot = dashboardComponentViewModelView.inflate();
        frameLayout = (FrameLayout)dashboardComponentViewModelViewRoot.findViewById(R.id.frameLayout);
        // The camera layout comes from the subclass. It is added first, so it starts out as the
        // visible panel. The energy and loader panels are added after it and hidden.
        cameraLayout = layoutInflater.inflate(getCameraLayoutResource(), frameLayout, false);
        frameLayout.addView(cameraLayout);
        energyLayout = layoutInflater.
                inflate(R.layout.builtin_dashboard_viewmodel_impl_multienergyviewmodel, frameLayout, false);
        energyLayout.setVisibility(View.GONE);
        frameLayout.addView(energyLayout);
        loaderLayout = layoutInflater.
                inflate(R.layout.builtin_dashboard_viewbuilder_impl_cameraandenergyviewbuilder_loader, frameLayout, false);
        loaderLayout.setVisibility(View.GONE);
        frameLayout.addView(loaderLayout);
		cameraView = (CameraView)cameraLayout.findViewById(R.id.camera_view);
		// The energy fields must be bound before either branch below, because both branches can
		// write to them.
		initEnergyFields(dashboardComponentViewModelViewRoot);
		// show the first camera, or the energy data when there is no camera
		if (cameraModel != null && cameraModel.cameras.size() > 0) {
			// With at least one camera, the tile opens on camera 0. Otherwise it shows the model's
			// figures at once and starts a fresh load; displayedIndexIsEnergy is true here because
			// there is no camera list to index.
			initFirstCamera();
		} else {
			displayNullEnergyData();
			updateSynthesisView();
		}
		// The settings value is in seconds. It is read after the first panel is chosen, so the
		// first tick waits the configured delay.
		refreshTimeMs = settingsService.getDashboardCameraWidgetSwitchDelayInSeconds() * 1000;
		launchRefreshThread();
		return dashboardComponentViewModelViewRoot;
	}

	private void launchRefreshThread() {
		// && binds before ||, so rotation starts when there are two or more cameras, or exactly
		// one camera plus energy data. With no camera, or one camera and no energy, there is
		// nothing to switch to, and no tick is posted.
		if (cameraModel != null && cameraModel.cameras.size() > 1
				|| cameraModel != null && cameraModel.cameras.size() == 1
						&& energySynthesis != null) {
			handler.postDelayed(refreshCameraViewRunnable, refreshTimeMs);
		}
	}

    private void initFirstCamera() {
        // displayedIndex is still 0 when this is called from prepareComponentView, so the first
        // camera in the list is started.
        if (cameraModel.cameras.size() > 0) {
            DataObject dataObject = cameraModel.cameras.get(displayedIndex);
            CameraViewInitAsyncTask.CameraInitArgs cameraInitArgs = new CameraViewInitAsyncTask.CameraInitArgs((Camera) dataObject,
                    cameraView, doorphoneSIPClientService, statusService, statusListener);
            cameraViewInitAsyncTask.execute(cameraInitArgs);
        }
    }

    /**
     * Reposts itself on every tick, so rotation runs until pauseCamera or destroyCamera removes
     * it. resumeCamera posts it again.
     */
    private Runnable refreshCameraViewRunnable = new Runnable() {
        @Override
        public void run() {
            updateCameraView();
            // The runnable posts itself again after each update, so the cycle keeps going until a
            // pause or destroy removes it.
            handler.postDelayed(refreshCameraViewRunnable, refreshTimeMs);
        }
    };

    private Runnable refreshEnergyRunnable = new Runnable() {
        @Override
        public void run() {
            updateSynthesisView();
            // This chain is separate from the camera rotation. It reloads the energy panel every
            // ten minutes until pauseCamera or destroyCamera removes it.
            handler.postDelayed(refreshEnergyRunnable, ENERGY_REFRESH_TIME_MS);
        }
    };

    private void updateCameraView() {
        if (cameraView != null) {
            // This moves to the next slot. The slot count is cameras.size() plus one when energy
            // data exists. With 2 cameras and energy, the index runs 0, 1, 2 (energy), and then 3
            // wraps back to 0.
            displayedIndex++;
            if (energySynthesis != null && displayedIndex >= cameraModel.cameras.size() + 1
                    || energySynthesis == null && displayedIndex >= cameraModel.cameras.size()) {
                // While an energy load is still running, the wrap is skipped and the energy panel
                // stays up. The index keeps growing past the end on later ticks until the load
                // finishes and a tick can reset it to 0.
                if (retryableLoadEnergyAsyncTask != null && retryableLoadEnergyAsyncTask.isRunning()) {
                    return;
                }
                displayedIndex = 0;
                // Wrapping always lands on a camera, so the camera panel is made visible again.
                hideEnergyData();
            }
            // The energy panel is made visible before the load, so onPreExecute dims the panel
            // that is actually shown.
            if (displayedIndexIsEnergy()) {
                showEnergyData();
                updateSynthesisView();
            } else {
                DataObject dataObject = cameraModel.cameras.get(displayedIndex);
                // Switching to a camera stops any energy load, so its result is not painted onto a
                // hidden panel.
                if (retryableLoadEnergyAsyncTask != null && retryableLoadEnergyAsyncTask.isRunning()) {
                    retryableLoadEnergyAsyncTask.clean();
                }
                CameraViewInitAsyncTask.CameraInitArgs cameraInitArgs = new CameraViewInitAsyncTask.CameraInitArgs((Camera) dataObject,
                        cameraView, doorphoneSIPClientService, statusService, statusListener);
                cameraViewInitAsyncTask.execute(cameraInitArgs);
            }
        }
    }

    private void showEnergyData() {
        energyLayout.setVisibility(View.VISIBLE);
        cameraLayout.setVisibility(View.GONE);
    }

    private void hideEnergyData() {
        energyLayout.setVisibility(View.GONE);
        cameraLayout.setVisibility(View.VISIBLE);
    }

    public void destroyCamera() {
        if (cameraView != null) {
            // The next rotation tick is removed before the view is destroyed, so no later tick
            // starts a camera on a destroyed view.
            handler.removeCallbacks(refreshCameraViewRunnable);
            cameraView.destroy();
            cameraViewInitAsyncTask.clean();
        }
        // The energy load and its refresh chain are stopped even when no camera view exists,
        // because an energy-only tile still runs them.
        retryableLoadEnergyAsyncTask.cancel(true);
        handler.removeCallbacks(refreshEnergyRunnable);
    }

    /**
     * Stops playback, the camera rotation and any energy work. resumeCamera restarts playback and
     * the rotation, not the energy refresh.
     */
    public void pauseCamera() {
        if (cameraView != null) {
            handler.removeCallbacks(refreshCameraViewRunnable);
            cameraView.pausePlayback();
        }
        retryableLoadEnergyAsyncTask.cancel(true);
        handler.removeCallbacks(refreshEnergyRunnable);
	}

	public void resumeCamera() {
        if (cameraView != null) {
            cameraView.resumePlayback();
            // Any pending tick is removed before launchRefreshThread posts a new one, so repeated
            // resumes never leave two rotation chains running. Rotation restarts only under the
            // same camera-count rule as at creation.
            handler.removeCallbacks(refreshCameraViewRunnable);
            launchRefreshThread();
        }
	}

    public DataObject getCurrentCamera() {
        // The result is meaningful only while displayedIndexIsEnergy is false. In the energy slot
        // the index is one past the last camera.
        return cameraModel.cameras.get(displayedIndex);
    }

	public boolean displayedIndexIsEnergy() {
		// This is also true when the model has an empty camera list, because 0 >= 0. An
		// energy-only tile therefore always counts as showing energy.
		return cameraModel == null || displayedIndex >= cameraModel.cameras.size();
	}

	private void initEnergyFields(View dashboardComponentViewModelViewRoot) {
        sinceDate = (TextView) dashboardComponentViewModelViewRoot
                .findViewById(R.id.since_date);
        elecImageView = (ImageView) dashboardComponentViewModelViewRoot
                .findViewById(R.id.elec_image);
        elecMoney = (TextView) dashboardComponentViewModelViewRoot
                .findViewById(R.id.elec_money);
        elecTrend = (ImageView) dashboardComponentViewModelViewRoot
                .findViewById(R.id.elec_trend);
        elecTrendValue = (TextView) dashboardComponentViewModelViewRoot
                .findViewById(R.id.elec_oldvalue);
        elecNewValue = (TextView) dashboardComponentViewModelViewRoot
                .findViewById(R.id.elec_newvalue);
        elecFrameLayout = (FrameLayout) dashboardComponentViewModelViewRoot
                .findViewById(R.id.electric_Button);
        // Each of the three energy buttons opens EnergyActivity with the same extra key, set to
        // its own energy type. This one selects ELECTRIC.
        elecFrameLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                intentHelper.goToActivity(EnergyActivity.class,
                        new IntentHelper.IntentPutExtra() {
                            @Override
                            public void putExtra(Intent intent) {
                                // The enum is passed through the Parcelable overload of putExtra,
                                // so the receiving activity has to read it back as a Parcelable.
                                intent.putExtra("selectedEnergyType",
                                        (Parcelable) MultiEnergySynthesis.EnergyTypeEnum.ELECTRIC);
                            }
                        });
            }

        });
        waterImageView = (ImageView) dashboardComponentViewModelViewRoot
                .findViewById(R.id.water_image);
        waterMoney = (TextView) dashboardComponentViewModelViewRoot
                .findViewById(R.id.water_money);
        waterTrend = (ImageView) dashboardComponentViewModelViewRoot
                .findViewById(R.id.water_trend);
        waterOldValue = (TextView) dashboardComponentViewModelViewRoot
                .findViewById(R.id.water_oldvalue);
        waterNewValue = (TextView) dashboardComponentViewModelViewRoot
                .findViewById(R.id.water_newvalue);
        waterFrameLayout = (FrameLayout) dashboardComponentViewModelViewRoot
                .findViewById(R.id.water_Button);
        waterFrameLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                intentHelper.goToActivity(EnergyActivity.class,
                        new IntentHelper.IntentPutExtra() {
                            @Override
                            public void putExtra(Intent intent) {
                                intent.putExtra("selectedEnergyType",
                                        (Parcelable) MultiEnergySynthesis.EnergyTypeEnum.WATER);
                            }
                        });
            }

        });
        gasImageView = (ImageView) dashboardComponentViewModelViewRoot
                .findViewById(R.id.gas_image);
        gasMoney = (TextView) dashboardComponentViewModelViewRoot
                .findViewById(R.id.gas_money);
        gasTrend = (ImageView) dashboardComponentViewModelViewRoot
                .findViewById(R.id.gas_trend);
        gasOldValue = (TextView) dashboardComponentViewModelViewRoot
                .findViewById(R.id.gas_oldvalue);
        gasNewValue = (TextView) dashboardComponentViewModelViewRoot
                .findViewById(R.id.gas_newvalue);
        gasFrameLayout = (FrameLayout) dashboardComponentViewModelViewRoot
                .findViewById(R.id.gas_Button);
        gasFrameLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                intentHelper.goToActivity(EnergyActivity.class,
                        new IntentHelper.IntentPutExtra() {
                            @Override
                            public void putExtra(Intent intent) {
                                intent.putExtra("selectedEnergyType",
                                        (Parcelable) MultiEnergySynthesis.EnergyTypeEnum.GAS);
                            }
                        });
            }

        });
    }

    private void updateSynthesisView() {
        if (displayedIndexIsEnergy()) {
            // The period to load is rebuilt on every call from the current zoom mode and the
            // server clock, not the device clock. A change in zoom mode is therefore picked up on
            // the next energy slot.
            MeasureZoomMode currentComputedzoomMode =
                    ZoomModeUtils.getMeasureZoomMode(context, defaultGroup.id);
            Calendar now = serverTimeService.getCurrentServerTime();
            // The label shows the start day of the period as day of month and full month name.
            // This pattern uses the default locale.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(" dd MMMM");
            final Period period = new Period(now, currentComputedzoomMode);
            final AggregationPeriod aggregationPeriod = new AggregationPeriod(
                    now, currentComputedzoomMode);

            sinceDate.setText(String.format("%s %s", resources
                            .getString(R.string.builtin_since_date),
                    simpleDateFormat.format(period.getFromDay().getTime())));

            // Placeholder values are painted only on the first call. Later calls keep the last
            // loaded figures visible while the new load runs.
            if (previousComputedZoomMode == null) {
                displayNullEnergyData();
            }

            previousComputedZoomMode = currentComputedzoomMode;

            // abort the camera initialisation if needed
            if (cameraViewInitAsyncTask != null) {
                // A camera that is still starting is stopped, so it cannot keep working behind the
                // energy panel.
                if (cameraViewInitAsyncTask.isRunning()) {
                    cameraViewInitAsyncTask.clean();
                }
            }
            // Each execute hands the period to the retryable wrapper, which creates the load task.
            retryableLoadEnergyAsyncTask.execute(period);
        }
    }

    private void displayNullEnergyData() {
        EnergySynthesis energySynthesisElec;
        // An energy type is shown only if the group has energy and has measuring devices of that
        // type. Otherwise its fields are hidden, its button is disabled and its icon is dimmed.
        boolean hasElec = defaultGroup.hasEnergy()
                && defaultGroup.hasElectricDevicesWithMeasure();
        if (hasElec) {
            energySynthesisElec = energySynthesis
                    .getGatheringEnergySynthesisByEnergyType(MultiEnergySynthesis.EnergyTypeEnum.ELECTRIC)
                    .getGlobal();
            setEnergySynthesisForLayout(energySynthesisElec,
                    elecMoney, elecNewValue, elecTrendValue, elecTrend,
                    elecFrameLayout);
        } else {
            setEnergyLayoutInvisible(elecMoney, elecNewValue,
                    elecTrendValue, elecTrend, elecFrameLayout, elecImageView);
        }

        EnergySynthesis energySynthesisWater;
        boolean hasWater = defaultGroup.hasEnergy()
                && defaultGroup.hasWaterDevicesWithMeasure();
        if (hasWater) {
            energySynthesisWater = energySynthesis
                    .getGatheringEnergySynthesisByEnergyType(MultiEnergySynthesis.EnergyTypeEnum.WATER)
                    .getGlobal();
            setEnergySynthesisForLayout(energySynthesisWater,
                    waterMoney, waterNewValue, waterOldValue, waterTrend,
                    waterFrameLayout);
        } else {
            setEnergyLayoutInvisible(waterMoney, waterNewValue,
                    waterOldValue, waterTrend, waterFrameLayout, waterImageView);
        }

        boolean hasGas = defaultGroup.hasEnergy()
                && defaultGroup.hasGasDevicesWithMeasure();
        if (hasGas) {
            energySynthesisElec = energySynthesis
                    .getGatheringEnergySynthesisByEnergyType(MultiEnergySynthesis.EnergyTypeEnum.GAS)
                    .getGlobal();
            setEnergySynthesisForLayout(energySynthesisElec, gasMoney,
                    gasNewValue, gasOldValue, gasTrend, gasFrameLayout);
        } else {
            setEnergyLayoutInvisible(gasMoney, gasNewValue,
                    gasOldValue, gasTrend, gasFrameLayout, gasImageView);
        }

        // Whatever the rotation state, this forces the energy panel visible and the camera panel
        // hidden.
        cameraLayout.setVisibility(View.GONE);
        energyLayout.setVisibility(View.VISIBLE);
    }

	private void setEnergyLayoutInvisible(TextView money, TextView newvalue,
			TextView oldvalue, ImageView trend, FrameLayout button, ImageView image) {
		// INVISIBLE rather than GONE keeps each field's space, so the three energy columns stay
		// aligned when a type is missing.
		money.setVisibility(View.INVISIBLE);
		newvalue.setVisibility(View.INVISIBLE);
		oldvalue.setVisibility(View.INVISIBLE);
		trend.setVisibility(View.INVISIBLE);
		button.setEnabled(false);
		// The int alpha runs from 0 to 255, so 128 shows the icon at about half opacity.
		image.setAlpha(128); // disabled
	}

	private static void setEnergySynthesisForLayout(EnergySynthesis energySynthesis,
			TextView moneyTextView, TextView newvalueTextView,
			TextView oldvalueTextView, ImageView trendImageView,
			FrameLayout frameLayout) {
		// set value
		moneyTextView.setVisibility(View.VISIBLE);
		// These fields and the button are turned back on here, because an earlier
		// setEnergyLayoutInvisible may have hidden or disabled them.
		newvalueTextView.setVisibility(View.VISIBLE);
		oldvalueTextView.setVisibility(View.VISIBLE);
		trendImageView.setVisibility(View.VISIBLE);
		frameLayout.setEnabled(true);
		setEnergySynthesis(energySynthesis,
                moneyTextView, newvalueTextView, oldvalueTextView, trendImageView);
	}

	private static void setEnergySynthesis(EnergySynthesis energySynthesis,
			TextView moneyTextView, TextView newvalueTextView,
			TextView oldvalueTextView, ImageView trendImageView) {
		// The cost is always formatted as euros. Consumption is formatted in the unit the
		// synthesis carries.
		moneyTextView.setText(UnitUtils.formatUnit(energySynthesis.getCost(),
				UnitEnum.CURRENCY_EURO));
		newvalueTextView.setText(UnitUtils.formatUnit(energySynthesis
				.getConsumption().getValue(), energySynthesis.getConsumption()
				.getUnit()));
		// The oldvalue field receives the trend text, not a previous consumption value. The icon
		// next to it is picked from the trend's value and unit.
		oldvalueTextView.setText(TrendViewUtil.getTrendText(energySynthesis
				.getTrend()));
		trendImageView
				.setImageResource(TrendViewUtil.getTrendImage(energySynthesis
						.getTrend().getValue(), energySynthesis.getTrend()
						.getUnit(), false));
	}

	/**
	 * Subclasses supply the camera panel layout. It must contain a CameraView with the id
	 * camera_view, or cameraView stays null.
	 */
	protected abstract int getCameraLayoutResource();

	protected class LoadEnergySynthesisAsyncTask extends
			ShowLoadingAsyncTask<Period, Void, MultiEnergySynthesis> {

		/**
		 * This is passed into the data load so the load can ask whether this task was cancelled. A
		 * stopped load ends with EnergyLoadingCancelledException.
		 */
		private EnergyLoadingCanceller canceller = new EnergyLoadingCanceller() {

			@Override
			public boolean isLoadingCancelled() {
				return isCancelled();
			}
		};

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The panel is dimmed to half opacity while loading. doFinallyAfterInBackground
			// restores full opacity.
			energyLayout.setAlpha((float) 0.5);
		}

		@Override
		protected MultiEnergySynthesis doInBackgroundManaged(Period... params) throws Throwable {

			// loading from history
			final MultiEnergySynthesis oldMultiEnergySynthesis = historyService
					.getLastEnergySynthesis();
			// The last saved synthesis is painted first, through the handler, because this method
			// runs off the UI thread. The panel then shows data from the previous load while the
			// new one is fetched.
			if (oldMultiEnergySynthesis != null) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						refreshViewWithResult(oldMultiEnergySynthesis);
					}
				});
			}

			Period selectedPeriod = params[0];
			// Each load starts from an empty USAGES synthesis. refreshViewWithResult reads the
			// usage map of that result.
			MultiEnergySynthesis multiEnergySynthesis = MultiEnergySynthesis
					.getEmptyInstance(GatheringEnergyTypeEnum.USAGES);
			multiEnergySynthesis.loadEnergySynthesisData(defaultGroup, selectedPeriod,
					energyService, itemsService, historyService,
					serverTimeService, canceller);

			// The new result is saved as the last synthesis, so the next load can show it right
			// away.
			historyService.setLastEnergySynthesis(multiEnergySynthesis);
			return multiEnergySynthesis;
		}

		@Override
		protected void doPostExecuteWithResult(MultiEnergySynthesis multiEnergySynthesis) {
			super.doPostExecuteWithResult(multiEnergySynthesis);

			refreshViewWithResult(multiEnergySynthesis);
			// Only an energy-only tile schedules a reload here. When cameras exist, the rotation
			// reaches the energy slot and calls updateSynthesisView itself.
			if (cameraModel == null || cameraModel.cameras.size() == 0) {
                scheduleEnergyRefresh();
			}
		}

        /**
         * Only the text and trend icon are refreshed, for the same energy types
         * displayNullEnergyData shows. Visibility and button state are left as that method set
         * them.
         */
        private void refreshViewWithResult(MultiEnergySynthesis multiEnergySynthesis) {
            // Refresh view
            EnergySynthesis energySynthesisUsageElecGlobal;
            boolean hasElec = defaultGroup.hasEnergy()
                    && defaultGroup.hasElectricDevicesWithMeasure();
            if (hasElec) {
                energySynthesisUsageElecGlobal = multiEnergySynthesis
                        .getUsageEnergyTypeEnumGatheringEnergySynthesisHashMap()
                        .get(MultiEnergySynthesis.EnergyTypeEnum.ELECTRIC)
                        .getGlobal();
                setEnergySynthesis(energySynthesisUsageElecGlobal,
                        elecMoney, elecNewValue, elecTrendValue,
                        elecTrend);
            }

            EnergySynthesis energySynthesisUsageWaterGlobal;
            boolean hasWater = defaultGroup.hasEnergy()
                    && defaultGroup.hasWaterDevicesWithMeasure();
            if (hasWater) {
                energySynthesisUsageWaterGlobal = multiEnergySynthesis
                        .getUsageEnergyTypeEnumGatheringEnergySynthesisHashMap()
                        .get(MultiEnergySynthesis.EnergyTypeEnum.WATER)
                        .getGlobal();
                setEnergySynthesis(energySynthesisUsageWaterGlobal,
                        waterMoney, waterNewValue, waterOldValue, waterTrend);
            }

            EnergySynthesis energySynthesisUsageGasGlobal;
            boolean hasGas = defaultGroup.hasEnergy()
                    && defaultGroup.hasGasDevicesWithMeasure();
            if (hasGas) {
                energySynthesisUsageGasGlobal = multiEnergySynthesis
                        .getUsageEnergyTypeEnumGatheringEnergySynthesisHashMap()
                        .get(MultiEnergySynthesis.EnergyTypeEnum.GAS)
                        .getGlobal();
                setEnergySynthesis(energySynthesisUsageGasGlobal, gasMoney,
                        gasNewValue, gasOldValue, gasTrend);
            }
        }

        @Override
        protected void doPostExecuteWithError(Throwable error) {
            // A cancelled load is only logged, not reported as an error. This is what happens each
            // time the rotation leaves the energy slot mid-load.
            if (error instanceof EnergyLoadingCancelledException) {
                Log.d(TAG, "Loading canceled");
            } else {
                super.doPostExecuteWithError(error);
            }
        }

		@Override
		protected boolean mayInterruptIfRunning() {
			return true;
		}

		@Override
		protected void onCancelled(MultiEnergySynthesis multiEnergySynthesis) {
			super.onCancelled(multiEnergySynthesis);
		}

		@Override
		protected void doFinallyAfterInBackground() {
			super.doFinallyAfterInBackground();
			// Full opacity is restored whether the load succeeded, failed or was cancelled.
			energyLayout.setAlpha(1);
		}

	}

	private class RetryableLoadEnergyAsyncTask extends
			RetryableAsyncTask<Period, LoadEnergySynthesisAsyncTask> {

		@Override
		protected LoadEnergySynthesisAsyncTask instanciateTask(Period... params) {
			return new LoadEnergySynthesisAsyncTask();
		}

	};

    private void scheduleEnergyRefresh() {
        // The pending reload is removed first, so each result leaves exactly one ten-minute reload
        // queued. Without this, each result would add another reload on top of the chain
        // refreshEnergyRunnable already reposts.
        handler.removeCallbacks(refreshEnergyRunnable);
        handler.postDelayed(refreshEnergyRunnable, ENERGY_REFRESH_TIME_MS);
    }

}
