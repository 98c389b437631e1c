/*
 * Builds the state indicator and command buttons for an alarm zone device. The small and big state
 * parts each inflate a layout into a stub and bind a status handler that switches an on/off image
 * and label as StatusAlarmZone updates arrive. The ribbon and detail command areas get their
 * buttons from the same two factory methods, in opposite order. Each button either opens a code
 * keyboard, when the item requires a security code, or sends the target state straight to the
 * command service. A button is disabled while the zone status reports it as blocked.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.security;

import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.command.proxy.alarm.CommandAlarmZone;
import com.welvera.android.domovea.builtin.services.status.alarm.StatusAlarmZone;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.abstr.BasicDataObjectViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.tools.DetailCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.tools.RibbonCommandLineViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.security.CodeKeyboardFragment;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.ButtonStateFromStatus;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonWithStateCommandConf;

public class AlarmZoneViewBuilder extends BasicDataObjectViewBuilder<Device> {
	private static final String TAG = AlarmZoneViewBuilder.class
			.getSimpleName();

	/**
	 * Label shown while alarmState is true, resolved once from resources in the constructor and
	 * read by every status handler this builder creates.
	 */
	private final String activate;

	private final String desactivate;

	public AlarmZoneViewBuilder(final Device device,
			final ViewBuilderArgs viewBuilderArgs) {
		super(device, viewBuilderArgs);
		activate = resources.getString(R.string.builtin_state_alarm_on);
		desactivate = resources.getString(R.string.builtin_state_alarm_off);
	}

	/**
	 * Keeps the two views of one inflated state part so the status handler callbacks update those
	 * views and no others.
	 */
	private class StatusPartViewHolder {
		public ImageView status;
		public TextView statusText;
	}

	@Override
	protected void prepareSmallStatePart(View container, ViewStub statepart,
			boolean oldDomoveaStyle) {
		prepareStatePart(statepart,
				R.layout.builtin_devices_viewmodel_impl_basic_small_statepart,
				R.drawable.builtin_stateindication_s_alarmoff,
				R.drawable.builtin_stateindication_s_alarmon);

	}

	@Override
	protected void prepareBigStatePart(View contentView, ViewStub statepart) {
		prepareStatePart(statepart,
				R.layout.builtin_devices_viewmodel_impl_basic_big_statepart,
				R.drawable.builtin_stateindication_s_alarmoff_big,
				R.drawable.builtin_stateindication_s_alarmon_big);
	}

	/**
	 * Shared by the small and big variants, which pass their own layout and drawables. Call it
	 * once per stub, because a ViewStub can only be inflated once and a second inflate call throws
	 * IllegalStateException.
	 */
	protected void prepareStatePart(ViewStub statepart, int layoutId,
			int alarmOffDrawable, int alarmOnDrawable) {
		statepart.setLayoutResource(layoutId);
		// Inflation replaces the stub with the layout, which must contain R.id.status and
		// R.id.status_text, or the holder fields below end up null.
		final View smallStatePartContainer = statepart.inflate();
		final StatusPartViewHolder statePartViewHolder = new StatusPartViewHolder();
		statePartViewHolder.status = (ImageView) smallStatePartContainer
				.findViewById(R.id.status);
		statePartViewHolder.statusText = (TextView) smallStatePartContainer
				.findViewById(R.id.status_text);

		final StatusHandlerPattern<StatusAlarmZone, StatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusAlarmZone, StatusPartViewHolder, BaseIdentifier>() {
			// The holder keeps no resources of its own, so recycling has nothing to release.
			@Override
			protected void handleHolderRecycling(
					final StatusPartViewHolder currentHolder) {
			}

			@Override
			protected void handleStatus(final StatusPartViewHolder holder,
					final StatusAlarmZone status) {
				// A true alarmState shows the on drawable with the activate label, and false shows
				// the off drawable with the desactivate label.
				if (status.alarmState) {
					smoothLoadImage(imageWorker, alarmOnDrawable, holder.status);
					holder.statusText.setText(activate);
				} else {
					smoothLoadImage(imageWorker, alarmOffDrawable,
							holder.status);
					holder.statusText.setText(desactivate);
				}
			}

			// Used until a real status is known, so a zone with no reported status looks disarmed.
			@Override
			protected void handleDefaultStatus(
					final StatusPartViewHolder holder) {
				smoothLoadImage(imageWorker, alarmOffDrawable, holder.status);
				holder.statusText.setText(desactivate);
			}

		};

		// The handler is keyed by the identifier parsed from this builder's data object and
		// listens through the shared status service and listener.
		statusHandler.bind(statusService, statusListener,
				BaseIdentifier.parse(dataObject), statePartViewHolder.status,
				statePartViewHolder);
	}

	@Override
	protected void prepareCommandFirstLineForRibbon(final View contentView,
			final ViewStub commandPart, final View previousViewPart,
			boolean oldDomoveaStyle) {
		final RibbonCommandLineViewBuilder builder = new RibbonCommandLineViewBuilder(
				dataObject, resources, context.getPackageName());
		// The ribbon lists off before on, while the detail view lists on above off.
		builder.addButtonCommand(getAlarmOffCommand());
		builder.addButtonCommand(getAlarmOnCommand());
		builder.render(commandPart, previousViewPart, true);
	}

	/**
	 * An alarm zone needs only one ribbon line, so this one is left empty.
	 */
	@Override
	protected void prepareCommandSecondLineForRibbon(final View contentView,
			final ViewStub commandPart, final View previousViewPart,
			boolean oldDomoveaStyle) {
	}

	/**
	 * The detail view has no secondary command area for an alarm zone.
	 */
	@Override
	protected void prepareCommandBisForDetail(ViewStub commandPart) {

	}

	@Override
	protected void prepareCommandForDetail(View contentView,
			ViewStub commandPart) {
		final DetailCommandViewBuilder detailCommandViewBuilder = new DetailCommandViewBuilder(
				context, dataObject);
		detailCommandViewBuilder.addLine(DetailCommandViewBuilder.SINGLE_BIG_BUTTON, getAlarmOnCommand());
		detailCommandViewBuilder.addLine(DetailCommandViewBuilder.SINGLE_BIG_BUTTON, getAlarmOffCommand());
		detailCommandViewBuilder.render(commandPart, true);
	}

	/**
	 * Builds the disarm button. Its text and image stay fixed, and getCommandFromStatus returns
	 * the same runnable for every status, so only the enabled state follows the status.
	 */
	public UIClickableButtonWithStateCommandConf getAlarmOffCommand() {
		final Runnable command = new Runnable() {
			@Override
			public void run() {
				try {
					// With a security code the keyboard receives target state false and sends
					// nothing here. Without one, setTarget is called directly with an empty code
					// argument and false.
					if (itemsService
							.useSecurityCode(AlarmZoneViewBuilder.this.dataObject)) {
						CodeKeyboardFragment codeKeyboard = CodeKeyboardFragment
								.newInstance(
										(DataObject) AlarmZoneViewBuilder.this.dataObject,
										false, null);
						codeKeyboard.show(AlarmZoneViewBuilder.this.fragmentManager,
								"CodeKeyboard");
					} else {
						CommandAlarmZone.setTarget(
								AlarmZoneViewBuilder.this.commandService,
								BaseIdentifier
										.parse((DataObject) AlarmZoneViewBuilder.this.dataObject),
								"", false);
					}
				} catch (NotConnectedException e) {
					Log.w(TAG, "NotConnected exception ignored", e);
				}
			}
		};
		return new UIClickableButtonWithStateCommandConf<StatusAlarmZone>(
				R.drawable.buttons_b_alarmoff,
				resources.getString(R.string.label_pushButton_action_off),
				command, new ButtonStateFromStatus<StatusAlarmZone>() {
					@Override
					public String getTextFromStatus(
							final StatusAlarmZone status) {
						return resources
								.getString(R.string.builtin_old_alarm_action_off);
					}

					@Override
					public int getImageResourceFromStatus(
							final StatusAlarmZone status) {
						return R.drawable.builtin_command_alarm_off;
					}

					@Override
					public boolean isEnableFromStatus(
							final StatusAlarmZone status) {
						// The button is enabled only while the zone is not blocked.
						return !status.isBlocked;
					}

					@Override
					public Runnable getCommandFromStatus(
							final StatusAlarmZone status) {
						return command;
					}

				}, statusService, statusListener);
	}

	/**
	 * Builds the arm button, the mirror of getAlarmOffCommand, with target state true instead of
	 * false.
	 */
	public UIButtonCommandConf getAlarmOnCommand() {
		final Runnable command = new Runnable() {
			@Override
			public void run() {
				try {
					if (itemsService
							.useSecurityCode(AlarmZoneViewBuilder.this.dataObject)) {
						// Passing true tells the keyboard to arm the zone once a code is entered.
						CodeKeyboardFragment codeKeyboard = CodeKeyboardFragment
								.newInstance(
										(DataObject) AlarmZoneViewBuilder.this.dataObject,
										true, null);
						codeKeyboard.show(AlarmZoneViewBuilder.this.fragmentManager,
								"CodeKeyboard");
					} else {
						// Without a security code the zone is armed at once with an empty code
						// argument.
						CommandAlarmZone.setTarget(
								AlarmZoneViewBuilder.this.commandService,
								BaseIdentifier
										.parse((DataObject) AlarmZoneViewBuilder.this.dataObject),
								"", true);
					}
				} catch (NotConnectedException e) {
					// As with the off command, a NotConnectedException is logged and dropped.
					Log.w(TAG, "NotConnected exception ignored", e);
				}

			}
		};
		return new UIClickableButtonWithStateCommandConf<StatusAlarmZone>(
				R.drawable.buttons_b_alarmon,
				resources.getString(R.string.label_pushButton_action_on),
				command, new ButtonStateFromStatus<StatusAlarmZone>() {
					@Override
					public String getTextFromStatus(
							final StatusAlarmZone status) {
						return resources
								.getString(R.string.builtin_old_alarm_action_on);
					}

					@Override
					public int getImageResourceFromStatus(
							final StatusAlarmZone status) {
						return R.drawable.builtin_command_alarm_on;
					}

					@Override
					public boolean isEnableFromStatus(
							final StatusAlarmZone status) {
						// Uses the same blocking rule as the off button, so both buttons are
						// enabled or disabled together for any given status.
						return !status.isBlocked;
					}

					@Override
					public Runnable getCommandFromStatus(
							final StatusAlarmZone status) {
						return command;
					}

				}, statusService, statusListener);
	}
}
