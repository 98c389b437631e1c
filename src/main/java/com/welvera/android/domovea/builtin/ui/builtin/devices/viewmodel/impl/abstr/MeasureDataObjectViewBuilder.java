/*
 * Extends the detail screen with a measure chart panel that can take the place of the content
 * panel. After the base detail view is built, two switch buttons move between the content part and
 * the measure part. The chart and its settings view are set up only on first display or when the
 * measure type changes, and are then kept in fields that the scroll and fragment callbacks also
 * use. Scrolling the page in or out starts or stops both views once they exist, and fragment stop
 * or start stops or restarts the chart. Subclasses choose the measure type and can turn the panel
 * off.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.abstr;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.widget.ImageButton;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.services.history.MeasureHistoryType;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.measure.MeasureChartView;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.measure.MeasureSettingsView;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.ScrollListener;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.ScrollListenerAdapter;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.FragmentLifeCycleListener;

public abstract class MeasureDataObjectViewBuilder<T extends DataObject> extends BasicDataObjectViewBuilder<T> implements FragmentLifeCycleListener
{
	private View measurePart;
	private MeasureChartView measureView;
	private MeasureSettingsView settingsView;
	private View contentPart;
	private MeasureHistoryType lastMeasureType;
	private boolean measureViewPrepared;
	private ImageButton switchDeviceButton;
	private ImageButton switchMeasureButton;
	private View detailView;
	
	protected MeasureDataObjectViewBuilder(T dataObject, ViewBuilderArgs defaultArgs) {
		super(dataObject, defaultArgs);
	}
	
	@Override
	protected int getDetailViewResourceId() {
		return R.layout.builtin_devices_viewmodel_impl_abstr_measuredataobject_detail;
	}
	
	@Override
	public View prepareDetailView(LayoutInflater inflater, ViewStub viewStub, boolean currentlyVisible) {
		// The measure detail layout must provide content_part, measure_part and the chart views,
		// and its root view must implement ScrollListenerAdapter, because it is cast below.
		this.detailView = super.prepareDetailView(inflater, viewStub, currentlyVisible); //standard view
		this.contentPart = detailView.findViewById(R.id.content_part);
		this.measurePart = detailView.findViewById(R.id.measure_part);
		
		this.switchMeasureButton = (ImageButton) detailView.findViewById(R.id.switch_measure);
		this.switchDeviceButton = (ImageButton) detailView.findViewById(R.id.switch_device);

		// The measure button is hidden when the panel is disallowed or the object has no history
		// of its measure type. The Device cast is reached only when the panel is allowed.
		if (!this.isMeasurePartAllowed() || !((Device)dataObject).hasMeasureHistory(this.getMeasureType())) {
			if ( this.switchMeasureButton!=null)
				this.switchMeasureButton.setVisibility(View.GONE);
		}   else {
			if (this.switchMeasureButton!=null)
				this.switchMeasureButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// getMeasureType is read at click time, so a subclass can change its
						// answer.
						showMeasureParts(getMeasureType());
					}
				});
		}   
		
		if (this.switchDeviceButton!=null) {
			this.switchDeviceButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showDetailParts();
				}
			});
		}
		
		((ScrollListenerAdapter)detailView).setListener(new ScrollListener() {
			@Override
			public void onScrollOut() {
				onDetailViewScrolledOut();
				// Both views stay null until the panel is first shown, so scroll events before
				// then only reach the subclass hooks.
				if (measureView!=null && settingsView!=null) {
					measureView.onStop();
					settingsView.onStop();
				}
			}
			
			@Override
			public void onScrollIn() {
				onDetailViewScrolledIn();
				if (measureView!=null && settingsView!=null) {
					measureView.onStart();
					settingsView.onStart();
				}
			}
			
			@Override
			public void onParentDestroyed() {}
		});
		
		// Lets the subclass hook also run for a page that is already visible when it is built.
		if (currentlyVisible) {
			onDetailViewScrolledIn();
		}
		
		return detailView;
	}
	
	protected void onDetailViewScrolledIn() { //-> override
	}
	
	protected void onDetailViewScrolledOut() { //-> override
	}
	
	protected boolean isMeasurePartAllowed() {
		return true;
	}

	protected void showMeasureParts(MeasureHistoryType measureType) {
		// The chart is rebuilt only the first time or when the type changes. For example,
		// TEMPERATURE followed by HUMIDITY runs prepareMeasureView again, while a second
		// TEMPERATURE reuses the existing chart.
		if (!measureViewPrepared || lastMeasureType!=measureType) {
			measureViewPrepared = true;
			lastMeasureType = measureType;
			// Passing true starts the chart and the settings view immediately.
			prepareMeasureView(detailView, true, measureType);
		} 
		
		if (this.switchMeasureButton!=null)
			this.switchMeasureButton.setVisibility(View.GONE);
		
		switchDeviceButton.setVisibility(View.VISIBLE);
		// The back button shows the current measure's icon. Any type not listed, TEMPERATURE
		// included, gets the temperature icon.
		int deviceButtonImage = R.drawable.builtin_temperature_icon_style;
		if (measureType == MeasureHistoryType.WIND_SPEED) {
			deviceButtonImage = R.drawable.builtin_wind_icon_style;
		} else if (measureType == MeasureHistoryType.HUMIDITY) {
			deviceButtonImage = R.drawable.builtin_humidity_icon_style;
		} else if (measureType == MeasureHistoryType.CO2) {
			deviceButtonImage = R.drawable.builtin_co2_icon_style;
		} else if (measureType == MeasureHistoryType.LUMINOSITY) {
			deviceButtonImage = R.drawable.builtin_luminosity_icon_style;
		}
		switchDeviceButton.setImageResource(deviceButtonImage);
		
		contentPart.setVisibility(View.GONE);
		measurePart.setVisibility(View.VISIBLE);
		
		// The chart is refreshed on every display, including right after it is prepared.
		measureView.refresh();
	}

	/**
	 * Returns to the content panel without stopping the chart, so showing the measure again skips
	 * its setup.
	 */
	private void showDetailParts() {
		if (this.switchMeasureButton!=null)
			this.switchMeasureButton.setVisibility(View.VISIBLE);
		
		switchDeviceButton.setVisibility(View.GONE);
		
		contentPart.setVisibility(View.VISIBLE);
		measurePart.setVisibility(View.GONE);
	}
	
	/**
	 * The two listeners switch between the chart and its settings inside the measure panel. The
	 * settings are refreshed each time they are opened, and the chart is refreshed on return.
	 */
	private void prepareMeasureView(View view, boolean currentlyVisible, MeasureHistoryType measureType) 
	{
		//chart init
		this.measureView = (MeasureChartView) view.findViewById(R.id.measure_view); 
		this.settingsView = (MeasureSettingsView) view.findViewById(R.id.settings_view); 
		
		measureView.setListener(new MeasureChartView.Listener() {
			@Override
			public void onSettingsRequested() {
				measureView.setVisibility(View.GONE);
				settingsView.setVisibility(View.VISIBLE);
				settingsView.refresh(getMeasureType(), (Device)dataObject);
			}
		});
		// The chart's settings entry is enabled only when the settings service allows device
		// configuration.
		measureView.setSettingsEnabled(settingsService.isDeviceConfigAllowed());
		
		settingsView.setListener(new MeasureSettingsView.Listener() {
			@Override
			public void onChartRequested() {
				measureView.setVisibility(View.VISIBLE);
				measureView.refresh();
				settingsView.setVisibility(View.GONE);
			}
		});
		
		measureView.initChartInfos((DataObject) dataObject, measureType);

		if (currentlyVisible) {
			measureView.onStart();
			settingsView.onStart();
		}
	}
	
	/**
	 * The default measure type used by the button check, the chart and the settings view.
	 * Subclasses override it for other measures.
	 */
	protected MeasureHistoryType getMeasureType() {
		return MeasureHistoryType.TEMPERATURE;
	}
	
	@Override
	public void onFragmentStop() {
		if (measureView!=null)
			measureView.onStop();
	}
	
	@Override
	public void onFragmentStart() {
		// On fragment start the chart gets onRestart instead of onStart. The settings view follows
		// scroll events only, not fragment events.
		if (measureView!=null)
			measureView.onRestart();
	}
}
