/*
 * Renders a heating mode selector device: small and big state parts, a ribbon with stop and start
 * buttons, and detail parts listing up to nine zones. The constructor builds one ZoneModel per
 * zone from device metadata, and status updates later refresh those models in place. Each state
 * part binds its own status handler that maps system and zone states to images and text. The big
 * part also binds a handler that refills every zone view registered in zoneViews.
 * prepareCommandForDetail must run before prepareCommandBisForDetail, which continues from the
 * lastZoneIndex and zoneViews count it leaves behind.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.hvac;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.connector.common.MetadataEnum;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.proxy.hvac.CommandGlobalModeSelector;
import com.welvera.android.domovea.builtin.services.status.hvac.StatusGlobalModeSelector;
import com.welvera.android.domovea.builtin.services.status.hvac.ZoneStateEnum;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.abstr.BasicDataObjectViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.tools.RibbonCommandLineViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DomoHorizontalTextButton;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.support.tools.UnitUtils;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.hvac.ZoneModel;
import com.welvera.android.domovea.builtin.utils.UnitEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GlobalModeSelectorViewBuilder extends BasicDataObjectViewBuilder<Device> {

    /**
     * Number of zones read from metadata and from each status. Loops index status.zones from 0 to
     * 8, so it must hold at least this many entries.
     */
    public static final int NB_ZONE = 9;

    /**
     * Caches the three views of an inflated state part so the status handler can update them
     * without looking them up again.
     */
    public static class GlobalHeatingStatusPartViewHolder {
        public ImageView stateImage;
        public ImageView delestageImage;
        public TextView statusText;
    }

    /**
     * One model per zone, indexed 0 to 8, created once in the constructor and then mutated by
     * status updates. Zone views are filled from these same objects.
     */
    private List<ZoneModel> zones = new ArrayList<>();

    /**
     * Zone views placed in the detail parts, keyed by zone index. Its size also picks the next
     * free slot while zones are being placed.
     */
    private Map<Integer, GlobalModeSelectorZone> zoneViews = new HashMap<>();

    /**
     * Count of zones active according to metadata at construction. Status updates do not change
     * it, and it alone decides whether the bis part exists.
     */
    private int visibleZone = 0;

    /**
     * Index of the last zone placed in a detail part; prepareCommandBisForDetail resumes its scan
     * just after it.
     */
    private int lastZoneIndex = 0;

    private UnitEnum unit;

    public GlobalModeSelectorViewBuilder(Device dataObject, ViewBuilderArgs bundle) {
        super(dataObject, bundle);
        // Unit used to format every zone temperature, read once from device metadata.
        unit = UnitEnum.getByKey(dataObject.metadata.get(MetadataEnum.TEMPERATURE_UNIT.id));
        for (int i = 0; i < NB_ZONE; ++i) {
            ZoneModel zone = new ZoneModel();
            // Metadata keys for zone i are the first zone's id plus i, so the third zone (i = 2)
            // reads ZONE_STATE_1.id + 2. A missing key leaves the zone inactive.
            zone.active = dataObject.metadata.containsKey(MetadataEnum.ZONE_STATE_1.id + i)
                    ? Boolean.parseBoolean(dataObject.metadata.get(MetadataEnum.ZONE_STATE_1.id + i)) : false;
            if (zone.active) {
                ++visibleZone;
            }
            // Names use the same offset scheme. A missing name stays null, which the equals check
            // below never matches, so it is not replaced.
            int id = MetadataEnum.ZONE_NAME_1.id + i;
            zone.name = dataObject.metadata.get(id);
            // The enum entry for this key holds the generic name that the stored name is compared
            // against.
            String defaultName = MetadataEnum.getById(id).localName;
            // a zone still carrying its generic name gets the localized one
            if (defaultName.equals(zone.name)) {
                // The localized string is looked up using the lower-cased default name as a
                // resource name.
                int localId = resourceIdByNameResolver.getStringIdByName(defaultName.toLowerCase());
                zone.name = resources.getString(localId);
            }
            zones.add(zone);
        }

    }

    /**
     * The small state part uses the small image variants; currentlyVisible is not consulted.
     */
    @Override
    protected void prepareSmallStatePart(View baseView, android.view.ViewStub statePart, boolean currentlyVisible) {
        prepareGenericStatePartFromLayout(statePart, R.layout.builtin_devices_viewmodel_impl_globalheating_small_statepart, false);
    }

    /**
     * Besides the big state images, binds a second handler for the same device that keeps zone
     * models and placed zone views current.
     */
    @Override
    protected void prepareBigStatePart(View baseView, android.view.ViewStub statePart) {
        prepareGenericStatePartFromLayout(statePart, R.layout.builtin_devices_viewmodel_impl_globalheating_big_statepart, true);

        StatusHandlerPattern<StatusGlobalModeSelector, Void, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusGlobalModeSelector, Void, BaseIdentifier>() {
            @Override
            @SuppressWarnings("unchecked")
            protected void handleStatus(Void holder, final StatusGlobalModeSelector status) {
                List<ZoneModel> model = new ArrayList<>();

                ZoneModel zoneModel;
                for (int i = 0; i < NB_ZONE; ++i) {
                    zoneModel = zones.get(i);
                    if (zoneModel != null) {
                        // Each zone temperature is converted to Float and formatted with the
                        // device unit. A null temperature is passed to the formatter as null.
                        zoneModel.temperature = UnitUtils.formatUnit(
                                status.zones[i].temperature != null?new Float(status.zones[i].temperature.doubleValue()):null,
                                unit);
                        // Both images are recomputed on every status, so a zone whose state
                        // becomes null loses its state image.
                        zoneModel.zoneStateImageId = getZoneStateImageId(status.zones[i]);
                        zoneModel.zoneHvacModeImageId = getZoneHvacModeImageId(status.zones[i]);
                        // The active flag is overwritten only when the status carries one.
                        // Otherwise the last known value, which starts out from metadata, is kept.
                        if (status.zones[i].active != null) {
                            zoneModel.active = status.zones[i].active;
                        }
                        if (zoneModel.active) {
                            model.add(zoneModel);
                        }
                    }
                }
                // Pushes the updated models into the zone views placed so far. Zones without a
                // view keep their new values until a view is filled from them.
                onModelUpdated();
            }

            @Override
            protected void handleHolderRecycling(Void holder) {
            }

            @Override
            protected void handleDefaultStatus(Void holder) {
            }
        };
        // Bound with only the device identifier, which matches the Void holder type of this
        // handler.
        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject));
    }

    /**
     * Inflates the given layout into the stub, caches its views in a holder and binds a status
     * handler that redraws them. isbigView picks the big or small image variants.
     */
    protected void prepareGenericStatePartFromLayout(android.view.ViewStub stub, int layoutCode, final boolean isbigView) {
        stub.setLayoutResource(layoutCode);
        View stateView = stub.inflate();
        final GlobalHeatingStatusPartViewHolder genericStateParHolder = new GlobalHeatingStatusPartViewHolder();
        genericStateParHolder.stateImage = (ImageView) stateView.findViewById(R.id.state_image);
        genericStateParHolder.delestageImage = (ImageView) stateView.findViewById(R.id.delestage_image);
        genericStateParHolder.statusText = (TextView) stateView.findViewById(R.id.status_text);
        StatusHandlerPattern<StatusGlobalModeSelector, GlobalHeatingStatusPartViewHolder, BaseIdentifier> globalHeatingStatusHandler = new StatusHandlerPattern<StatusGlobalModeSelector, GlobalHeatingStatusPartViewHolder, BaseIdentifier>() {
            @Override
            protected void handleStatus(GlobalHeatingStatusPartViewHolder holder, StatusGlobalModeSelector status) {
                // Both images are made visible first, so a part hidden by the default status shows
                // again.
                holder.stateImage.setVisibility(View.VISIBLE);
                holder.delestageImage.setVisibility(View.VISIBLE);

                smoothLoadImage(imageWorker, getStateImageId(status, isbigView), holder.stateImage);

                Integer delestageImage = getDelestageImageId(status, isbigView);
                if (delestageImage == null) {
                    // INVISIBLE rather than GONE keeps the image's space, so the layout does not
                    // shift as the delestage image comes and goes.
                    holder.delestageImage.setVisibility(View.INVISIBLE);
                } else {
                    holder.delestageImage.setVisibility(View.VISIBLE);
                    smoothLoadImage(imageWorker, delestageImage, holder.delestageImage);
                }

                Integer statusTextId = getStateTextId(status);
                if (statusTextId == null) {
                    // A null text id means the image alone conveys the state, as with AUTOMATIC.
                    holder.statusText.setVisibility(View.INVISIBLE);
                } else {
                    holder.statusText.setVisibility(View.VISIBLE);
                    holder.statusText.setText(statusTextId);
                }
            }

            @Override
            protected void handleHolderRecycling(GlobalHeatingStatusPartViewHolder viewHolder) {
            }

            @Override
            protected void handleDefaultStatus(GlobalHeatingStatusPartViewHolder genericStateParHolder) {
                // Before any status arrives, the part shows the generic automatic image and hides
                // the delestage image. The status text is left as inflated.
                smoothLoadImage(imageWorker, R.drawable.stateindication_ecs_eg_state_geauto, genericStateParHolder.stateImage);
                genericStateParHolder.delestageImage.setVisibility(View.INVISIBLE);
            }
        };
        // Binds with the inflated view and holder so the handler can redraw this part on each
        // status.
        globalHeatingStatusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), stateView, genericStateParHolder);
    }


    /**
     * Only STOPPED and the two absence states have text; the others return null, which hides the
     * text. systemState must be non-null, since switching on a null enum throws
     * NullPointerException. Any unlisted value throws IllegalStateException.
     */
    private Integer getStateTextId(StatusGlobalModeSelector status) {
        Integer statusTextId;
        switch (status.systemState) {
            case AUTOMATIC:
                statusTextId = null;
                break;
            case STOPPED:
                statusTextId = R.string.builtin_state_stop;
                break;
            case BUILDING_PROTECTION_HOLIDAYS:
            case STANDBY_HOLIDAYS:
                statusTextId = null;
                break;
            case SHORT_ABSENCE:
                statusTextId = R.string.builtin_state_abscence;
                break;
            case LONG_ABSENCE:
                statusTextId = R.string.builtin_state_abscence;
                break;
            case BUILDING_PROTECTION_PRIORITY:
                statusTextId = null;
                break;
            default:
                throw new IllegalStateException("unhandled System mode : " + status.systemState);
        }
        return statusTextId;
    }

    /**
     * Maps system state to a big or small drawable. STOPPED and both absence states share the
     * autostop image, and the two holiday states share the holiday image. For example,
     * SHORT_ABSENCE with isBigView false gives builtin_stateindication_ecs_eg_autostop_small.
     * Unlisted states throw, as in getStateTextId.
     */
    private int getStateImageId(StatusGlobalModeSelector status, boolean isBigView) {
        int stateImageId;
        switch (status.systemState) {
            case AUTOMATIC:
                stateImageId = isBigView ? R.drawable.builtin_stateindication_ecs_eg_auto_big : R.drawable.builtin_stateindication_ecs_eg_auto_small;
                break;
            case STOPPED:
                stateImageId = isBigView ? R.drawable.builtin_stateindication_ecs_eg_autostop_big : R.drawable.builtin_stateindication_ecs_eg_autostop_small;
                break;
            case BUILDING_PROTECTION_HOLIDAYS:
            case STANDBY_HOLIDAYS:
                stateImageId = isBigView ? R.drawable.builtin_stateindication_ecs_eg_holydays_big : R.drawable.builtin_stateindication_ecs_eg_holydays_small;
                break;
            case SHORT_ABSENCE:
                stateImageId = isBigView ? R.drawable.builtin_stateindication_ecs_eg_autostop_big : R.drawable.builtin_stateindication_ecs_eg_autostop_small;
                break;
            case LONG_ABSENCE:
                stateImageId = isBigView ? R.drawable.builtin_stateindication_ecs_eg_autostop_big : R.drawable.builtin_stateindication_ecs_eg_autostop_small;
                break;
            case BUILDING_PROTECTION_PRIORITY:
                stateImageId = isBigView ? R.drawable.builtin_stateindication_ecs_eg_forced_big : R.drawable.builtin_stateindication_ecs_eg_forced_small;
                break;
            default:
                throw new IllegalStateException("unhandled System mode : " + status.systemState);

        }
        return stateImageId;
    }

    /**
     * A power cut wins over zone events. Otherwise the first active zone, in index order, whose
     * state is OPENED_WINDOWS or PRIORITY yields the event image; null means nothing to show. For
     * example, with powerCutState null, zone 0 inactive and zone 2 active with PRIORITY, the
     * result is the event image.
     */
    private Integer getDelestageImageId(StatusGlobalModeSelector status, boolean isBigView) {
        // powerCutState is a nullable Boolean, and null counts as no power cut.
        if (status.powerCutState != null && status.powerCutState) {
            return isBigView ? R.drawable.builtin_stateindication_ecs_eg_delestage_big : R.drawable.builtin_stateindication_ecs_eg_delestage_small;
        }
        StatusGlobalModeSelector.Zone zone;
        for (int i = 0; i < NB_ZONE; ++i) {
            zone = status.zones[i];
            // without an activity flag in the status, fall back on the known zone state
            if (!(zone.active != null ? zone.active : zones.get(i).active)) {
                continue;
            }

            if (ZoneStateEnum.OPENED_WINDOWS.equals(zone.zoneState)) {
                return isBigView ? R.drawable.builtin_stateindication_ecs_eg_event_big : R.drawable.builtin_stateindication_ecs_eg_event_small;
            }
            if (ZoneStateEnum.PRIORITY.equals(zone.zoneState)) {
                return isBigView ? R.drawable.builtin_stateindication_ecs_eg_event_big : R.drawable.builtin_stateindication_ecs_eg_event_small;
            }
        }

        return null;
    }

    /**
     * The ribbon shows stop before start, the reverse of the detail part's order, and passes false
     * as isBigView to both commands.
     */
    @Override
    protected void prepareCommandFirstLineForRibbon(View baseView, android.view.ViewStub commandPart, final View commandParentContainer, boolean currentlyVisible) {
        RibbonCommandLineViewBuilder builder = new RibbonCommandLineViewBuilder(dataObject, resources, context.getPackageName());
        builder.addButtonCommand(getStopCommand(false));
        builder.addButtonCommand(getStartCommand(false));
        builder.render(commandPart, commandParentContainer, true);
    }

    /**
     * There is no second ribbon line.
     */
    @Override
    protected void prepareCommandSecondLineForRibbon(View baseView, android.view.ViewStub commandPart, final View commandParentContainer, boolean currentlyVisible) {
    }

    /**
     * Inflates the detail command layout and wires start to button_1 and stop to button_2. It then
     * places the first active zones, up to three, into slots zone_1 to zone_3.
     */
    @Override
    protected void prepareCommandForDetail(View baseView, android.view.ViewStub commandPart) {
        commandPart.setLayoutResource(R.layout.builtin_devices_viewmodel_impl_global_mode_selector_commandpart);
        View view = commandPart.inflate();

        DomoHorizontalTextButton button1 = (DomoHorizontalTextButton) view.findViewById(R.id.button_1);
        UIButtonCommandConf confCommand = getStartCommand(true);
        button1.fill(confCommand.getImageResource(), confCommand.getText());
        confCommand.bindCommand(button1);
        // Status feedback is bound only when the command supports it; the click command is bound
        // either way.
        if (confCommand.supportStatusFeedback()) {
            confCommand.bindStatusFeedback(button1.getRootView(), button1.getImage(), button1.getText(), true, dataObject);
        }

        DomoHorizontalTextButton button2 = (DomoHorizontalTextButton) view.findViewById(R.id.button_2);
        confCommand = getStopCommand(true);
        button2.fill(confCommand.getImageResource(), confCommand.getText());
        confCommand.bindCommand(button2);
        if (confCommand.supportStatusFeedback()) {
            confCommand.bindStatusFeedback(button2.getRootView(), button2.getImage(), button2.getText(), true, dataObject);
        }

        // the first three active zones go into the main command part
        GlobalModeSelectorZone zone;
        for (ZoneModel model : zones) {
            if (model.active) {
                // zoneViews.size() is the number of zones already placed, so it picks the next
                // slot. Example: active zones at indices 0, 2, 5 and 7 go to zone_1, zone_2 and
                // zone_3. At index 7 the size is 3, so the method returns with lastZoneIndex = 5.
                switch (zoneViews.size()) {
                    case 0:
                        zone = (GlobalModeSelectorZone) view.findViewById(R.id.zone_1);
                        break;
                    case 1:
                        zone = (GlobalModeSelectorZone) view.findViewById(R.id.zone_2);
                        break;
                    case 2:
                        zone = (GlobalModeSelectorZone) view.findViewById(R.id.zone_3);
                        break;
                    default:
                        // return rather than break, so the whole scan stops once three slots are
                        // full.
                        return;
                }
                zone.fill(model);
                zone.setVisibility(View.VISIBLE);
                // Records the zone index so onModelUpdated can refill this view and the bis part
                // can resume after it.
                lastZoneIndex = zones.indexOf(model);
                zoneViews.put(lastZoneIndex, zone);
            }
        }
    }

    /**
     * Fills slots zone_4 to zone_9 of the bis layout, scanning the zones after lastZoneIndex. In
     * the example above it starts at index 6 and puts zone 7 in zone_4.
     */
    @Override
    protected void prepareCommandBisForDetail(android.view.ViewStub commandPart) {
        commandPart.setLayoutResource(R.layout.builtin_devices_viewmodel_impl_global_mode_selector_commandpartbis);
        View view = commandPart.inflate();

        // remaining active zones after the last one shown in the main command part
        GlobalModeSelectorZone zone;
        ZoneModel model;
        for (int i = (lastZoneIndex + 1); i < NB_ZONE; ++i) {
            model = zones.get(i);
            if (model.active) {
                // Sizes 3 to 8 map to zone_4 to zone_9. Any other size, such as fewer than three
                // zones placed by the detail part, ends the method without placing more.
                switch (zoneViews.size()) {
                    case 3:
                        zone = (GlobalModeSelectorZone) view.findViewById(R.id.zone_4);
                        break;
                    case 4:
                        zone = (GlobalModeSelectorZone) view.findViewById(R.id.zone_5);
                        break;
                    case 5:
                        zone = (GlobalModeSelectorZone) view.findViewById(R.id.zone_6);
                        break;
                    case 6:
                        zone = (GlobalModeSelectorZone) view.findViewById(R.id.zone_7);
                        break;
                    case 7:
                        zone = (GlobalModeSelectorZone) view.findViewById(R.id.zone_8);
                        break;
                    case 8:
                        zone = (GlobalModeSelectorZone) view.findViewById(R.id.zone_9);
                        break;
                    default:
                        return;
                }
                zone.fill(model);
                zone.setVisibility(View.VISIBLE);
                lastZoneIndex = zones.indexOf(model);
                zoneViews.put(lastZoneIndex, zone);
            }
        }
    }

    /**
     * The bis part exists only when more than three zones were active at construction; for
     * example, visibleZone 4 gives true.
     */
    @Override
    protected boolean hasCommandPartBis() {
        return visibleZone > 3;
    }

    /**
     * Builds a button config with the start style and label whose click sends a start command for
     * this device.
     */
    public UIButtonCommandConf getStartCommand(final Boolean isBigView) {

        return new UIClickableButtonCommandConf(R.drawable.builtin_turn_on_style,
                resources.getString(R.string.builtin_start_heating), new Runnable() {
            @Override
            public void run() {
                // The identifier is parsed from the device anew on every click.
                CommandGlobalModeSelector.start(commandService, BaseIdentifier.parse(dataObject));
            }
        });
    }

    /**
     * Mirrors getStartCommand, with the stop style, label and command.
     */
    public UIButtonCommandConf getStopCommand(final Boolean isBigView) {
        return new UIClickableButtonCommandConf(R.drawable.builtin_turn_off_style,
                resources.getString(R.string.builtin_stop_heating), new Runnable() {
            @Override
            public void run() {
                CommandGlobalModeSelector.stop(commandService, BaseIdentifier.parse(dataObject));
            }
        });
    }

    /**
     * Returns no image for a null state, AUTOMATIC or PIR_ABSENCE. The two skipped states share
     * one image, and any other state throws. A null result hides the state image in
     * GlobalModeSelectorZone.fill.
     */
    private Integer getZoneStateImageId(StatusGlobalModeSelector.Zone zone) {
        Integer imageId = null;
        if (zone.zoneState != null) {
            switch (zone.zoneState) {
                case AUTOMATIC:
                    break;
                case PIR_ABSENCE:
                    break;
                case SKIPPED:
                case SCHEDULED_SKIPPED:
                    imageId = R.drawable.stateindication_ecs_eg_state_gezscheduledskipped;
                    break;
                case TARIFF_DOWN:
                    imageId = R.drawable.stateindication_ecs_eg_state_gezsat;
                    break;
                case OPENED_WINDOWS:
                    imageId = R.drawable.stateindication_ecs_eg_state_gezwindowopen;
                    break;
                case PRIORITY:
                    imageId = R.drawable.stateindication_ecs_eg_state_gezpriority;
                    break;
                default:
                    throw new IllegalStateException("unhandled Zone State : " + zone.zoneState);
            }
        }
        return imageId;
    }

    /**
     * Every listed HVAC mode maps to a small thermostat image, so any returned value is non-null.
     * hvacMode must be non-null and listed, or the switch throws.
     */
    private Integer getZoneHvacModeImageId(StatusGlobalModeSelector.Zone zone) {
        Integer imageId = null;
        switch (zone.hvacMode) {
            case COMFORT:
                imageId = R.drawable.builtin_stateindication_thermostat_state_comfort_small;
                break;
            case ECONOMY:
                imageId = R.drawable.builtin_stateindication_thermostat_state_eco_small;
                break;
            case STANDBY:
                imageId = R.drawable.builtin_stateindication_thermostat_state_reduce_small;
                break;
            case BUILDING_PROTECTION:
                imageId = R.drawable.builtin_stateindication_thermostat_state_buildingprotectionheating_small;
                break;
            default:
                throw new IllegalStateException("unhandled Hvac mode : " + zone.hvacMode);
        }
        return imageId;
    }

    /**
     * Refills only zones that have a placed view, looked up by zone index; zoneViews.get(i) is
     * null for all other zones.
     */
    private void onModelUpdated() {
        for (int i = 0; i < NB_ZONE; ++i) {
            GlobalModeSelectorZone zone = zoneViews.get(i);
            if (zone == null) {
                continue;
            }

            ZoneModel model = zones.get(i);
            zone.fill(model);
        }
    }
}
