/*
 * Builds the views of a weather comfort device: shade tracking per front, weather comfort state,
 * frost and wind alarms, and the commands for shade tracking and weather comfort. State parts bind
 * a StatusHandlerPattern to the device's status so each StatusWeatherComfort updates the views.
 * The big state part also creates the FrontSelectorAdapter and keeps it and previousFrontState in
 * step with each status; the partial activation button opens a right panel over that adapter, and
 * validating the panel sends the chosen per-front state as a command. These fields are shared
 * across methods, so the big state part must be prepared before the partial button is tapped.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.shutter;

import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.util.Pair;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.connector.common.MetadataEnum;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.proxy.shutter.CommandWeatherComfort;
import com.welvera.android.domovea.builtin.services.status.weathercomfort.StatusWeatherComfort;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.abstr.BasicDataObjectViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.tools.DetailCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.tools.RibbonCommandLineViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.support.fragment.RightPanelListMulitpleContextFragment;
import com.welvera.android.domovea.builtin.ui.common.automation.utils.LocalizationUtils;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.support.view.weathercomfort.ShadeTracking;
import com.welvera.android.domovea.builtin.utils.async.AsyncThreadHelper;

import java.util.ArrayList;
import java.util.List;

public class WeatherComfortViewBuilder extends BasicDataObjectViewBuilder<Device> {
    //Preparer
    private final WeatherComfortViewBuilderHelper weatherComfortViewBuilderHelper;
	/**
	 * Created in prepareBigStatePart; read by its status handler, the partial activation button
	 * and the validate runnable.
	 */
	private FrontSelectorAdapter mAdapter;
	/**
	 * Last sunTrackingState reported by status; null until the first big-state status arrives.
	 */
	private String previousFrontState;
	/**
	 * Panel opened by the partial activation button; kept so the validate runnable can dismiss it.
	 */
	private RightPanelListMulitpleContextFragment rightPanelListMulitpleContextFragment;

    public WeatherComfortViewBuilder(final Device dataObject, final ViewBuilderArgs args) {
		super(dataObject, args);

		weatherComfortViewBuilderHelper = new WeatherComfortViewBuilderHelper(dataObject, commandService, statusService, statusListener, imageWorker, resources);
	}

	//=====================================
	// BEGIN : Specific behavior methods
	//=====================================

	@Override
	protected void prepareSmallStatePart(final View baseView, final ViewStub statePart, final boolean currentlyVisible) {
		statePart.setLayoutResource(R.layout.builtin_devices_viewmodel_impl_weathercomfort_small_statepart);
		final View view = statePart.inflate();

		final StatusPartViewHolder holder = new StatusPartViewHolder();
		holder.shadeTracking = (ShadeTracking) view.findViewById(R.id.shade_tracking);
		// The front count is set before the status is bound, so it is in place before the first
		// tracking state reaches the view.
		holder.shadeTracking.setNumberOfFronts(weatherComfortViewBuilderHelper.numberOfFronts());
		final StatusHandlerPattern<StatusWeatherComfort, StatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusWeatherComfort, StatusPartViewHolder, BaseIdentifier>() {

			@Override
			protected void handleHolderRecycling(final StatusPartViewHolder holder) {
			}

			@Override
			protected void handleStatus(final StatusPartViewHolder holder, final StatusWeatherComfort status) {
				holder.shadeTracking.setTrackingState(status.sunTrackingState);
			}

			@Override
			protected void handleDefaultStatus(final StatusPartViewHolder holder) {
			}
		};
		// Only the shade tracking is updated in the small part; the other holder fields stay null
		// there.
		statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), holder.shadeTracking, holder);
	}

	@Override
	protected void prepareBigStatePart(final View baseView, final ViewStub statePart) {
		statePart.setLayoutResource(R.layout.builtin_devices_viewmodel_impl_weathercomfort_big_statepart);
		final View view = statePart.inflate();

		final StatusPartViewHolder holder = new StatusPartViewHolder();
		holder.shadeTracking = (ShadeTracking) view.findViewById(R.id.shade_tracking);
		holder.weatherComfortImageView = (ImageView) view.findViewById(R.id.status_weathercomfort_img);
		holder.weatherComfortTextView = (TextView) view.findViewById(R.id.status_weathercomfort_text);
		holder.frostImageView = (ImageView) view.findViewById(R.id.status_frost);
		holder.windImageView = (ImageView) view.findViewById(R.id.status_wind);
		holder.shadeTracking.setNumberOfFronts(weatherComfortViewBuilderHelper.numberOfFronts());
		final StatusHandlerPattern<StatusWeatherComfort, StatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusWeatherComfort, StatusPartViewHolder, BaseIdentifier>() {

			@Override
			protected void handleHolderRecycling(final StatusPartViewHolder holder) {
			}

			@Override
			protected void handleStatus(final StatusPartViewHolder holder, final StatusWeatherComfort status) {
				// Stored so the partial activation button can reset the adapter to the last
				// reported state.
				previousFrontState=status.sunTrackingState;
				holder.shadeTracking.setTrackingState(status.sunTrackingState);
				// mAdapter is assigned before bind is called below, so it exists once statuses are
				// delivered through this handler.
				mAdapter.setSunTrackingState(status.sunTrackingState);
				// Each alarm icon is shown and animated with alpha_anim while active; the
				// animation is cleared before the icon is hidden.
				if (status.isFrostAlarm)
				{
        			holder.frostImageView.setVisibility( View.VISIBLE );
        			Animation alphaAnim = AnimationUtils.loadAnimation(holder.frostImageView.getContext(), R.anim.alpha_anim);
        			holder.frostImageView.startAnimation(alphaAnim);
				}
				else
				{
        			holder.frostImageView.clearAnimation();
        			holder.frostImageView.setVisibility( View.GONE );
				}
				if (status.isWindAlarm)
				{
        			holder.windImageView.setVisibility( View.VISIBLE );
        			Animation alphaAnim = AnimationUtils.loadAnimation(holder.windImageView.getContext(), R.anim.alpha_anim);
        			holder.windImageView.startAnimation(alphaAnim);
				}
				else
				{
        			holder.windImageView.clearAnimation();
        			holder.windImageView.setVisibility( View.GONE );
				}
				String weatherComfortText;
				Drawable weatherComfortDrawable;
				// Three outcomes: running and allowed gives the in-progress text and icon; allowed
				// but not running gives the activate text with the allowed icon; not allowed gives
				// the deactivate text with the stopped icon, even if weatherComfortRunning is
				// true.
				if (status.weatherComfortRunning && status.weatherComfort)
				{
					weatherComfortText = resources.getString(R.string.builtin_Weather_comfortRunning);
					weatherComfortDrawable = resources.getDrawable(R.drawable.builtin_s_weathercomfort_inprogress);
				}
				else
				{
					if (status.weatherComfort)
						weatherComfortText = resources.getString(R.string.builtin_Weather_comfort_activate);
					else
						weatherComfortText = resources.getString(R.string.builtin_Weather_comfort_desactivate);
					weatherComfortDrawable =status.weatherComfort ? resources.getDrawable(R.drawable.builtin_s_weathercomfort_allowed) : resources.getDrawable(R.drawable.builtin_s_weathercomfort_stopped);
				}
				holder.weatherComfortTextView.setText(weatherComfortText);
				holder.weatherComfortImageView.setImageDrawable(weatherComfortDrawable);
			}

			@Override
			protected void handleDefaultStatus(final StatusPartViewHolder holder) {
			}
		};

		// make list of front names for adapter
		final List<Pair<Integer,String>> frontNames=new ArrayList<Pair<Integer,String>>();
		// One Pair per front, keyed by its zero-based index: front 0 reads metadata FrontName1,
		// front 1 reads FrontName2, and the raw value goes through LocalizationUtils together with
		// the index.
		for(int i=0;i<weatherComfortViewBuilderHelper.numberOfFronts();i++) {
			MetadataEnum metadataEnum = MetadataEnum.getByLocalName("FrontName"+(i+1));
			String frontName = dataObject.metadata.get(metadataEnum.id);
			frontName=LocalizationUtils.frontNameWithMetadata(context, frontName, i);
			frontNames.add(new Pair<Integer,String>(i,frontName));
		}

		// A new adapter each time the big state part is prepared, starting with no front selected.
		mAdapter=new FrontSelectorAdapter(context,frontNames);
		mAdapter.setOnValidateRunnable(new Runnable()
		{
			@Override
			public void run()
			{
				// The command is sent off the UI thread, and the panel is dismissed at once
				// without waiting for it. The adapter's state is read here, before the background
				// task starts.
				final String sunTrackingState = mAdapter.getSunTrackingState();
				AsyncThreadHelper.launch(new Runnable()
				{
					@Override
					public void run()
					{
						// sunTrackingState holds one 'T' or 'F' per front, in list order, as built
						// by getSunTrackingState.
						CommandWeatherComfort.setSunTrackingAllFronts(commandService, BaseIdentifier.parse((DataObject) dataObject), sunTrackingState);
					}
				});
				// Dismisses the panel opened by the partial activation button.
				rightPanelListMulitpleContextFragment.dismiss();
			}
		});
		statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), holder.shadeTracking, holder);
	}

	@Override
	protected void prepareCommandFirstLineForRibbon(final View baseView, final ViewStub commandPart, final View commandParentContainer, final boolean currentlyVisible) {
		final RibbonCommandLineViewBuilder viewBuilder = new RibbonCommandLineViewBuilder(dataObject, resources, context.getPackageName());
		viewBuilder.addButtonCommand(weatherComfortViewBuilderHelper.getShadeTrackingDeactivateCommand());
		viewBuilder.addButtonCommand(weatherComfortViewBuilderHelper.getShadeTrackingActivateCommand());
    	viewBuilder.render(commandPart, commandParentContainer, true);
	}

	@Override
	protected void prepareCommandSecondLineForRibbon(final View baseView, final ViewStub commandPart, final  View commandParentContainer, final boolean currentlyVisible) {
	}

	@Override
	protected void prepareCommandForDetail(final View baseView, final ViewStub commandPart) {
		final DetailCommandViewBuilder viewBuilder = new DetailCommandViewBuilder(context, dataObject);
		viewBuilder.addLine(DetailCommandViewBuilder.TWO_BIG_BUTTONS, weatherComfortViewBuilderHelper.getShadeTrackingDeactivateCommand(), weatherComfortViewBuilderHelper.getShadeTrackingActivateCommand());

		// The partial activation button is shown only when the device has more than one front.
		if(weatherComfortViewBuilderHelper.numberOfFronts()>1) {
			viewBuilder.addLine(DetailCommandViewBuilder.SINGLE_BIG_BUTTON, getShadeTrackingPartialCommand());
		}
		// An empty line separates the shade tracking commands above from the weather comfort
		// commands below.
		viewBuilder.addLine(DetailCommandViewBuilder.EMPTY_LINE);
		viewBuilder.addLine(DetailCommandViewBuilder.TWO_BIG_BUTTONS, weatherComfortViewBuilderHelper.getWeatherComfortDeactivateCommand(), weatherComfortViewBuilderHelper.getWeatherComfortActivateCommand());

		viewBuilder.render(commandPart, true);
	}

	@Override
	protected void prepareCommandBisForDetail(final ViewStub commandPart) {
	}

	//=====================================
	// END : Specific behavior methods
	//=====================================

	private UIButtonCommandConf getShadeTrackingPartialCommand()
	{
        // Clickable button with the partial shade tracking icon and label; its runnable opens the
        // front selection panel.
        UIButtonCommandConf commandConf = new UIClickableButtonCommandConf(
                R.drawable.builtin_b_shadetracking_partially,
                resources.getString(R.string.builtin_suntracking_partial_activation),
        		new Runnable() {
					@Override
					public void run() {
						// Resets the adapter to the last reported state, discarding toggles left
						// from an earlier opening that was not validated; skipped before any
						// status has arrived.
						if(previousFrontState!=null)
							mAdapter.setSunTrackingState(previousFrontState);
						// A new panel over the shared adapter on each tap; the field is
						// overwritten so the validate runnable dismisses this one.
						rightPanelListMulitpleContextFragment= RightPanelListMulitpleContextFragment.newInstance(mAdapter,Integer.valueOf(R.string.builtin_display_mode___comparison));
						// context must be a FragmentActivity, or the cast throws
						// ClassCastException.
						rightPanelListMulitpleContextFragment.show(((FragmentActivity)context).getSupportFragmentManager(), "DisplayMode");
					}
		});
		return commandConf;
	}

    /**
     * View references for a state part; the small part fills only shadeTracking, the big part all
     * five.
     */
    public static class StatusPartViewHolder {
    	public ShadeTracking shadeTracking;
    	public ImageView weatherComfortImageView;
    	public TextView weatherComfortTextView;
    	public ImageView frostImageView;
    	public ImageView windImageView;
    }
}
