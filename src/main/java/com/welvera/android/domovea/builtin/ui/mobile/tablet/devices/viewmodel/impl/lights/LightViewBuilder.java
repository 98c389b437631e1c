/*
 * Builds the tablet cell and detail views for a light device. Cell state and most commands come
 * from a LightViewBuilderHelper that the constructor creates once from the services inherited from
 * the base builder. The object's item type picks the controls: every light gets switch off and on
 * buttons, relative dimmable lights add step down and step up buttons, and dimmable lights get a
 * level slider with step buttons plus a detail row of four preset level buttons.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.lights;

import android.view.View;
import android.view.ViewStub;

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
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.abstr.AbstractGeneratedDeviceViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.tools.TabletCellsAndDetailsViewsConfig;

public class LightViewBuilder extends AbstractGeneratedDeviceViewBuilder {

	private final LightViewBuilderHelper lightViewBuilderHelper;

	public LightViewBuilder(final DataObject o, final ViewBuilderArgs viewBuilderArgs) {
		super((Device) o, viewBuilderArgs);
		// The helper is built from the inherited command, status, image and resource fields, so
		// its commands go through the same services as this builder.
		this.lightViewBuilderHelper = new LightViewBuilderHelper(o, commandService, statusService, statusListener, imageWorker, resources);
	}

	@Override
	public int getViewModelType() {
		return DataObjectViewBuilderTypeEnum.LIGHT_VIEWMODEL_TYPE;
	}

	@Override
	protected View prepareStatePartForCellView(final View convertView) {
		return this.lightViewBuilderHelper.prepareStatePartForCellView(convertView);
	}

	@Override
	protected TabletCellsAndDetailsViewsConfig getTabletConfigurationViews(final boolean isTabletDetailView) {

		final TabletCellsAndDetailsViewsConfig tablConf = new TabletCellsAndDetailsViewsConfig();

		// Slot indices 1 and 2 hold off and on, and relative dimmable lights use 4 and 5, so index
		// 3 is never set here.
		tablConf.globalViewsConfig.addButtonCommand(1, this.lightViewBuilderHelper.getSwitchOffCommand());
		tablConf.globalViewsConfig.addButtonCommand(2, this.lightViewBuilderHelper.getSwitchOnCommand());

		// The type is looked up by id for each check; both checks compare the same value against
		// different enum constants, so at most one of the two blocks runs.
		if (ItemTypeEnum.getById(dataObject.objectType) == ItemTypeEnum.RELATIVE_DIMMABLE_LIGHT) {
			tablConf.globalViewsConfig.addButtonCommand(4, this.lightViewBuilderHelper.getStepDownCommand());
			tablConf.globalViewsConfig.addButtonCommand(5, this.lightViewBuilderHelper.getStepUpCommand());
		}

		if (ItemTypeEnum.getById(dataObject.objectType) == ItemTypeEnum.DIMMABLE_LIGHT) {
			// The detail view uses the normal less/more drawables and the cell view uses the grey
			// variants.
			if (isTabletDetailView) {
				tablConf.globalViewsConfig.setSliderCommandConf(this.lightViewBuilderHelper.getSetLevelCommand(R.drawable.buttons_b_less, R.drawable.buttons_b_more));
			} else {
				tablConf.globalViewsConfig.setSliderCommandConf(this.lightViewBuilderHelper.getSetLevelCommand(R.drawable.buttons_b_less_grey,
						R.drawable.buttons_b_more_grey));
			}
			// The slider's side buttons reuse the same step down and step up commands as the
			// relative dimmable buttons.
			tablConf.globalViewsConfig.setSliderLeftButton(this.lightViewBuilderHelper.getStepDownCommand());
			tablConf.globalViewsConfig.setSliderRightButton(this.lightViewBuilderHelper.getStepUpCommand());
		}
		return tablConf;
	}

	@Override
	protected View prepareSpecificDetailPartForDetailView(final ViewStub viewStub) {
		if (ItemTypeEnum.getById(dataObject.objectType) == ItemTypeEnum.DIMMABLE_LIGHT) {
			// The stub is inflated with room for four buttons, matching the four presets added
			// below.
			final View layout = ButtonCommandViewBuilder.inflate(viewStub, 4);

			final ButtonCommandViewBuilder buttonCommandBuilder = new ButtonCommandViewBuilder(resources, statusService, resourceService,
					statusListener, dataObject);
			// Each Runnable parses the identifier when it runs and sends an absolute level; the
			// presets differ only in drawable and value (25, 50, 75, 100).
			buttonCommandBuilder.addCommand(R.drawable.stateindication_b_preset25, null, new Runnable() {
				@Override
				public void run() {
					CommandDimmableLight.setLevel(commandService, BaseIdentifier.parse((DataObject) dataObject), 25);
				}
			});
			buttonCommandBuilder.addCommand(R.drawable.stateindication_b_preset50, null, new Runnable() {
				@Override
				public void run() {
					CommandDimmableLight.setLevel(commandService, BaseIdentifier.parse((DataObject) dataObject), 50);
				}
			});
			buttonCommandBuilder.addCommand(R.drawable.stateindication_b_preset75, null, new Runnable() {
				@Override
				public void run() {
					CommandDimmableLight.setLevel(commandService, BaseIdentifier.parse((DataObject) dataObject), 75);
				}
			});
			buttonCommandBuilder.addCommand(R.drawable.stateindication_b_preset100, null, new Runnable() {
				@Override
				public void run() {
					CommandDimmableLight.setLevel(commandService, BaseIdentifier.parse((DataObject) dataObject), 100);
				}
			});
			// Passes whether the user holds the command right on this object, so the buttons can
			// be rendered accordingly.
			buttonCommandBuilder.render(layout, RightsUtils.hasCommandRight(dataObject));
			layout.setVisibility(View.VISIBLE);

		}
		// Null is returned in every case, even when the preset row was inflated; that row stays in
		// the stub's parent, where ViewStub.inflate placed it.
		return null;
	}

}
