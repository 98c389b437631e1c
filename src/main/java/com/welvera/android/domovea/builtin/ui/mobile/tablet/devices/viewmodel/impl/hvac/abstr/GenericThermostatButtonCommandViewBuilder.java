/*
 * Renders a two-button thermostat command part that also shows a heating or cooling icon. inflate
 * builds the view and its holder. render first lets the base class draw the buttons, then binds a
 * status handler. That handler loads the cooling icon when the thermostat status reports cooling
 * mode, and the heating icon otherwise, including when no status is known. Images are loaded
 * through the InAppBitmapWorker passed to the constructor.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.hvac.abstr;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.proxy.hvac.HeatingCoolingModeParamEnum;
import com.welvera.android.domovea.builtin.services.resource.ResourceService;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.services.status.hvac.StatusGenericThermostat;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.AbstractButtonCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.InAppBitmapWorker;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.hvac.abstr.AbstractThermostatViewBuilderHelper;

/**
 * Implementation of {@link AbstractButtonCommandViewBuilder} to handle the special case for the
 * Thermostats having 2 {@link com.welvera.android.domovea.builtin.services.command.CommandService.Command},
 * and where an image is shown in the command part of the row/cell.
 */
public class GenericThermostatButtonCommandViewBuilder extends AbstractButtonCommandViewBuilder {

    /**
     * Used by smoothLoadImage to put the heating or cooling drawable into the status image.
     */
    private final InAppBitmapWorker imageWorker;

    public GenericThermostatButtonCommandViewBuilder(Resources resources, StatusService statusService,
                                                     ResourceService resourceService,
                                                     StatusSubsetListenerImpl statusListener, DataObject dataObject,
                                                     InAppBitmapWorker inAppBitmapWorker) {
        super(resources, statusService, resourceService, statusListener, dataObject);
        imageWorker = inAppBitmapWorker;
    }

    /**
     * Views passed to render must be created here, because render casts the view tag to this
     * class's own holder type.
     */
    public static View inflate(ViewStub vs) {

        ThermostatButtonCommandViewHolder buttonCommandViewHolder =
                new ThermostatButtonCommandViewHolder();

        // Inflates the two-button image layout and hands the holder to the base class; render
        // later reads this holder back through view.getTag().
        View buttonCommandView = AbstractButtonCommandViewBuilder.inflate(vs, 2,
                R.layout.mobile_tablet_devices_viewmodel_impl_thermostat_2buttonscommand_image,
                buttonCommandViewHolder);

        // The status image is not part of the base holder, so it is looked up here once and
        // cached.
        buttonCommandViewHolder.heatingCoolingPartViewHolder.statusImage = (ImageView) buttonCommandView.findViewById(R.id.status_image);

        return buttonCommandView;
    }

    @Override
    public void render(View view, boolean hasRight) {
        // Base rendering of the buttons and rights comes first; the icon handling below only adds
        // to it.
        super.render(view, hasRight);

        ThermostatButtonCommandViewHolder holder = (ThermostatButtonCommandViewHolder) view.getTag();
        // A new handler is created on each render; its callbacks update only the status image of
        // the heating/cooling holder.
        StatusHandlerPattern<StatusGenericThermostat, AbstractThermostatViewBuilderHelper.HeatingCoolingPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusGenericThermostat, AbstractThermostatViewBuilderHelper.HeatingCoolingPartViewHolder, BaseIdentifier>() {
            @Override
            protected void handleHolderRecycling(AbstractThermostatViewBuilderHelper.HeatingCoolingPartViewHolder holder) {

            }

            @Override
            protected void handleStatus(AbstractThermostatViewBuilderHelper.HeatingCoolingPartViewHolder holder, StatusGenericThermostat status) {
                // Any mode other than COOLING, heating included, shows the heating icon.
                if(status.heatingCoolingMode.equals(HeatingCoolingModeParamEnum.COOLING)) {
                    smoothLoadImage(imageWorker,
                            R.drawable.stateindication_thermostat_state_cooling,
                            holder.statusImage);
                }
                else {
                    smoothLoadImage(imageWorker,
                            R.drawable.stateindication_thermostat_state_heating,
                            holder.statusImage);

                }
            }

            @Override
            protected void handleDefaultStatus(AbstractThermostatViewBuilderHelper.HeatingCoolingPartViewHolder holder) {
                // With no status available the heating icon is shown, the same as the non-cooling
                // branch.
                smoothLoadImage(imageWorker,
                        R.drawable.stateindication_thermostat_state_heating,
                        holder.statusImage);
            }
        };

        // Keyed by the identifier parsed from dataObject, with the status image passed alongside
        // the holder that the callbacks above receive.
        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), holder.heatingCoolingPartViewHolder.statusImage,
                holder.heatingCoolingPartViewHolder);
    }

    /**
     * Adds the heating/cooling holder to the base button holder. It is private and distinct from
     * the like-named class in ThermostatButtonCommandViewBuilder, so views from the two builders
     * are not interchangeable.
     */
    private static class ThermostatButtonCommandViewHolder extends AbstractButtonCommandViewBuilder.ButtonCommandViewHolder {

        AbstractThermostatViewBuilderHelper.HeatingCoolingPartViewHolder heatingCoolingPartViewHolder = new AbstractThermostatViewBuilderHelper.HeatingCoolingPartViewHolder();

        public ThermostatButtonCommandViewHolder() {}
    }
}
