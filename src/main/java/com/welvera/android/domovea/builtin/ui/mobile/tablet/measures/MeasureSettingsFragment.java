/*
 * Shows a settings screen for one measure device. When the manager is ready, it reads the device
 * and history type from its arguments, then fills the name, description and icon. It then loads
 * the saved MeasureConfiguration in a background task, which presets the display-mode dropdown,
 * the compare view and the reference-period view. Choosing a display mode enables only the view
 * that matches it. Apply reads the widgets back into a new MeasureConfiguration and saves it
 * through HistoryService, then calls the transition listener; Cancel calls the listener directly.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.measures;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.ComparisonModeEnum;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.bo.Group;
import com.welvera.android.domovea.builtin.bo.MeasureConfiguration;
import com.welvera.android.domovea.builtin.bo.ReferenceTypeEnum;
import com.welvera.android.domovea.builtin.bo.SlidingDayTypeEnum;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.history.HistoryService;
import com.welvera.android.domovea.builtin.services.history.MeasureHistoryType;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.IconUtils;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.SecurityNotificationListenerDomoveaFragment;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.BasicAsyncTask;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.RetryableAsyncTask;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.ShowLoadingAsyncTask;
import com.welvera.android.domovea.builtin.ui.mobile.common.support.adapter.DomoveaDropdownAdapter;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.adapter.MeasureSettingsDisplayModeAdapter;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.view.MeasureSettingsCompareView;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.view.MeasureSettingsReferencePeriodView;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.support.view.DropDownList;
import com.welvera.android.domovea.builtin.utils.CalendarUtils;

import java.util.Calendar;
import java.util.List;

/** Fragment to set measure settings. */
public class MeasureSettingsFragment extends SecurityNotificationListenerDomoveaFragment implements DropDownList.Listener<ComparisonModeEnum> {

	private static final String TAG = MeasureSettingsFragment.class.getSimpleName();

	/** Measure configuration async task. */
	private RetryableLoadMeasureConfigurationAsyncTask loadMeasureConfigurationAsyncTask = new RetryableLoadMeasureConfigurationAsyncTask();

	/** Save measure configuration async task. */
	private RetryableSaveMeasureConfigurationAsyncTask saveMeasureConfigurationAsyncTask = new RetryableSaveMeasureConfigurationAsyncTask();

	/** Icon view. */
	private ImageView iconView;

	/** Device name. */
	private TextView name;

	/** Device description. */
	private TextView description;

	/** Measure configuration view for comparison. */
	private MeasureSettingsCompareView measureSettingsCompareView;

	/** Measure configuration view for reference period. */
	private MeasureSettingsReferencePeriodView measureSettingsReferencePeriodView;

	/** Drop down view for measure display mode. */
	private DropDownList measureSettingsDisplayModeView;

	/** Adapter for measure settings display mode. */
	private DomoveaDropdownAdapter<ComparisonModeEnum> measureSettingsDisplayModeAdapter;

	/** Measure history Type. */
	private MeasureHistoryType measureHistoryType;

	/** Measure fragment callback. */
	private MeasureTransitionListener measureTransitionListener;

	/** Measure device. */
	private Device measureDevice;

	/** Factory method. */
	public static MeasureSettingsFragment newInstance(Device temperatureDevice, MeasureHistoryType measureHistoryType) {
		// The two argument keys written here are the ones onManagerReady requires. The history
		// type is stored by its id and turned back into an enum with MeasureHistoryType.getById.
		MeasureSettingsFragment f = new MeasureSettingsFragment();
		Bundle args = new Bundle();
		args.putParcelable("TemperatureDevice", temperatureDevice);
		args.putInt("MeasureHistoryType", measureHistoryType.id);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.mobile_tablet_measure_measuresettingsfragment, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Button applyButton = (Button) view.findViewById(R.id.apply_button);
		applyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The configuration is built from the widgets' state at click time, so
				// measureDevice and measureHistoryType must already be set by onManagerReady. A
				// fresh save task then stores it in the background.
				MeasureConfiguration newConfiguration = buildNewConfiguration(measureDevice, measureHistoryType);
				saveMeasureConfigurationAsyncTask.execute(newConfiguration);
			}
		});
		Button cancelButton = (Button) view.findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is saved here. In MeasureWrapperFragment this call pops the back stack,
				// returning to the chart.
				measureTransitionListener.changeMeasureTransition();
			}
		});

		// compare device part
		RelativeLayout rootLayout = (RelativeLayout) view.findViewById(R.id.root_layout);
		measureSettingsCompareView = (MeasureSettingsCompareView) view.findViewById(R.id.measureCompareView);
		measureSettingsCompareView.setRootLayout(rootLayout);

		// Reference period
		measureSettingsReferencePeriodView = (MeasureSettingsReferencePeriodView) view.findViewById(R.id.measureReferenceView);

		// Display mode
		measureSettingsDisplayModeView = (DropDownList) view.findViewById(R.id.displayModeView);
		// buildNewConfiguration reads the chosen mode back from this adapter rather than from the
		// dropdown view.
		measureSettingsDisplayModeAdapter = new MeasureSettingsDisplayModeAdapter(ctx, ComparisonModeEnum.getDisplayModeResource());
		measureSettingsDisplayModeView.setDropdownAdapter(measureSettingsDisplayModeAdapter);
		// by default all disabled
		setEnabledCompareView(false);
		setEnabledReferencePeriodView(false);
		// Dropdown picks call onSelectionChange below. The load task also calls it directly with
		// the stored mode, so the enabled views match the saved configuration.
		measureSettingsDisplayModeView.setListener(this);

		// Device details
		iconView = (ImageView) view.findViewById(R.id.deviceDetailIcon);
		name = (TextView) view.findViewById(R.id.deviceDetailName);
		description = (TextView) view.findViewById(R.id.deviceDetailDescription);
	}

	@Override
	public void onDestroy() {
		// Both retryable wrappers are field-initialised once per fragment and cleaned here, before
		// the superclass teardown.
		loadMeasureConfigurationAsyncTask.clean();
		saveMeasureConfigurationAsyncTask.clean();
		super.onDestroy();
	}

	@Override
	protected void onManagerReady() {
		// Retrieve bundle arguments
		Bundle b = getArguments();
		// Both keys are required. A fragment built without newInstance fails fast here with
		// IllegalStateException, instead of failing later on a null device in refresh.
		if (b != null && b.containsKey("TemperatureDevice") && b.containsKey("MeasureHistoryType")) {
			measureDevice = b.getParcelable("TemperatureDevice");
			measureHistoryType = MeasureHistoryType.getById(b.getInt("MeasureHistoryType"));
			refresh();
		} else {
			throw new IllegalStateException("MeasureFragment need an Intent with a temperature Device and MeasureHistoryType");
		}
	}

	@Override
	protected void onRestartAndManagerReady() {
		super.onRestartAndManagerReady();
		// Returning from a restart reloads the header and the stored configuration, so the widgets
		// reflect any change made elsewhere.
		refresh();
	}

	@Override
	public void onResume() {
		super.onResume();
		// if is not the first launch and if is connected
		if (!isFirstResume() && isManagerReady() && isConnected()) {
			// refresh can run from onManagerReady, from onRestartAndManagerReady and from here.
			// Each run re-executes the load task through the same retryable wrapper.
			refresh();

		}
	}

	/**
	 * Requires measureDevice and measureHistoryType to be set, and the views from onViewCreated to
	 * exist. It fills the header and compare view synchronously, and the stored selections arrive
	 * later from the load task.
	 */
	private void refresh() {
		// Get business services
		ItemsService itemsService = manager.getBusinessService(ItemsService.class);

		// Init informations about current device
		name.setText(measureDevice.objectName);

		// The parent groups returned here are passed to getDescription to build the location text
		// shown under the name.
		List<Group> directParents = itemsService.getDirectParents(measureDevice, true);
		String locaDescription = measureDevice.getDescription(directParents);
		description.setText(locaDescription);

		// Icon
		IconUtils iconUtils = new IconUtils(imageWorker, resourceWorker, resourceIdByNameResolver);
		iconUtils.asyncloadDataObjectIcon(measureDevice, iconView);

		// The compare view gets its device first, then is initialised with the items service and
		// history type. The load task's initSelection only reaches it after these two calls.
		measureSettingsCompareView.setMeasureDataObject(measureDevice);
		measureSettingsCompareView.init(itemsService, measureHistoryType);

		// Launch asynchronous task
		loadMeasureConfigurationAsyncTask.execute();
	}

	public void setMeasureTransitionListener(MeasureTransitionListener measureTransitionListener) {
		// Must be set before Cancel is pressed or a save succeeds, because both call the listener
		// without a null check.
		this.measureTransitionListener = measureTransitionListener;
	}

	private void setEnabledCompareView(boolean enabled) {
		measureSettingsCompareView.setEnabled(enabled);
	}

	private void setEnabledReferencePeriodView(boolean enabled) {
		measureSettingsReferencePeriodView.setEnabled(enabled);
	}

	/** Asynchronous task to load measure configuration. */
	private class LoadMeasureConfigurationAsyncTask extends ShowLoadingAsyncTask<Void, Void, MeasureConfiguration> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			handleLoadingDialog(ctx, false, false);
		}

		@Override
		protected MeasureConfiguration doInBackgroundManaged(Void... params) throws Throwable {

			// Runs in the background. A NotConnectedException is caught inside
			// getMeasureConfiguration and becomes a null result, while any other exception leaves
			// this method.
			return getMeasureConfiguration();
		}

		@Override
		protected void doPostExecuteWithResult(MeasureConfiguration result) {
			super.doPostExecuteWithResult(result);
			// no configuration when not connected
			if (result == null) {
				return;
			}

			// The three widgets are preset from the stored configuration first. onSelectionChange
			// then enables the view that matches result.mode, just as if the user had picked that
			// mode.
			measureSettingsDisplayModeView.setSelectedItem(result.mode);
			measureSettingsCompareView.initSelection(result);
			measureSettingsReferencePeriodView.initSelection(result);
			onSelectionChange(result.mode);
		}

		@Override
		protected void doPostExecuteWithError(Throwable ex) {
			super.doPostExecuteWithError(ex);
			showErrorDialog(ctx); // Default error message dialog
		}
	}

	/** Asynchronous task to load measure configuration. */
	private class RetryableLoadMeasureConfigurationAsyncTask extends RetryableAsyncTask<Void, LoadMeasureConfigurationAsyncTask> {

		@Override
		protected LoadMeasureConfigurationAsyncTask instanciateTask(Void... params) {
			// Each execute on the retryable wrapper gets a new task instance from this factory.
			return new LoadMeasureConfigurationAsyncTask();
		}
	}

	@Override
	public void onSelectionChange(ComparisonModeEnum item) {
		// COMPARISON enables only the compare view, and REFERENCE enables only the
		// reference-period view. Any other mode disables both. Example: switching from REFERENCE
		// to COMPARISON disables the reference view and enables the compare view.
		switch (item) {
		case COMPARISON:
			setEnabledReferencePeriodView(false);
			setEnabledCompareView(true);
			break;
		case REFERENCE:
			setEnabledReferencePeriodView(true);
			setEnabledCompareView(false);
			break;
		default:
			setEnabledReferencePeriodView(false);
			setEnabledCompareView(false);
			break;
		}
	}

	/** Asynchronous task to save measure configuration. */
	private class SaveMeasureConfigurationAsyncTask extends BasicAsyncTask<MeasureConfiguration, Void, Void> {

		@Override
		protected Void doInBackgroundManaged(MeasureConfiguration... params) throws Throwable {
			HistoryService historyService = manager.getBusinessService(HistoryService.class);
			// params[0] is the configuration passed to execute by the Apply handler. It is stored
			// under this fragment's history type.
			historyService.setMeasureConfiguration(measureHistoryType, params[0]);
			return null;
		}

		@Override
		protected void doPostExecuteWithResult(Void result) {
			super.doPostExecuteWithResult(result);
			// Only a successful save leaves the screen. On error the dialog below shows and the
			// settings stay open for another try.
			measureTransitionListener.changeMeasureTransition();
		}

		@Override
		protected void doPostExecuteWithError(Throwable ex) {
			super.doPostExecuteWithError(ex);
			showErrorDialog(ctx); // Default error message dialog
		}
	}

	private class RetryableSaveMeasureConfigurationAsyncTask extends RetryableAsyncTask<MeasureConfiguration, SaveMeasureConfigurationAsyncTask> {

		@Override
		protected SaveMeasureConfigurationAsyncTask instanciateTask(MeasureConfiguration... params) {
			return new SaveMeasureConfigurationAsyncTask();
		}
	}

	/** Get configuration from HistoryService. */
	private MeasureConfiguration getMeasureConfiguration() {
		HistoryService historyService = manager.getBusinessService(HistoryService.class);
		MeasureConfiguration measureConfiguration = null;
		try {
			measureConfiguration = historyService.getMeasureConfiguration(measureHistoryType, measureDevice);
		} catch (NotConnectedException e) {
			Log.w(TAG, "NotConnected exception ignored", e);
		}
		return measureConfiguration;
	}

	/** Create an configuration from users choices. */
	private MeasureConfiguration buildNewConfiguration(Device measureTemperatureDevice, MeasureHistoryType measureHistoryType) {
		MeasureConfiguration configuration = new MeasureConfiguration();

		// The mode comes from the adapter's current selection.
		configuration.mode = measureSettingsDisplayModeAdapter.getSelectedItem();

		configuration.comparisonDevice1 = measureSettingsCompareView.getComparisonDevice1();
		configuration.comparisonDevice2 = measureSettingsCompareView.getComparisonDevice2();

		// The id is the device metadata entry keyed by the history type's metadata id, and it must
		// be a decimal integer string. A missing entry passes null, which makes Integer.parseInt
		// throw NumberFormatException, as does non-numeric text.
		String objectId = measureTemperatureDevice.metadata.get(Integer.valueOf(measureHistoryType.metadata.id));
		configuration.id = Integer.parseInt(objectId);

		MeasureSettingsReferencePeriodMode referencePeriodMode = measureSettingsReferencePeriodView.getReferencePeriodMode();
		// Each sliding option maps to referenceType SLIDING with the matching slidingDayType.
		// FIXED_DATE and NONE clear slidingDayType. Example: WEEK yields SLIDING with
		// SlidingDayTypeEnum.WEEK.
		switch (referencePeriodMode) {
		case MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_CUSTOM:
			configuration.referenceType = ReferenceTypeEnum.SLIDING;
			configuration.slidingDayType = SlidingDayTypeEnum.CUSTOM;
			break;
		case MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_YEAR:
			configuration.referenceType = ReferenceTypeEnum.SLIDING;
			configuration.slidingDayType = SlidingDayTypeEnum.YEAR;
			break;
		case MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_MONTH:
			configuration.referenceType = ReferenceTypeEnum.SLIDING;
			configuration.slidingDayType = SlidingDayTypeEnum.MONTH;
			break;
		case MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_WEEK:
			configuration.referenceType = ReferenceTypeEnum.SLIDING;
			configuration.slidingDayType = SlidingDayTypeEnum.WEEK;
			break;
		case MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_DAY:
			configuration.referenceType = ReferenceTypeEnum.SLIDING;
			configuration.slidingDayType = SlidingDayTypeEnum.DAY;
			break;
		case MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_FIXED_DATE:
			configuration.referenceType = ReferenceTypeEnum.FIXED;
			configuration.slidingDayType = null;
			break;
		case MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_NONE:
			configuration.referenceType = ReferenceTypeEnum.NONE;
			configuration.slidingDayType = null;
			break;
		default:
			break;
		}
		// fixedDate, slidingDays and alignDays are filled for every mode. slidingDays is
		// CalendarUtils.dayDiff between the custom date and the current time.
		configuration.fixedDate = measureSettingsReferencePeriodView.getFixedDate();
		configuration.slidingDays = CalendarUtils.dayDiff(measureSettingsReferencePeriodView.getCustomDate(), Calendar.getInstance());
		configuration.alignDays = measureSettingsReferencePeriodView.getAlignDays();

		return configuration;
	}
}
