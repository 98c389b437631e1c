/*
 * Builds the smartphone list-cell and detail views for a light device, taking status and command
 * logic from a helper created once per builder. The cell view inflates an expandable part with an
 * on/off button row and a preset button row. The detail view inflates a slider row and a relative
 * step row. Which rows are visible depends on the device's item type, and every render call
 * receives the result of RightsUtils.hasCommandRight for the device.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.impl.lights;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.proxy.light.CommandDimmableLight;
import com.welvera.android.domovea.builtin.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.lights.LightViewBuilderHelper;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.tools.ButtonCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.tools.SliderCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.impl.abstr.DeviceViewBuilder;

public class LightViewBuilder extends DeviceViewBuilder {
    /**
     * Stored as the inflated view's tag, so a reused cell view gets its two button rows back
     * without inflating or looking them up again.
     */
    public static class ExpandablePartViewHolder {
        public View onOffPart;
        public View presetPart;
    }

    public static class StatusPartViewHolder {
        public ImageView status;
        public TextView statusText;
    }

    private final LightViewBuilderHelper lightViewBuilderHelper;

    public LightViewBuilder(Device dataObject, ViewBuilderArgs args) {
        super(dataObject, args);

        // Built from the inherited service, listener, image worker and resource fields. The state
        // part and the on/off, level and step commands all come from this helper.
        lightViewBuilderHelper = new LightViewBuilderHelper(dataObject, commandService, statusService, statusListener, imageWorker, resources);
    }

    @Override
    public int getViewModelType() {
        return DataObjectViewBuilderTypeEnum.LIGHT_VIEWMODEL_TYPE;
    }

    @Override
    protected boolean hasExpandablePart() {
        return true;
    }

    @Override
    protected View prepareStatePartForCellView(View view) {
        return lightViewBuilderHelper.prepareStatePartForCellView(view);
    }

    @Override
    protected View prepareExpandablePartForCellView(View view) {
        ExpandablePartViewHolder vh;
        // A ViewStub means the part has not been inflated yet, so the layout and both button rows
        // are built and the holder is tagged. Any other view is an earlier inflation whose tag
        // already holds the holder.
        if (view instanceof ViewStub) {
            ((ViewStub) view).setLayoutResource(R.layout.mobile_smartphone_devices_viewmodel_impl_light_expandablepart_viewmodel);
            view = ((ViewStub) view).inflate();

            // 2 buttons for on/off, 4 buttons for the presets
            vh = new ExpandablePartViewHolder();
            vh.onOffPart = ButtonCommandViewBuilder.inflate((ViewStub) view.findViewById(R.id.on_off_part), 2);
            vh.presetPart = ButtonCommandViewBuilder.inflate((ViewStub) view.findViewById(R.id.preset_part), 4);

            view.setTag(vh);
        } else {
            vh = (ExpandablePartViewHolder) view.getTag();
        }

        // Both rows are prepared again on every call, including for a reused view, so their
        // commands always target this builder's dataObject.
        prepareOnOffPart(vh.onOffPart);
        preparePresetPart(vh.presetPart);

        return view;
    }

    private void prepareOnOffPart(View view) {
        final ButtonCommandViewBuilder builder = new ButtonCommandViewBuilder(resources, statusService, resourceService, statusListener, dataObject);

        // The off command is added first and the on command second, filling the two buttons
        // inflated for this row.
        builder.addCommand(lightViewBuilderHelper.getSwitchOffCommand());
        builder.addCommand(lightViewBuilderHelper.getSwitchOnCommand());

        builder.render(view, RightsUtils.hasCommandRight(dataObject));
    }

    private void preparePresetPart(View view) {
        // Only dimmable lights show presets. VISIBLE is set explicitly because the same view may
        // have been set GONE on an earlier pass.
        if (ItemTypeEnum.getById(dataObject.objectType) == ItemTypeEnum.DIMMABLE_LIGHT) {
            ButtonCommandViewBuilder builder = new ButtonCommandViewBuilder(resources, statusService, resourceService, statusListener, dataObject);
            // Each preset sends setLevel with a fixed value of 25, 50, 75 or 100. The identifier
            // is parsed from dataObject when the button runs, not when the row is built.
            builder.addCommand(R.drawable.stateindication_b_preset25, null, new Runnable() {
                @Override
                public void run() {
                    CommandDimmableLight.setLevel(commandService, BaseIdentifier.parse((DataObject) dataObject), 25);
                }
            });
            builder.addCommand(R.drawable.stateindication_b_preset50, null, new Runnable() {
                @Override
                public void run() {
                    CommandDimmableLight.setLevel(commandService, BaseIdentifier.parse((DataObject) dataObject), 50);
                }
            });
            builder.addCommand(R.drawable.stateindication_b_preset75, null, new Runnable() {
                @Override
                public void run() {
                    CommandDimmableLight.setLevel(commandService, BaseIdentifier.parse((DataObject) dataObject), 75);
                }
            });
            builder.addCommand(R.drawable.stateindication_b_preset100, null, new Runnable() {
                @Override
                public void run() {
                    CommandDimmableLight.setLevel(commandService, BaseIdentifier.parse((DataObject) dataObject), 100);
                }
            });

            builder.render(view, RightsUtils.hasCommandRight(dataObject));
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    protected View prepareDetailPartForDetailView(LayoutInflater layoutInflater, ViewStub viewStub) {
        // The detail part is inflated fresh on each call with no view holder, because this method
        // always receives a ViewStub.
        viewStub.setLayoutResource(R.layout.mobile_smartphone_devices_viewmodel_impl_light_detailpart_viewmodel);
        View view = viewStub.inflate();

        // Both rows are inflated regardless of type. prepareSlidePart and prepareRelativePart then
        // hide whichever row does not apply.
        View slidePart = SliderCommandViewBuilder.inflate((ViewStub) view.findViewById(R.id.slide_part), true);
        View relativePart = ButtonCommandViewBuilder.inflate((ViewStub) view.findViewById(R.id.relative_part), 2);

        prepareSlidePart(slidePart);
        prepareRelativePart(relativePart);

        return view;
    }

    private void prepareSlidePart(View view) {
        // Only dimmable lights get the slider. Both visibility branches are written so the row's
        // state never depends on an earlier pass.
        if (ItemTypeEnum.getById(dataObject.objectType) == ItemTypeEnum.DIMMABLE_LIGHT) {
            SliderCommandViewBuilder builder = new SliderCommandViewBuilder(statusService, statusListener, dataObject);
            // The less and more drawables are handed to the helper, which builds the level command
            // that the slider sends.
            builder.setCommand(lightViewBuilderHelper.getSetLevelCommand(R.drawable.buttons_b_less, R.drawable.buttons_b_more));

            builder.render(view, RightsUtils.hasCommandRight(dataObject), true);
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    private void prepareRelativePart(View view) {
        // Only relative dimmable lights get the step row. A type matches at most one of the two
        // checks, so at most one of the slider and step rows is visible. For example, a plain
        // dimmable light shows the slider and hides the steps.
        if (ItemTypeEnum.getById(dataObject.objectType) == ItemTypeEnum.RELATIVE_DIMMABLE_LIGHT) {
            ButtonCommandViewBuilder builder = new ButtonCommandViewBuilder(resources, statusService, resourceService, statusListener, dataObject);

            // Step down is added before step up, filling the two buttons inflated for this row in
            // that order.
            builder.addCommand(lightViewBuilderHelper.getStepDownCommand());
            builder.addCommand(lightViewBuilderHelper.getStepUpCommand());

            builder.render(view, RightsUtils.hasCommandRight(dataObject));
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }
}
