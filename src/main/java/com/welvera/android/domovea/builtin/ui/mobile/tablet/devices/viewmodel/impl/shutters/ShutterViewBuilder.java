/*
 * Builds the tablet cell and detail views for a shutter device from commands supplied by the
 * shutter helper. The cell gets close, stop and open buttons, two inclination step buttons when
 * inclination is enabled, and a level slider for positionable types. The detail part gets one
 * level slider, or a level slider and an inclination slider for blinds with inclination. Which
 * controls apply is decided from the device's item type and the helper's position and inclination
 * settings, and the same type test decides whether a specific detail part exists. Command controls
 * are rendered according to the object's command right.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.shutters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.proxy.shutter.CommandShutterBlind;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.shutter.PositionInclinaisonMode;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.shutter.ShutterViewBuilderHelper;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.abstr.AbstractGeneratedDeviceViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.tools.InlineCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.tools.InlineCommandWithStateViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.tools.TabletCellsAndDetailsViewsConfig;

public class ShutterViewBuilder extends AbstractGeneratedDeviceViewBuilder
{

    /**
     * Source of every shutter command used here; built once from this device and the inherited
     * services.
     */
    private final ShutterViewBuilderHelper shutterViewBuilderHelper;

    @Override
    public int getViewModelType()
    {

        return DataObjectViewBuilderTypeEnum.SHUTTER_VIEWMODEL_TYPE;
    }

    public ShutterViewBuilder(Device dataObject, ViewBuilderArgs args)
    {

        super(dataObject, args);

        shutterViewBuilderHelper = new ShutterViewBuilderHelper(dataObject, commandService, statusService, statusListener, imageWorker, resources);
    }

    @Override
    protected View prepareCommandPartForCellView(View view)
    {

        // Inflates the inline command layout only the first time; a reused cell is rendered again
        // as it is.
        if (view instanceof ViewStub)
        {
            view = InlineCommandViewBuilder.inflate((ViewStub) view);
        };

        final InlineCommandWithStateViewBuilder inlineCommandViewBuilder;

        // A new builder is set up on each call, so the buttons and slider are reconfigured from
        // the current helper state every time.
        inlineCommandViewBuilder = new InlineCommandWithStateViewBuilder(resources, statusService, resourceService, statusListener, dataObject);

        // Close, stop and open take slots 1 to 3; the inclination buttons use slots 5 and 6.
        inlineCommandViewBuilder.addButtonCommand(1, shutterViewBuilderHelper.getCloseCommand());
        inlineCommandViewBuilder.addButtonCommand(2, shutterViewBuilderHelper.getStopCommand());
        inlineCommandViewBuilder.addButtonCommand(3, shutterViewBuilderHelper.getOpenCommand());

        if (shutterViewBuilderHelper.isCommandInclinaisonEnable())
        {

            // Each inclination button runs one CommandShutterBlind step for this object's
            // identifier when it is clicked.
            inlineCommandViewBuilder.addButtonCommand(5, new UIClickableButtonCommandConf(R.drawable.buttons_b_increaseinclination, null, new Runnable()
            {

                @Override
                public void run()
                {

                    CommandShutterBlind.stepDown(commandService, BaseIdentifier.parse((DataObject) dataObject));
                }
            }));
            inlineCommandViewBuilder.addButtonCommand(6, new UIClickableButtonCommandConf(R.drawable.buttons_b_decreaseinclination, null, new Runnable()
            {

                @Override
                public void run()
                {

                    CommandShutterBlind.stepUp(commandService, BaseIdentifier.parse((DataObject) dataObject));
                }
            }));
        };

        // A level slider is added for the extended shutter and the extended blind, for a mixed
        // shutter only when position is enabled, and for a mixed blind only when its
        // position/inclination mode is not NONE. All other types get buttons only.
        // hasSpecificDetailPart repeats this same test.
        if ((ItemTypeEnum.getById(dataObject.objectType) == ItemTypeEnum.EXTENDED_SHUTTER) || (ItemTypeEnum.getById(dataObject.objectType) == ItemTypeEnum.EXTENDED_SHUTTER_BLIND) || ((ItemTypeEnum.getById(dataObject.objectType) == ItemTypeEnum.MIXED_SHUTTER) && shutterViewBuilderHelper.getPositionEnabled()) || ((ItemTypeEnum.getById(dataObject.objectType) == ItemTypeEnum.MIXED_SHUTTER_BLIND) && (shutterViewBuilderHelper.getPositionInclinaisonMode() != PositionInclinaisonMode.NONE)))
        {

            inlineCommandViewBuilder.setSliderCommand(shutterViewBuilderHelper.getSetLevelCommandTextLess());
        };

        // Renders into the inflated view; the second argument says whether command rights are held
        // on this object.
        inlineCommandViewBuilder.render(view, RightsUtils.hasCommandRight(dataObject));

        return view;
    }

    @Override
    protected View prepareStatePartForCellView(View view)
    {

        // The helper builds the whole state area, whether it is given a stub or a reused view.
        return shutterViewBuilderHelper.prepareStatePartForCellView(view);
    }

    @Override
    protected View prepareCommandAndStatePartForDetailView(ViewStub viewStub)
    {

        // The detail view's command-and-state area is built by the same helper method as the
        // cell's state area, starting from the stub.
        return shutterViewBuilderHelper.prepareStatePartForCellView(viewStub);
    }

    @Override
    protected View prepareDetailPartForDetailView(LayoutInflater inflater, ViewStub viewStub)
    {

        final View view;

        // Two sliders (level and inclination) are used only for an extended blind, or for a mixed
        // blind whose mode is not NONE. A mixed shutter, for example, always falls through to the
        // single-slider layout.
        if ((ItemTypeEnum.getById(dataObject.objectType) == ItemTypeEnum.EXTENDED_SHUTTER_BLIND) || ((ItemTypeEnum.getById(dataObject.objectType) == ItemTypeEnum.MIXED_SHUTTER_BLIND) && (shutterViewBuilderHelper.getPositionInclinaisonMode() != PositionInclinaisonMode.NONE)))
        {
            view = ShutterSliderButtonCommandViewBuilder.inflate(viewStub, 3, 2);
            final ShutterSliderButtonCommandViewBuilder sliderButtonCommandViewBuilder;
            sliderButtonCommandViewBuilder = new ShutterSliderButtonCommandViewBuilder(resources, statusService, resourceService, statusListener, dataObject);
            sliderButtonCommandViewBuilder.addCommand(shutterViewBuilderHelper.getCloseCommand());
            sliderButtonCommandViewBuilder.addCommand(shutterViewBuilderHelper.getStopCommand());
            sliderButtonCommandViewBuilder.addCommand(shutterViewBuilderHelper.getOpenCommand());
            // The level slider is added before the inclination slider.
            sliderButtonCommandViewBuilder.addSliderCommand(shutterViewBuilderHelper.getSetLevelCommand());
            sliderButtonCommandViewBuilder.addSliderCommand(shutterViewBuilderHelper.getSetInclinationCommand());
            sliderButtonCommandViewBuilder.render(view, RightsUtils.hasCommandRight(dataObject), true);
        }
        else
        {
            // One-slider layout with the same three buttons.
            view = ShutterSliderButtonCommandViewBuilder.inflate(viewStub, 3, 1);
            final ShutterSliderButtonCommandViewBuilder sliderButtonCommandViewBuilder;

            sliderButtonCommandViewBuilder = new ShutterSliderButtonCommandViewBuilder(resources, statusService, resourceService, statusListener, dataObject);

            sliderButtonCommandViewBuilder.addCommand(shutterViewBuilderHelper.getCloseCommand());
            sliderButtonCommandViewBuilder.addCommand(shutterViewBuilderHelper.getStopCommand());
            sliderButtonCommandViewBuilder.addCommand(shutterViewBuilderHelper.getOpenCommand());
            sliderButtonCommandViewBuilder.addSliderCommand(shutterViewBuilderHelper.getSetLevelCommand());
            // Only the level slider, matching the one-slider layout inflated above.
            sliderButtonCommandViewBuilder.render(view, RightsUtils.hasCommandRight(dataObject), true);
        };

        return view;
    }

    @Override
    protected TabletCellsAndDetailsViewsConfig getTabletConfigurationViews(boolean isForDetailView)
    {

        final TabletCellsAndDetailsViewsConfig cellAndDetailsViewsConfig;

        // The result does not depend on isForDetailView, so the cell and the detail view get the
        // same set of controls.
        cellAndDetailsViewsConfig = new TabletCellsAndDetailsViewsConfig();
        cellAndDetailsViewsConfig.globalViewsConfig.addButtonCommand(1, shutterViewBuilderHelper.getCloseCommand());
        cellAndDetailsViewsConfig.globalViewsConfig.addButtonCommand(2, shutterViewBuilderHelper.getStopCommand());
        cellAndDetailsViewsConfig.globalViewsConfig.addButtonCommand(3, shutterViewBuilderHelper.getOpenCommand());

        // The inclination buttons use the same slots and step commands as the inline cell buttons.
        if (shutterViewBuilderHelper.isCommandInclinaisonEnable())
        {
            cellAndDetailsViewsConfig.globalViewsConfig.addButtonCommand(5, new UIClickableButtonCommandConf(R.drawable.buttons_b_increaseinclination, null, new Runnable()
            {

                @Override
                public void run()
                {

                    CommandShutterBlind.stepDown(commandService, BaseIdentifier.parse((DataObject) dataObject));
                }
            }));
            cellAndDetailsViewsConfig.globalViewsConfig.addButtonCommand(6, new UIClickableButtonCommandConf(R.drawable.buttons_b_decreaseinclination, null, new Runnable()
            {

                @Override
                public void run()
                {

                    CommandShutterBlind.stepUp(commandService, BaseIdentifier.parse((DataObject) dataObject));
                }
            }));
        }

        return cellAndDetailsViewsConfig;
    }

    @Override
    protected boolean hasSpecificDetailPart()
    {

        // True for exactly the types that get a level slider in the cell: an extended shutter or
        // blind, a mixed shutter with position enabled, or a mixed blind whose
        // position/inclination mode is not NONE.
        return (ItemTypeEnum.getById(dataObject.objectType) == ItemTypeEnum.EXTENDED_SHUTTER_BLIND) || (ItemTypeEnum.getById(dataObject.objectType) == ItemTypeEnum.EXTENDED_SHUTTER) || ((ItemTypeEnum.getById(dataObject.objectType) == ItemTypeEnum.MIXED_SHUTTER_BLIND) && (shutterViewBuilderHelper.getPositionInclinaisonMode() != PositionInclinaisonMode.NONE)) || ((ItemTypeEnum.getById(dataObject.objectType) == ItemTypeEnum.MIXED_SHUTTER) && (shutterViewBuilderHelper.getPositionEnabled()));
    }
}
