/*
 * Builds the views for an alarm control device. Small and big state parts show an on or off icon
 * and label driven by live alarm status. The ribbon shows a single activate button, and the detail
 * view shows that same command as a fixed-size button plus a text that appears only when the
 * status carries a non-empty default cause. Both status displays are StatusHandlerPattern
 * subclasses bound through statusService and statusListener with the device's parsed identifier.
 * No deactivate command is offered, so the off label is used for display only.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.security;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.proxy.alarm.CommandAlarmControl;
import com.welvera.android.domovea.builtin.services.status.alarm.StatusAlarmControl;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.abstr.BasicDataObjectViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.tools.RibbonCommandLineViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DomoHorizontalTextButton;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonCommandConf;

import java.text.MessageFormat;

/**
 * Alarm Control View Builder
 */
public class AlarmControlViewBuilder extends
		BasicDataObjectViewBuilder<Device> {

	private static final String TAG = AlarmControlViewBuilder.class
			.getSimpleName();

	/**
	 * Both labels are looked up once and reused by every status update. The off label doubles as
	 * the text shown by the default status.
	 */
	private final String activate;
	private final String desactivate;

	/**
	 * The labels are read after super(...) because they use the inherited resources.
	 */
	public AlarmControlViewBuilder(Device dataObject, ViewBuilderArgs params) {
		super(dataObject, params);

		activate = resources.getString(R.string.builtin_state_alarm_on);
		desactivate = resources.getString(R.string.builtin_state_alarm_off);
	}

	@Override
	protected void prepareSmallStatePart(View fragmentbasicView,
			ViewStub statePart, boolean refreshNecessary) {
		// The small and big variants differ only in layout and drawables. Note the argument order:
		// the off drawable comes before the on drawable.
		prepareStatePart(statePart, R.layout.builtin_devices_viewmodel_impl_basic_small_statepart,
				R.drawable.builtin_stateindication_s_alarmoff,
				R.drawable.builtin_stateindication_s_alarmon);
	}

	@Override
	protected void prepareBigStatePart(View fragmentbasicView,
			ViewStub statePart) {
		prepareStatePart(statePart, R.layout.builtin_devices_viewmodel_impl_basic_big_statepart,
				R.drawable.builtin_stateindication_s_alarmoff_big,
				R.drawable.builtin_stateindication_s_alarmon_big);
	}
	
	/**
	 * State part
	 */
	protected void prepareStatePart(ViewStub statePart, int layout, int offResId, int onResId) {
		// The layout must be set before inflate. A ViewStub can be inflated only once, so each
		// call consumes its stub.
		statePart.setLayoutResource(layout);

		View partView = statePart.inflate();

		// The holder keeps both the icon and the label, so a single status callback can update
		// them together.
		StatusPartViewHolder viewHolder = new StatusPartViewHolder();
		viewHolder.status = (ImageView) partView.findViewById(R.id.status);
		viewHolder.statusText = (TextView) partView.findViewById(R.id.status_text);

		StatusHandlerPattern<StatusAlarmControl, StatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusAlarmControl, StatusPartViewHolder, BaseIdentifier>() {
			@Override
			protected void handleHolderRecycling(StatusPartViewHolder holder) {
			}

			// When alarmStatus is true, the on drawable and the activate label are shown; when
			// false, the off drawable and the desactivate label.
			@Override
			protected void handleStatus(final StatusPartViewHolder holder,
					StatusAlarmControl status) {
				// Update UI
				if (status.alarmStatus) {
					smoothLoadImage(imageWorker, onResId, holder.status);
					holder.statusText.setText(activate);
				} else {
					smoothLoadImage(imageWorker, offResId, holder.status);
					holder.statusText.setText(desactivate);
				}
			}

			// With no status, the display matches the off state, so an unknown alarm reads as
			// inactive.
			@Override
			protected void handleDefaultStatus(final StatusPartViewHolder holder) {
				smoothLoadImage(imageWorker, offResId, holder.status);
				holder.statusText.setText(desactivate);
			}
		};

		// The image view and the whole holder are passed separately. The holder's type matches the
		// generic parameter that the handle methods receive.
		statusHandler.bind(statusService, statusListener,
				BaseIdentifier.parse(dataObject), viewHolder.status, viewHolder);
	}

	@Override
	protected void prepareCommandFirstLineForRibbon(View fragmentbasicView,
			ViewStub commandPart, View basicFooterView,
			boolean refreshNecessary) {
		RibbonCommandLineViewBuilder builder = new RibbonCommandLineViewBuilder(
				dataObject, resources, context.getPackageName());

		// Shares getActivateCommand with the detail view, so both send the same activate command.
		builder.addButtonCommand(getActivateCommand());

		builder.render(commandPart, basicFooterView, true);
	}

	@Override
	protected void prepareCommandSecondLineForRibbon(View fragmentbasicView,
			ViewStub commandPart, View basicFooterView,
			boolean refreshNecessary) {
	}

	/**
	 * Detail: activate command and show default cause if any
	 */
	@Override
	protected void prepareCommandForDetail(View fragmentbasicView,
			ViewStub commandPart) {
		// The detail command layout is set and inflated here, which consumes this stub.
		commandPart
				.setLayoutResource(R.layout.builtin_devices_viewmodel_impl_security_oldalarm_commandpart);

		// Inflate the part
		View partView = commandPart.inflate();

		// Activate command
		final UIButtonCommandConf command = getActivateCommand();

		DomoHorizontalTextButton button_1 = (DomoHorizontalTextButton) partView
				.findViewById(R.id.button_1);
		// The icon and text are copied from the command configuration, so they stay in step with
		// the ribbon button.
		button_1.fill(command.getImageResource(), command.getText());

		// The size comes from dimension resources in pixels. It is assigned after inflation, so it
		// replaces whatever the layout declared for button_1.
		button_1.getLayoutParams().width = context.getResources()
				.getDimensionPixelSize(
						R.dimen.builtin_device_detail_command_button_width);
		button_1.getLayoutParams().height = context.getResources()
				.getDimensionPixelSize(
						R.dimen.builtin_device_detail_command_button_height);
		// Attaches the command's click handling to the button.
		command.bindCommand(button_1);

		// Default cause
		final TextView defaultText = (TextView) partView
				.findViewById(R.id.default_text);

		StatusHandlerPattern<StatusAlarmControl, TextView, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusAlarmControl, TextView, BaseIdentifier>() {
			@Override
			protected void handleHolderRecycling(TextView holder) {
			}

			@Override
			protected void handleStatus(final TextView holder,
					StatusAlarmControl status) {
				// A null cause and an empty cause are handled alike: the text is hidden. For
				// example, a cause of "" gives GONE, while any non-empty cause is substituted as
				// argument 0 of the string resource. Because that resource goes through
				// MessageFormat, a single quote in it acts as a quoting character.
				if ((status.defaultCause != null)
						&& (status.defaultCause.length() > 0)) {
					holder.setText(MessageFormat.format(
							resources.getString(R.string.builtin_alarm_control_default_cause),
							status.defaultCause));
					holder.setVisibility(View.VISIBLE);
				} else {
					holder.setVisibility(View.GONE);
				}
			}

			// With no status, the default cause text stays hidden.
			@Override
			protected void handleDefaultStatus(final TextView holder) {
				holder.setVisibility(View.GONE);
			}
		};

		// The text view is both the bound view and the holder, because it is the only thing this
		// handler updates.
		statusHandler.bind(statusService, statusListener,
				BaseIdentifier.parse(dataObject), defaultText, defaultText);
	}

	/**
	 * Only activate command
	 */
	public UIButtonCommandConf getActivateCommand() {
		// A fresh configuration is built on each call, so the ribbon and the detail view get
		// separate instances. The identifier is parsed when the button is clicked.
		return new UIClickableButtonCommandConf(
				R.drawable.builtin_turn_on_style, resources
						.getString(R.string.builtin_action_alarm_on),
				new Runnable() {
					@Override
					public void run() {
						CommandAlarmControl.activate(commandService,
								BaseIdentifier.parse(dataObject));
					}
				});
	}

	@Override
	protected void prepareCommandBisForDetail(ViewStub commandPart) {
	}

	/**
	 * Status part view holder
	 */
	private class StatusPartViewHolder {
		/**
		 * Set once in prepareStatePart and then only read by the status callbacks.
		 */
		public ImageView status;
		public TextView statusText;
	}


}
