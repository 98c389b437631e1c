/*
 * Shows and edits the comparison settings of one measure chart: the display mode, the compared
 * devices, and the reference type with its fixed or sliding date. refresh stores the history type
 * and the device, then starts the load task. That task fetches the list of measure devices and the
 * saved MeasureConfiguration in the background, keeps both, and calls refreshView to show only the
 * buttons that fit the mode. Each button opens a panel whose choice is written into
 * measureConfiguration and passed to saveModification; a successful save redraws the view. The
 * panels read measureConfiguration and measureDeviceList, which only the load task sets, so
 * refresh has to finish before they are used.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.measure;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.ComparisonModeEnum;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.bo.MeasureConfiguration;
import com.welvera.android.domovea.builtin.bo.ReferenceTypeEnum;
import com.welvera.android.domovea.builtin.bo.SlidingDayTypeEnum;
import com.welvera.android.domovea.builtin.services.Manager;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.history.HistoryService;
import com.welvera.android.domovea.builtin.services.history.MeasureHistoryType;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.ui.builtin.support.adapter.RightListViewAdapter;
import com.welvera.android.domovea.builtin.ui.builtin.support.adapter.RightListViewMultipleAdapter;
import com.welvera.android.domovea.builtin.ui.builtin.support.fragment.RightListPanelContextFragment;
import com.welvera.android.domovea.builtin.ui.builtin.support.fragment.RightPanelListMulitpleContextFragment;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DomoButton;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DropDownButton;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.RetryableAsyncTask;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.SelfBindedAsyncTask;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Layout-backed view whose buttons open selection panels; the host must call setListener to
 * receive chart requests, call refresh to load data, and call onStop to release the tasks.
 */
public class MeasureSettingsView  extends FrameLayout {

	private DropDownButton displayModeButton; 
	private DomoButton comparisonButton;
	private DomoButton fixedDateButton;
	private DomoButton slidingDateButton;
	private DropDownButton referenceModeButton;
	private ImageButton chartsButton;

	/**
	 * Retry wrappers; each supplies a new bound task through instanciateTask, and both are cleaned
	 * in onStop.
	 */
	private RetryableLoadMeasureConfigurationAsyncTask loadMeasureConfigurationAsyncTask = new RetryableLoadMeasureConfigurationAsyncTask();
	private RetryableSaveMeasureConfigurationAsyncTask saveMeasureConfigurationAsyncTask = new RetryableSaveMeasureConfigurationAsyncTask();

	/**
	 * Devices of the current history type, assigned on the load task's background thread and
	 * copied by showComparisonSelection.
	 */
	private List<DataObject> measureDeviceList;
	/**
	 * The single in-memory configuration; every panel edits this object before it is saved, and
	 * refreshView renders from it.
	 */
	private MeasureConfiguration measureConfiguration;
	private Device measureDevice;
	private MeasureHistoryType measureHistoryType;

	private Listener listener;
	/**
	 * Kept in a field so the adapter's onSelectedItem can dismiss the panel; the display-mode and
	 * reference-mode pickers overwrite it in turn.
	 */
	private RightListPanelContextFragment rightPanelContextFragment;
	private RightPanelListMulitpleContextFragment rightPanelListMulitpleContextFragment;

	public MeasureSettingsView(Context context) {
		super(context);
		initView();
	}

	public MeasureSettingsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public MeasureSettingsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	
	/**
	 * Inflates the layout into this view itself, so the findViewById calls below resolve against
	 * this view's own children.
	 */
	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.builtin_devices_viewmodel_measure_settings, this);

		chartsButton = (ImageButton) findViewById(R.id.charts_button);
		chartsButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A chart click before setListener, or after it was set to null, does nothing.
				if (listener != null) {
					listener.onChartRequested();
				}
			}
		});

		displayModeButton = (DropDownButton) findViewById(R.id.display_mode_button);
		displayModeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDisplayModeSelection();
			}
		});
		comparisonButton = (DomoButton) findViewById(R.id.comparison_button);
		comparisonButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showComparisonSelection();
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
	}


	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void onStart() {
	}

	public void onStop() {
		// onStart is empty, so after a stop the data is loaded again only when the host calls
		// refresh.
		loadMeasureConfigurationAsyncTask.clean();
		saveMeasureConfigurationAsyncTask.clean();
	}

	/**
	 * Both fields are stored before execute because the background load and every later save read
	 * them.
	 */
	public void refresh(MeasureHistoryType measureHistoryType, Device measureDevice) {
		this.measureHistoryType = measureHistoryType;
		this.measureDevice = measureDevice;
		loadMeasureConfigurationAsyncTask.execute();
	}

	/**
	 * Single-choice panel over all ComparisonModeEnum values, labelled from builtinLabelId and
	 * shown without icons, with the current mode pre-selected.
	 */
	private void showDisplayModeSelection() {
		RightListViewAdapter<ComparisonModeEnum> callback = new RightListViewAdapter<ComparisonModeEnum>(getContext(), ComparisonModeEnum.getList()) {

			@Override
			protected String format(ComparisonModeEnum item) {
				return MeasureSettingsView.this.getContext().getResources().getString(item.builtinLabelId);
			}

			@Override
			protected Integer getImageRessource(ComparisonModeEnum item) {
				return null;
			}

			@Override
			protected void onSelectedItem(ComparisonModeEnum item) {
				// The choice is saved first, then shown as selected, and the panel is closed last.
				onDisplayModeChanged(item);
				setSelectedItem(item);
				rightPanelContextFragment.dismiss();
			}

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}

		};
		callback.setSelectedItem(measureConfiguration.mode);
		rightPanelContextFragment = new RightListPanelContextFragment<ComparisonModeEnum>(callback);
		rightPanelContextFragment.show(((FragmentActivity)getContext()).getSupportFragmentManager(), "DisplayMode");
	}

	/**
	 * Same single-choice pattern as the display-mode picker, applied to the reference type.
	 */
	private void showReferenceModeSelection() {
		RightListViewAdapter<ReferenceTypeEnum> callback = new RightListViewAdapter<ReferenceTypeEnum>(getContext(), ReferenceTypeEnum.getList()) {

			@Override
			protected String format(ReferenceTypeEnum item) {
				return MeasureSettingsView.this.getContext().getResources().getString(item.builtinLabelId);
			}

			@Override
			protected Integer getImageRessource(ReferenceTypeEnum item) {
				return null;
			}

			@Override
			protected void onSelectedItem(ReferenceTypeEnum item) {
				onReferenceTypeChanged(item);
				setSelectedItem(item);
				rightPanelContextFragment.dismiss();
			}

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}

		};
		callback.setSelectedItem(measureConfiguration.referenceType);
		rightPanelContextFragment = new RightListPanelContextFragment<ReferenceTypeEnum>(callback);
		rightPanelContextFragment.show(((FragmentActivity)getContext()).getSupportFragmentManager(), "DisplayMode");
	}

	private void showComparisonSelection() {
		// Copies the list and removes the measured device by equals, so it cannot be compared with
		// itself; for example, [A, B, C] with B being measured offers [A, C].
		List<DataObject> otherDevicesList = new ArrayList<DataObject>();
		otherDevicesList.addAll(measureDeviceList);
		otherDevicesList.remove(measureDevice);

		RightListViewMultipleAdapter<DataObject> callback = new RightListViewMultipleAdapter<DataObject>(getContext(), otherDevicesList) {

			@Override
			protected String format(DataObject item) {
				return item.objectName;
			}

			@Override
			protected Integer getImageRessource(DataObject item) {
				return null;
			}

			@Override
			protected void onSelectedItem(DataObject item) {
				// Tapping a selected device clears it. A third pick while two are selected opens
				// MeasureMaxChartPopup and is not added, which caps the selection at two devices.
				if (selectedItems.contains(item)) {
					selectedItems.remove(item);
				} else if (selectedItems.size() == 2) {
					new MeasureMaxChartPopup().show(((FragmentActivity)MeasureSettingsView.this.getContext()).getSupportFragmentManager(), "Popop");
				} else {
					selectedItems.add(item);
				}
				notifyDataSetChanged();
			}

			@Override
			public void onSelectionValidated() {
				// Nothing is saved while items are toggled; only validating the selection passes
				// it on.
				onComparisonDevicesChanged(selectedItems);
				rightPanelListMulitpleContextFragment.dismiss();
			}

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}

		};
		// Pre-selects the two stored comparison devices; either of them may be null.
		callback.setSelectedItems(new DataObject[] { measureConfiguration.comparisonDevice1, measureConfiguration.comparisonDevice2 });
		rightPanelListMulitpleContextFragment = RightPanelListMulitpleContextFragment.newInstance(callback, Integer.valueOf(R.string.builtin_display_mode___comparison));
		rightPanelListMulitpleContextFragment.show(((FragmentActivity)getContext()).getSupportFragmentManager(), "DisplayMode");
	}

	private void showSlidingDateSelection() {
		SlidingDayTypeEnum type = measureConfiguration.slidingDayType;
		boolean alignDays = measureConfiguration.alignDays;
		int slidingDays = measureConfiguration.slidingDays;
		// When no sliding type is stored, the panel opens as a custom, unaligned window of 7 days.
		if (type == null) {
			type = SlidingDayTypeEnum.CUSTOM;
			alignDays = false;
			slidingDays = 7;
		}

		final MeasureSlidingDayFragment panel = MeasureSlidingDayFragment.newInstance(type, alignDays, slidingDays);
		panel.show(((FragmentActivity)getContext()).getSupportFragmentManager(), "SlindingDatePanel");
		// The listener is attached after show. On apply it writes all three fields, saves, and
		// then closes the panel.
		panel.setListener(new MeasureSlidingDayFragment.Listener() {

			@Override
			public void onValueChanged(SlidingDayTypeEnum slidingType, boolean aligndays, int slidingDays) {
				measureConfiguration.slidingDayType = slidingType;
				measureConfiguration.alignDays = aligndays;
				measureConfiguration.slidingDays = slidingDays;
				saveModification();
				panel.dismiss();
			}
		});

	}

	private void showFixedDateSelection() {
		// The stored fixed date goes to the panel as it is and may be null.
		final MeasureFixedDayFragment panel = MeasureFixedDayFragment.newInstance(measureConfiguration.fixedDate);
		panel.show(((FragmentActivity)getContext()).getSupportFragmentManager(), "FixedDatePanel");
		panel.setListener(new MeasureFixedDayFragment.Listener() {

			@Override
			public void onValueChanged(Calendar fixedDate) {
				measureConfiguration.fixedDate = fixedDate;
				saveModification();
				panel.dismiss();
			}
		});
	}

	private void onDisplayModeChanged(ComparisonModeEnum comparisonModeEnum) {
		measureConfiguration.mode = comparisonModeEnum;
		saveModification();
	}

	/**
	 * Maps the ordered selection onto the two comparison slots. [X, Y] fills slot 1 with X and
	 * slot 2 with Y, [X] fills slot 1 and clears slot 2, and an empty list clears both. Every item
	 * is cast to Device.
	 */
	private void onComparisonDevicesChanged(List<DataObject> selectedItems) {
		Device device1 = null;
		Device device2 = null;
		if (selectedItems.size() > 1) {
			device1 = (Device) selectedItems.get(0);
			device2 = (Device) selectedItems.get(1);
		} else if (selectedItems.size() > 0) {
			device1 = (Device) selectedItems.get(0);
		}
		if (device1 != null) {
			measureConfiguration.comparisonDevice1 = device1;
			// Each slot also stores the property id that the device reports for the current
			// history type, so a device and its id always change together.
			measureConfiguration.comparisonPropertyId1 = device1.getMeasureHistoryId(measureHistoryType);
		} else {
			measureConfiguration.comparisonDevice1 = null;
			measureConfiguration.comparisonPropertyId1 = null;
		}

		if (device2 != null) {
			measureConfiguration.comparisonDevice2 = device2;
			measureConfiguration.comparisonPropertyId2 = device2.getMeasureHistoryId(measureHistoryType);
		} else {
			measureConfiguration.comparisonDevice2 = null;
			measureConfiguration.comparisonPropertyId2 = null;
		}
		saveModification();
	}

	private void onReferenceTypeChanged(ReferenceTypeEnum type) {
		measureConfiguration.referenceType = type;
		saveModification();
	}

	private void saveModification() {
		// The configuration id comes from the device metadata entry keyed by the history type's
		// metadata id. That entry must be a decimal integer string, or Integer.parseInt throws
		// NumberFormatException before the save starts.
		measureConfiguration.id = Integer.parseInt(measureDevice.metadata.get(Integer.valueOf(measureHistoryType.metadata.id)));
		saveMeasureConfigurationAsyncTask.execute(measureConfiguration);
	}

	/**
	 * The display-mode label is always set. The three branches below only change visibility, so a
	 * mode outside them leaves the buttons as they were.
	 */
	private void refreshView() {
		displayModeButton.setText(getResources().getString(measureConfiguration.mode.builtinLabelId));

		if (measureConfiguration.mode == ComparisonModeEnum.COMPARISON) {
			displayComparisonMode();
		} else if (measureConfiguration.mode == ComparisonModeEnum.REFERENCE) {
			displayReferenceMode();
		} else if (measureConfiguration.mode == ComparisonModeEnum.NONE) {
			displayMeasureOnly();
		}


	}

	private void displayMeasureOnly() {
		// Hides all four optional buttons; the chart and display-mode buttons stay visible.
		comparisonButton.setVisibility(View.GONE);
		referenceModeButton.setVisibility(View.GONE);
		fixedDateButton.setVisibility(View.GONE);
		slidingDateButton.setVisibility(View.GONE);
	}

	private void displayComparisonMode() {
		comparisonButton.setVisibility(View.VISIBLE);
		referenceModeButton.setVisibility(View.GONE);
		fixedDateButton.setVisibility(View.GONE);
		slidingDateButton.setVisibility(View.GONE);

		// Only slot 1 decides the one-curve label. With both slots set the text is "2 " plus the
		// curves string; with only slot 1 it is "1 " plus the curve string; otherwise it asks the
		// user to select.
		if (measureConfiguration.comparisonDevice1 != null && measureConfiguration.comparisonDevice2 != null) {
			comparisonButton.setText("2 " + getResources().getString(R.string.builtin_curves));
		} else if (measureConfiguration.comparisonDevice1 != null) {
			comparisonButton.setText("1 " + getResources().getString(R.string.builtin_curve));
		} else {
			comparisonButton.setText(getResources().getString(R.string.builtin_select));
		}
	}

	private void displayReferenceMode() {
		comparisonButton.setVisibility(View.GONE);
		referenceModeButton.setVisibility(View.VISIBLE);
		// referenceType must be non-null here because its label id is read.
		referenceModeButton.setText(getResources().getString(measureConfiguration.referenceType.builtinLabelId));
		if (measureConfiguration.referenceType == ReferenceTypeEnum.FIXED) {
			// display date
			fixedDateButton.setVisibility(View.VISIBLE);
			// Medium date style in the default locale; a missing fixed date is shown with the none
			// text.
			DateFormat df = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM);
			if (measureConfiguration.fixedDate != null) {
				fixedDateButton.setText(df.format(measureConfiguration.fixedDate.getTime()));
			} else {
				fixedDateButton.setText(getContext().getText(R.string.builtin_none));
			}
			slidingDateButton.setVisibility(View.GONE);
		} else if (measureConfiguration.referenceType == ReferenceTypeEnum.SLIDING) {
			fixedDateButton.setVisibility(View.GONE);
			slidingDateButton.setVisibility(View.VISIBLE);
			String slidingText = "";
			// A CUSTOM type shows the stored slidingDays, so 10 gives "10 " plus the days string.
			// Any other type shows its preset numberOfDay, and a null type falls back to the day
			// count of WEEK, matching the default used by the sliding-date panel.
			if (measureConfiguration.slidingDayType == SlidingDayTypeEnum.CUSTOM) {
				slidingText = measureConfiguration.slidingDays + " " + getResources().getString(R.string.builtin_days);
			} else if (measureConfiguration.slidingDayType != null) {
				slidingText = measureConfiguration.slidingDayType.numberOfDay + " " + getResources().getString(R.string.builtin_days);
			} else {
				slidingText = SlidingDayTypeEnum.WEEK.numberOfDay + " " + getResources().getString(R.string.builtin_days);
			}
			slidingDateButton.setText(slidingText);

		} else if (measureConfiguration.referenceType == ReferenceTypeEnum.NONE) {
			fixedDateButton.setVisibility(View.GONE);
			slidingDateButton.setVisibility(View.GONE);
		}

	}

	/**
	 * Passes a lost connection on as an unchecked exception, so the calling task reports it as an
	 * error.
	 */
	private MeasureConfiguration getMeasureConfiguration(Manager manager) {
		HistoryService historyService = manager.getBusinessService(HistoryService.class);
		MeasureConfiguration measureConfiguration = null;

		try {
			// Runs on the load task's background thread, using the history type and device stored
			// by refresh.
			measureConfiguration = historyService.getMeasureConfiguration(measureHistoryType, measureDevice);
		} catch (NotConnectedException e) {
			throw new IllegalStateException(e);
		}

		return measureConfiguration;
	}

	/**
	 * Supplies the retry base with a load task bound to this view's context; the Void params are
	 * not used.
	 */
	private class RetryableLoadMeasureConfigurationAsyncTask extends RetryableAsyncTask<Void, LoadMeasureConfigurationAsyncTask> {

		@Override
		protected LoadMeasureConfigurationAsyncTask instanciateTask(Void... params) {
			return new LoadMeasureConfigurationAsyncTask(getContext());
		}
	}

	/**
	 * The configuration is not given to the constructor; doInBackgroundManaged reads it from
	 * params[0].
	 */
	private class RetryableSaveMeasureConfigurationAsyncTask extends RetryableAsyncTask<MeasureConfiguration, SaveMeasureConfigurationAsyncTask> {

		@Override
		protected SaveMeasureConfigurationAsyncTask instanciateTask(MeasureConfiguration... params) {
			return new SaveMeasureConfigurationAsyncTask(getContext());
		}
	}

	/**
	 * Writes the configuration through HistoryService for the current history type. Success
	 * redraws from the edited in-memory object. On failure an error dialog is shown, but the local
	 * edits stay in measureConfiguration.
	 */
	private class SaveMeasureConfigurationAsyncTask extends SelfBindedAsyncTask<MeasureConfiguration, Void, Void> {

		private SaveMeasureConfigurationAsyncTask(Context context) {
			super(context);
		}

		@Override
		protected Void doInBackgroundManaged(MeasureConfiguration... params) throws Throwable {
			manager.getBusinessService(HistoryService.class).setMeasureConfiguration(measureHistoryType, params[0]);
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			handleLoadingDialog(getContext(), true, true);
		}

		@Override
		protected void doPostExecuteWithResult(Void result) {
			super.doPostExecuteWithResult(result);
			refreshView();
		}

		@Override
		protected void doPostExecuteWithError(Throwable ex) {
			super.doPostExecuteWithError(ex);
			showErrorDialog(getContext());
		}

	}

	/**
	 * Fetches the device list first and then the configuration. Only the configuration is the
	 * result; the list is assigned directly to the field from the background thread.
	 */
	private class LoadMeasureConfigurationAsyncTask extends SelfBindedAsyncTask<Void, Void, MeasureConfiguration> {

		private LoadMeasureConfigurationAsyncTask(Context context) {
			super(context);
		}

		@Override
		protected MeasureConfiguration doInBackgroundManaged(Void... params) throws Throwable {
			ItemsService itemsService = manager.getBusinessService(ItemsService.class);
			measureDeviceList = itemsService.getMeasureList(measureHistoryType);
			return getMeasureConfiguration(manager);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			handleLoadingDialog(getContext(), true, true);
		}

		@Override
		protected void doPostExecuteWithResult(MeasureConfiguration result) {
			super.doPostExecuteWithResult(result);
			// The configuration is replaced before refreshView, which renders from this field.
			measureConfiguration = result;
			refreshView();
		}

		@Override
		protected void doPostExecuteWithError(Throwable ex) {
			super.doPostExecuteWithError(ex);
			showErrorDialog(getContext());
		}

	}

	/**
	 * Callback for the chart button, the only event this view reports outward.
	 */
	public interface Listener {

		void onChartRequested();

	}
}
