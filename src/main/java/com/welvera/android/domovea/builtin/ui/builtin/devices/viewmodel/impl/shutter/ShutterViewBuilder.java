/*
 * Builds the views of a shutter or blind device, drawing every command and both state parts from a
 * ShutterViewBuilderHelper created with the builder's services. The ribbon holds close, stop and
 * open buttons; the detail holds close/open and stop lines, then level and inclination controls
 * chosen by device type, then weather comfort buttons when the device metadata allows them. When
 * the detail already has four lines, the weather buttons move to the secondary command part:
 * prepareCommandForDetail sets needsWeatherButtonsOnCommandBis, which hasCommandPartBis reports
 * and prepareCommandBisForDetail reads, so the detail must be prepared before those two are
 * consulted.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.shutter;

import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.connector.common.BooleanUtils;
import com.welvera.android.domovea.builtin.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.builtin.connector.common.MetadataEnum;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.abstr.BasicDataObjectViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.tools.DetailCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.tools.RibbonCommandLineViewBuilder;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.shutter.PositionInclinaisonMode;

public class ShutterViewBuilder extends BasicDataObjectViewBuilder<Device> {
    private static final String TAG = ShutterViewBuilder.class.getSimpleName();

    //Preparer
    private final ShutterViewBuilderHelper shutterViewBuilderHelper;
    /**
     * Set only by prepareCommandForDetail and only ever to true; it decides whether a secondary
     * detail command part exists.
     */
    private boolean needsWeatherButtonsOnCommandBis = false;

    public ShutterViewBuilder(Device dataObject, ViewBuilderArgs args) {
		super(dataObject, args);
		
		// Every state part and command line below takes its configuration from this helper.
		shutterViewBuilderHelper = new ShutterViewBuilderHelper(dataObject, commandService, statusService, statusListener, imageWorker, resources);
	}
	
	//=====================================
	// BEGIN : Specific behavior methods
	//=====================================

	@Override
	protected void prepareSmallStatePart(View baseView, ViewStub statePart, boolean currentlyVisible) {
		// Both state parts go through the same helper method; they differ only in the layout and
		// the final flag, false here and true for the big part.
		shutterViewBuilderHelper.prepareStatePart(statePart, R.layout.builtin_devices_viewmodel_impl_basic_small_statepart, false);
	}
	
	@Override
	protected void prepareBigStatePart(View baseView, ViewStub statePart) {
		shutterViewBuilderHelper.prepareStatePart(statePart, R.layout.builtin_devices_viewmodel_impl_shutter_big_statepart, true);
	}
	
	@Override
	protected void prepareCommandFirstLineForRibbon(View baseView, ViewStub commandPart, View commandParentContainer, boolean currentlyVisible) {
		// Buttons are added in close, stop, open order; the detail repeats the same three commands
		// on two lines.
		RibbonCommandLineViewBuilder viewBuilder = new RibbonCommandLineViewBuilder(dataObject, resources, context.getPackageName());
		viewBuilder.addButtonCommand(shutterViewBuilderHelper.getCloseCommand());
		viewBuilder.addButtonCommand(shutterViewBuilderHelper.getStopCommand());
		viewBuilder.addButtonCommand(shutterViewBuilderHelper.getOpenCommand());
		viewBuilder.render(commandPart, commandParentContainer, true);
	}
	
	@Override
	protected void prepareCommandSecondLineForRibbon(View baseView, ViewStub commandPart, View commandParentContainer, boolean currentlyVisible) {
	}
	
	@Override
	protected void prepareCommandForDetail(View baseView, ViewStub commandPart) {
		DetailCommandViewBuilder viewBuilder = new DetailCommandViewBuilder(context, dataObject);
		
		viewBuilder.addLine(DetailCommandViewBuilder.TWO_BIG_BUTTONS, shutterViewBuilderHelper.getCloseCommand(), shutterViewBuilderHelper.getOpenCommand());
		viewBuilder.addLine(DetailCommandViewBuilder.SINGLE_MEDIUM_CENTERED_BUTTON, shutterViewBuilderHelper.getStopCommand());

        // The device type, together with the helper's inclination mode and position setting,
        // selects which extra lines are added below.
        ItemTypeEnum deviceType = ItemTypeEnum.getById(dataObject.objectType);
        
        // Level slider for both extended types, for a mixed blind whose inclination mode is not
        // NONE, and for a mixed shutter with position enabled.
        if (	deviceType == ItemTypeEnum.EXTENDED_SHUTTER ||
				deviceType == ItemTypeEnum.EXTENDED_SHUTTER_BLIND ||
        		(deviceType == ItemTypeEnum.MIXED_SHUTTER_BLIND && shutterViewBuilderHelper.getPositionInclinaisonMode() != PositionInclinaisonMode.NONE) ||
        		(deviceType == ItemTypeEnum.MIXED_SHUTTER && shutterViewBuilderHelper.getPositionEnabled()) )
        {
        	viewBuilder.addLine(DetailCommandViewBuilder.SLIDER, shutterViewBuilderHelper.getSetLevelCommand());
        }

        // Inclination step buttons; for a mixed blind this test and the inclination slider test
        // below check opposite modes, so it gets one or the other, never both.
        if (	deviceType == ItemTypeEnum.SHUTTER_BLIND ||
        		(deviceType == ItemTypeEnum.MIXED_SHUTTER_BLIND &&
        		shutterViewBuilderHelper.getPositionInclinaisonMode() == PositionInclinaisonMode.NONE) )
        {
            viewBuilder.addLine(DetailCommandViewBuilder.SINGLE_BIG_BUTTON, shutterViewBuilderHelper.getIncreaseInclinationCommand());
            viewBuilder.addLine(DetailCommandViewBuilder.SINGLE_BIG_BUTTON, shutterViewBuilderHelper.getDecreaseInclinationCommand());
        }

        if (deviceType == ItemTypeEnum.EXTENDED_SHUTTER_BLIND ||
            (deviceType == ItemTypeEnum.MIXED_SHUTTER_BLIND &&
            shutterViewBuilderHelper.getPositionInclinaisonMode() != PositionInclinaisonMode.NONE) )
        {
            viewBuilder.addLine(DetailCommandViewBuilder.SLIDER, shutterViewBuilderHelper.getSetInclinationCommand());
        }

        // Worked count, one line per addLine: a plain shutter reaches 2 lines and an
        // EXTENDED_SHUTTER 3, so the weather line fits; SHUTTER_BLIND (2 plus 2 step buttons),
        // EXTENDED_SHUTTER_BLIND and a mixed blind (2 plus 2 sliders, or 2 plus 2 buttons) all
        // reach 4 and push it to the secondary part.
        boolean weatherComfortAllowed = BooleanUtils.parseBoolean(dataObject.metadata.get(MetadataEnum.USE_WEATHER_COMFORT.id));

        // Weather buttons go to the secondary command part when the detail is already full
        if (weatherComfortAllowed && viewBuilder.getNumberOfLines() < 4) {
        	viewBuilder.addLine(DetailCommandViewBuilder.TWO_BIG_BUTTONS, shutterViewBuilderHelper.getShutterAuomtationOffCommand(), shutterViewBuilderHelper.getShutterAuomtationOnCommand());
        }
        else if (weatherComfortAllowed && viewBuilder.getNumberOfLines() >= 4) {
        	needsWeatherButtonsOnCommandBis = true;
        }
        
        viewBuilder.render(commandPart, true);
	}
	
	@Override
	protected void prepareCommandBisForDetail(ViewStub commandPart) {
		// Renders only the weather comfort line, with the same automation off/on commands the main
		// detail would have used.
		if( needsWeatherButtonsOnCommandBis ) {
			DetailCommandViewBuilder viewBuilder = new DetailCommandViewBuilder(context, dataObject);
			viewBuilder.addLine(DetailCommandViewBuilder.TWO_BIG_BUTTONS, shutterViewBuilderHelper.getShutterAuomtationOffCommand(), shutterViewBuilderHelper.getShutterAuomtationOnCommand());
			viewBuilder.render(commandPart, true);
		}
	}

	@Override
	protected boolean hasCommandPartBis() {
		// False until prepareCommandForDetail has run and found the detail full.
		return needsWeatherButtonsOnCommandBis;
	}
	
	//=====================================
	// END : Specific behavior methods
	//=====================================
			
}
