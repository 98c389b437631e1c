/*
 * Builds and refreshes the Android views for one global alarm control device: a list cell with
 * name, description, icon, notification count, door-open warning, a state part and inline off/on
 * buttons, plus a notification badge and zone models. Each view part is inflated once from a
 * ViewStub, and its view holder is stored in the view's tag so that later calls reuse it. Every
 * call then rebinds the holder to live data through StatusHandlerPattern or NotificationsHandler,
 * all sharing the same statusService, statusListener and device identifier parsed from dataObject.
 * The off/on commands either run a caller-supplied runnable to collect a security code or send the
 * target state directly. createZoneViewBuilders turns the four alarm zones into models, choosing
 * which ones to show from metadata on a local connection and from live status otherwise.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.alarm;

import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.bo.Group;
import com.welvera.android.domovea.builtin.connector.common.MetadataEnum;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.alarm.CommandGlobalAlarmControl;
import com.welvera.android.domovea.builtin.services.connection.ConnectionService;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.services.notifications.Notification;
import com.welvera.android.domovea.builtin.services.resource.ResourceService;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.services.status.alarm.StatusGlobalAlarmControl;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.IconUtils;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.alarm.GlobalAlarmZoneModel;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.NotificationsHandler;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.SecurityNotificationsWorker;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.ButtonStateFromStatus;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonWithStateCommandConf;
import com.welvera.android.domovea.builtin.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.builtin.ui.common.support.tools.ResourceIdByNameResolver;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.DomoveaResourceWorker;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.InAppBitmapWorker;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.tools.InlineCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.tools.InlineCommandWithStateViewBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one device, its services and three navigation callbacks supplied by the caller. All fields
 * are set in the constructor and not reassigned, so one helper instance serves every view built
 * for that device.
 */
public class GlobalAlarmControlViewBuilderHelper {

	private static final String TAG = GlobalAlarmControlViewBuilderHelper.class.getSimpleName();

	private final Device dataObject;
	/**
	 * Passed to Device.getDescription when filling the cell's description line.
	 */
	private final List<Group> directParents;
	private final ItemsService itemsService;
	private final CommandService commandService;
	private final StatusService statusService;
	private final ResourceService resourceService;
	private final StatusSubsetListenerImpl statusListener;
	private final InAppBitmapWorker imageWorker;
	private final Resources resources;
	private final SecurityNotificationsWorker notificationsWorker;

	private final ConnectionService connectionService;
	private final ResourceIdByNameResolver resourceIdByNameResolver;

	/**
	 * Run instead of sending a command when the device requires a security code, one for switching
	 * off and one for switching on; goToNotificationsActivity runs when the notification badge is
	 * tapped.
	 */
	private final Runnable goToAlarmOffCodeKeyboardActivity;
	private final Runnable goToAlarmOnCodeKeyboardActivity;
	private final Runnable goToNotificationsActivity;

	/**
	 * Built in the constructor from the image worker, the resource worker and the name resolver.
	 * The resource worker is not kept as a field of its own.
	 */
	private IconUtils iconUtils;

	public GlobalAlarmControlViewBuilderHelper(Device dataObject, List<Group> directParents, ItemsService itemsService,
			CommandService commandService, StatusService statusService, ResourceService resourceService, StatusSubsetListenerImpl statusListener,
			InAppBitmapWorker imageWorker, Resources resources, SecurityNotificationsWorker notificationsWorker, ConnectionService connectionService,
			ResourceIdByNameResolver resourceIdByNameResolver, DomoveaResourceWorker resourceWorker,
			Runnable goToAlarmOffCodeKeyboardActivity, Runnable goToAlarmOnCodeKeyboardActivity, Runnable goToNotificationsActivity) {
		this.dataObject = dataObject;
		this.directParents = directParents;
		this.itemsService = itemsService;
		this.commandService = commandService;
		this.statusService = statusService;
		this.resourceService = resourceService;
		this.statusListener = statusListener;
		this.imageWorker = imageWorker;
		this.resources = resources;
		this.notificationsWorker = notificationsWorker;
		this.connectionService = connectionService;
		this.resourceIdByNameResolver = resourceIdByNameResolver;

		this.goToAlarmOffCodeKeyboardActivity = goToAlarmOffCodeKeyboardActivity;
		this.goToAlarmOnCodeKeyboardActivity = goToAlarmOnCodeKeyboardActivity;
		this.goToNotificationsActivity = goToNotificationsActivity;

		iconUtils = new IconUtils(imageWorker, resourceWorker, resourceIdByNameResolver);
	}

	/**
	 * The label and image never change with status. Only the enabled flag and the click command
	 * depend on it: both need the command right on dataObject and a status that is not blocked,
	 * and otherwise getCommandFromStatus returns null.
	 */
	public UIClickableButtonWithStateCommandConf getAlarmOffCommand() {

		Runnable command = new Runnable() {
			@Override
			public void run() {
				try {
					// When a code is required, control passes to the caller's runnable and no
					// command is sent here; otherwise the target is set to false, meaning off,
					// with an empty code.
					if (itemsService.useSecurityCode(dataObject)) {
						// if a code is required, open a dedicated activity for it
						goToAlarmOffCodeKeyboardActivity.run();
					} else {
						// call the command by sending a new value for this datapoint
						CommandGlobalAlarmControl.setTarget(commandService, BaseIdentifier.parse(dataObject), "", false);
					}
				} catch (NotConnectedException e) {
					// The exception is logged at warning level and dropped, so a click made while
					// disconnected has no other visible effect.
					Log.w(TAG, "NotConnected exception ignored", e);
				}
			}
		};

		return new UIClickableButtonWithStateCommandConf<StatusGlobalAlarmControl>(R.drawable.buttons_b_alarmoff,
				resources.getString(R.string.label_pushButton_action_off), command, new ButtonStateFromStatus<StatusGlobalAlarmControl>() {

					@Override
					public String getTextFromStatus(StatusGlobalAlarmControl status) {
						return resources.getString(R.string.label_pushButton_action_off);
					}

					@Override
					public int getImageResourceFromStatus(StatusGlobalAlarmControl status) {
						return R.drawable.buttons_b_alarmoff;
					}

					@Override
					public boolean isEnableFromStatus(StatusGlobalAlarmControl status) {
						// Must stay in step with getCommandFromStatus below, so that a button
						// shown as enabled also has a command to run.
						return RightsUtils.hasCommandRight(dataObject) && !status.isBlocked;
					}

					@Override
					public Runnable getCommandFromStatus(StatusGlobalAlarmControl status) {
						return RightsUtils.hasCommandRight(dataObject) && !status.isBlocked ? command : null;
					}
				}, statusService, statusListener);
	}

	/**
	 * Mirrors getAlarmOffCommand but sends true as the target and uses the on-code runnable. It
	 * returns the same stateful configuration class under the broader declared type
	 * UIButtonCommandConf.
	 */
	public UIButtonCommandConf getAlarmOnCommand() {

		Runnable command = new Runnable() {
			@Override
			public void run() {
				try {
					// Same branching as the off command: a required security code defers to
					// goToAlarmOnCodeKeyboardActivity.
					if (itemsService.useSecurityCode(dataObject)) {
						// if a code is required, open a dedicated activity for it
						goToAlarmOnCodeKeyboardActivity.run();
					} else {
						// call the command by sending a new value for this datapoint
						CommandGlobalAlarmControl.setTarget(commandService, BaseIdentifier.parse(dataObject), "", true);
					}
				} catch (NotConnectedException e) {
					// Logged and ignored, as in the off command.
					Log.w(TAG, "NotConnected exception ignored", e);
				}
			}
		};

		return new UIClickableButtonWithStateCommandConf<StatusGlobalAlarmControl>(R.drawable.buttons_b_alarmon,
				resources.getString(R.string.label_pushButton_action_on), command, new ButtonStateFromStatus<StatusGlobalAlarmControl>() {

					@Override
					public String getTextFromStatus(StatusGlobalAlarmControl status) {
						return resources.getString(R.string.label_pushButton_action_on);
					}

					@Override
					public int getImageResourceFromStatus(StatusGlobalAlarmControl status) {
						return R.drawable.buttons_b_alarmon;
					}

					@Override
					public boolean isEnableFromStatus(StatusGlobalAlarmControl status) {
						// Same enable rule as the off button: the command right is present and
						// status.isBlocked is false.
						return RightsUtils.hasCommandRight(dataObject) && !status.isBlocked;
					}

					@Override
					public Runnable getCommandFromStatus(StatusGlobalAlarmControl status) {
						return RightsUtils.hasCommandRight(dataObject) && !status.isBlocked ? command : null;
					}
				}, statusService, statusListener);
	}

	/**
	 * Accepts either a ViewStub, which is inflated and given a new holder, or a view returned by
	 * an earlier call, whose tag must hold a CellPartViewHolder or the cast fails. The caller
	 * should keep the returned view and pass it back for reuse. isForDetailView skips the
	 * notification count, and containsCommandPart controls whether the command buttons are built.
	 */
	public View prepareCellPart(View view, boolean isForDetailView, boolean containsCommandPart) {

		CellPartViewHolder cellPartViewHolder = null;

		if (view instanceof ViewStub) {
			((ViewStub) view).setLayoutResource(R.layout.mobile_common_devices_viewmodel_impl_global_alarm_control_basic_cellpart);
			// Inflating replaces the stub in its parent, so from here on the inflated view is the
			// one to use and return.
			view = ((ViewStub) view).inflate();

			cellPartViewHolder = new CellPartViewHolder();

			cellPartViewHolder.deviceName = (TextView) view.findViewById(R.id.device_name);
			cellPartViewHolder.deviceDescription = (TextView) view.findViewById(R.id.device_description);
			cellPartViewHolder.image = (ImageView) view.findViewById(R.id.image);
			cellPartViewHolder.statePart = view.findViewById(R.id.state_part);
			cellPartViewHolder.notifications = (TextView) view.findViewById(R.id.notifications);
			// The nested holder is created by the field initializer, so only its text view needs
			// assigning.
			cellPartViewHolder.openIssueViewHolder.openIssue = (TextView) view.findViewById(R.id.open_issue);
			cellPartViewHolder.commandPart = view.findViewById(R.id.command_part);

			// Storing the holder in the tag is what lets the else branch find it on later calls.
			view.setTag(cellPartViewHolder);
		} else {
			cellPartViewHolder = (CellPartViewHolder) view.getTag();
		}

		cellPartViewHolder.deviceName.setText(dataObject.objectName);
		cellPartViewHolder.deviceDescription.setText(dataObject.getDescription(directParents));

		// Binds the door-open warning to live status on both the first call and every reuse.
		handleOpenIssueStatus(cellPartViewHolder.openIssueViewHolder);

		// In the detail view the notification count is not bound, so the notifications text keeps
		// whatever it already shows.
		if (!isForDetailView) {
			NotificationsHandler<CellPartViewHolder> notifHandler = new NotificationsHandler<CellPartViewHolder>(view, cellPartViewHolder, BaseIdentifier.parse(dataObject)) {

				@Override
				protected void handleHolderRecycling() {
					holder.notifications.setText("");
				}

				@Override
				protected void handleNotification(List<Notification> securityNotifications) {

					// A null or empty list clears the count text, and so does recycling the
					// holder.
					if (securityNotifications == null || securityNotifications.isEmpty()) {
						holder.notifications.setText("");
					} else {
						// Chooses the singular or plural string, passing the count as a format
						// argument; for example, 3 notifications uses notifications_number with 3.
						if (securityNotifications.size() == 1) {
							holder.notifications.setText(resources.getString(R.string.notification_number, securityNotifications.size()));
						} else {
							holder.notifications.setText(resources.getString(R.string.notifications_number, securityNotifications.size()));
						}
					}
				}
			};
			notificationsWorker.bind(notifHandler);
		}

		// async load dataObject icon
		iconUtils.asyncloadDataObjectIcon(dataObject, cellPartViewHolder.image);

		// prepare statePart
		View statePart = this.prepareStatePartForCellView(cellPartViewHolder.statePart);
		// statePart first holds the stub found in the layout. After inflation it is replaced by
		// the inflated view, so the next call takes the reuse path in prepareStatePartForCellView.
		if (statePart != null) {
			cellPartViewHolder.statePart = statePart;
		}

		// prepare commandPart if any
		if (containsCommandPart) {
			View commandPart = this.prepareCommandPartForCellView(cellPartViewHolder.commandPart);
			if (commandPart != null) {
				cellPartViewHolder.commandPart = commandPart;
			}
		}

		return view;
	}

	/**
	 * Inflates through InlineCommandViewBuilder's own inflate when given a stub. A new builder is
	 * created and filled on every call, and the buttons are added again each time.
	 */
	public View prepareCommandPartForCellView(View view) {
		if (view instanceof ViewStub) {
			view = InlineCommandViewBuilder.inflate((ViewStub) view);
		}

		InlineCommandViewBuilder inlineCommandViewBuilder = new InlineCommandWithStateViewBuilder(resources, statusService, resourceService, statusListener, dataObject);

		// Slot 1 holds the off button and slot 2 the on button; each command configuration
		// subscribes to status through the shared service and listener.
		inlineCommandViewBuilder.addButtonCommand(1, getAlarmOffCommand());
		inlineCommandViewBuilder.addButtonCommand(2, getAlarmOnCommand());

		// The button area is rendered with the current command right of dataObject.
		inlineCommandViewBuilder.render(view, RightsUtils.hasCommandRight(dataObject));
		return view;
	}

	/**
	 * statePart and commandPart start as references to stubs and are swapped for the inflated
	 * views by prepareCellPart.
	 */
	public static class CellPartViewHolder {
		public TextView deviceName;
		public TextView deviceDescription;
		public View commandPart;
		public View statePart;

		public ImageView image;
		public TextView notifications;
		public OpenIssueViewHolder openIssueViewHolder = new OpenIssueViewHolder();
	}

	/**
	 * Uses the same inflate-once, tag-reuse scheme as prepareCellPart, with its own holder. A
	 * non-stub view must carry a StatusPartViewHolder tag.
	 */
	public View prepareStatePartForCellView(View view) {
		StatusPartViewHolder statusPartViewHolder = null;
		if (view instanceof ViewStub) {
			((ViewStub) view).setLayoutResource(R.layout.mobile_common_devices_viewmodel_impl_alarm_zone_statepart);
			view = ((ViewStub) view).inflate();
			statusPartViewHolder = new StatusPartViewHolder();
			statusPartViewHolder.imageStatusPartViewHolder.status = (ImageView) view.findViewById(R.id.status);
			statusPartViewHolder.textStatusPartViewHolder.statusText = (TextView) view.findViewById(R.id.status_text);
			view.setTag(statusPartViewHolder);
		} else {
			statusPartViewHolder = (StatusPartViewHolder) view.getTag();
		}

		// Runs for both new and reused views, so the state image and text always track the current
		// status.
		handleStatus(statusPartViewHolder);
		return view;
	}

	public static class TextStatusPartViewHolder {
		public TextView statusText;
	}

	public static class ImageStatusPartViewHolder {
		public ImageView status;
	}

	private static class StatusPartViewHolder {
		public ImageStatusPartViewHolder imageStatusPartViewHolder = new ImageStatusPartViewHolder();
		public TextStatusPartViewHolder textStatusPartViewHolder = new TextStatusPartViewHolder();
	}

	/**
	 * Binds image and text separately, each with its own status handler on the same device
	 * identifier.
	 */
	public void handleStatus(StatusPartViewHolder statusPartViewHolder) {
		handleImageStatus(statusPartViewHolder.imageStatusPartViewHolder);
		handleTextStatus(statusPartViewHolder.textStatusPartViewHolder);
	}

	/**
	 * Maps the alarm state to a label: DISABLED and any state not listed give the off text,
	 * ENABLED the on text and PARTIAL the partial text. Before any status is available,
	 * deactivate_key is shown.
	 */
	public void handleTextStatus(TextStatusPartViewHolder textStatusPartViewHolder) {

		StatusHandlerPattern<StatusGlobalAlarmControl, TextStatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusGlobalAlarmControl, TextStatusPartViewHolder, BaseIdentifier>() {

			@Override
			protected void handleHolderRecycling(TextStatusPartViewHolder holder) {
				// do nothing. setText will overwrite the default text when necessary
			}

			@Override
			protected void handleStatus(TextStatusPartViewHolder holder, StatusGlobalAlarmControl status) {
				switch (status.state) {
				case DISABLED:
					holder.statusText.setText(R.string.global_alarm_off);
					break;
				case ENABLED:
					holder.statusText.setText(R.string.global_alarm_on);
					break;
				case PARTIAL:
					holder.statusText.setText(R.string.global_alarm_partial);
					break;
				default:
					holder.statusText.setText(R.string.global_alarm_off);
					break;
				}
			}

			@Override
			protected void handleDefaultStatus(TextStatusPartViewHolder holder) {
				holder.statusText.setText(R.string.deactivate_key);
			}
		};

		// The identifier is parsed from dataObject on every bind, so all three status handlers
		// follow the same device status.
		statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), textStatusPartViewHolder.statusText, textStatusPartViewHolder);
	}

	/**
	 * PARTIAL uses the same image as ENABLED, so only the text part tells partial from full
	 * arming. The default status and unlisted states show the off image.
	 */
	public void handleImageStatus(ImageStatusPartViewHolder imageStatusPartViewHolder) {

		StatusHandlerPattern<StatusGlobalAlarmControl, ImageStatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusGlobalAlarmControl, ImageStatusPartViewHolder, BaseIdentifier>() {

			@Override
			protected void handleHolderRecycling(ImageStatusPartViewHolder holder) {
				// do nothing. we have set a new default image by resource id so we dont need to overwrite it
			}

			@Override
			protected void handleStatus(ImageStatusPartViewHolder holder, StatusGlobalAlarmControl status) {
				switch (status.state) {
				case DISABLED:
					smoothLoadImage(imageWorker, R.drawable.stateindication_s_alarmoff, holder.status);
					break;
				case ENABLED:
					smoothLoadImage(imageWorker, R.drawable.stateindication_s_alarmon, holder.status);
					break;
				case PARTIAL:
					smoothLoadImage(imageWorker, R.drawable.stateindication_s_alarmon, holder.status);
					break;
				default:
					smoothLoadImage(imageWorker, R.drawable.stateindication_s_alarmoff, holder.status);
					break;
				}
			}

			@Override
			protected void handleDefaultStatus(ImageStatusPartViewHolder holder) {
				smoothLoadImage(imageWorker, R.drawable.stateindication_s_alarmoff, holder.status);
			}
		};

		statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), imageStatusPartViewHolder.status, imageStatusPartViewHolder);
	}

	/**
	 * Shows the door-opened text only while status.isDoorOpened is true. Recycling the holder, a
	 * missing status or a closed door all clear it, so a reused view does not keep the previous
	 * warning.
	 */
	public void handleOpenIssueStatus(OpenIssueViewHolder openIssueViewHolder) {

		StatusHandlerPattern<StatusGlobalAlarmControl, OpenIssueViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusGlobalAlarmControl, OpenIssueViewHolder, BaseIdentifier>() {

			@Override
			protected void handleHolderRecycling(OpenIssueViewHolder holder) {
				holder.openIssue.setText("");
			}

			@Override
			protected void handleStatus(OpenIssueViewHolder holder, StatusGlobalAlarmControl status) {
				if (status.isDoorOpened) {
					holder.openIssue.setText(R.string.global_alarm_state_door_opened);
				} else {
					holder.openIssue.setText("");
				}
			}

			@Override
			protected void handleDefaultStatus(OpenIssueViewHolder holder) {
				holder.openIssue.setText("");
			}
		};

		statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), openIssueViewHolder.openIssue, openIssueViewHolder);
	}

	public static class OpenIssueViewHolder {
		public TextView openIssue;
	}

	/**
	 * The holder's image and text views must already be set. Tapping the image always runs
	 * goToNotificationsActivity, whatever the count.
	 */
	public void prepareNotificationPartView(NotificationPartViewHolder notificationPartViewHolder) {
		notificationPartViewHolder.notificationImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goToNotificationsActivity.run();
			}
		});
		// The image view is passed as the view the handler is attached to, and the handler updates
		// both badge views.
		NotificationsHandler<NotificationPartViewHolder> notifHandler = new NotificationsHandler<NotificationPartViewHolder>(notificationPartViewHolder.notificationImage, notificationPartViewHolder, BaseIdentifier.parse(dataObject)) {

			@Override
			protected void handleHolderRecycling() {
				// Recycling hides the badge until a notification list arrives.
				holder.notificationImage.setVisibility(View.GONE);
				holder.notificationText.setVisibility(View.GONE);
			}

			@Override
			protected void handleNotification(List<Notification> securityNotifications) {
				// Unlike the cell count, a null list leaves the badge exactly as it was.
				if (securityNotifications != null) {
					// With zero notifications the badge image is reset and both views are hidden.
					if (securityNotifications.size() == 0) {
						holder.notificationText.setText("");
						holder.notificationImage.setImageResource(R.drawable.stateindication_notifications_state_notificationn0);
						holder.notificationImage.setVisibility(View.GONE);
						holder.notificationText.setVisibility(View.GONE);
					} else {
						holder.notificationText.setText(securityNotifications.size() + "");
						// The badge image follows the size of the count, while the text always
						// shows the exact count: 7 gives n01, 42 gives n10 and 150 gives n100.
						if (securityNotifications.size() < 10) {
							holder.notificationImage.setImageResource(R.drawable.stateindication_notifications_state_notificationn01);
						} else if (securityNotifications.size() < 100) {
							holder.notificationImage.setImageResource(R.drawable.stateindication_notifications_state_notificationn10);
						} else {
							holder.notificationImage.setImageResource(R.drawable.stateindication_notifications_state_notificationn100);
						}
						holder.notificationImage.setVisibility(View.VISIBLE);
						holder.notificationText.setVisibility(View.VISIBLE);
					}
				}
			}
		};
		notificationsWorker.bind(notifHandler);
	}

	public static class NotificationPartViewHolder {

		public ImageView notificationImage;
		public TextView notificationText;
	}

	/**
	 * Three parallel lists, indexed 0 to 3 for zones G1 to G4, supply each zone's name key, state
	 * key and live state. The loop reads the same index from all three. The result keeps zone
	 * order and may be empty.
	 */
	public  ArrayList<GlobalAlarmZoneModel> createZoneViewBuilders(StatusGlobalAlarmControl status) {

		List<MetadataEnum> namesKeys = new ArrayList<MetadataEnum>();
		namesKeys.add(MetadataEnum.ALARM_NAME_G1);
		namesKeys.add(MetadataEnum.ALARM_NAME_G2);
		namesKeys.add(MetadataEnum.ALARM_NAME_G3);
		namesKeys.add(MetadataEnum.ALARM_NAME_G4);

		List<MetadataEnum> statesKeys = new ArrayList<MetadataEnum>();
		statesKeys.add(MetadataEnum.ALARM_STATE_G1);
		statesKeys.add(MetadataEnum.ALARM_STATE_G2);
		statesKeys.add(MetadataEnum.ALARM_STATE_G3);
		statesKeys.add(MetadataEnum.ALARM_STATE_G4);

		List<Boolean> zoneStates = new ArrayList<Boolean>();
		zoneStates.add(status.stateG1);
		zoneStates.add(status.stateG2);
		zoneStates.add(status.stateG3);
		zoneStates.add(status.stateG4);

		// Read once per call; the current server's localServer flag decides which visibility rule
		// applies to every zone.
		boolean isLocalConnection = connectionService.getCurrentServer().localServer;

		ArrayList<GlobalAlarmZoneModel> data = new ArrayList<GlobalAlarmZoneModel>();

		for (int i = 0; i < 4; i++) {
			MetadataEnum stateMetadata = statesKeys.get(i);
			String isZoneActivatedInMetadata = dataObject.metadata.get(stateMetadata.id);
			Boolean zoneState = zoneStates.get(i);
			// On a local connection a zone is shown only when its metadata state equals "true",
			// ignoring case; otherwise only when the status has a non-null value for it. For
			// example, locally, metadata "TRUE" for G2 shows zone 2 even if stateG2 is null.
			// Remotely, stateG3 false still shows zone 3, while a null stateG4 skips zone 4.
			if (isLocalConnection ? "true".equalsIgnoreCase(isZoneActivatedInMetadata) : zoneState != null) {
				MetadataEnum nameMetadata = namesKeys.get(i);
				String zoneName = dataObject.metadata.get(nameMetadata.id);
				// if names are the standard names, translate them in device language
				String genericZoneName = nameMetadata.localName;
				// A stored name equal to the enum's localName counts as the default name and is
				// replaced by the localized string found by its lowercase form. Any other name,
				// including null, is used as stored.
				if (genericZoneName.equals(zoneName)) {
					int resId = resourceIdByNameResolver.getStringIdByName(genericZoneName.toLowerCase());
					zoneName = resources.getString(resId);
				}

				// zoneState can be null here on a local connection. The last argument is true when
				// the alarm is blocked or the user lacks the command right on dataObject.
				GlobalAlarmZoneModel zoneModel = new GlobalAlarmZoneModel(zoneName, "", zoneState, status.isBlocked || !RightsUtils.hasCommandRight(dataObject));
				data.add(zoneModel);
			}
		}

		return data;
	}
}
