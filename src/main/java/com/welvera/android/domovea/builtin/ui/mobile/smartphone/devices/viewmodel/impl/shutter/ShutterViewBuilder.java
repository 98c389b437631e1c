/*
 * Builds the smartphone list cell and detail part for a shutter or blind device, extending the
 * generic device builder. The cell's expandable part is a three-button close/stop/open row. The
 * detail part inflates an opening slider, a pair of inclination buttons and an inclination slider,
 * then shows or hides each one according to the item type and the settings reported by
 * ShutterViewBuilderHelper. Commands come from the helper or from CommandShutterBlind, and every
 * rendered control is enabled according to RightsUtils.hasCommandRight for the device.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.impl.shutter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.proxy.shutter.CommandShutterBlind;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.shutter.PositionInclinaisonMode;
import com.welvera.android.domovea.builtin.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.shutter.ShutterViewBuilderHelper;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.tools.ButtonCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.tools.SliderCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.impl.abstr.DeviceViewBuilder;

/**
 * Implémentation smartphone de la vue d'un volet<br>
 * Mobile FrontOffice UI<br>
 * See {@link Device}
 * 
 */
public class ShutterViewBuilder extends DeviceViewBuilder {

	private final ShutterViewBuilderHelper shutterViewBuilderHelper;

	public ShutterViewBuilder(final Device dataObject, final ViewBuilderArgs viewBuilderArgs) {
		super(dataObject, viewBuilderArgs);
		// The helper supplies the commands, the position and inclination settings, and the
		// state-part rendering, all tied to this device.
		shutterViewBuilderHelper = new ShutterViewBuilderHelper(dataObject, commandService, statusService, statusListener, imageWorker, resources);
	}

	@Override
	protected boolean hasExpandablePart() {
		return true;
	}

	@Override
	protected View prepareExpandablePartForCellView(final View convertView) {

		View shutterModelExpandablePartView;
		ExpandablePartViewHolder expandablePartViewHolder;

		// A ViewStub is inflated once into the expandable layout, its inner stub is inflated into
		// a three-slot button row, and the holder is stored as the tag; otherwise the recycled
		// view's holder is reused.
		if (convertView instanceof ViewStub) {

			((ViewStub) convertView).setLayoutResource(R.layout.mobile_smartphone_devices_viewmodel_impl_shutter_expandablepart_viewmodel);
			shutterModelExpandablePartView = ((ViewStub) convertView).inflate();
			expandablePartViewHolder = new ExpandablePartViewHolder();
			expandablePartViewHolder.closeStopOpenPart = ButtonCommandViewBuilder.inflate(
					(ViewStub) shutterModelExpandablePartView.findViewById(R.id.close_stop_open_part), 3);
			shutterModelExpandablePartView.setTag(expandablePartViewHolder);

		} else {

			shutterModelExpandablePartView = convertView;
			expandablePartViewHolder = (ExpandablePartViewHolder) shutterModelExpandablePartView.getTag();
		}

		// Commands are rendered on every call, including for recycled views, so the buttons act on
		// the current device.
		prepareCloseStopOpenPart(expandablePartViewHolder.closeStopOpenPart);

		return shutterModelExpandablePartView;
	}

	private void prepareCloseStopOpenPart(final View closeStopOpenPartView) {

		// Three commands are added to match the three slots inflated for this part: close, stop,
		// then open.
		final ButtonCommandViewBuilder closeStopOpen = new ButtonCommandViewBuilder(resources, statusService, resourceService, statusListener, dataObject);

		closeStopOpen.addCommand(shutterViewBuilderHelper.getCloseCommand());

		closeStopOpen.addCommand(shutterViewBuilderHelper.getStopCommand());

		closeStopOpen.addCommand(shutterViewBuilderHelper.getOpenCommand());

		// The buttons are rendered enabled or not according to the user's command right on this
		// device.
		closeStopOpen.render(closeStopOpenPartView, RightsUtils.hasCommandRight(dataObject));
	}

	@Override
	protected View prepareDetailPartForDetailView(final LayoutInflater layoutInflater, final ViewStub convertView) {

		// All three sub-parts are inflated before any is prepared; each prepare method then either
		// renders its part and makes it visible, or hides it.
		convertView.setLayoutResource(R.layout.mobile_smartphone_devices_viewmodel_impl_shutter_detailpart_viewmodel);
		final View detailPartView = convertView.inflate();

		final ViewStub openingViewStub = (ViewStub) detailPartView.findViewById(R.id.opening_part);
		final View openingPartView = SliderCommandViewBuilder.inflate(openingViewStub, true);

		final ViewStub inclinationButtonViewStub = (ViewStub) detailPartView.findViewById(R.id.inclination_button_part);
		final View inclinationPartView = ButtonCommandViewBuilder.inflate(inclinationButtonViewStub, 2);

		final ViewStub inclinationViewStub = (ViewStub) detailPartView.findViewById(R.id.inclination_part);
		final View inclinationSliderPartView = SliderCommandViewBuilder.inflate(inclinationViewStub, true);

		prepareOpeningPart(openingPartView);
		prepareInclinationButtonPart(inclinationPartView);
		prepareInclinationSliderPart(inclinationSliderPartView);

		return detailPartView;
	}

	private void prepareOpeningPart(final View openingPartView) {

		// The opening slider is shown for extended shutters and extended blinds, for mixed
		// shutters only when position is enabled, and for mixed blinds only when the
		// position/inclination mode is not NONE. Every other type hides it.
		if (ItemTypeEnum.getById(dataObject.objectType) == ItemTypeEnum.EXTENDED_SHUTTER
				|| ItemTypeEnum.getById(dataObject.objectType) == ItemTypeEnum.EXTENDED_SHUTTER_BLIND
				|| (ItemTypeEnum.getById(dataObject.objectType) == ItemTypeEnum.MIXED_SHUTTER && shutterViewBuilderHelper.getPositionEnabled())
				|| (ItemTypeEnum.getById(dataObject.objectType) == ItemTypeEnum.MIXED_SHUTTER_BLIND && shutterViewBuilderHelper
						.getPositionInclinaisonMode() != PositionInclinaisonMode.NONE)) {

			final SliderCommandViewBuilder slider = new SliderCommandViewBuilder(statusService, statusListener, dataObject);
			slider.setCommand(shutterViewBuilderHelper.getSetLevelCommand());
			slider.render(openingPartView, RightsUtils.hasCommandRight(dataObject), true);
			openingPartView.setVisibility(View.VISIBLE);
		} else {
			openingPartView.setVisibility(View.GONE);
		}
	}

	private void prepareInclinationButtonPart(final View inclinationPartView) {

		// The two inclination buttons exist only when the helper reports inclination commands as
		// enabled; otherwise the row is hidden.
		if (shutterViewBuilderHelper.isCommandInclinaisonEnable()) {

			final ButtonCommandViewBuilder inclination = new ButtonCommandViewBuilder(resources, statusService, resourceService, statusListener, dataObject);

			inclination.addCommand(R.drawable.buttons_b_increaseinclination, R.string.label_shutterBlind_action_augmenterInclinaison, new Runnable() {
				@Override
				public void run() {
					CommandShutterBlind.stepDown(commandService, BaseIdentifier.parse(dataObject));
				}
			});

			inclination.addCommand(R.drawable.buttons_b_decreaseinclination, R.string.label_shutterBlind_action_diminuerInclinaison, new Runnable() {
				@Override
				public void run() {
					CommandShutterBlind.stepUp(commandService, BaseIdentifier.parse(dataObject));
				}
			});

			inclination.render(inclinationPartView, RightsUtils.hasCommandRight(dataObject));
			inclinationPartView.setVisibility(View.VISIBLE);
		} else {
			inclinationPartView.setVisibility(View.GONE);
		}
	}

	private void prepareInclinationSliderPart(final View inclinationSliderPartView) {

		// The inclination slider is shown for extended blinds, and for mixed blinds only when the
		// position/inclination mode is not NONE. Mixed shutters and every other type hide it.
		if ((ItemTypeEnum.getById(dataObject.objectType) == ItemTypeEnum.MIXED_SHUTTER_BLIND && shutterViewBuilderHelper.getPositionInclinaisonMode() != PositionInclinaisonMode.NONE)
				|| ItemTypeEnum.getById(dataObject.objectType) == ItemTypeEnum.EXTENDED_SHUTTER_BLIND) {

			final SliderCommandViewBuilder slider = new SliderCommandViewBuilder(statusService, statusListener, dataObject);
			slider.setCommand(shutterViewBuilderHelper.getSetInclinationCommand());
			slider.render(inclinationSliderPartView, RightsUtils.hasCommandRight(dataObject), true);

			inclinationSliderPartView.setVisibility(View.VISIBLE);
		} else {
			inclinationSliderPartView.setVisibility(View.GONE);
		}
	}

	@Override
	protected View prepareStatePartForCellView(final View convertView) {

		// The state part is produced entirely by the helper.
		return shutterViewBuilderHelper.prepareStatePartForCellView(convertView);
	}

	@Override
	public int getViewModelType() {
		return DataObjectViewBuilderTypeEnum.SHUTTER_VIEWMODEL_TYPE;
	}

	// ----------------------

	public static class ExpandablePartViewHolder {
		/**
		 * Holds the inflated three-button row so a recycled expandable part can be re-rendered
		 * without another lookup.
		 */
		View closeStopOpenPart;
	}
}
