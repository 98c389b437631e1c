/*
 * Builds the smartphone views for an audio zone device on top of DeviceViewBuilder. The cell has a
 * helper-supplied state part and an always-present expandable on/off row, and the detail view has
 * volume, source and mute controls. An AudioZoneViewBuilderHelper made in the constructor supplies
 * the switch, source and state pieces, while the volume and mute commands go straight to
 * CommandAudioZone. Each button row is a fresh ButtonCommandViewBuilder that is given its commands
 * in order and then rendered with RightsUtils.hasCommandRight for the device.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.impl.other;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ToggleButton;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.proxy.other.CommandAudioZone;
import com.welvera.android.domovea.builtin.services.status.other.StatusAudioZone;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.BackgroundOnClickListener;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.other.AudioZoneViewBuilderHelper;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.tools.ButtonCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.impl.abstr.DeviceViewBuilder;

public class AudioZoneViewBuilder extends DeviceViewBuilder {

	public AudioZoneViewBuilder(Device dataObject, ViewBuilderArgs args) {
		super(dataObject, args);
		// The helper is built after super(...) because it is handed the inherited services,
		// listener, image worker and resources of the base builder.
		audioZoneViewBuilderHelper = new AudioZoneViewBuilderHelper(dataObject, commandService, statusService, statusListener, imageWorker,
				resources);
	}

	private final AudioZoneViewBuilderHelper audioZoneViewBuilderHelper;

	@Override
	protected boolean hasExpandablePart() {
		return true;
	}

	@Override
	protected View prepareExpandablePartForCellView(View expandablePartView) {
		ExpandablePartViewHolder expandablePartViewHolder;
		// A ViewStub means the cell is new: its layout is inflated once, the on/off button row is
		// inflated inside it, and a holder caching that row is stored as the tag. A recycled view
		// skips this and reads the holder back from its tag, so both branches end with the same
		// holder.
		if (expandablePartView instanceof ViewStub) {
			((ViewStub) expandablePartView).setLayoutResource(R.layout.mobile_smartphone_devices_viewmodel_impl_light_expandablepart_viewmodel);
			expandablePartView = ((ViewStub) expandablePartView).inflate();
			expandablePartViewHolder = new ExpandablePartViewHolder();
			expandablePartViewHolder.onOffPart = ButtonCommandViewBuilder.inflate(
					(ViewStub) expandablePartView.findViewById(R.id.on_off_part), 2);
			expandablePartView.setTag(expandablePartViewHolder);
		} else {
			expandablePartViewHolder = (ExpandablePartViewHolder) expandablePartView.getTag();
		}
		// This runs on every bind, new or recycled, so the buttons always reflect the current
		// dataObject and its command right.
		prepareOnOffPart(expandablePartViewHolder.onOffPart);

		return expandablePartView;
	}

	private void prepareOnOffPart(View commandPartView) {
		ButtonCommandViewBuilder buttonCommandViewBuilder = new ButtonCommandViewBuilder(resources, statusService, resourceService,
				statusListener, dataObject);
		// The order of addCommand calls is the order the commands reach the row: off first, then
		// on.
		buttonCommandViewBuilder.addCommand(audioZoneViewBuilderHelper.getSwitchOffCommand());
		buttonCommandViewBuilder.addCommand(audioZoneViewBuilderHelper.getSwitchOnCommand());
		buttonCommandViewBuilder.render(commandPartView, RightsUtils.hasCommandRight(dataObject));
	}

	/**
	 * Caches the inflated on/off row in the expandable view's tag, so recycled cells need no
	 * further findViewById.
	 */
	public static class ExpandablePartViewHolder {
		public View onOffPart;
	}

	@Override
	protected View prepareDetailPartForDetailView(final LayoutInflater layoutInflater, final ViewStub detailPartViewStub) {
		detailPartViewStub.setLayoutResource(R.layout.mobile_smartphone_devices_viewmodel_impl_audiozone_detailpart_viewmodel);
		final View detailView = detailPartViewStub.inflate();
		View volumnPartView = ButtonCommandViewBuilder.inflate((ViewStub) detailView.findViewById(R.id.volume_part), 2);
		View sourcePartView = ButtonCommandViewBuilder.inflate((ViewStub) detailView.findViewById(R.id.source_part), 2);
		final ToggleButton muteUnmute = (ToggleButton) detailView.findViewById(R.id.muteUnmute);
		prepareVolumePart(volumnPartView);
		prepareSourcePart(sourcePartView);
		// The toggle is shown only when itemsService reports the device as mutable, and it is
		// enabled only with the command right. Its listener and status binding are set up in
		// either case.
		muteUnmute.setVisibility(itemsService.isMutable(dataObject) ? View.VISIBLE : View.GONE);
		muteUnmute.setEnabled(RightsUtils.hasCommandRight(dataObject));
		muteUnmute.setOnClickListener(new BackgroundOnClickListener(new Runnable() {
			@Override
			public void run() {
				// The click has already flipped the toggle, so checked means the user asked for
				// sound: checked sends unmute and unchecked sends mute.
				if (muteUnmute.isChecked()) {
					CommandAudioZone.unmute(commandService, BaseIdentifier.parse(dataObject));
				} else {
					CommandAudioZone.mute(commandService, BaseIdentifier.parse(dataObject));
				}
			}
		}));

		StatusHandlerPattern<StatusAudioZone, Void, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusAudioZone, Void, BaseIdentifier>() {
			@Override
			protected void handleHolderRecycling(Void holder) {
			}

			@Override
			protected void handleStatus(Void holder, StatusAudioZone status) {
				if (itemsService.isMutable(dataObject)) {
					// Checked stands for unmuted, so a status with mute true clears the toggle.
					// For a zone that is not mutable, the hidden toggle is left untouched.
					muteUnmute.setChecked(!status.mute);
				}
			}

			@Override
			protected void handleDefaultStatus(Void holder) {
				// Until a status arrives, the toggle shows the unmuted state.
				muteUnmute.setChecked(true);
			}
		};
		// Binds to the identifier parsed from dataObject, with the toggle as the bound view and a
		// null holder to match the Void type parameter.
		statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), muteUnmute, null);

		return detailView;
	}

	private void prepareVolumePart(View commandPartView) {
		ButtonCommandViewBuilder buttonCommandViewBuilder = new ButtonCommandViewBuilder(resources, statusService, resourceService,
				statusListener, dataObject);
		// Minus is added before plus, so the row goes volume down, then up. Each click parses the
		// identifier from dataObject again.
		buttonCommandViewBuilder.addCommand(R.drawable.buttons_b_vol_minus, R.string.label_audioZone_action_vol_minus, new Runnable() {
			@Override
			public void run() {
				CommandAudioZone.volumeDown(commandService, BaseIdentifier.parse(dataObject));
			}
		});
		buttonCommandViewBuilder.addCommand(R.drawable.buttons_b_vol_plus, R.string.label_audioZone_action_vol_plus, new Runnable() {
			@Override
			public void run() {
				CommandAudioZone.volumeUp(commandService, BaseIdentifier.parse(dataObject));
			}
		});
		buttonCommandViewBuilder.render(commandPartView, RightsUtils.hasCommandRight(dataObject));
	}

	private void prepareSourcePart(View commandPartView) {
		ButtonCommandViewBuilder buttonCommandViewBuilder = new ButtonCommandViewBuilder(resources, statusService, resourceService,
				statusListener, dataObject);
		// The source commands come from the helper, less before more, in the same way as the
		// volume row.
		buttonCommandViewBuilder.addCommand(audioZoneViewBuilderHelper.getLessSourceCommand());
		buttonCommandViewBuilder.addCommand(audioZoneViewBuilderHelper.getMoreSourceCommand());
		buttonCommandViewBuilder.render(commandPartView, RightsUtils.hasCommandRight(dataObject));
	}

	@Override
	protected View prepareStatePartForCellView(View statePartView) {
		return audioZoneViewBuilderHelper.prepareStatePartForCellView(statePartView);
	}

	@Override
	public int getViewModelType() {
		return DataObjectViewBuilderTypeEnum.AUDIOZONE_VIEWMODEL_TYPE;
	}
}
