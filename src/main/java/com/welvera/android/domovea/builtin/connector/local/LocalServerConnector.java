/*
 * Bridges the app and a local home automation server, converting the server's contract objects to
 * and from the app's business objects. connect() opens a client session, registers servant
 * listeners and fills shared state: the pattern-to-sequence map, the automatic-mode sequences, the
 * security status and the device property cache. Server events are queued on two single-thread
 * executors, one for status work and one for time-program work, so each kind runs in arrival order
 * off the event thread. Status changes merge into statusCache under its lock before listeners hear
 * of them. Most other methods wrap one servant request and log failures instead of throwing.
 */
package com.welvera.android.domovea.builtin.connector.local;

import Welvera.Open.Common.CommunicationLayer.ContractsV2.AResourceInfo;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.AutomationProperties;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.CameraArchiveInfo;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.DeviceProperties;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.DeviceProperty;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.ExtendedNotificationData;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.Favorite;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.HistoryItem;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.HistoryItemData;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.HistoryItemOperation;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.HouseConfigurationVersionsV3;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.HouseStatusProgramsWithData;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.Instance;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.Profile;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.ProfileItemOperation;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.ProgramCalendar;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.ProgramException;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.SchedulationDefinition;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.SchedulationDefinitionOperation;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.SecurityStatusData;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.ServerEvent;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.SessionDetails;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.Step;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.TimeProgram;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.WeekHistory;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.WeekModel;
import android.util.Log;

import com.welvera.android.domovea.builtin.bo.Archive;
import com.welvera.android.domovea.builtin.connector.HostSettings;
import com.welvera.android.domovea.builtin.connector.LocalHostSettings;
import com.welvera.android.domovea.builtin.connector.ServerConnector;
import com.welvera.android.domovea.builtin.connector.common.ISO8601Util;
import com.welvera.android.domovea.builtin.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.builtin.connector.common.Result;
import com.welvera.android.domovea.builtin.connector.common.ResultEnum;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.persistence.dao.DataObjectTypeEnum;
import com.welvera.android.domovea.builtin.services.Manager;
import com.welvera.android.domovea.builtin.services.notifications.Notification;
import com.welvera.android.domovea.builtin.services.status.automation.SequenceModeEnum;
import com.welvera.android.domovea.builtin.services.timeprogram.model.ModelParser;
import com.welvera.android.domovea.builtin.utils.VersionUtils;
import com.welvera.open.client.ClientSession;
import com.welvera.open.client.CommunicationManager;
import com.welvera.open.client.IClientSessionEventListener;
import com.welvera.open.client.enumerations.ErrorCode;
import com.welvera.open.client.enumerations.EventingMode;
import com.welvera.open.client.enumerations.HouseStatus;
import com.welvera.open.client.enumerations.SessionState;
import com.welvera.open.client.exceptions.AutomationsPropertiesException;
import com.welvera.open.client.exceptions.CommunicationActionException;
import com.welvera.open.client.exceptions.CommunicationException;
import com.welvera.open.client.exceptions.GetHistoryItemsException;
import com.welvera.open.client.exceptions.GetSchedulationDefinitionsException;
import com.welvera.open.client.exceptions.GetScheduledObjectsException;
import com.welvera.open.client.serializer.SerializationException;
import com.welvera.open.client.servants.AutomationServantProxy;
import com.welvera.open.client.servants.HistoryServantEventAdapter;
import com.welvera.open.client.servants.IAutomationServantEventListener;
import com.welvera.open.client.servants.IDataAccessServantEventListener;
import com.welvera.open.client.servants.IDeviceServantEventListener;
import com.welvera.open.client.servants.IProfileServantEventListener;
import com.welvera.open.client.servants.IResourceTransferServantEventListener;
import com.welvera.open.client.servants.ITimeProgramServantEventListener;
import com.welvera.open.client.utils.ISOParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.w3c.dom.Element;
import android.util.Xml;
import com.welvera.android.domovea.builtin.bo.Camera;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.bo.Group;
import com.welvera.android.domovea.builtin.bo.Preset;
import com.welvera.android.domovea.builtin.bo.Sequence;
import com.welvera.android.domovea.builtin.bo.Shortcut;
import com.welvera.android.domovea.builtin.bo.Tariff;
import com.welvera.android.domovea.builtin.connector.common.BooleanUtils;
import com.welvera.android.domovea.builtin.connector.common.MetadataEnum;
import com.welvera.android.domovea.builtin.connector.common.XmlUtil;
import com.welvera.android.domovea.builtin.connector.data.HouseConfigurationData;
import com.welvera.android.domovea.builtin.connector.data.HouseDataList;
import com.welvera.android.domovea.builtin.services.history.MeasureHistoryType;
import com.welvera.android.domovea.builtin.utils.Md5Utils;
import java.io.StringReader;
import java.io.StringWriter;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.AutomationAction;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.DeviceAction;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.ElectricalEnergyProperties;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.HouseConfigurationVersions;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.MethodResult;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.ServerInfoData;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.ServerInfoDataV3;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.ServerInfoDataV4;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.SetAlarmGroupTargetDeviceAction;
import android.annotation.SuppressLint;
import com.welvera.android.domovea.builtin.connector.ServerUtils;
import com.welvera.android.domovea.builtin.connector.common.ServerType;
import com.welvera.android.domovea.builtin.connector.common.StatusEnum;
import com.welvera.android.domovea.builtin.connector.common.TimeZoneInformation;
import com.welvera.android.domovea.builtin.connector.common.TimeZoneInformationXMLParser;
import com.welvera.android.domovea.builtin.connector.data.HouseInfoData;
import com.welvera.android.domovea.builtin.services.command.Command;
import com.welvera.android.domovea.builtin.services.command.CommandEnum;
import com.welvera.android.domovea.builtin.services.command.CommandParam;
import com.welvera.android.domovea.builtin.services.command.CommandParameterType;
import com.welvera.android.domovea.builtin.services.command.MetadataCommand;
import com.welvera.android.domovea.builtin.services.command.response.CommandResponse;
import com.welvera.android.domovea.builtin.services.status.automation.SequenceOccurence;
import com.welvera.open.client.exceptions.DevicesPropertiesException;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.ChangeCodeMethodResult;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.CheckCodeMethodResult;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.Criteria;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.ElectricalDeviceTariff;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.EnergyHistoryData;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.ExtendedNotificationResponse;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.GetResourceInfoRequest;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.GetTimeProgramItems;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.ResourceData;
import com.welvera.android.domovea.builtin.services.command.response.ChangeCodeResult;
import com.welvera.android.domovea.builtin.services.command.response.CheckCodeResult;
import com.welvera.android.domovea.builtin.services.notifications.NotificationButtonEnum;
import com.welvera.android.domovea.builtin.services.notifications.NotificationSeverityEnum;
import com.welvera.android.domovea.builtin.services.notifications.NotificationTypeEnum;
import com.welvera.android.domovea.builtin.services.timeprogram.model.TargetTypeEnum;
import com.welvera.android.domovea.builtin.services.timeprogram.model.TimeProgramItem;
import com.welvera.open.client.exceptions.GetResourceInfoListException;
import com.welvera.open.client.exceptions.GetSequenceNotificationsException;
import com.welvera.open.client.servants.ResourceTransferServantProxy;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.GetProfileItem;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.GetProfileItemsRequest;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.GetSchedulationDefinition;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.GetSchedulationDefinitionsRequest;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.ProfileExtension;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.ProfileItem;
import android.util.SparseArray;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.MeasureConfiguration;
import com.welvera.android.domovea.builtin.bo.MeasureHistory;
import com.welvera.android.domovea.builtin.bo.ProfileExtensionTypeEnum;
import com.welvera.android.domovea.builtin.bo.ProfilePropertyEnum;
import com.welvera.android.domovea.builtin.connector.NextOccurenceResult;
import com.welvera.android.domovea.builtin.connector.common.MeasureConfigurationXMLParser;
import com.welvera.android.domovea.builtin.connector.common.MeasureXMLParser;
import com.welvera.android.domovea.builtin.services.ServicesContext;
import com.welvera.android.domovea.builtin.services.automation.model.Trigger;
import com.welvera.android.domovea.builtin.services.automation.model.TriggerEphemerideModeEnum;
import com.welvera.android.domovea.builtin.services.automation.model.TriggerRecursivityEnum;
import com.welvera.android.domovea.builtin.services.history.MeasureHistoryHeader;
import com.welvera.android.domovea.builtin.services.status.automation.SequenceOccurenceStatusEnum;
import com.welvera.open.client.enumerations.ProfileItemType;
import com.welvera.open.client.exceptions.GetHistoryItemDataException;
import com.welvera.open.client.exceptions.GetProfileItemsException;
import com.welvera.open.client.servants.HistoryServantProxy;
import com.welvera.open.client.servants.ProfileServantProxy;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.Comparator;
import org.xmlpull.v1.XmlPullParserException;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.Subscription;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.TriggerDefinition;
import com.welvera.android.domovea.builtin.bo.EphemerideInfoData;
import com.welvera.android.domovea.builtin.bo.FavoriteIdentifier;
import com.welvera.open.client.enumerations.ObjectType;
import com.welvera.open.client.enumerations.ProfileExtensionTypes;
import com.welvera.open.client.exceptions.UpdateSchedulationDefinitionException;
import com.welvera.open.client.servants.ServerServantProxy;
import com.welvera.android.domovea.builtin.bo.SubscriptionHistory;
import com.welvera.android.domovea.builtin.bo.TariffChange;
import com.welvera.android.domovea.builtin.bo.TariffHistory;
import com.welvera.android.domovea.builtin.connector.MeasureEnergyRawHistory;
import com.welvera.android.domovea.builtin.connector.common.MeasureEnergyXMLParser;
import com.welvera.android.domovea.builtin.connector.common.SubscriptionTariffHistoryXMLParser;
import com.welvera.android.domovea.builtin.utils.CalendarUtils;
import com.welvera.open.client.utils.DataZipper;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.DataFormatException;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.DevicePropertyV2;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.EnergyGathering;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.SubscriptionV2;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.Usage;
import com.welvera.android.domovea.builtin.bo.GatheringEnergy;
import com.welvera.android.domovea.builtin.bo.GatheringType;
import com.welvera.android.domovea.builtin.ui.common.multienergy.data.dto.MultiEnergySynthesis.EnergyTypeEnum;

/**
 * Connector for a single house reached through a local client session; getServerType reports
 * LOCAL_ICE, and every status report made by this class passes that type. getHouses returns an
 * empty list, while configuration, house info and statuses are read from the current session.
 */
public class LocalServerConnector extends ServerConnector {

	private static final String TAG = LocalServerConnector.class.getSimpleName();

	/**
	 * Session created by connect(); it is null before the first connection and again after
	 * clear(). Every servant proxy is obtained from it, and most public methods test it for null
	 * before doing anything.
	 */
	private ClientSession session;

	/**
	 * Owns the transport under the session. disconnect() uses a non-null value to decide whether
	 * there is anything to close, and connect() closes an existing one before opening a new one.
	 */
	private CommunicationManager comManager;
	
	/**
	 * Single-thread executor for status work raised by server events. Because it has one thread,
	 * cache updates and listener calls run one at a time in the order they were queued. connect()
	 * recreates it and clear() shuts it down.
	 */
	private ExecutorService statusUpdatePool;

    /**
     * Separate single-thread executor for time-program events, so parsing week models, steps or
     * programs is queued apart from device status work. Recreated by connect() and shut down by
     * clear().
     */
    private ExecutorService timeProgramUpdatePool;

	/**
	 * Set when the app closes the connection itself, or once a server-side close has been
	 * reported, so the ping, session-closed and server-closing callbacks stop notifying the
	 * connection listener. connect() and clear() reset it to false.
	 */
	private boolean clotureRequested = false;

	/**
	 * Maps a scheduled instance's pattern id, or the trigger id on newer automation servants, to
	 * the sequence that owns it. Instance events, next-occurrence lookups and
	 * getSequenceIdForOccurence use it to find the owning sequence.
	 */
	private Map<String, BaseIdentifier> occurenceBySequence = new HashMap<String, BaseIdentifier>();

	/**
	 * Sequences whose SequenceMode is AUTO. Each time a sequence enters or leaves this list, the
	 * status listener is told that the next sequence occurrences changed.
	 */
	private List<BaseIdentifier> autoSequences = new ArrayList<BaseIdentifier>();

	/**
	 * Last known security state as strings: IsBlocked as "1" or "0" and NumberOfAttempts in
	 * decimal. It is merged into alarm zone and global alarm control statuses when they are loaded
	 * and when a security event arrives, and it answers requests for the security pseudo-device.
	 */
	private Map<String, String> securityStatusCache = new HashMap<String, String>();

	/**
	 * True once the server has listed a ProfileServant. While false, the profile and favorite
	 * methods return empty lists or null, or only log.
	 */
	private boolean profileEnabled = false;

	/**
	 * Result of the history servant checks made in connect(); isEnergySynthesisCompatible returns
	 * it and disconnect() resets it to false.
	 */
	private boolean isMultiEnergyAvailable = false;

    /**
     * History items of type DeviceProperty keyed by their id; cleared and refilled on every
     * connect().
     */
    private Map<Integer, HistoryItem> devicePropertyCache = new HashMap<Integer, HistoryItem>();

	public LocalServerConnector(int connectTimeout, int readTimeout) {
		super(connectTimeout, readTimeout);
	}

	/**
	 * Opens a session to the given settings, which must be LocalHostSettings because the cast
	 * throws otherwise. The returned Result stays the default unless session creation fails; then
	 * it carries teResult_BAD_CREDENTIALS for an authentication failure or teResult_ERROR
	 * otherwise, and no servant listener is registered. Later steps, such as loading history
	 * items, security status or sequence definitions, only log their failures, so a default result
	 * does not mean every cache was filled.
	 */
	@Override
	public Result connect(HostSettings settings) {
		Result result = new Result();
		// Shutting down the previous executors stops them from accepting new tasks; tasks already
		// queued still run. Fresh single-thread pools replace them on the next lines.
		if (statusUpdatePool != null) {
			statusUpdatePool.shutdown();
		}
		if (timeProgramUpdatePool != null) {
			timeProgramUpdatePool.shutdown();
		}
		statusUpdatePool = Executors.newFixedThreadPool(1);
        timeProgramUpdatePool = Executors.newFixedThreadPool(1);

		// Reconnecting without a prior disconnect(): the old manager is closed here, and a failure
		// to close is only logged so the new connection still goes ahead.
		if(comManager != null) {
			Log.w(TAG, "Connection to local server already opened. Closing...");
			try {
				comManager.close();
			} catch (CommunicationException e) {
				Log.e(TAG, "Problem while closing existing connection", e);
			}
		}

		// Reset before any listener is registered, so events from the new session are reported
		// again after an earlier disconnect or lost connection.
		clotureRequested = false;

		LocalHostSettings localSettings = (LocalHostSettings) settings;
		
		try {
			// Both timeouts come from the base class. The session is created for the host with
			// real-time eventing, which is what makes the servant listeners below receive pushed
			// events.
			comManager = new CommunicationManager(Manager
					.getIceProperties(connectTimeoutMs, readTimeoutMs));
			session = comManager.createSession(localSettings.host,
					EventingMode.RealTime, false);

			isMultiEnergyAvailable = isHistoryServantAvailable() && isHistoryServantMin_3_1_0_0();


			// Session-level callbacks. The ping and close handlers consult clotureRequested so
			// nothing is reported to the connection listener once a close has been requested or
			// already reported.
			session.addEventListener(new IClientSessionEventListener() {

				@Override
				public void onSessionStateChanged(ClientSession session,
						SessionState newState) {
				}

				@Override
				public void onPingCompleted(ClientSession session,
						SessionDetails details) {
					// Each ping reply carries the server time. While no close is requested, the
					// controller status is queried on every ping: a Status of 1 reports KNX
					// connected and any other value reports it disconnected. If the query fails,
					// it is only logged and neither event fires.
					if (!clotureRequested && connectionListener != null) {
                        connectionListener.fireServerTimeReceived(details.ServerTime);
                        try {
                            if (LocalServerConnector.this.session.getServerServant().getControllerStatus().Status != 1) {
                                connectionListener.fireKNXDisconnected();
                            } else {
                                connectionListener.fireKNXConnected();
                            }
                        } catch (CommunicationException e) {
                            Log.d(TAG, "KNX port status unreachable", e);
                        } catch (CommunicationActionException e) {
                            Log.d(TAG, "KNX port status unreachable", e);
                        }
					}
					// The server-time listener is served even during a requested close. A time
					// string that cannot be parsed is logged and skipped.
					if (serverTimeListener != null) {
						try {
							Calendar calendar = ISO8601Util
									.parseDateISO8601(details.ServerTime);
							serverTimeListener
									.dateAdjustementReceived(calendar);
						} catch (Exception e) {
							Log.e(TAG, "Error during onPingCompleted", e);
						}
					}
				}

				@Override
				public void onSessionClosed(ClientSession session) {
					// A close from the server is reported at most once: the flag is set before
					// firing, so later session-closed, ping or server-closing callbacks stay
					// silent.
					Log.i(TAG, "Session closed from the server");
					if (!clotureRequested && connectionListener != null) {
						clotureRequested = true;
						connectionListener.fireConnectionLose();
					}
				}

				@Override
				public void onServerEventsRaised(ClientSession session,
						ServerEvent[] events) {
				}

				@Override
				public void onServerClosing(ClientSession session) {
					// The flag is not set here, so if a session-closed callback follows, it still
					// reports the lost connection.
					Log.i(TAG, "Server closing");
					if (!clotureRequested && connectionListener != null) {
						connectionListener.fireServerClosing();
					}
				}

				@Override
				public void onHouseConfigurationChanged(
						ClientSession clientSession, Element houseConfiguration) {
					// The listener receives a hash of the configuration content, with version,
					// metadata and tariff tags and the ConfigurationVersion attribute left out.
					// Changes confined to those parts therefore give the same value. If hashing
					// fails, the listener receives an empty string.
					Log.w(TAG, "Conf changed");
					if (connectionListener != null) {
						String hash = "";
						try {
							hash = generateConfigurationHash(houseConfiguration);
						} catch (Exception e) {
							Log.e(TAG, "hash error", e);
						}
						connectionListener.fireConfigurationChanged(hash);
					}
				}

			});
		} catch (CommunicationException e) {
			Log.e(TAG, "Connection error", e);
			// Authentication failures are reported separately as bad credentials. Any other
			// communication error becomes a generic error, and the method returns before any
			// servant listener is added.
			if (e.getErrorCode() == ErrorCode.AuthenticationFailed) {
				result = Result.createErrorResult(
						ResultEnum.teResult_BAD_CREDENTIALS, Result.class);
			} else {
				result = Result.createErrorResult(ResultEnum.teResult_ERROR,
						Result.class);
			}
			return result;
		}

		// Unlike the session-level configuration event above, this version-based event passes null
		// instead of a content hash.
		session.getDataAccessServant().addEventListener(
				new IDataAccessServantEventListener() {

					@Override
					public void onHouseConfigurationChanged(
							HouseConfigurationVersionsV3 configurationVersions) {
						if (connectionListener != null) {
							connectionListener.fireConfigurationChanged(null);
						}
					}
				});

		session.getDeviceServant().addEventListener(
				new IDeviceServantEventListener() {			

					@Override
					public void onSecurityStatusChanged(
							final SecurityStatusData securityStatus) {
						
						// Queued on the status pool so it is ordered with the other status updates
						// and runs off the event thread.
						executeStatusUpdate(new Runnable() {
							
							@Override
							public void run() {
								// The security state is published as a pseudo-device under
								// SECURITY_STATUS_IDENTIFIER, with empty metadata and its flags
								// encoded as strings. Example: blocked with 3 attempts gives
								// {IsBlocked=1, NumberOfAttempts=3}.
								DeviceProperties deviceProperties = new DeviceProperties();
								deviceProperties.DeviceId = BaseIdentifier.SECURITY_STATUS_IDENTIFIER.objectIdentifier;
								deviceProperties.DeviceType = BaseIdentifier.SECURITY_STATUS_IDENTIFIER.teItemType.localId;
								deviceProperties.Metadata = Collections.emptyMap();
								deviceProperties.Properties = new HashMap<String,String>();

								deviceProperties.Properties.put("IsBlocked", securityStatus.IsBlocked ? "1" : "0");
								deviceProperties.Properties.put("NumberOfAttempts", Integer.toString(securityStatus.NumberOfAttempts));
								// The field now refers to this same map, so later merges into
								// alarm statuses and answers for the security pseudo-device use
								// these values.
								securityStatusCache = deviceProperties.Properties;
								
								// Goes through the same path as pushed device properties, so the
								// pseudo-device is cached and reported only if it is among
								// listenedDeviceIds.
								dispatchDeviceStatus(new DeviceProperties[] { deviceProperties });
								
								// Dispatch to all alarm zones and global alarm control
								List<Map.Entry<BaseIdentifier, Map<String, String>>> notify = new ArrayList<Map.Entry<BaseIdentifier,Map<String,String>>>();
								// Alarm zone and global alarm control entries are updated and
								// collected while the cache lock is held. The listener calls in
								// the next loop run after the lock is released, so listener code
								// does not run while statusCache is locked.
								synchronized (statusCache) {
									for (Map.Entry<BaseIdentifier, Map<String, String>> entry : statusCache.entrySet()) {
										if(entry.getKey().teItemType == ItemTypeEnum.ALARM_ZONE || entry.getKey().teItemType == ItemTypeEnum.GLOBAL_ALARM_CONTROL) {
											entry.getValue().putAll(securityStatusCache);
											notify.add(entry);
										}
									}
								}
								for (Map.Entry<BaseIdentifier, Map<String, String>> entry : notify) {
									if(statusListener != null) {
										statusListener.statusChanged(entry.getKey(), entry.getValue(), getServerType(), true, null);
									}
								}
							}
						});
					}

					@Override
					public void onDevicePropertiesChanged(final DeviceProperties[] deviceProperties) {
						// Pushed device properties follow the same queue as security events, so a
						// security update and a property update for an alarm are applied in
						// arrival order.
						executeStatusUpdate(new Runnable() {
							
							@Override
							public void run() {
								dispatchDeviceStatus(deviceProperties);
							}
						});
					}
				});

		session.getAutomationServant().addEventListener(
				new IAutomationServantEventListener() {

					@Override
					public void onScheduledInstancesChanged(final Instance[] instances) {
						// Refreshes the cached instance slots of each affected sequence. An
						// instance whose pattern id maps to no sequence, or whose sequence has no
						// cached status, is skipped; every other instance reports its sequence's
						// map. After the loop, the listener is told once that next occurrences
						// changed.
						executeStatusUpdate(new Runnable() {
						
							@Override
							public void run() {
								synchronized (statusCache) {
									
									for (Instance instance : instances) {
										BaseIdentifier sequenceOcc = occurenceBySequence
												.get(instance.PatternId);
										Map<String, String> sequenceProperties = statusCache
												.get(sequenceOcc);
										if (sequenceProperties == null) {
											continue;
										}
										// Slots run from 0 to InstanceNumber-1, in the layout
										// written by loadSequenceStatuses. A slot matches when
										// both its pattern id and its original date equal the
										// event's; the first match takes the event's scheduled
										// date and state, and the search stops there.
										for (int i = 0; i < Integer
												.parseInt(sequenceProperties
														.get("InstanceNumber")); i++) {
											if (sequenceProperties.get(
													"InstancePatternId" + i)
													.equals(instance.PatternId)
													&& sequenceProperties.get(
															"InstanceOriginalDate"
																	+ i)
															.equals(instance.OriginalDate)) {
												sequenceProperties.put(
														"InstanceOriginalDate"
																+ i,
														instance.OriginalDate);
												sequenceProperties.put(
														"InstanceScheduledDate"
																+ i,
														instance.ScheduledDate);
												sequenceProperties.put(
														"InstanceState" + i,
														Integer.toString(instance.State));
												break;
											}
										}
										if (statusListener != null) {
											statusListener.statusChanged(
													sequenceOcc,
													sequenceProperties,
													getServerType(), true, null);
										}
									}
								}
								if (statusListener != null) {
									statusListener.nextSequenceOccurenceChanged();
								}							
							}
						});
						
					}

					@Override
					public void onSchedulationDefinitionsChanged(
							final SchedulationDefinitionOperation[] operations) {
						executeStatusUpdate(new Runnable() {
							
							@Override
							public void run() {
								List<BaseIdentifier> modifiedSequences = new ArrayList<BaseIdentifier>();
								for (SchedulationDefinitionOperation schedOcc : operations) {
									// Only definitions of Type 2 are handled, the same type
									// getSchedulationDefinition uses for sequences. Operation 0
									// maps the trigger id to the sequence and operation 1 removes
									// that mapping; every handled definition, whatever its
									// operation, is reloaded below.
									if (schedOcc.Definition.Type == 2) {
										BaseIdentifier seq = new BaseIdentifier();
										seq.objectIdentifier = Integer.toString(schedOcc.Definition.Id);
										seq.teItemType = ItemTypeEnum.SEQUENCE;
										modifiedSequences.add(seq);
										if (schedOcc.Operation == 0) {
											occurenceBySequence
													.put(schedOcc.Definition.Trigger.Id,
															new BaseIdentifier(
																	Integer.toString(schedOcc.Definition.Id),
																	ItemTypeEnum.SEQUENCE));
										}
										if (schedOcc.Operation == 1) {
											occurenceBySequence.remove(schedOcc.Definition.Trigger.Id);
										}
										
									}
								}

								// Reloaded before taking the cache lock because loading makes
								// server calls. Results are cached and reported only while a
								// status listener is set.
								Map<BaseIdentifier, Map<String, String>> sequenceProps = loadSequenceStatuses(modifiedSequences);
								synchronized (statusCache) {
									for (Map.Entry<BaseIdentifier, Map<String, String>> entry : sequenceProps.entrySet()) {
										if (statusListener != null) {
											statusCache.put(entry.getKey(), entry.getValue());
											statusListener.statusChanged(entry.getKey(),
													entry.getValue(),
													getServerType(), true, null);
										}
									}
								}

								// Compares each reloaded SequenceMode with autoSequences. A
								// sequence entering or leaving automatic mode updates the list and
								// raises nextSequenceOccurenceChanged once; a sequence whose mode
								// did not change raises nothing.
								for (Map.Entry<BaseIdentifier, Map<String, String>> entry : sequenceProps
										.entrySet()) {
									if (statusListener == null) {
										continue;
									}
									if (autoSequences.contains(entry.getKey())) {
										if (!SequenceModeEnum.AUTO.localName.equals(entry.getValue().get("SequenceMode"))) {
											autoSequences.remove(entry.getKey());
											statusListener
													.nextSequenceOccurenceChanged();
										}
									} else {
										if (SequenceModeEnum.AUTO.localName.equals(entry.getValue().get("SequenceMode"))) {
											autoSequences.add(entry.getKey());
											statusListener
													.nextSequenceOccurenceChanged();
										}
									}
								}							
							
								
								
							}
						});
					}


					@Override
					public void onNotificationRaised(ExtendedNotificationData[] addedNotifications) {
						// Notifications whose type is unknown parse to null and are dropped, and
						// one that fails date parsing is skipped alone. The listener is called
						// even when the resulting list is empty.
						if(notificationListener != null) {
							List<Notification> notifToSend = new ArrayList<Notification>();
							for (ExtendedNotificationData notificationInfo : addedNotifications) {
								try {
									Notification notifOrigin = parseNotification(notificationInfo);
									if(notifOrigin != null) {
										notifToSend.add(notifOrigin);
									}
								} catch (ISOParseException e) {
									// notifications that cannot be parsed are skipped
								}
							}
							notificationListener.fireNotificationRaised(notifToSend);
						}
					}

					@Override
					public void onNotificationDone(String[] removedNotifications) {
						// Each removed notification id is reported in its own call, in the order
						// received.
						if(LocalServerConnector.this.notificationListener != null) {
							for (String notificationID : removedNotifications) {
								LocalServerConnector.this.notificationListener.fireNotificationDone(notificationID);
							}
						}
					}
			
					@Override
					public void onHouseStatusChanged(HouseStatus houseStatus) {
					}

					@Override
					public void onAutomationItemsPropertiesChanged(final AutomationProperties[] changedProperties) {		
						// Applies pushed automation property changes to cached statuses, all under
						// the cache lock.
						executeStatusUpdate(new Runnable() {
							
							@Override
							public void run() {
								synchronized (statusCache) {
									for (AutomationProperties automationProperties : changedProperties) {
										BaseIdentifier seqId;
										// Types 0 and 2 are handled as sequences and type 1 as the
										// house status; other types are ignored.
										if (automationProperties.Type == 0 || automationProperties.Type == 2) {
											seqId = new BaseIdentifier();
											seqId.teItemType = ItemTypeEnum.SEQUENCE;
											seqId.objectIdentifier = Integer.toString(automationProperties.Id);
											
											
											if (statusListener != null) {											
												// Only sequences already cached are refreshed. The
												// pushed properties are merged first, then a full
												// reload adds the instance slots, so the listener
												// receives the combined map. The reload's server
												// calls happen while the cache lock is held.
												Map<String, String> statusProperties = statusCache.get(seqId);
												if (statusProperties != null) {
													statusProperties
															.putAll(automationProperties.Properties);
													
													Map<BaseIdentifier, Map<String, String>> sequenceProps = loadSequenceStatuses(Collections.singletonList(seqId));
													if (sequenceProps.containsKey(seqId)) {
														statusProperties.putAll(sequenceProps.get(seqId));
													}
													statusListener.statusChanged(
															seqId, statusProperties,
															getServerType(), true, null);
												}
											}
		
											// The automatic-mode check uses the pushed properties
											// even when the sequence is not cached. The occurrence
											// notice is queued as a new task on the same
											// single-thread pool, so it runs only after this whole
											// update has finished.
											if (autoSequences.contains(seqId)) {
												if (!SequenceModeEnum.AUTO.localName.equals(automationProperties.Properties
														.get("SequenceMode"))) {
													autoSequences.remove(seqId);
													if(statusListener != null) {
														executeStatusUpdate(new Runnable() {
															
															@Override
															public void run() {
																statusListener.nextSequenceOccurenceChanged();															
															}
														});
													}
												}
											} else {
												if (SequenceModeEnum.AUTO.localName.equals(automationProperties.Properties
														.get("SequenceMode"))) {
													autoSequences.add(seqId);
													if(statusListener != null) {
														executeStatusUpdate(new Runnable() {
															
															@Override
															public void run() {
																statusListener.nextSequenceOccurenceChanged();															
															}
														});
													}
												}
											}											
										} else if (automationProperties.Type == 1) {
											if (statusListener != null) {
												// The lookup key is a HOUSE_STATUS identifier with a
												// null object id. Nothing is merged or reported
												// unless the cache already holds an entry for that
												// key.
												BaseIdentifier houseStatusIdentifier = new BaseIdentifier();
												houseStatusIdentifier.teItemType = ItemTypeEnum.HOUSE_STATUS;
												houseStatusIdentifier.objectIdentifier = null;
												Map<String, String> statusProperties = statusCache.get(houseStatusIdentifier);
												if (statusProperties != null) {
													statusProperties.putAll(automationProperties.Properties);
													statusListener.statusChanged(houseStatusIdentifier, statusProperties, getServerType(), true, null);
													
												}
											}										
										}
									}
								}						
							}
						});


					}
				});


        // The servant names the server lists decide which optional parts are set up:
        // TimeProgramServant and ProfileServant listeners, the HistoryServant listener, and the
        // version-dependent sequence loading below.
        Map<String, String> servantVersions = session.getServantVersions().ServantVersions;
        if(servantVersions.containsKey("TimeProgramServant")) {
            // The time-program handlers share one pattern. The parsed change is queued on the
            // time-program pool, and a next-occurrence notice is queued on the status pool. Parse
            // errors are logged and the listener does not receive that change.
            session.getTimeProgramServant().addEventListener(new ITimeProgramServantEventListener() {

                @Override
                public void onWeekHistoriesRemoved(WeekHistory[] weekHistories) {
                }

                @Override
                public void onWeekHistoriesAdded(WeekHistory[] weekHistories) {
                }

                @Override
                public void onWeekModelsUpdated(final WeekModel[] weekModels) {
                    if (timeProgramListener != null) {
                        executeTimeProgramUpdate(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    timeProgramListener.onWeekModelsUpdated(ModelParser
                                            .parseWeekModelList(weekModels));
                                } catch (ISOParseException e) {
                                    Log.e(TAG, "Parsing exception", e);
                                }
                            }
                        });
                    }
                    if (statusListener != null) {
                        executeStatusUpdate(new Runnable() {

                            @Override
                            public void run() {
                                statusListener.nextSequenceOccurenceChanged();
                            }
                        });
                    }
                    // Week model updates also fire a configuration change right away on the event
                    // thread, with no hash, in addition to the queued work.
                    if (connectionListener != null) {
                        connectionListener.fireConfigurationChanged(null);
                    }
                }

                @Override
                public void onWeekModelsRemoved(final WeekModel[] weekModels) {
                    if (timeProgramListener != null) {
                        executeTimeProgramUpdate(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    timeProgramListener
                                            .onWeekModelsRemoved(ModelParser
                                                    .parseWeekModelList(weekModels));
                                } catch (ISOParseException e) {
                                    Log.e(TAG, "Parsing exception", e);
                                }
                            }
                        });
                    }
                    if (statusListener != null) {
                        executeStatusUpdate(new Runnable() {

                            @Override
                            public void run() {
                                statusListener.nextSequenceOccurenceChanged();
                            }
                        });
                    }
                }

                @Override
                public void onWeekModelsAdded(final WeekModel[] weekModels) {
                    if (timeProgramListener != null) {
                        executeTimeProgramUpdate(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    timeProgramListener.onWeekModelsAdded(ModelParser
                                            .parseWeekModelList(weekModels));
                                } catch (ISOParseException e) {
                                    Log.e(TAG, "Parsing exception", e);
                                }
                            }
                        });
                    }
                    if (statusListener != null) {
                        executeStatusUpdate(new Runnable() {

                            @Override
                            public void run() {
                                statusListener.nextSequenceOccurenceChanged();
                            }
                        });
                    }
                }

                @Override
                public void onTimeProgramsUpdated(final TimeProgram[] timePrograms) {
                    if (timeProgramListener != null) {
                        executeTimeProgramUpdate(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    timeProgramListener
                                            .onTimeProgramsUpdated(ModelParser
                                                    .parseTimeProgramList(timePrograms));
                                } catch (ISOParseException e) {
                                    Log.e(TAG, "Parsing exception", e);
                                }
                            }
                        });
                    }
                    if (statusListener != null) {
                        executeStatusUpdate(new Runnable() {

                            @Override
                            public void run() {
                                statusListener.nextSequenceOccurenceChanged();
                            }
                        });
                    }
                }

                @Override
                public void onTimeProgramsRemoved(final TimeProgram[] timePrograms) {
                    if (timeProgramListener != null) {
                        executeTimeProgramUpdate(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    timeProgramListener
                                            .onTimeProgramsRemoved(ModelParser
                                                    .parseTimeProgramList(timePrograms));
                                } catch (ISOParseException e) {
                                    Log.e(TAG, "Parsing exception", e);
                                }
                            }
                        });
                    }
                    if (statusListener != null) {
                        executeStatusUpdate(new Runnable() {

                            @Override
                            public void run() {
                                statusListener.nextSequenceOccurenceChanged();
                            }
                        });
                    }
                }

                @Override
                public void onTimeProgramsAdded(final TimeProgram[] timePrograms) {
                    if (timeProgramListener != null) {
                        executeTimeProgramUpdate(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    timeProgramListener.onTimeProgramsAdded(ModelParser
                                            .parseTimeProgramList(timePrograms));
                                } catch (ISOParseException e) {
                                    Log.e(TAG, "Parsing exception", e);
                                }
                            }
                        });
                    }
                    if (statusListener != null) {
                        executeStatusUpdate(new Runnable() {

                            @Override
                            public void run() {
                                statusListener.nextSequenceOccurenceChanged();
                            }
                        });
                    }
                }

                @Override
                public void onStepsUpdated(final Step[] steps) {
                    if (timeProgramListener != null) {
                        executeTimeProgramUpdate(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    timeProgramListener.onStepsUpdated(ModelParser
                                            .parseStepList(steps));
                                } catch (ISOParseException e) {
                                    Log.e(TAG, "Parsing exception", e);
                                }
                            }
                        });
                    }
                    if (statusListener != null) {
                        executeStatusUpdate(new Runnable() {

                            @Override
                            public void run() {
                                statusListener.nextSequenceOccurenceChanged();
                            }
                        });
                    }
                    // Step updates, like week model updates, also fire an immediate configuration
                    // change without a hash.
                    if (connectionListener != null) {
                        connectionListener.fireConfigurationChanged(null);
                    }
                }

                @Override
                public void onStepsRemoved(final Step[] steps) {
                    if (timeProgramListener != null) {
                        executeTimeProgramUpdate(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    timeProgramListener.onStepsRemoved(ModelParser
                                            .parseStepList(steps));
                                } catch (ISOParseException e) {
                                    Log.e(TAG, "Parsing exception", e);
                                }
                            }
                        });
                    }
                    if (statusListener != null) {
                        executeStatusUpdate(new Runnable() {

                            @Override
                            public void run() {
                                statusListener.nextSequenceOccurenceChanged();
                            }
                        });
                    }
                }

                @Override
                public void onStepsPlayed(Step[] steps) {
                }

                @Override
                public void onStepsAdded(final Step[] steps) {
                    if (timeProgramListener != null) {
                        executeTimeProgramUpdate(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    timeProgramListener.onStepsAdded(ModelParser
                                            .parseStepList(steps));
                                } catch (ISOParseException e) {
                                    Log.e(TAG, "Parsing exception", e);
                                }
                            }
                        });
                    }
                    if (statusListener != null) {
                        executeStatusUpdate(new Runnable() {

                            @Override
                            public void run() {
                                statusListener.nextSequenceOccurenceChanged();
                            }
                        });
                    }
                }

                @Override
                public void onProgramExceptionsRemoved(final ProgramException[] programExceptions) {
                    if (timeProgramListener != null) {
                        executeTimeProgramUpdate(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    timeProgramListener
                                            .onProgramExceptionsRemoved(ModelParser
                                                    .parseProgramExceptionList(programExceptions));
                                } catch (ISOParseException e) {
                                    Log.e(TAG, "Parsing exception", e);
                                }
                            }
                        });
                    }
                    if (statusListener != null) {
                        executeStatusUpdate(new Runnable() {

                            @Override
                            public void run() {
                                statusListener.nextSequenceOccurenceChanged();
                            }
                        });
                    }
                }

                @Override
                public void onProgramExceptionsAdded(final ProgramException[] programExceptions) {
                    if (timeProgramListener != null) {
                        executeTimeProgramUpdate(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    timeProgramListener
                                            .onProgramExceptionsAdded(ModelParser
                                                    .parseProgramExceptionList(programExceptions));
                                } catch (ISOParseException e) {
                                    Log.e(TAG, "Parsing exception", e);
                                }
                            }
                        });
                    }
                    if (statusListener != null) {
                        executeStatusUpdate(new Runnable() {

                            @Override
                            public void run() {
                                statusListener.nextSequenceOccurenceChanged();
                            }
                        });
                    }
                }

                @Override
                public void onProgramCalendarsUpdated(final ProgramCalendar[] programCalendars) {
                    if (timeProgramListener != null) {
                        executeTimeProgramUpdate(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    timeProgramListener
                                            .onProgramCalendarsUpdated(ModelParser
                                                    .parseProgramCalendarList(programCalendars));
                                } catch (ISOParseException e) {
                                    Log.e(TAG, "Parsing exception", e);
                                }
                            }
                        });
                    }
                    if (statusListener != null) {
                        executeStatusUpdate(new Runnable() {

                            @Override
                            public void run() {
                                statusListener.nextSequenceOccurenceChanged();
                            }
                        });
                    }
                }

                @Override
                public void onHouseStatusProgramsUpdated(
                        final HouseStatusProgramsWithData[] housePrograms) {
                    // The house-status program handlers call the parser without their own try; any
                    // failure is caught and logged by the Throwable wrapper in
                    // executeTimeProgramUpdate.
                    if (timeProgramListener != null) {
                        executeTimeProgramUpdate(new Runnable() {

                            @Override
                            public void run() {
                                timeProgramListener
                                        .onHouseStatusProgramsUpdated(ModelParser
                                                .parseHouseStatusProgramList(housePrograms));
                            }
                        });
                    }
                    if (statusListener != null) {
                        executeStatusUpdate(new Runnable() {

                            @Override
                            public void run() {
                                statusListener.nextSequenceOccurenceChanged();
                            }
                        });
                    }
                }

                @Override
                public void onHouseStatusProgramsRemoved(
                        final HouseStatusProgramsWithData[] housePrograms) {
                    if (timeProgramListener != null) {
                        executeTimeProgramUpdate(new Runnable() {

                            @Override
                            public void run() {
                                timeProgramListener
                                        .onHouseStatusProgramsRemoved(ModelParser
                                                .parseHouseStatusProgramList(housePrograms));
                            }
                        });
                    }
                    if (statusListener != null) {
                        executeStatusUpdate(new Runnable() {

                            @Override
                            public void run() {
                                statusListener.nextSequenceOccurenceChanged();
                            }
                        });
                    }
                }

                @Override
                public void onHouseStatusProgramsAdded(
                        final HouseStatusProgramsWithData[] housePrograms) {
                    // As in the Updated and Removed handlers, each listener is checked
                    // separately.
                    if (timeProgramListener != null) {
                        executeTimeProgramUpdate(new Runnable() {

                            @Override
                            public void run() {
                                timeProgramListener
                                        .onHouseStatusProgramsAdded(ModelParser
                                                .parseHouseStatusProgramList(housePrograms));
                            }
                        });
                    }
                    if (statusListener != null) {
                        executeStatusUpdate(new Runnable() {

                            @Override
                            public void run() {
                                statusListener.nextSequenceOccurenceChanged();
                            }
                        });
                    }
                }
            });
        }

        // Camera archive resources pushed by the server keep the inherited archive cache in step;
        // updated resources are ignored.
        session.getResourceTransferServant().addEventListener(new IResourceTransferServantEventListener() {

            @Override
            public void onResourcesUpdated(AResourceInfo[] infoArray) {
                // nothing
            }

            @Override
            public void onResourcesDeleted(AResourceInfo[] infoArray) {
                // Only camera archives are removed from the cache, and only while an archive
                // listener is set. An entry whose creation date cannot be parsed is logged and
                // skipped, and the rest of the array is still processed.
                if (archiveListener != null) {
                    for (AResourceInfo resourceInfo : infoArray) {
                        if (resourceInfo instanceof CameraArchiveInfo) {
                            try {
                                Archive archive = new Archive();
                                archive.archiveId = resourceInfo.Id;
                                archive.archiveDate = ISO8601Util
                                        .parseDateISO8601(resourceInfo.CreationDate).getTime();
                                archive.cameraURN = ((CameraArchiveInfo) resourceInfo).CameraURN;
                                removeArchiveFromCache(archive);
                            } catch (Exception e) {
                                Log.e(TAG, "Error while parsing archive info", e);
                            }
                        }
                    }
                }
            }

            @Override
            public void onResourcesAdded(AResourceInfo[] infoArray) {
                if (archiveListener != null) {
                    for (AResourceInfo resourceInfo : infoArray) {
                        // Only camera archives are added, and only while an archive listener is
                        // set; other resource kinds in the same array are ignored.
                        if (resourceInfo instanceof CameraArchiveInfo) {
                            try {
                                Archive archive = new Archive();
                                archive.archiveId = resourceInfo.Id;
                                archive.archiveDate = ISO8601Util
                                        .parseDateISO8601(resourceInfo.CreationDate).getTime();
                                archive.cameraURN = ((CameraArchiveInfo) resourceInfo).CameraURN;
                                // The cached archive gets a new AResourceInfo holding only name,
                                // size and URL, not the pushed object itself.
                                AResourceInfo info = new AResourceInfo();
                                info.ResourceName = resourceInfo.ResourceName;
                                info.ResourceSize = resourceInfo.ResourceSize;
                                info.ResourceUrl = resourceInfo.ResourceUrl;
                                archive.resourceInfo = info;
                                addArchiveToCache(archive);
                            } catch (Exception e) {
                                Log.e(TAG, "Error while parsing archive info", e);
                            }
                        }
                    }
                }
            }
        });
        // Cleared before the history servant is queried, so entries from an earlier session do not
        // survive a reconnect.
        devicePropertyCache.clear();
        // add history servant
        if(servantVersions.containsKey("HistoryServant")) {
            // handleOnHistoryItemsChanged can pause ten seconds for each tariff operation. Running
            // it on the status pool keeps that pause off the event thread, but later status tasks
            // wait behind it.
            session.getHistoryServant().addEventListener(new HistoryServantEventAdapter() {
                @Override
                public void onHistoryItemsChanged(final HistoryItemOperation[] itemOperations) {
                    executeStatusUpdate(new Runnable() {
                        @Override
                        public void run() {
                            handleOnHistoryItemsChanged(itemOperations);
                        }
                    });
                }

                @Override
                public void onHistoryItemsDataChanged(HistoryItemData[] itemData) {
                }
            });
        }
        try {
            // Only DeviceProperty items are kept, keyed by id. A communication or retrieval error
            // is logged and leaves the cache empty.
            HistoryItem[] allHistoryItem = session.getHistoryServant().getAllHistoryItems(false);
            for (HistoryItem historyItem : allHistoryItem) {
                if (historyItem instanceof DeviceProperty) {
                    devicePropertyCache.put(historyItem.Id, historyItem);
                }
            }
        } catch (CommunicationException e) {
            Log.e(TAG, "Error", e);
        } catch (GetHistoryItemsException e) {
            Log.e(TAG, "Error", e);
        }
        // security status
        try {
            // Loads the initial security state in the same string form the security event uses, so
            // alarm statuses can be merged before the first event arrives. On failure the map from
            // before stays; after clear() that is an empty map.
            SecurityStatusData securityStatusData = session.getDeviceServant().getSecurityStatus();
            HashMap<String, String> props = new HashMap<String, String>();
            props.put("IsBlocked", securityStatusData.IsBlocked ? "1" : "0");
            props.put("NumberOfAttempts", Integer.toString(securityStatusData.NumberOfAttempts));
            securityStatusCache = props;
        } catch (CommunicationException e) {
            Log.e(TAG, "Error getting security status");
        } catch (CommunicationActionException e) {
            Log.e(TAG, "Error getting security status");
        } catch (Exception e) {
            Log.e(TAG, "Unknown exception", e);
        }

        // Sequence definitions
		if (VersionUtils.compare(servantVersions.get("AutomationServant"), "3.0.0.0") < 0) {
			try {
				AutomationServantProxy automation = session.getAutomationServant();

				AutomationProperties[] allAutomations = automation
						.getAllAutomationsProperties();
				for (AutomationProperties properties : allAutomations) {
					if (properties.Type == 0 || properties.Type == 2) {
						Instance[] occurences = automation
								.getSequenceInstancesById(properties.Id, 1);
						for (Instance inst : occurences) {
							occurenceBySequence.put(inst.PatternId,
									new BaseIdentifier(Integer
											.toString(properties.Id),
											ItemTypeEnum.SEQUENCE));
						}
					}
				}
			} catch (CommunicationException e) {
				Log.e(TAG, "Error getting schedulation definitions", e);
			} catch (AutomationsPropertiesException e) {
				Log.e(TAG, "Error getting schedulation definitions", e);
			} catch (SerializationException e) {
				Log.e(TAG, "Error getting schedulation definitions", e);
			} catch (GetScheduledObjectsException e) {
				Log.e(TAG, "Error getting schedulation definitions", e);
			}
		} else {
			try {
				SchedulationDefinition[] definitions = session
						.getAutomationServant()
						.getAllSequenceSchedulationDefinitions();
				for (SchedulationDefinition def : definitions) {
					occurenceBySequence.put(def.Trigger.Id,
							new BaseIdentifier(Integer.toString(def.Id),
									ItemTypeEnum.SEQUENCE));
				}
			} catch (CommunicationException e) {
				Log.e(TAG, "Error getting schedulation definitions", e);
			} catch (GetSchedulationDefinitionsException e) {
				Log.e(TAG, "Error getting schedulation definitions", e);
			}
		}

		// Sequences in automatic mode
		autoSequences.clear();
		// The distinct sequences referenced by the pattern map are queried in one call. Example:
		// patterns pointing at sequences 4, 4 and 7 give a two-element id array holding 4 and 7.
		// Each identifier here was built with Integer.toString, so parsing it back succeeds.
		Set<BaseIdentifier> identifiers = new HashSet<BaseIdentifier>(occurenceBySequence.values());
		int[] ids = new int[identifiers.size()];
		int i = 0;
		for (BaseIdentifier baseIdentifier : identifiers) {
			ids[i] = Integer.parseInt(baseIdentifier.objectIdentifier);
			i++;
		}
		try {
			AutomationProperties[] props = session.getAutomationServant()
					.getAutomationsProperties(ids, false);
			for (AutomationProperties automationProperties : props) {
				BaseIdentifier autoId = new BaseIdentifier(Integer
						.toString(automationProperties.Id),
						ItemTypeEnum.SEQUENCE);
				// Only sequences whose SequenceMode equals the AUTO local name are recorded. The
				// contains check keeps the list free of duplicates if the server repeats an id.
				if (SequenceModeEnum.AUTO.localName.equals(automationProperties.Properties
						.get("SequenceMode")) && !autoSequences.contains(autoId)) {
					autoSequences.add(autoId);
				}
			}
		} catch (CommunicationException e) {
			Log.e(TAG, "Error getting schedulation definitions", e);
		} catch (AutomationsPropertiesException e) {
			Log.e(TAG, "Error getting schedulation definitions", e);
		}

		// Profile support is switched on only when the server lists a ProfileServant; the listener
		// that follows reports profile and favorite changes.
		if(servantVersions.containsKey("ProfileServant")) {
			profileEnabled = true;
			session.getProfileServant().addEventListener(new IProfileServantEventListener() {
				
				@Override
				public void onProfileItemsChanged(ProfileItemOperation[] profileItemOperations) {
					// The operations are summarised into at most one event of each kind: every
					// Profile item adds its id to a single profile-change event. Any Favorite item
					// triggers one reload of the listener's current favorite, fetched on the
					// status pool because it calls the server.
					boolean alertProfile = false;
					List<Integer> profileIds = new ArrayList<Integer>();
					boolean alertFavorite = false;
					for (ProfileItemOperation operation : profileItemOperations) {
						if(operation.Item instanceof Favorite) {
							alertFavorite = true;
						} else if(operation.Item instanceof Profile) {
							alertProfile = true;
							profileIds.add(operation.Item.Id);
						}
					}
					if(alertProfile && connectionListener != null) {
						connectionListener.fireProfileChanged(profileIds);
					}
					if(alertFavorite && favoriteListener != null && favoriteListener.getFavoriteId() != null) {
						executeStatusUpdate(new Runnable() {

							@Override
							public void run() {
								favoriteListener.fireFavoriteListUpdated(getFavoriteElementsId(favoriteListener.getFavoriteId()));
							}
						});
					}
				}
			});
		}

		return result;
	}



    /**
     * Destroy current session and frees resources
     */
    @Override
    public void disconnect() {
        Log.d(TAG, "disconnect called");
        // A second call finds no communication manager once clear() has run, so it does
        // nothing. Without a communication manager, nothing is closed and clear() is not run.
        if (this.comManager != null) {
            // Set before closing, so any session-closed callback fired during the close sees a
            // requested close and does not report a lost connection. clear() sets it back to false
            // afterwards.
            this.clotureRequested = true;
            isMultiEnergyAvailable = false;
            try {
                comManager.close();
            } catch (Exception e) {
                Log.e(TAG, "Abnormal exception during local session closing", e);
            } finally {
                clear();
            }
        }
    }


    @Override
    protected void clear() {
        this.clotureRequested = false;
        this.session = null;
        this.comManager = null;
        this.securityStatusCache = new HashMap<String, String>();
        // When reached from disconnect(), both pools exist, since connect() creates them before
        // assigning comManager. After shutdown, executeStatusUpdate and executeTimeProgramUpdate
        // drop new tasks, while tasks already queued still run.
        statusUpdatePool.shutdown();
        timeProgramUpdatePool.shutdown();
        super.clear();
    }


    @Override
    public HouseDataList getHouses() {
        HouseDataList result = new HouseDataList();
        result.datas = Collections.emptyList();
        return result;
    }


    /**
     * Generate the hash of house configuration xml
     */
    private String generateConfigurationHash(Element houseConfElt) throws Exception {
        // Builds a canonical text of the configuration and returns its MD5. Tags in this list are
        // skipped at start and end, and the ConfigurationVersion attribute is skipped on every
        // tag. Two configurations that differ only in those parts hash the same.
        List<String> ignoredTags = new ArrayList<>();
        ignoredTags.add("MetadataProperties");
        ignoredTags.add("MetaDataProperty");
        ignoredTags.add("Versions");
        ignoredTags.add("Version");
        ignoredTags.add("Tariffs");
        ignoredTags.add("Tariff");

        List<String> ignoredAttr = new ArrayList<>();
        ignoredAttr.add("ConfigurationVersion");

        // Write only informative xml data
        StringBuilder sb = new StringBuilder();
        // The whole owner document is serialised, not only this element, and is then reparsed with
        // a non-namespace pull parser, so events arrive in document order.
        String confStr = getStringFromDocument(houseConfElt.getOwnerDocument());
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(new StringReader(confStr));

        boolean isTextOk = false;
        // Text is kept only when it directly follows an included start tag, and only its first
        // text event is kept. Example: <Name>Lamp</Name> adds "Start tag Name", four spaces, then
        // "Lamp", a line break and "End tag Name" with a line break. Text after an end tag is not
        // kept.
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() == XmlPullParser.START_DOCUMENT) {
                sb.append("Start document");
                sb.append("\n");
            } else if (parser.getEventType() == XmlPullParser.START_TAG && !ignoredTags.contains(parser.getName())) {
                // Attributes are written in parser order as name=value separated by four spaces,
                // so a reordering of attributes changes the hash.
                sb.append("Start tag " + parser.getName());
                sb.append("    ");
                {
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        if (!ignoredAttr.contains(parser.getAttributeName(i))) {
                            sb.append(parser.getAttributeName(i));
                            sb.append("=");
                            sb.append(parser.getAttributeValue(i));
                            sb.append("    ");
                        }
                    }
                }
                isTextOk = true;
            } else if (parser.getEventType() == XmlPullParser.END_TAG && !ignoredTags.contains(parser.getName())) {
                // An end tag closes the text window, so whitespace or text between elements after
                // it is left out.
                sb.append("End tag " + parser.getName());
                sb.append("\n");
                isTextOk = false;
            } else if (parser.getEventType() == XmlPullParser.TEXT && isTextOk) {
                // Only one text event is taken per start tag.
                sb.append(parser.getText());
                sb.append("\n");
                isTextOk = false;
            }
        }
        // The MD5 of this text is the value compared by callers; see getHouseConfiguration and the
        // configuration-changed event.
        return Md5Utils.md5(sb.toString());
    }


    /**
     * Serialises a DOM document with a default identity transformer. Returns null if the
     * transformation fails.
     */
    public String getStringFromDocument(Document doc) {
        try {
            DOMSource domSource = new DOMSource(doc);
            StringWriter writer = new StringWriter();
            StreamResult result = new StreamResult(writer);
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer;
            transformer = tf.newTransformer();
            transformer.transform(domSource, result);
            return writer.toString();
        } catch (TransformerException ex) {
            ex.printStackTrace();
            return null;
        }

    }


    /**
     * Reads the full house configuration from the session and maps it to app objects. Group
     * membership is collected first, because sequences, cameras and devices take their parent ids
     * from it. Measure-enabled device properties are fetched up front to add measure ids to device
     * metadata. Any exception returns null, including a missing HouseStatuses, Sequences, Cameras
     * or Devices child, where get(0) on an empty list throws.
     */
    @Override
    public HouseConfigurationData getHouseConfiguration(String houseId) {
        try {
            HouseConfigurationData data = new HouseConfigurationData();

            Element conf = session.getHouseConfiguration();
            conf.getFirstChild().getNodeValue();
            // Holds the same content hash that the session-level configuration event sends, so a
            // stored value can be compared with an event's.
            data.customConfiguration = generateConfigurationHash(conf);
            data.version = conf.getAttribute("ConfigurationVersion");
            Element elt;
            NodeList nl;
            Map<String, List<String>> parentIdByDeviceUrn = new HashMap<>();
            Map<String, List<String>> parentIdByCameraUrn = new HashMap<>();
            Map<String, List<String>> parentIdBySequenceId = new HashMap<>();

            // One history servant call made before parsing. Without a HistoryServant it is an
            // empty map, and devices then get no measure metadata.
            Map<String, List<DeviceProperty>> deviceWithMeasureURNList = getDevicesWithMeasureURNList();

            // Read tariff version
            nl = conf.getElementsByTagName("Version");
            // The first Version element whose ElementType is Tariff gives the tariff version.
            // Without one, tariffVersion stays unset.
            if (nl != null && nl.getLength() > 0) {
                for (int i = 0; i < nl.getLength(); i++) {
                    Element versionElt = (Element) nl.item(i);
                    if (versionElt.getAttribute("ElementType").equals("Tariff")) {
                        data.tariffVersion = versionElt.getTextContent();
                        break;
                    }
                }
            }

            // Read tariffs
            nl = conf.getElementsByTagName("Tariff");
            // Cost must parse as a double and Id as an int; a bad value throws and the whole load
            // returns null. tariffList stays null when no Tariff element exists.
            if (nl != null && nl.getLength() > 0) {
                data.tariffList = new ArrayList<>();
                for (int i = 0; i < nl.getLength(); i++) {
                    Element tariffElt = (Element) nl.item(i);

                    Tariff tariff = new Tariff();
                    tariff.cost = Double.parseDouble(XmlUtil.getAttribute(tariffElt, "Cost"));
                    tariff.tariffId = Integer.parseInt(XmlUtil.getAttribute(tariffElt, "Id"));
                    tariff.name = XmlUtil.getAttribute(tariffElt, "Name");

                    data.tariffList.add(tariff);
                }
            }

            // Read groups
            nl = conf.getElementsByTagName("Group");
            // getElementsByTagName searches all descendants, so nested Group elements are found as
            // well; groupList stays null when there is no group.
            if (nl != null && nl.getLength() > 0) {
                data.groupList = new ArrayList<>();
                for (int i = 0; i < nl.getLength(); i++) {
                    Group group;
                    Element groupElt;
                    groupElt = (Element) nl.item(i);
                    group = new Group();
                    group.objectDescription = XmlUtil.getAttribute(groupElt, "Description");
                    group.iconPath = XmlUtil.getAttribute(groupElt, "IconId");
                    group.objectId = XmlUtil.getAttribute(groupElt, "Id");
                    group.objectType = ItemTypeEnum.GROUP.id;
                    group.objectName = XmlUtil.getAttribute(groupElt, "Name");
                    // A group has one parent, taken from its ParentId attribute.
                    group.parentsId = Collections.singletonList(XmlUtil.getAttribute(groupElt, "ParentId"));
                    group.backgroundPath = XmlUtil.getAttribute(groupElt, "BackgroundId");

                    // Each group needs Devices, Cameras, Sequences and GroupShortcuts children. If
                    // one is missing, item(0) is null, the next call fails, and the whole load
                    // returns null.
                    elt = (Element) (groupElt.getElementsByTagName("Devices")).item(0);
                    NodeList devices = elt.getElementsByTagName("DeviceURN");
                    for (int j = 0; j < devices.getLength(); j++) {
                        Element device = (Element) devices.item(j);
                        // Membership is collected in lists because one URN can sit in several
                        // groups. Example: a device listed in groups 3 and 5 later gets parentsId
                        // [3, 5] in document order.
                        String deviceURN = device.getFirstChild().getNodeValue();
                        if (!parentIdByDeviceUrn.containsKey(deviceURN)) {
                            parentIdByDeviceUrn.put(deviceURN, new ArrayList<String>());
                        }
                        parentIdByDeviceUrn.get(deviceURN).add(group.objectId);
                    }

                    elt = (Element) (groupElt.getElementsByTagName("Cameras")).item(0);
                    NodeList cameras = elt.getElementsByTagName("CameraURN");
                    for (int j = 0; j < cameras.getLength(); j++) {
                        Element camera = (Element) cameras.item(j);
                        String cameraURN = camera.getFirstChild().getNodeValue();
                        if (!parentIdByCameraUrn.containsKey(cameraURN))
                            parentIdByCameraUrn.put(cameraURN, new ArrayList<String>());
                        parentIdByCameraUrn.get(cameraURN).add(group.objectId);
                    }

                    elt = (Element) (groupElt.getElementsByTagName("Sequences"))
                            .item(0);
                    NodeList sequences = elt.getElementsByTagName("SequenceID");
                    for (int j = 0; j < sequences.getLength(); j++) {
                        Element camera = (Element) sequences.item(j);
                        String sequenceId = camera.getFirstChild().getNodeValue();
                        if (!parentIdBySequenceId.containsKey(sequenceId))
                            parentIdBySequenceId.put(sequenceId, new ArrayList<String>());
                        parentIdBySequenceId.get(sequenceId).add(group.objectId);
                    }

                    elt = (Element) (groupElt.getElementsByTagName("GroupShortcuts")).item(0);
                    NodeList shortcuts = elt.getElementsByTagName("GroupShortcutID");
                    // Each shortcut becomes a Shortcut whose parent is the current group; its text
                    // gives the target group's id and its Id attribute the shortcut's own id.
                    // shortcutList is created on first use.
                    for (int j = 0; j < shortcuts.getLength(); j++) {
                        Element camera = (Element) shortcuts.item(j);
                        String groupId = camera.getFirstChild().getNodeValue();
                        String shortcutId = camera.getAttribute("Id");
                        Shortcut s = new Shortcut();
                        s.parentsId = Collections.singletonList(group.objectId);
                        s.groupObjectId = groupId;
                        s.objectId = shortcutId;

                        if (data.shortcutList == null)
                            data.shortcutList = new ArrayList<>();
                        data.shortcutList.add(s);

                    }

                    data.groupList.add(group);
                }
            }

            // Read house statuses
            data.houseStatusList = new ArrayList<>();
            // Only a direct child named HouseStatuses is used, unlike the descendant search for
            // groups. Every status gets rights 7.
            elt = getChildrenByName(conf, "HouseStatuses").get(0);
            nl = elt.getElementsByTagName("HouseStatus");
            for (int i = 0; i < nl.getLength(); i++) {
                Element statusElt = (Element) nl.item(i);
                com.welvera.android.domovea.builtin.bo.HouseStatus status = new com.welvera.android.domovea.builtin.bo.HouseStatus();
                status.objectId = XmlUtil.getAttribute(statusElt, "Id");
                status.objectName = XmlUtil.getAttribute(statusElt, "Name");
                status.objectType = ItemTypeEnum.HOUSE_STATUS.id;
                status.iconPath = XmlUtil.getAttribute(statusElt, "IconId");
                status.objectDescription = XmlUtil.getAttribute(statusElt, "Description");
                status.rights = 7;
                data.houseStatusList.add(status);
            }

            // Read sequences
            data.sequenceList = new ArrayList<>();
            // Sequences that are in no group get a null parentsId, since the membership map has no
            // entry for them.
            elt = getChildrenByName(conf, "Sequences").get(0);
            nl = elt.getElementsByTagName("Sequence");
            for (int i = 0; i < nl.getLength(); i++) {
                Element seqElt = (Element) nl.item(i);
                Sequence sequence = new Sequence();
                sequence.objectDescription = XmlUtil.getAttribute(seqElt, "Description");
                sequence.iconPath = XmlUtil.getAttribute(seqElt, "IconId");
                sequence.objectId = XmlUtil.getAttribute(seqElt, "Id");
                sequence.objectType = ItemTypeEnum.SEQUENCE.id;
                sequence.objectName = XmlUtil.getAttribute(seqElt, "Name");
                sequence.parentsId = parentIdBySequenceId.get(sequence.objectId);

                sequence.rights = 7;

                data.sequenceList.add(sequence);
            }

            // Read cameras
            data.cameraList = new ArrayList<>();
            // Cameras are read from the direct Cameras child. The BasicType attribute selects the
            // item type and Urn becomes the object id.
            elt = getChildrenByName(conf, "Cameras").get(0);
            nl = elt.getElementsByTagName("Camera");

            for (int i = 0; i < nl.getLength(); i++) {
                Element camElt = (Element) nl.item(i);

                Camera camera = new Camera();
                camera.objectType = ItemTypeEnum.getByName(
                        XmlUtil.getAttribute(camElt, "BasicType")).id;
                camera.objectDescription = XmlUtil.getAttribute(camElt, "Description");
                camera.iconPath = XmlUtil.getAttribute(camElt, "IconId");
                // Pan, tilt and zoom end up true only if both the configuration flag and the live
                // device property allow them. Example: IsPanEnabled true with a false PAN_ENABLED
                // property gives pan false.
                camera.pan = "true".equals(XmlUtil.getAttribute(camElt, "IsPanEnabled"));
                camera.tilt = "true".equals(XmlUtil.getAttribute(camElt, "IsTiltEnabled"));
                camera.zoom = "true".equals(XmlUtil.getAttribute(camElt, "IsZoomEnabled"));
                camera.presetEnabled = "true".equals(XmlUtil.getAttribute(camElt, "IsPresetEnabled"));
                camera.objectName = XmlUtil.getAttribute(camElt, "Name");
                camera.objectId = XmlUtil.getAttribute(camElt, "Urn");
                camera.parentsId = parentIdByCameraUrn.get(camera.objectId);

                camera.rights = 7;

                // Read online camera properties
                try {
                    // One server call per camera fetches its live properties. If the call fails
                    // with CommunicationActionException, the camera keeps only its configuration
                    // values; other exceptions reach the outer handlers and end the load.
                    Map<String, String> properties = session.getDeviceServant().getDeviceProperties(camera.objectId, false).Properties;
                    camera.stillImageStream = properties.get(MetadataEnum.URN_STILLIMAGE.localName);
                    camera.mjpegStream = properties.get(MetadataEnum.URN_VIDEO.localName);

                    camera.cameraLogin = properties.get(MetadataEnum.CAMERA_LOGIN.localName);
                    camera.cameraPassword = properties.get(MetadataEnum.CAMERA_PASSWORD.localName);
                    camera.pan = camera.pan && BooleanUtils.parseBoolean(properties.get(MetadataEnum.PAN_ENABLED.localName));
                    camera.tilt = camera.tilt && BooleanUtils.parseBoolean(properties.get(MetadataEnum.TILT_ENABLED.localName));
                    camera.zoom = camera.zoom && BooleanUtils.parseBoolean(properties.get(MetadataEnum.ZOOM_ENABLED.localName));
                    // Empty login, password, pulse button and light strings are normalised to
                    // null, so callers test only for null.
                    if (camera.cameraLogin != null && camera.cameraLogin.length() == 0)
                        camera.cameraLogin = null;
                    if (camera.cameraPassword != null && camera.cameraPassword.length() == 0)
                        camera.cameraPassword = null;

                    // The door-phone extras are read only when IS_DOOR_PHONE is exactly "1"; the
                    // display flags likewise count as true only for "1".
                    boolean isDoorPhone = "1".equals(properties.get(MetadataEnum.IS_DOOR_PHONE.localName));
                    if (isDoorPhone) {
                        camera.pulseButtonUrn = properties.get(MetadataEnum.PULSE_BUTTON_URN.localName);
                        if (camera.pulseButtonUrn != null && camera.pulseButtonUrn.length() == 0)
                            camera.pulseButtonUrn = null;
                        camera.lightUrn = properties.get(MetadataEnum.LIGHT_URN.localName);
                        if (camera.lightUrn != null && camera.lightUrn.length() == 0)
                            camera.lightUrn = null;
                        camera.displayPulseButton = "1".equals(properties.get(MetadataEnum.DISPLAY_PULSE_BUTTON.localName));
                        camera.displayLightButton = "1".equals(properties.get(MetadataEnum.DISPLAY_LIGHT_BUTTON.localName));
                        camera.jumpDelay = properties.get(MetadataEnum.JUMP_DELAY.localName);
                    }
                } catch (CommunicationActionException e) {
                    Log.e(TAG, "Error getting camera properties " + camera.objectName, e);
                }

                // Read camera presets
                List<Preset> presets = new ArrayList<>();
                // Each preset needs an integer Id; presetList is an empty list for a camera
                // without presets.
                NodeList nl2 = camElt.getElementsByTagName("CameraPreset");
                for (int j = 0; j < nl2.getLength(); j++) {
                    Element elt2 = (Element) nl2.item(j);
                    Preset presetBo = new Preset();
                    presetBo.presetId = Integer.parseInt(XmlUtil.getAttribute(elt2, "Id"));
                    presetBo.presetName = XmlUtil.getAttribute(elt2, "Name");

                    presets.add(presetBo);
                }

                camera.presetList = presets;

                data.cameraList.add(camera);
            }

            // Read devices
            data.deviceList = new ArrayList<>();
            // Devices are read from the direct Devices child; a device's parents come from the
            // group membership gathered above.
            elt = getChildrenByName(conf, "Devices").get(0);
            nl = elt.getElementsByTagName("Device");
            for (int i = 0; i < nl.getLength(); i++) {
                Element devElt = (Element) nl.item(i);

                Device device = new Device();
                // A device whose BasicType is unknown is logged and left out of deviceList, and
                // parsing goes on with the next device.
                ItemTypeEnum objectType = ItemTypeEnum.getByName(devElt.getAttribute("BasicType"));
                if (objectType == null) {
                    Log.w(TAG, "Unknown type : " + devElt.getAttribute("BasicType"));
                } else {
                    device.objectType = objectType.id;
                    device.objectDescription = XmlUtil.getAttribute(devElt, "Description");
                    device.iconPath = XmlUtil.getAttribute(devElt, "IconId");
                    device.objectName = XmlUtil.getAttribute(devElt, "Name");
                    device.objectId = XmlUtil.getAttribute(devElt, "Urn");
                    device.parentsId = parentIdByDeviceUrn.get(device.objectId);

                    device.rights = 7;

                    data.deviceList.add(device);

                    // For each measure-enabled property of this device whose data type is known,
                    // the property id is stored under that type's metadata key. Two properties of
                    // the same type share a key, and the later one wins.
                    if (deviceWithMeasureURNList.containsKey(device.objectId)) {
                        for (DeviceProperty deviceProperty : deviceWithMeasureURNList.get(device.objectId)) {
                            MeasureHistoryType type = MeasureHistoryType.getById(deviceProperty.PropertyDataType);
                            if (type != null)
                                device.metadata.put(type.metadata.id, Integer.toString(deviceProperty.Id));
                        }
                    }

                    // Configuration metadata is written after the measure ids, so an entry mapping
                    // to the same key replaces them. GroupAggregationExclusion is also read on its
                    // own and counts as true only for the exact value True.
                    NodeList metadatas = devElt.getElementsByTagName("MetaDataProperty");
                    for (int j = 0; j < metadatas.getLength(); j++) {
                        Element metadata = (Element) metadatas.item(j);
                        MetadataEnum metadataEnum = MetadataEnum.getByLocalName(metadata.getAttribute("Name"));
                        if (metadataEnum != null)
                            device.metadata.put(metadataEnum.id, metadata.getAttribute("MetaDataProperty"));
                        if (metadata.getAttribute("Name").equals("GroupAggregationExclusion"))
                            device.excludedFromGroup = metadata.getAttribute("MetaDataProperty").equals("True");

                    }
                }
            }
            return data;
        } catch (CommunicationException e) {
            Log.e(TAG, "Error while loading server configuration", e);
        } catch (CommunicationActionException e) {
            Log.e(TAG, "Error while loading server configuration", e);
        } catch (Exception e) {
            Log.e(TAG, "Unknown exception", e);
        }
        return null;
    }


    @Override
    public String getMeasureVersions() {
        // Returns the MD5 of id:name; entries for each measure-enabled device property, in server
        // order. Example: items 12 "Power" and 15 "Gas" give the hash of "12:Power;15:Gas;". A
        // failed fetch counts as no items. Without energy synthesis support the result is null.
        if (isEnergySynthesisCompatible()) {
            StringBuilder builder = new StringBuilder();
            HistoryItem[] items = getAllEnergyHistory();
            for (HistoryItem item : items != null ? items : new HistoryItem[0]) {
                if (item instanceof DeviceProperty && ((DeviceProperty) item).IsMeasureEnabled) {
                    builder.append(item.Id).append(":").append(item.Name).append(";");
                }
            }

            return Md5Utils.md5(builder.toString());
        } else
            return null;
    }


    /**
     * Combines server info with the configuration version. Location and UTC offset come from V3
     * server info; otherwise fixed default coordinates and offset 0 are used. Time-zone fields
     * start empty or zero and are filled only from V4 info holding at least two entries.
     */
    @Override
    public HouseInfoData getHouseInfo(String houseId) {
        try {
            ServerInfoData serverData = session.getServerServant().getServerInfo();
            HouseConfigurationVersions houseVersions = session.getHouseConfigurationVersions();
            HouseInfoData houseInfo = new HouseInfoData();
            houseInfo.currencySymbol = serverData.CurrencySymbol;
            houseInfo.versionServer = serverData.Version;
            houseInfo.remoteAccess = false;
            houseInfo.versionConfiguration = houseVersions.HouseConfigurationVersion;
            houseInfo.isOnline = true;
            houseInfo.serverUrn = serverData.ServerUrn;
            houseInfo.osServer = ServerUtils.getOSType(serverData.PlatformIdentifier, serverData.OSVersion);
            if (serverData instanceof ServerInfoDataV3) {
                houseInfo.latitude = Double.toString(((ServerInfoDataV3) serverData).Latitude);
                houseInfo.longitude = Double.toString(((ServerInfoDataV3) serverData).Longitude);
                houseInfo.utcOffset = ((ServerInfoDataV3) serverData).UtcOffset;
            } else {
                houseInfo.latitude = "48.85341";
                houseInfo.longitude = "2.3488";
                houseInfo.utcOffset = 0;
            }
            houseInfo.timeZoneInformationYear1 = "";
            houseInfo.timeZoneInformationStartSummerYear1 = null;
            houseInfo.timeZoneInformationEndSummerYear1 = null;
            houseInfo.timeZoneInformationDeltaYear1 = 0;
            houseInfo.timeZoneInformationYear2 = "";
            houseInfo.timeZoneInformationStartSummerYear2 = null;
            houseInfo.timeZoneInformationEndSummerYear2 = null;
            houseInfo.timeZoneInformationDeltaYear2 = 0;
            if (serverData instanceof ServerInfoDataV4) {
                List<TimeZoneInformation> timeZoneInformations = TimeZoneInformationXMLParser.parse(((ServerInfoDataV4) serverData).TimeZoneInformation);
                // Fewer than two time-zone entries return the info with the empty defaults. More
                // than two entries are accepted, but only the first two are used.
                if (timeZoneInformations.size() <= 1) {
                    Log.e(TAG, "Error in parsing TimeZoneInformation, count of TimeZoneInformation must be greater than 2");
                    return houseInfo;
                } else {
                    if (timeZoneInformations.size() > 2) {
                        Log.w(TAG, "Parsing TimeZoneInformation has more than 2 time zone, only 2 are used.");
                    }
                    TimeZoneInformation timeZoneInformationYear1 = timeZoneInformations.get(0);
                    houseInfo.timeZoneInformationYear1 = timeZoneInformationYear1.timeZoneInformationYear;
                    houseInfo.timeZoneInformationStartSummerYear1 = timeZoneInformationYear1.timeZoneInformationStartSummer;
                    houseInfo.timeZoneInformationEndSummerYear1 = timeZoneInformationYear1.timeZoneInformationEndSummer;
                    houseInfo.timeZoneInformationDeltaYear1 = timeZoneInformationYear1.timeZoneInformationDelta;
                    TimeZoneInformation timeZoneInformationYear2 = timeZoneInformations.get(1);
                    houseInfo.timeZoneInformationYear2 = timeZoneInformationYear2.timeZoneInformationYear;
                    houseInfo.timeZoneInformationStartSummerYear2 = timeZoneInformationYear2.timeZoneInformationStartSummer;
                    houseInfo.timeZoneInformationEndSummerYear2 = timeZoneInformationYear2.timeZoneInformationEndSummer;
                    houseInfo.timeZoneInformationDeltaYear2 = timeZoneInformationYear2.timeZoneInformationDelta;
                }
            }
            return houseInfo;
        } catch (CommunicationException e) {
            Log.e(TAG, "Error while getting local server infos", e);
        } catch (CommunicationActionException e) {
            Log.e(TAG, "Error while getting local server infos", e);
        } catch (Exception e) {
            Log.w(TAG, "Unknown exception", e);
        }
        return null;
    }


    /**
     * For each identifier, a cached status is replayed unless nocache is set. Otherwise only
     * identifiers in listenedDeviceIds are fetched, split into sequences, the house status, the
     * security pseudo-device and other devices; shortcuts are never fetched. Fetches run outside
     * the cache lock, then each result is cached and reported. Does nothing without a session.
     */
    @Override
    public void loadAutomationItemsStatus(List<BaseIdentifier> identifiers, boolean nocache) {
        if (session != null) {
            List<BaseIdentifier> deviceIdsToLoad = new ArrayList<>();
            List<BaseIdentifier> sequenceIdsToLoad = new ArrayList<>();
            BaseIdentifier houseStatusIdsToLoad = null;
            boolean loadSecurityStatus = false;
            synchronized (statusCache) {
                for (BaseIdentifier identifier : identifiers) {
                    if (!nocache && statusCache.containsKey(identifier)) {
                        // Get value from cache
                        if (statusListener != null) {
                            statusListener.statusChanged(identifier, statusCache.get(identifier), getServerType(), true, null);
                        }
                    } else if (listenedDeviceIds.contains(identifier)) {
                        // Load from server
                        if (identifier.teItemType == ItemTypeEnum.SEQUENCE) {
                            sequenceIdsToLoad.add(identifier);
                        } else if (identifier.teItemType == ItemTypeEnum.HOUSE_STATUS) {
                            // Only the last house-status identifier is kept, and loadHouseStatus
                            // answers it with a single call.
                            houseStatusIdsToLoad = identifier;
                        } else if (identifier == BaseIdentifier.SECURITY_STATUS_IDENTIFIER) {
                            // The security pseudo-device is matched by reference to the shared
                            // constant, not by equals. It is answered from securityStatusCache
                            // instead of a server call.
                            loadSecurityStatus = true;
                        } else if (identifier.teItemType != ItemTypeEnum.SHORTCUT) {
                            deviceIdsToLoad.add(identifier);
                        }
                    }
                }
            }

            // Each loader returns an empty map on failure, so a kind that fails simply reports
            // nothing.
            Map<BaseIdentifier, Map<String, String>> statuses = loadDeviceStatuses(deviceIdsToLoad);
            statuses.putAll(loadSequenceStatuses(sequenceIdsToLoad));
            statuses.putAll(loadHouseStatus(houseStatusIdsToLoad));

            if (loadSecurityStatus) {
                statuses.put(BaseIdentifier.SECURITY_STATUS_IDENTIFIER, securityStatusCache);
            }

            synchronized (statusCache) {
                for (Map.Entry<BaseIdentifier, Map<String, String>> entry : statuses.entrySet()) {
                    // Alarm zones and the global alarm control get the security properties merged
                    // in before caching, the same merge the security event performs.
                    if (entry.getKey().teItemType.id == ItemTypeEnum.ALARM_ZONE.id || entry.getKey().teItemType.id == ItemTypeEnum.GLOBAL_ALARM_CONTROL.id) {
                        entry.getValue().putAll(securityStatusCache);
                    }
                    // Results are written to the cache only while a listener is set, so a load
                    // made without a listener leaves the cache unchanged.
                    if (statusListener != null) {
                        statusCache.put(entry.getKey(), entry.getValue());
                        statusListener.statusChanged(entry.getKey(), entry.getValue(), getServerType(), true, null);
                    }
                }
            }
        }
    }


    @Override
    public void loadAutomationItemsStatus() {
        // Refreshes every listened identifier from the server, bypassing the cache.
        loadAutomationItemsStatus(listenedDeviceIds, true);
    }


    /**
     * Fetches all requested devices in one call and keys each result by the id and type the server
     * returns. Electrical energy properties are flattened into indexed keys without a current
     * status, so their counts are always written. Any error returns whatever was built before it.
     */
    private Map<BaseIdentifier, Map<String, String>> loadDeviceStatuses(List<BaseIdentifier> identifiers) {
        Map<BaseIdentifier, Map<String, String>> result = new HashMap<>();
        // Make list distinct
        Set<BaseIdentifier> idSet = new HashSet<>(identifiers);
        // Duplicates are removed first. The array builders place each element at its indexOf
        // position, which fills every slot only when the elements are distinct.
        List<BaseIdentifier> idList = new ArrayList<>(idSet);

        if (!idList.isEmpty()) {
            try {
                // The server-side id array is built from objectIdentifier only; item types are not
                // sent.
                DeviceProperties[] properties = session.getDeviceServant().getDevicesProperties(parseBaseIdentifierToStringArray(idList), false);
                for (DeviceProperties props : properties) {
                    BaseIdentifier id = new BaseIdentifier();
                    id.objectIdentifier = props.DeviceId;
                    id.teItemType = ItemTypeEnum.getByLocalId(props.DeviceType);
                    Map<String, String> resultProps = props.Properties;
                    if (props instanceof ElectricalEnergyProperties) {
                        resultProps.putAll(extractElectricalEnergyProperties((ElectricalEnergyProperties) props, null));
                    }
                    result.put(id, resultProps);
                }
            } catch (CommunicationException e) {
                Log.e(TAG, "Error while getting devices properties", e);
            } catch (DevicesPropertiesException e) {
                Log.e(TAG, "Error while getting devices properties", e);
            } catch (Exception e) {
                Log.e(TAG, "Unknown exception", e);
            }
        }
        return result;
    }


    private Map<BaseIdentifier, Map<String, String>> loadSequenceStatuses(List<BaseIdentifier> identifiers) {
        Map<BaseIdentifier, Map<String, String>> result = new HashMap<>();
        // Make list distinct
        Set<BaseIdentifier> idSet = new HashSet<>(identifiers);
        // Sequences are deduplicated for the same reason as devices, and their identifiers must be
        // numeric strings.
        List<BaseIdentifier> idList = new ArrayList<>(idSet);
        if (!idList.isEmpty()) {
            try {
                AutomationProperties[] properties;
                Log.d(TAG, "Load sequences start");
                properties = session.getAutomationServant().getAutomationsProperties(parseBaseIdentifierToIntArray(idList), false);
                Log.d(TAG, "Load sequences end");
                Log.d(TAG, "Parse sequences start");
                for (AutomationProperties props : properties) {
                    BaseIdentifier id = new BaseIdentifier();
                    id.objectIdentifier = Integer.toString(props.Id);
                    id.teItemType = ItemTypeEnum.SEQUENCE;

                    // One extra server call per sequence. Its instances are added as numbered
                    // keys: InstanceNumber, then InstancePatternId, InstanceOriginalDate,
                    // InstanceScheduledDate and InstanceState with suffix 0, 1 and so on. Example:
                    // two instances give InstanceNumber=2 and keys ending in 0 and 1.
                    // onScheduledInstancesChanged walks this layout.
                    Instance[] instances = session.getAutomationServant().getSequenceInstancesById(props.Id, 5);
                    props.Properties.put("InstanceNumber", Integer.toString(instances.length));
                    for (int instanceIndex = 0; instanceIndex < instances.length; instanceIndex++) {
                        props.Properties.put("InstancePatternId" + instanceIndex, instances[instanceIndex].PatternId);
                        props.Properties.put("InstanceOriginalDate" + instanceIndex, instances[instanceIndex].OriginalDate);
                        props.Properties.put("InstanceScheduledDate" + instanceIndex, instances[instanceIndex].ScheduledDate);
                        props.Properties.put("InstanceState" + instanceIndex, Integer.toString(instances[instanceIndex].State));
                    }
                    result.put(id, props.Properties);
                }
                Log.d(TAG, "Parse sequences end");
            } catch (CommunicationException e) {
                Log.e(TAG, "Error while getting sequence properties", e);
            } catch (AutomationsPropertiesException e) {
                Log.e(TAG, "Error while getting sequence properties", e);
            } catch (SerializationException e) {
                Log.e(TAG, "Error while getting sequence properties", e);
            } catch (GetScheduledObjectsException e) {
                Log.e(TAG, "Error while getting sequence properties", e);
            } catch (Exception e) {
                Log.w(TAG, "Unknown exception", e);
            }
        }
        return result;
    }


    /**
     * Asks for automation properties with an empty id list and the second argument true, whereas
     * sequence loading passes false. Every returned entry is stored under the given identifier, so
     * the last one wins. A null identifier means no house status was requested, and an empty map
     * is returned.
     */
    private Map<BaseIdentifier, Map<String, String>> loadHouseStatus(BaseIdentifier identifier) {
        Map<BaseIdentifier, Map<String, String>> result = new HashMap<>();
        if (identifier != null) {
            try {
                AutomationProperties[] properties = session.getAutomationServant().getAutomationsProperties(new int[0], true);
                for (AutomationProperties props : properties) {
                    result.put(identifier, props.Properties);
                }
            } catch (CommunicationException e) {
                Log.e(TAG, "Error while getting sequence properties", e);
            } catch (AutomationsPropertiesException e) {
                Log.e(TAG, "Error while getting sequence properties", e);
            } catch (Exception e) {
                Log.w(TAG, "Unknown exception", e);
            }
        }
        return result;
    }


    /**
     * Replays cached statuses for the given identifiers without contacting the server.
     * statusListener must be set, because it is called without a null check.
     */
    @Override
    public void resendAutomationItemsStatus(List<BaseIdentifier> identifiers) {
        synchronized (statusCache) {
            for (Map.Entry<BaseIdentifier, Map<String, String>> entry : statusCache.entrySet()) {
                if (identifiers.contains(entry.getKey())) {
                    statusListener.statusChanged(entry.getKey(), entry.getValue(), getServerType(), true, null);
                }
            }
        }
    }


    /**
     * Places each identifier at its indexOf position. The callers pass distinct lists, as
     * loadDeviceStatuses does after deduplicating.
     */
    private static String[] parseBaseIdentifierToStringArray(List<BaseIdentifier> identifiers) {
        String[] result = new String[identifiers.size()];
        for (BaseIdentifier identifier : identifiers) {
            result[identifiers.indexOf(identifier)] = identifier.objectIdentifier;
        }
        return result;
    }


    /**
     * Same placement as the string version; every objectIdentifier must parse as an int, otherwise
     * NumberFormatException is thrown.
     */
    private static int[] parseBaseIdentifierToIntArray(List<BaseIdentifier> identifiers) {
        int[] result = new int[identifiers.size()];
        for (BaseIdentifier identifier : identifiers) {
            result[identifiers.indexOf(identifier)] = Integer.parseInt(identifier.objectIdentifier);
        }
        return result;
    }


    @Override
    public CommandResponse sendCommand(Command command) {
        CommandResponse response;
        // Occurrence updates, sequence actions and house-status values go to the automation
        // servant; every other command goes to the device servant.
        if (command.teCommand == CommandEnum.SEQUENCE_OCCURENCE_UPDATE) {
            response = sendOccurenceUpdate(command);
        } else {
            if (command.teCommand == CommandEnum.SEQUENCE_EXECUTESEQUENCEACTION ||
                    command.teCommand == CommandEnum.SEQUENCE_SETMODE ||
                    command.teCommand == CommandEnum.HOMESTATUS_SETVALUE) {
                response = sendSequenceAction(command);
            } else {
                response = sendDeviceAction(command);
            }
        }

        return response;
    }


    /**
     * Sends an automation action whose single parameter, at key 0, is the local name of the
     * command's first parameter, which must be a StatusEnum. A null object identifier is sent as
     * id 0; otherwise it must parse as an int. Success means only that the call returned without
     * exception.
     */
    @SuppressLint("UseSparseArrays")
    private CommandResponse sendSequenceAction(Command command) {
        Map<Integer, String> params = new HashMap<>();
        params.put(0, ((StatusEnum) command.params.get(0).commandParameterValue).getLocalName());

        AutomationAction action = new AutomationAction((command.baseIdentifier.objectIdentifier == null) ? 0 : Integer.parseInt(command.baseIdentifier.objectIdentifier), command.teCommand.localCommandName, params);
        try {
            session.getAutomationServant().sendAction(action);
            return new CommandResponse(true);
        } catch (CommunicationException e) {
            Log.e(TAG, "Error while sending sequence command to local server", e);
        } catch (CommunicationActionException e) {
            Log.e(TAG, "Error while sending sequence command to local server", e);
        } catch (Exception e) {
            Log.w(TAG, "Unknown exception", e);
        }

        return new CommandResponse(false);
    }


    /**
     * Writes one scheduled instance back: pattern id, ISO 8601 original and scheduled dates, and a
     * state parsed from the status local name. This mirrors parseOccurenceInstance, which looks
     * the status up from the numeric State. The call is made only when the first parameter is
     * declared as a sequence occurrence; otherwise failure is returned.
     */
    @SuppressLint("UseSparseArrays")
    private CommandResponse sendOccurenceUpdate(Command command) {
        SequenceOccurence occurence = (SequenceOccurence) command.params.get(0).commandParameterValue;
        if (command.params.get(0).teCommandParameterType ==
                CommandParameterType.teCommandParameterType_SEQUENCE_OCCURENCE) {
            Instance instance = new Instance();
            instance.PatternId = occurence.identifier;
            instance.OriginalDate = ISO8601Util.getDateISO8601(occurence.originalDate);
            instance.ScheduledDate = ISO8601Util.getDateISO8601(occurence.scheduledDate);
            // The status local name must be a decimal number for this round trip.
            instance.State = Integer.parseInt(occurence.getStatus().localName);
            try {
                session.getAutomationServant().setScheduledInstanceState(instance);
                return new CommandResponse(true);
            } catch (CommunicationException e) {
                Log.e(TAG, "Error while updating sequence instance", e);
            } catch (CommunicationActionException e) {
                Log.e(TAG, "Error while updating sequence instance", e);
            } catch (Exception e) {
                Log.w(TAG, "Unknown exception", e);
            }
        }
        return new CommandResponse(false);
    }


    /**
     * Turns each parameter into a string keyed by its position in the parameter list. Booleans
     * become "1" or "0" (a null stays null), ints and doubles use toString, enums use their local
     * name, and strings pass through. Example: params (true, 21.5) become {0="1", 1="21.5"}.
     */
    @SuppressLint("UseSparseArrays")
    private CommandResponse sendDeviceAction(Command command) {
        DeviceAction action = null;

        Map<Integer, String> commandParams = new HashMap<>();
        for (CommandParam param : command.params) {
            int index = command.params.indexOf(param);
            switch (param.teCommandParameterType) {

                case teCommandParameterType_BOOL: {
                    if (param.commandParameterValue != null) {
                        commandParams.put(index, (boolean) param.commandParameterValue ? "1" : "0");
                    } else {
                        commandParams.put(index, null);
                    }
                    break;
                }
                case teCommandParameterType_INT: {
                    commandParams.put(index, ((Integer) param.commandParameterValue).toString());
                    break;
                }
                case teCommandParameterType_DOUBLE: {
                    commandParams.put(index, ((Double) param.commandParameterValue).toString());
                    break;
                }
                case teCommandParameterType_ENUM: {
                    StatusEnum statusEnum = (StatusEnum) param.commandParameterValue;
                    commandParams.put(index, statusEnum.getLocalName());
                    break;
                }
                case teCommandParameterType_STRING: {
                    commandParams.put(index, (String) param.commandParameterValue);
                    break;
                }
            }
        }

        if (command.baseIdentifier.teItemType == ItemTypeEnum.GROUP &&
                command.teCommand == CommandEnum.THERMOSTAT_SETTARGETMODE &&
                VersionUtils.compare(session.getServantVersions().ServantVersions.get("DeviceServant"), "3.0.1.0") < 0) {
            command.baseIdentifier.teItemType = ItemTypeEnum.HEATING_COOLING_THERMOSTAT;
            command.baseIdentifier.objectIdentifier = "GroupedHVACDevice";
        }

        // Alarm group targets read parameter 0 as the target string and parameters 1 to 4 as
        // optional booleans keyed by their index, so the command needs at least five parameters.
        // Example: only parameters 1 and 3 set give a states map with keys 1 and 3.
        if (command.teCommand == CommandEnum.ALARMCONTROL_SETALARMGROUPTARGET) {
            Map<Integer, Boolean> states = new HashMap<>();
            for (int i = 1; i < 5; i++){
                if (command.params.get(i).commandParameterValue != null) {
                    states.put(i, (boolean) command.params.get(i).commandParameterValue);
                }
            }
            action = new SetAlarmGroupTargetDeviceAction(command.baseIdentifier.objectIdentifier, command.teCommand.localCommandName, commandParams, (String) command.params.get(0).commandParameterValue, states);
        } else if (command.teCommand == CommandEnum.SET_METADATA) {
            // A MetadataCommand with metadata set replaces all parameters with the metadata name
            // at 0 and the value at 1. A SET_METADATA command of any other class leaves action
            // null.
            if (command instanceof MetadataCommand) {
                MetadataCommand metadataCommand = (MetadataCommand) command;
                if (metadataCommand.metadata != null) {
                    commandParams.clear();
                    commandParams.put(0, metadataCommand.metadata.localName);
                    commandParams.put(1, metadataCommand.value);
                }
                action = new DeviceAction(command.baseIdentifier.objectIdentifier, command.teCommand.localCommandName, commandParams);
            }
        } else {
            action = new DeviceAction(command.baseIdentifier.objectIdentifier, command.teCommand.localCommandName, commandParams);
        }

        try {
            // The servant's MethodResult becomes a code-check or code-change response when it is
            // one of those kinds, and a plain success otherwise. Any exception becomes a failure
            // response.
            MethodResult result = session.getDeviceServant().sendAction(action);
            return parseResult(command.baseIdentifier, result);
        } catch (CommunicationException e) {
            Log.e(TAG, "Error while sending command to local server", e);
        } catch (CommunicationActionException e) {
            Log.e(TAG, "Error while sending command to local server", e);
        } catch (Exception e) {
            Log.e(TAG, "Unknown exception", e);
        }
        return new CommandResponse(false);
    }


    @Override
    public ServerType getServerType() {
        return ServerType.LOCAL_ICE;
    }

	
	/**
	 * Starts from a plain success; a code-check result adds IsValid, and a code-change result adds
	 * the server's ChangeCodeResult.
	 */
	private CommandResponse parseResult(BaseIdentifier item,
			MethodResult methodResult) {
		CommandResponse resp = new CommandResponse(true);
		if (methodResult instanceof CheckCodeMethodResult) {
			CheckCodeMethodResult result = (CheckCodeMethodResult) methodResult;
			CheckCodeResult codeResult = new CheckCodeResult(true);
			codeResult.isValid = result.IsValid;
			resp = codeResult;
		} else if (methodResult instanceof ChangeCodeMethodResult) {
			ChangeCodeResult codeResult = new ChangeCodeResult(true);
			codeResult.result = ((ChangeCodeMethodResult) methodResult).ChangeCodeResult;
			resp = codeResult;
		}
		return resp;
	}

	
	/**
	 * Under the cache lock, each non-null status for a listened device is merged into its cached
	 * map, which is created if absent. The merged map is reported along with the status metadata.
	 * Statuses for devices not being listened to are reported with a null map and false, and are
	 * not cached. Nothing happens without a status listener.
	 */
	private void dispatchDeviceStatus(DeviceProperties[] deviceProperties) {
		synchronized (statusCache) {
			if (statusListener != null) {
				for (DeviceProperties status : deviceProperties) {
					if (status != null) {
						BaseIdentifier id = new BaseIdentifier();
						id.objectIdentifier = status.DeviceId;
						id.teItemType = ItemTypeEnum.getByLocalId(status.DeviceType);
						if (listenedDeviceIds.contains(id)) {
							if (statusCache.get(id) == null) {
								statusCache.put(id, new HashMap<String, String>());
							}
							// Energy keys are merged before the plain properties, so a plain
							// property with the same key wins. Passing the current cached map
							// keeps the tariff and history counts from shrinking.
							if (status instanceof ElectricalEnergyProperties) {
								statusCache.get(id).putAll(extractElectricalEnergyProperties((ElectricalEnergyProperties) status, statusCache.get(id)));
							}
							
							statusCache.get(id).putAll(status.Properties);
							statusListener.statusChanged(id, statusCache.get(id), getServerType(), true, status.Metadata);
						} else {
							statusListener.statusChanged(id, null, getServerType(), false, status.Metadata);
						}
					}					
				}
			}
		}
	}

	
	/**
	 * Flattens tariffs and energy histories into indexed keys such as EnergyTariff0 and Cost0. The
	 * counts only grow against currentStatus. Example: a cached TariffNumber of 3 and a new list
	 * of 2 writes slots 0 and 1 and leaves the count at 3, while a list of 4 writes
	 * TariffNumber=4. A null currentStatus always writes the counts.
	 */
	private Map<String, String> extractElectricalEnergyProperties(ElectricalEnergyProperties status, Map<String, String> currentStatus){
		Map<String, String> desc = new HashMap<String, String>();
		if (status.TariffEnergyList != null) {
			// Case 1 : There are some tariffs
			for (int i = 0; i < status.TariffEnergyList.length; i++) {
				ElectricalDeviceTariff tariff = status.TariffEnergyList[i];
				desc.put("EnergyTariff" + i, Double.toString(tariff.Energy));
				desc.put("DomoveaTariffId" + i, Integer.toString(tariff.DomoveaTariffId));
				desc.put("TariffId" + i, Integer.toString(tariff.TariffId));
				desc.put("IsDomoveaTariff" + i, Boolean.toString(tariff.IsDomoveaTariff));
			}
			
			if (currentStatus == null 
					|| !currentStatus.containsKey("TariffNumber") 
					|| currentStatus.get("TariffNumber") == null
					|| Integer.parseInt(currentStatus.get("TariffNumber")) < status.TariffEnergyList.length) {
				desc.put("TariffNumber", Integer.toString(status.TariffEnergyList.length));
			}
		}
		
		if (status.EnergyHistories != null) {
			for (int i = 0; i < status.EnergyHistories.length; i++) {
				EnergyHistoryData energyHistory = status.EnergyHistories[i];
				desc.put("Cost" + i, Double.toString(energyHistory.Cost));
				desc.put("Energy" + i, Double.toString(energyHistory.Energy));
				desc.put("Date" + i, energyHistory.Date);
			}
			
			if (currentStatus == null 
					|| !currentStatus.containsKey("HistoryNumber") 
					|| currentStatus.get("HistoryNumber") == null
					|| Integer.parseInt(currentStatus.get("HistoryNumber")) < status.EnergyHistories.length) {
				desc.put("HistoryNumber", Integer.toString(status.EnergyHistories.length));
			}
		}
		
		return desc;
	}

	
	/**
	 * Returns direct children whose node name matches exactly, in document order. Unlike
	 * getElementsByTagName, nested elements with the same name are not included.
	 */
	private List<Element> getChildrenByName(Element parent, String name) {
		NodeList list = parent.getChildNodes();
		List<Element> resultList = new ArrayList<Element>();
		for (int i = 0; i < list.getLength(); i++) {
			if (list.item(i).getNodeName().equals(name)) {
				resultList.add((Element) list.item(i));
			}
		}

		return resultList;
	}

	
	
	/**
	 * The icon id's extension, if any, is cut at the last dot and the rest is used as the resource
	 * GUID; example: "abc.png" becomes "abc". The request uses type 1, and only the first matching
	 * resource is downloaded. Returns null when there is no session or id, nothing matches, or an
	 * error occurs.
	 */
	@Override
	public byte[] getIcon(String iconId) {
		byte[] icon = null;
		if (session != null && iconId != null) {
			int index = iconId.lastIndexOf(".");
			String iconGuid;
			if (index != -1) {
				// Extension exist
				iconGuid = iconId.substring(0, index);
			} else {
				iconGuid = iconId;
			}
			
			Criteria iconIdCriteria = new Criteria("ResourceGuid", iconGuid);
			GetResourceInfoRequest infoRequest = new GetResourceInfoRequest(new Criteria[] { iconIdCriteria }, 1);
			try {
				ResourceTransferServantProxy transfertServant = session.getResourceTransferServant();
				AResourceInfo[] infoResult = transfertServant.getResourceInfoList(new GetResourceInfoRequest[] { infoRequest });
				if (infoResult.length > 0) {
					ResourceData data = transfertServant.getResource(infoResult[0]);
					icon = data.Data;
				}
			} catch (CommunicationException e) {
				Log.w(TAG, "Error during icon retrieving", e);
			} catch (GetResourceInfoListException e) {
				Log.w(TAG, "Error during icon retrieving", e);
			} catch (CommunicationActionException e) {
				Log.w(TAG, "Error during icon retrieving", e);
			} catch (Exception e) {
				Log.w(TAG, "Unknown exception", e);
			}
		}
		
		return icon;
	}


	/**
	 * Deletes the archive's resource on the server. The local archive cache changes only if the
	 * server raises a resources-deleted event.
	 */
	@Override
	public void removeArchive(String houseId, Archive arch) {
		if (session != null && arch != null) {
			AResourceInfo res = arch.resourceInfo;
			ResourceTransferServantProxy transfertServant = session.getResourceTransferServant();
			try {
				transfertServant.deleteResource(res);
			} catch (CommunicationException e) {
				Log.w(TAG, "Error during archive deleting", e);
			} catch (CommunicationActionException e) {
				Log.w(TAG, "Error during archive deleting", e);
			} catch (Exception e) {
				Log.w(TAG, "Unknown exception", e);
			}
		}
	}

	
	/**
	 * Looks the resource up by ArchiveId with request type 0 and downloads the first match;
	 * returns null when nothing matches or on error.
	 */
	@Override
	public byte[] getArchiveImage(String houseId, String archiveId) {
		byte[] image = null;
		if (session != null && archiveId != null) {
			Criteria iconIdCriteria = new Criteria("ArchiveId", archiveId);
			GetResourceInfoRequest infoRequest = new GetResourceInfoRequest(new Criteria[] { iconIdCriteria }, 0);
			try {
				ResourceTransferServantProxy transfertServant = session.getResourceTransferServant();
				AResourceInfo[] infoResult = transfertServant.getResourceInfoList(new GetResourceInfoRequest[] { infoRequest });
				if (infoResult.length > 0) {
					ResourceData data = transfertServant.getResource(infoResult[0]);
					image = data.Data;
				}
			} catch (CommunicationException e) {
				Log.w(TAG, "Error during icon retrieving", e);
			} catch (GetResourceInfoListException e) {
				Log.w(TAG, "Error during icon retrieving", e);
			} catch (CommunicationActionException e) {
				Log.w(TAG, "Error during icon retrieving", e);
			} catch (Exception e) {
				Log.w(TAG, "Unknown exception", e);
			}
		}
		
		return image;
	}


	/**
	 * Lists one camera's resources and keeps the archives dated strictly between start and end, so
	 * equal instants are excluded. A null start returns all of them, and endDateTicks must be set
	 * whenever startDateTicks is. Archives whose dates cannot be parsed are skipped, and each
	 * result is cast to CameraArchiveInfo.
	 */
	@Override
	public List<Archive> getArchives(String houseId, BaseIdentifier cameraId, Calendar startDateTicks, Calendar endDateTicks) {
		List<Archive> archiveList = new ArrayList<Archive>();
		if (session != null) {
			List<Criteria> criteria = new ArrayList<Criteria>();
			criteria.add(new Criteria("CameraUrn", cameraId.objectIdentifier));
			GetResourceInfoRequest infoRequest = new GetResourceInfoRequest(criteria.toArray(new Criteria[0]), 0);
			try {
				ResourceTransferServantProxy transfertServant = session.getResourceTransferServant();
				AResourceInfo[] results = transfertServant.getResourceInfoList(new GetResourceInfoRequest[] { infoRequest });
				for (AResourceInfo infoResult : results) {
					CameraArchiveInfo arch = (CameraArchiveInfo) infoResult;
					Archive archive = new Archive();
					try {
						archive.archiveDate = ISO8601Util.parseDateISO8601(arch.CreationDate).getTime();
						archive.archiveId = arch.Id;
						archive.cameraURN = arch.CameraURN;
						archive.notificationId = arch.NotificationId;
						archive.resourceInfo = infoResult;
						if (startDateTicks != null) {
							if (archive.archiveDate.after(startDateTicks.getTime()) && archive.archiveDate.before(endDateTicks.getTime())) {
								archiveList.add(archive);
							}
						} else {
							archiveList.add(archive);
						}
					} catch (ISOParseException e) {
						continue;
					}
				}
			} catch (CommunicationException e) {
				Log.e(TAG, "Error during archive list retrieving", e);
			} catch (GetResourceInfoListException e) {
				Log.e(TAG, "Error during archive list retrieving", e);
			} catch (Exception e) {
				Log.w(TAG, "Unknown exception", e);
			}
		}
		
		return archiveList;
	}

	
	/**
	 * Returns the first archive of the camera whose NotificationId equals the given id, or null
	 * when none matches. If that archive's date cannot be parsed, an Archive with no fields filled
	 * is returned instead.
	 */
	@Override
	public Archive getArchive(String houseId, BaseIdentifier cameraId, String notificationId) {
		if (session != null) {
			List<Criteria> criteria = new ArrayList<Criteria>();
			criteria.add(new Criteria("CameraUrn", cameraId.objectIdentifier));
			GetResourceInfoRequest infoRequest = new GetResourceInfoRequest(criteria.toArray(new Criteria[0]), 0);
			try {
				ResourceTransferServantProxy transfertServant = session.getResourceTransferServant();
				AResourceInfo[] results = transfertServant.getResourceInfoList(new GetResourceInfoRequest[] { infoRequest });
				for (AResourceInfo infoResult : results) {
					CameraArchiveInfo arch = (CameraArchiveInfo) infoResult;
					if (arch.NotificationId.equals(notificationId)) {
						Archive archive = new Archive();
						try {
							archive.archiveDate = ISO8601Util.parseDateISO8601(arch.CreationDate).getTime();
							archive.archiveId = arch.Id;
							archive.cameraURN = arch.CameraURN;
							archive.notificationId = arch.NotificationId;
							archive.resourceInfo = infoResult;
							return archive;
						} catch (ISOParseException e) {
							return archive;
						}
					} else {
						continue;
					}
				}
			} catch (CommunicationException e) {
				Log.e(TAG, "Error during archive list retrieving", e);
			} catch (GetResourceInfoListException e) {
				Log.e(TAG, "Error during archive list retrieving", e);
			} catch (Exception e) {
				Log.w(TAG, "Unknown exception", e);
			}
		}
		
		return null;
	}


	/**
	 * Empty criteria request every resource. Without a session the result is an immutable empty
	 * list; otherwise it is a mutable list, which stays partly filled if an error interrupts the
	 * loop.
	 */
	@Override
	protected List<Archive> loadAllArchives(String houseId) {
		List<Archive> list = Collections.emptyList();
		if (session != null) {
			GetResourceInfoRequest infoRequest = new GetResourceInfoRequest(new Criteria[0], 0);
			try {
				ResourceTransferServantProxy transfertServant = session.getResourceTransferServant();
				AResourceInfo[] results = transfertServant.getResourceInfoList(new GetResourceInfoRequest[] { infoRequest });
				list = new ArrayList<Archive>();
				for (AResourceInfo infoResult : results) {
					CameraArchiveInfo arch = (CameraArchiveInfo) infoResult;
					Archive archive = new Archive();
					try {
						archive.archiveDate = ISO8601Util.parseDateISO8601(arch.CreationDate).getTime();
						archive.archiveId = arch.Id;
						archive.cameraURN = arch.CameraURN;
						archive.notificationId = arch.NotificationId;
						archive.resourceInfo = infoResult;
						list.add(archive);
					} catch (ISOParseException e) {
						continue;
					}
				}
			} catch (CommunicationException e) {
				Log.e(TAG, "Error during archive list retrieving", e);
			} catch (GetResourceInfoListException e) {
				Log.e(TAG, "Error during archive list retrieving", e);
			} catch (Exception e) {
				Log.w(TAG, "Unknown exception", e);
			}
		}
		
		return list;
	}


	@Override
	public byte[] getSnapshot(BaseIdentifier cameraId) {
		// Snapshots are not provided by this connector; any call throws IllegalAccessError.
		throw new IllegalAccessError();
	}


	/**
	 * Unlike the raised-notification event, one parse failure here ends the loop, and only the
	 * notifications parsed before it are returned.
	 */
	@Override
	public List<Notification> getNotifications() {
		List<Notification> notificationsList = new ArrayList<Notification>();
		if (session != null) {
			try {
				ExtendedNotificationData[] notificationsData = session.getAutomationServant().getSequenceNotifications();
				for (ExtendedNotificationData data : notificationsData) {
					Notification notif = parseNotification(data);
					if (notif != null) {
						notificationsList.add(notif);
					}
				}
			} catch (CommunicationException e) {
				Log.w(TAG, "Error during notification list retrieving", e);
			} catch (GetSequenceNotificationsException e) {
				Log.w(TAG, "Error during notification list retrieving", e);
			} catch (ISOParseException e) {
				Log.w(TAG, "Error during notification list retrieving", e);
			} catch (Exception e) {
				Log.w(TAG, "Unknown exception", e);
			}
		}
		
		return notificationsList;
	}


	/**
	 * Returns null when the notification type is unknown. Button ids are mapped in order, and
	 * severity and date are converted from their raw forms. A non-empty Destination other than "0"
	 * sets lapsedDate: all but its last seven characters are parsed as seconds and added to the
	 * date. Example: a leading part of 300 gives a lapsedDate five minutes after date.
	 */
	private static Notification parseNotification (ExtendedNotificationData data) throws ISOParseException {
		Notification notif = new Notification();
		notif.notificationType = NotificationTypeEnum.getById(data.NotificationType);
		if (notif.notificationType == null) {
			notif = null;
		} else {
			notif.cameraUrn = data.CameraID;
			notif.date = ISO8601Util.parseDateISO8601(data.Date).getTime();
			notif.message = data.Message;
			for (int buttonId : data.NotificationButtons) {
				notif.notificationButtons.add(NotificationButtonEnum.getById(buttonId));
			}
			notif.notificationId = data.NotificationId;
			notif.notificationSeverity = NotificationSeverityEnum.getById(data.NotificationSeverity);
			notif.title = data.Title;
			if (data.Destination.length() > 0 && !data.Destination.equals("0")) {
				int validTime = Integer.parseInt(data.Destination.substring(0, data.Destination.length() - 7));
				Calendar cal = Calendar.getInstance();
				cal.setTime(notif.date);
				cal.add(Calendar.SECOND, validTime);
				notif.lapsedDate = cal.getTime();
			}
		}
		
		return notif;
	}

	
	/**
	 * Sends the clicked button's id as the response to the notification; clickedButton must not be
	 * null.
	 */
	@Override
	public void sendNotificationResponse(String notificationId, NotificationButtonEnum clickedButton) {
		if (session != null) {
			ExtendedNotificationResponse response = new ExtendedNotificationResponse();
			response.NotificationId = notificationId;
			response.ResponseButton = clickedButton.id;
			try {
				session.getAutomationServant().sendExtendedNotificationsResponse(new ExtendedNotificationResponse[] { response });
			} catch (CommunicationException e) {
				Log.w(TAG, "Error during notification response", e);
			} catch (CommunicationActionException e) {
				Log.w(TAG, "Error during notification response", e);
			} catch (Exception e) {
				Log.w(TAG, "Unknown exception", e);
			}
		}
	}


	/**
	 * Adds the converted exceptions and removes the listed ids in one servant call. The Integer
	 * list is unboxed, so it must not contain null.
	 */
	@Override
	public void sendProgramExceptionRequests(
			List<com.welvera.android.domovea.builtin.services.timeprogram.model.ProgramException> programExceptionActions, List<Integer> exceptionsIdsToDelete) {
		if (session != null) {
			ProgramException[] programExceptions = ModelParser.formatProgramExceptionList(programExceptionActions);
			int[] toBeDeleted = new int[exceptionsIdsToDelete.size()];
			for (int i = 0; i < exceptionsIdsToDelete.size(); i++) {
				toBeDeleted[i] = exceptionsIdsToDelete.get(i);
			}
			
			try {
				session.getTimeProgramServant().addAndRemoveExceptions(programExceptions, toBeDeleted);
			} catch (CommunicationException e) {
				Log.w(TAG, "Error during notification response", e);
			} catch (Exception e) {
				Log.w(TAG, "Unknown exception", e);
			}
		}
	}


	/**
	 * Returns null when there is no session, no TimeProgramServant, or on any error. Otherwise it
	 * sends one request per target type, reusing the same request object, in this order: time
	 * programs, steps, week models, program exceptions, program calendars, house statuses. The
	 * parsed items are concatenated in that order.
	 */
	@Override
	public List<TimeProgramItem> getTimeProgramItems() {
		if (session != null) {
			if (!session.getServantVersions().ServantVersions.containsKey("TimeProgramServant")) {
				return null;
			} else {
				try {
					GetTimeProgramItems part = new GetTimeProgramItems();
					part.Criterias = new Criteria[0];
					List<TimeProgramItem> list = new ArrayList<TimeProgramItem>();
					TargetTypeEnum[] requestedType = new TargetTypeEnum[] { TargetTypeEnum.TIME_PROGRAM, TargetTypeEnum.STEP, TargetTypeEnum.WEEK_MODEL, TargetTypeEnum.PROGRAM_EXCEPTION, TargetTypeEnum.PROGRAM_CALENDAR, TargetTypeEnum.HOUSE_STATUS };
					for (TargetTypeEnum reqType:requestedType) {
						part.Type = reqType.id;
						list.addAll(ModelParser.parseTimeProgramItems(session.getTimeProgramServant().getTimeProgramItems(new GetTimeProgramItems[] { part })));
					}
					return list;
				} catch (CommunicationException e) {
					Log.w(TAG, "Error during notification response", e);
				} catch (Exception e) {
					Log.w(TAG, "Unknown exception", e);
				}
			}
		}
		
		return null;
	}


	@Override
	public byte[] getPresetImage(String houseId, Integer presetId) {
		byte[] image = null;
		if (session != null && presetId != null) {
			Criteria iconIdCriteria = new Criteria("PresetId", presetId.toString());
			GetResourceInfoRequest infoRequest = new GetResourceInfoRequest(new Criteria[] { iconIdCriteria }, 3);
			try {
				ResourceTransferServantProxy transfertServant = session.getResourceTransferServant();
				AResourceInfo[] infoResult = transfertServant.getResourceInfoList(new GetResourceInfoRequest[] { infoRequest });
				if (infoResult.length > 0) {
					ResourceData data = transfertServant.getResource(infoResult[0]);
					image = data.Data;
				}
			} catch (CommunicationException e) {
				Log.w(TAG, "Error during icon retrieving", e);
			} catch (GetResourceInfoListException e) {
				Log.w(TAG, "Error during icon retrieving", e);
			} catch (CommunicationActionException e) {
				Log.w(TAG, "Error during icon retrieving", e);
			} catch (Exception e) {
				Log.w(TAG, "Unknown exception", e);
			}
		}
		
		return image;
	}


    /**
     * Groups measure-enabled device properties by device URN; example: properties 7 and 9 of one
     * URN give that URN mapped to [7, 9]. Without a HistoryServant, or on error, the map is empty
     * or holds what was built before the error.
     */
    @Override
    public Map<String, List<DeviceProperty>> getDevicesWithMeasureURNList() {
        Map<String, List<DeviceProperty>> result;
        if (!session.getServantVersions().ServantVersions.containsKey("HistoryServant")) {
            result = new HashMap<String, List<DeviceProperty>>();
        } else {
            result = new HashMap<String, List<DeviceProperty>>();
            try {
                com.welvera.open.client.servants.HistoryServantProxy historyServant = session.getHistoryServant();
                DeviceProperty[] properties = historyServant.getAllDeviceProperties(false);
                for (DeviceProperty property : properties) {
                    if (property.IsMeasureEnabled) {
                        if (!result.containsKey(property.DeviceUrn)) {
                            result.put(property.DeviceUrn, new ArrayList<DeviceProperty>());
                        }
                        result.get(property.DeviceUrn).add(property);
                    }
                }
            } catch (com.welvera.open.client.exceptions.CommunicationException e) {
                Log.e(TAG, "Error while getting device properties list", e);
            } catch (com.welvera.open.client.exceptions.GetHistoryItemsException e) {
                Log.e(TAG, "Error while getting device properties list", e);
            }
        }
        return result;
    }


    /**
     * Fetches the raw measure data for one header and parses it for the current house from
     * ServicesContext, then sets each entry's type from the header. Returns null on any handled
     * error.
     */
    @Override
    public List<MeasureHistory> getMeasureHistory(MeasureHistoryHeader header) {
        List<MeasureHistory> result = null;
        com.welvera.open.client.servants.HistoryServantProxy historyServant;
        try {
            historyServant = session.getHistoryServant();

            String resultXML = historyServant.getMeasureHistoryData(header.id);
            result = MeasureXMLParser.parse(resultXML, ServicesContext.getInstance().currentHouse.id, header.id, header.deviceUrn);
        } catch (GetHistoryItemDataException e) {
            Log.e(TAG, "Error getting measure history", e);
        } catch (CommunicationException e) {
            Log.e(TAG, "Error getting measure history", e);
        } catch (XmlPullParserException e) {
            Log.e(TAG, "Error getting measure history", e);
        } catch (IOException e) {
            Log.e(TAG, "Error getting measure history", e);
        }
        if (result != null) {
            for (MeasureHistory history : result) {
                history.type = header.type;
            }
        }
        return result;
    }


    /**
     * For each device property, its measure histories are sorted by id and turned into headers,
     * each header ending at the next one's start date. Example: histories 5 and 8 give header 5
     * ending where header 8 starts, and header 8 has no end date set here. A property with no
     * usable history gets one header built from the property alone.
     */
    @Override
    public List<MeasureHistoryHeader> getMeasureHistoryHeaders() {
        List<MeasureHistoryHeader> result;
        if (!session.getServantVersions().ServantVersions.containsKey("HistoryServant")) {
            result = Collections.emptyList();
        } else {
            result = new ArrayList<MeasureHistoryHeader>();

            HistoryServantProxy historyServant = session.getHistoryServant();
            try {
                DeviceProperty[] properties = historyServant.getAllDeviceProperties(false);
                // Measure histories are bucketed by DevicePropertyId with a single server call, so
                // each property's list is found without another request.
                SparseArray<List<Welvera.Open.Common.CommunicationLayer.ContractsV2.MeasureHistory>> measureMap = new SparseArray<List<Welvera.Open.Common.CommunicationLayer.ContractsV2.MeasureHistory>>();
                for (Welvera.Open.Common.CommunicationLayer.ContractsV2.MeasureHistory measure : historyServant.getAllMeasureHistories()) {
                    if (measureMap.get(measure.DevicePropertyId) == null) {
                        measureMap.put(measure.DevicePropertyId, new ArrayList<Welvera.Open.Common.CommunicationLayer.ContractsV2.MeasureHistory>());
                    }
                    measureMap.get(measure.DevicePropertyId).add(measure);
                }
                for (DeviceProperty property : properties) {
                    List<MeasureHistoryHeader> tempResult = new ArrayList<MeasureHistoryHeader>();
                    if (measureMap.get(property.Id) != null) {
                        List<Welvera.Open.Common.CommunicationLayer.ContractsV2.MeasureHistory> tempList = measureMap.get(property.Id);
                        Collections.sort(tempList, new Comparator<Welvera.Open.Common.CommunicationLayer.ContractsV2.MeasureHistory>() {
                            @Override
                            public int compare(Welvera.Open.Common.CommunicationLayer.ContractsV2.MeasureHistory lhs,
                                    Welvera.Open.Common.CommunicationLayer.ContractsV2.MeasureHistory rhs) {
                                return lhs.Id - rhs.Id;
                            }
                        });

                        for (Welvera.Open.Common.CommunicationLayer.ContractsV2.MeasureHistory measure : tempList) {
                            try {
                                MeasureHistoryHeader header = new MeasureHistoryHeader(measure, property);
                                // Histories that fail date parsing are skipped without breaking
                                // the chain; the next valid header closes the last valid one.
                                if (!tempResult.isEmpty()) {
                                    MeasureHistoryHeader previousHeader = tempResult.get(tempResult.size() - 1);
                                    previousHeader.setEndDate(header.startDate);
                                }
                                tempResult.add(header);
                            } catch (ISOParseException e) {
                                Log.e(TAG, "Measure history ignored", e);
                            }
                        }
                    }
                    if (tempResult.size() == 0) {
                        tempResult.add(new MeasureHistoryHeader(property));
                    }
                    result.addAll(tempResult);
                }
            } catch (CommunicationException e) {
                Log.e(TAG, "Error getting measure history", e);
            } catch (GetHistoryItemsException e) {
                Log.e(TAG, "Error getting measure history", e);
            }
        }
        return result;
    }


    /**
     * Starts from a default MeasureConfiguration and replaces it only when the server returns
     * non-empty reference-mode XML that parses. Every handled error returns the default.
     */
    @Override
    public MeasureConfiguration getMeasureConfiguration(int propId) {
        MeasureConfiguration result = new MeasureConfiguration();
        HistoryServantProxy historyServant = session.getHistoryServant();
        try {
            String property = historyServant.getDevicePropertyMeasureReferenceModes(propId);
            if (property != null && property.length() > 0) {
                result = MeasureConfigurationXMLParser.parse(property.getBytes(), propId);
            }
        } catch (CommunicationException e) {
            Log.e(TAG, "Error getting measure history", e);
        } catch (XmlPullParserException e) {
            Log.e(TAG, "Error parsing measure configuration", e);
        } catch (ParseException e) {
            Log.e(TAG, "Error parsing measure configuration", e);
        } catch (IOException e) {
            Log.e(TAG, "Error parsing measure configuration", e);
        } catch (NumberFormatException e) {
            Log.e(TAG, "Error parsing measure configuration", e);
        } catch (GetHistoryItemDataException e) {
            Log.e(TAG, "Error parsing measure configuration", e);
        }
        return result;
    }


    /**
     * Serialises the configuration to XML and stores it under configuration.id. Errors are logged
     * only, so the caller is not told of a failed save.
     */
    @Override
    public void setMeasureConfiguration(MeasureConfiguration configuration) {

        HistoryServantProxy historyServant = session.getHistoryServant();
        try {
            String xml = MeasureConfigurationXMLParser.parse(configuration);
            Log.d(TAG, xml);
            historyServant.setDevicePropertyMeasureReferenceModes(configuration.id, xml);
        } catch (CommunicationException e) {
            Log.e(TAG, "Error saving measure configuration", e);
        } catch (CommunicationActionException e) {
            Log.e(TAG, "Error saving measure configuration", e);
        }

    }


    /**
     * Loads upcoming instances with loadingPoolSize as the request argument and keeps parseable
     * ones not set to the far-future date, stopping once numberOfOccurence are kept.
     * loadedOccurences records how many the server returned, so the caller can tell whether the
     * request was filled. Returns null without a session; any error returns what was kept so far.
     */
    private NextOccurenceResult getNextSequenceOccurence(int numberOfOccurence, int loadingPoolSize) {
        NextOccurenceResult result = new NextOccurenceResult();
        if (session == null) {
            result = null;
        } else {
            try {
                AutomationServantProxy automationServant = session.getAutomationServant();
                Instance[] instances = automationServant.getSequenceInstances(loadingPoolSize);
                result.loadedOccurences = instances.length;
                for (Instance instance : instances) {
                    SequenceOccurence occurence = parseOccurenceInstance(instance);
                    if (occurence != null && !instance.OriginalDate.contains("9999-12-31T23:59:59")) {
                        result.occurences.add(occurence);
                        if (result.occurences.size() == numberOfOccurence) {
                            return result;
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Error getting next occurences", e);
            }
        }
        return result;
    }


    /**
     * A far-future original date means the instance is not scheduled, and the result is null. A
     * missing or far-future scheduled date falls back to the original date.
     */
    private SequenceOccurence parseOccurenceInstance(Instance instance) throws ISOParseException {
        SequenceOccurence occurence = new SequenceOccurence();
        occurence.setStatus(SequenceOccurenceStatusEnum.getByLocalId(Integer.toString(instance.State)));
        occurence.identifier = instance.PatternId;
        occurence.originalDateStr = instance.OriginalDate;
        if (instance.OriginalDate.contains("9999-12-31T23:59:59")) {
            occurence = null;
        } else {
            occurence.originalDate = ISO8601Util.parseDateISO8601(instance.OriginalDate);
            if (instance.ScheduledDate == null || instance.ScheduledDate.contains("9999-12-31T23:59:59")) {
                occurence.scheduledDate = occurence.originalDate;
            } else {
                occurence.scheduledDate = ISO8601Util.parseDateISO8601(instance.ScheduledDate);
            }

        }
        return occurence;
    }


    @Override
    public BaseIdentifier getSequenceIdForOccurence(SequenceOccurence occurence) {
        return occurenceBySequence.get(occurence.identifier);
    }


    /**
     * Tries a pool of 100 first and retries with 100000 only when fewer occurrences than requested
     * were kept and the server returned at least 100. Example: asking for 10 and keeping 4 of 100
     * loaded triggers the retry. The result is sorted by scheduled date.
     */
    @Override
    public List<SequenceOccurence> getNextSequenceOccurence(int numberOfOccurence, List<BaseIdentifier> sequenceIdList) {
        NextOccurenceResult result = getNextSequenceOccurence(numberOfOccurence, 100);
        if (result == null) {
            return new ArrayList<SequenceOccurence>();
        }
        if (result.occurences.size() < numberOfOccurence && result.loadedOccurences >= 100) {
            //max 100 loaded every time, we have to try to load more
            result = getNextSequenceOccurence(numberOfOccurence, 100000);
        }
        Collections.sort(result.occurences, new Comparator<SequenceOccurence>() {

            @Override
            public int compare(SequenceOccurence lhs, SequenceOccurence rhs) {
                return lhs.scheduledDate.compareTo(rhs.scheduledDate);
            }
        });
        return result.occurences;
    }


    /**
     * Returns the owning sequence of every occurrence scheduled before maxDate, or of all
     * occurrences when maxDate is null. A sequence with several occurrences appears once per
     * occurrence.
     */
    @Override
    public List<BaseIdentifier> getNextSequenceToRunIds(Calendar maxDate) {
        List<BaseIdentifier> result = new ArrayList<BaseIdentifier>();
        NextOccurenceResult occurenceResult = getNextSequenceOccurence(10000, 10000);
        if (occurenceResult == null) {
            return result;
        }
        for (SequenceOccurence occurence : occurenceResult.occurences) {
            if (maxDate == null || occurence.scheduledDate.before(maxDate)) {
                result.add(occurenceBySequence.get(occurence.identifier));
            }
        }
        return result;
    }


    /**
     * Each profile needs an extra server call for its extensions. An error ends the list at the
     * profiles already parsed.
     */
    @Override
    public List<com.welvera.android.domovea.builtin.bo.Profile> getProfiles() {
        List<com.welvera.android.domovea.builtin.bo.Profile> result = new ArrayList<com.welvera.android.domovea.builtin.bo.Profile>();
        if (session == null || !profileEnabled) {
        } else {
            ProfileServantProxy profileServant = session.getProfileServant();
            try {
                Profile[] profileArray = profileServant.getAllProfiles();
                for (Profile profileLib : profileArray) {
                    com.welvera.android.domovea.builtin.bo.Profile profile = parseProfile(profileLib);
                    result.add(profile);
                }
            } catch (CommunicationException e) {
                Log.e(TAG, "Error loading profiles", e);
            } catch (GetProfileItemsException e) {
                Log.e(TAG, "Error loading profiles", e);
            } catch (SerializationException e) {
                Log.e(TAG, "Error loading profiles", e);
            }
        }
        return result;
    }


    /**
     * Requests one profile through an Id criteria query and returns null when the answer is empty,
     * when profiles are disabled, or on error.
     */
    @Override
    public com.welvera.android.domovea.builtin.bo.Profile getProfile(int id) {
        com.welvera.android.domovea.builtin.bo.Profile profile = null;
        if (session == null || !profileEnabled) {
        } else {
            session.getProfileServant();
            try {
                GetProfileItemsRequest request = new GetProfileItemsRequest(new GetProfileItem[]{
                        new GetProfileItem(new Criteria[]{new Criteria("Id", Integer.toString(id))}, true, ProfileItemType.Profile.getValue())
                });
                ProfileItem[] profileItems = session.getProfileServant().getProfileItems(request);
                if (profileItems.length == 0) {
                    profile = null;
                } else {
                    Profile profileLib = (Profile) profileItems[0];
                    profile = parseProfile(profileLib);
                }
            } catch (CommunicationException e) {
                Log.e(TAG, "Error loading profiles", e);
            } catch (GetProfileItemsException e) {
                Log.e(TAG, "Error loading profiles", e);
            } catch (SerializationException e) {
                Log.e(TAG, "Error loading profiles", e);
            }
        }
        return profile;

    }


    /**
     * Known base properties are keyed by their enum ordinal. Extensions of type COMMON or
     * PC_CLIENT are parsed afterwards, so their settings replace base properties that have the
     * same key.
     */
    private com.welvera.android.domovea.builtin.bo.Profile parseProfile(Profile profileLib) throws GetProfileItemsException, SerializationException, CommunicationException {
        com.welvera.android.domovea.builtin.bo.Profile profile = new com.welvera.android.domovea.builtin.bo.Profile();
        profile.id = profileLib.Id;
        for (Map.Entry<String, String> entry : profileLib.Properties.entrySet()) {
            ProfilePropertyEnum propEnum = ProfilePropertyEnum.getByName(entry.getKey());
            if (propEnum != null) {
                profile.properties.put(propEnum.ordinal(), entry.getValue());
            }
        }

        ProfileExtension[] extensions = session.getProfileServant().getProfileExtensionsByProfileId(profileLib.Id);
        for (ProfileExtension extension : extensions) {
            if (extension.Type == ProfileExtensionTypeEnum.COMMON.typeNumber) {
                parseProfileXmlExtension(profile, extension);
            } else if (extension.Type == ProfileExtensionTypeEnum.PC_CLIENT.typeNumber) {
                parseProfileXmlExtension(profile, extension);
            }
        }
        return profile;
    }


    /**
     * Expects a root element whose children are add elements with key and value attributes, and
     * stops at the first child that is not add. Each round calls nextTag twice: once past the
     * current add's end tag and once to the next start tag. Errors are logged and keep the
     * properties read so far.
     */
    private void parseProfileXmlExtension(com.welvera.android.domovea.builtin.bo.Profile profile, ProfileExtension extension) {
        String data = extension.Configuration;
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(new ByteArrayInputStream(data.getBytes()), "UTF-8");
            parser.nextTag();
            parser.nextTag();
            while (parser.getName().equals("add")) {
                String key = parser.getAttributeValue(null, "key");
                ProfilePropertyEnum prop = ProfilePropertyEnum.getByName(key);
                if (prop != null) {
                    profile.properties.put(prop.ordinal(), parser.getAttributeValue(null, "value"));
                }
                parser.nextTag();
                parser.nextTag();
            }
        } catch (XmlPullParserException e) {
            Log.e(TAG, "Error parsing custom order", e);
        } catch (IOException e) {
            Log.e(TAG, "Error parsing custom order", e);
        }
    }


    /**
     * Only house statuses (type 1) and sequences (type 2) have schedulations; other item types are
     * logged and get an empty list. Each definition's trigger properties are copied into a
     * Trigger, and EphemerideMode, HourOffset, MinuteOffset, Recursivity and Step must be present
     * and numeric.
     */
    @Override
    public List<Trigger> getSchedulationDefinition(DataObject dataObject) {
        List<Trigger> result = new ArrayList<Trigger>();
        int objectType;
        if (ItemTypeEnum.HOUSE_STATUS.id == dataObject.objectType) {
            objectType = 1;
        } else if (ItemTypeEnum.SEQUENCE.id == dataObject.objectType) {
            objectType = 2;
        } else {
            Log.e(TAG, "Error loading schedulation : unsupported item type :" + dataObject.objectType);
            return result;
        }

        if (session == null) {
        } else {
            AutomationServantProxy automationServant = session.getAutomationServant();
            try {
                GetSchedulationDefinitionsRequest request = new GetSchedulationDefinitionsRequest(new GetSchedulationDefinition[]{
                        new GetSchedulationDefinition(objectType, new Criteria[]{new Criteria("Id", dataObject.objectId)})
                });
                SchedulationDefinition[] schedulationDefinitions = automationServant.getSchedulationDefinitions(request);
                for (SchedulationDefinition schedulationDefinition : schedulationDefinitions) {
                    Trigger trigger = new Trigger();
                    Map<String, String> properties = schedulationDefinition.Trigger.Properties;
                    trigger.schedulationId = schedulationDefinition.Id;
                    trigger.schedulationAction = schedulationDefinition.Action;
                    trigger.schedulationType = schedulationDefinition.Type;
                    trigger.triggerId = schedulationDefinition.Trigger.Id;
                    trigger.triggerExceptions = schedulationDefinition.Trigger.TriggerExceptions;
                    trigger.activated = properties.get("Activated");
                    trigger.beginDate = extractDate(properties.get("BeginDate"));
                    trigger.datePart = properties.get("DatePart");

                    // DaysString is a semicolon list; example: "1;3;5" gives daysEnabled [1, 3,
                    // 5]. A null or blank string gives an empty array.
                    String daysstring = properties.get("DaysString");
                    if (daysstring != null && !daysstring.trim().isEmpty()) {

                        String[] split = daysstring.split(";");
                        trigger.daysEnabled = new int[split.length];
                        for (int i = 0; i < split.length; i++) {
                            trigger.daysEnabled[i] = Integer.parseInt(split[i]);
                        }
                    } else {
                        trigger.daysEnabled = new int[0];
                    }

                    trigger.endDate = extractDate(properties.get("EndDate"));
                    // EphemerideMode and Recursivity are stored as numbers and converted through
                    // the enums' parse methods; updateSchedulationDefinition writes them back as
                    // ordinals.
                    trigger.ephemerideMode = TriggerEphemerideModeEnum.parse(Integer.parseInt(properties.get("EphemerideMode")));
                    trigger.hourOffset = Integer.parseInt(properties.get("HourOffset"));
                    trigger.interval = properties.get("Interval");
                    trigger.minuteOffset = Integer.parseInt(properties.get("MinuteOffset"));
                    trigger.numberOfExecutions = properties.get("NumberOfExecutions");
                    trigger.rankDay = properties.get("RankDay");
                    trigger.recursivity = TriggerRecursivityEnum.parse(Integer.parseInt(properties.get("Recursivity")));
                    trigger.step = Integer.parseInt(properties.get("Step"));
                    trigger.target = properties.get("Target");

                    result.add(trigger);
                }
            } catch (CommunicationException e) {
                Log.e(TAG, "Error loading schedulation", e);
            } catch (GetSchedulationDefinitionsException e) {
                Log.e(TAG, "Error loading schedulation", e);
            } catch (ISOParseException e) {
                Log.e(TAG, "Error loading schedulation", e);
            }
        }
        return result;
    }


    private Calendar extractDate(String date) throws ISOParseException {
        // the far-future date stands for an unset date
        return date == null || date.contains("9999-12-31T23:59:59") ? null : ISO8601Util.parseDateISO8601(date);
    }


    /**
     * Operation 2 is the update; delete and create pass 1 and 0.
     */
    @Override
    public void updateSchedulationDefinition(Trigger futureTrigger) {
        updateSchedulationDefinition(futureTrigger, 2);
    }


    @Override
    public void deleteSchedulationDefinition(Trigger trigger) {
        updateSchedulationDefinition(trigger, 1);
    }


    @Override
    public void createSchedulationDefinition(Trigger trigger) {
        updateSchedulationDefinition(trigger, 0);
    }



    /**
     * Serialises a Trigger back into the string property map that getSchedulationDefinition reads,
     * and sends it as one operation of the given type. Does nothing without a session; errors are
     * only logged.
     */
    private void updateSchedulationDefinition(Trigger t, int operationType)
    {
        if(session!= null)
        {
            AutomationServantProxy automation = session.getAutomationServant();
            // For weekly recurrence, daysEnabled is replaced by the weekday of beginDate, numbered
            // Monday 1 through Saturday 6 and Sunday 0; example: a Wednesday gives [3]. beginDate
            // and recursivity must therefore be set.
            try {

                //si il s'agit d'une recursivité d'une fois par semaine.
                //il faut ajouter le jour dans un daysEnabled
                if(t.recursivity == TriggerRecursivityEnum.EveryWeek)
                    if(t.beginDate.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY)
                        t.daysEnabled = new int[]{1};
                    else if(t.beginDate.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY)
                        t.daysEnabled = new int[]{2};
                    else if(t.beginDate.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY)
                        t.daysEnabled = new int[]{3};
                    else if(t.beginDate.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY)
                        t.daysEnabled = new int[]{4};
                    else if(t.beginDate.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY)
                        t.daysEnabled = new int[]{5};
                    else if(t.beginDate.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)
                        t.daysEnabled = new int[]{6};
                    else if(t.beginDate.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
                        t.daysEnabled = new int[]{0};


                //creation du trigger
                Map<String,String> triggerProperties = new HashMap<String, String>();
                triggerProperties.put("Activated",t.activated);
                triggerProperties.put("BeginDate",  ISO8601Util.getDateISO8601(t.beginDate));
                triggerProperties.put("DatePart",t.datePart);



                // Days are joined with semicolons; example: [1, 3, 5] becomes "1;3;5", and a null
                // array gives an empty string.
                StringBuilder daysstring = new StringBuilder();
                if(t.daysEnabled != null)
                    for(int i : t.daysEnabled)
                    {
                        if(daysstring.length()>0)
                            daysstring.append(";");
                        daysstring.append(Integer.toString(i));
                    }
                triggerProperties.put("DaysString",daysstring.toString());







                // A null end date is stored as the far-future date that extractDate reads back as
                // null, and a null ephemerideMode as "-1". Enums are stored by ordinal, so their
                // declaration order must match the server's numbering.
                triggerProperties.put("EndDate",t.endDate == null ? "9999-12-31T23:59:59+00:00" : ISO8601Util.getDateISO8601(t.endDate));
                triggerProperties.put("EphemerideMode",t.ephemerideMode == null ? "-1" : Integer.toString(t.ephemerideMode.ordinal()));
                triggerProperties.put("HourOffset",String.valueOf(t.hourOffset));
                triggerProperties.put("Interval",t.interval);
                triggerProperties.put("MinuteOffset",String.valueOf(t.minuteOffset));
                triggerProperties.put("NumberOfExecutions",t.numberOfExecutions);
                triggerProperties.put("RankDay",t.rankDay);
                triggerProperties.put("Recursivity",Integer.toString(t.recursivity.ordinal()));
                triggerProperties.put("Step",Integer.toString(t.step));
                triggerProperties.put("Target",t.target);

                // The trigger keeps its id and exceptions, so an update or delete refers to the
                // existing trigger on the server.
                TriggerDefinition trigger = new TriggerDefinition(t.triggerId,triggerProperties,t.triggerExceptions);



                //creation de la schedulation
                SchedulationDefinition def = new SchedulationDefinition(t.schedulationId,t.schedulationAction,t.schedulationType,trigger);

                //creation de l'operation
                SchedulationDefinitionOperation op = new SchedulationDefinitionOperation(def, operationType);


                //insertion
                automation.updateSchedulationDefinition(op);
            } catch (CommunicationException e) {
                Log.e(TAG, "Error updating schedulation", e);
            } catch (UpdateSchedulationDefinitionException e) {
                Log.e(TAG, "Error updating schedulation", e);
            }
        }
    }



    /**
     * Returns null without a session or when the server call fails. If a date cannot be parsed,
     * the object is returned with only the fields parsed before it.
     */
    @Override
    public  EphemerideInfoData getEphemeridInfoData()
    {
        EphemerideInfoData data = null;
        if(session!= null)
        {
            ServerServantProxy server = session.getServerServant();
            try
            {
                Welvera.Open.Common.CommunicationLayer.ContractsV2.EphemerideInfoData rawData = server.getEphemerideInfo();
                data = new EphemerideInfoData();

                try
                {
                    data.date = ISO8601Util.parseDateISO8601(rawData.Date);
                    data.midnightTime = ISO8601Util.parseDateISO8601(rawData.MidnightTime);
                    data.noonTime = ISO8601Util.parseDateISO8601(rawData.NoonTime);
                    data.sunriseTime = ISO8601Util.parseDateISO8601(rawData.SunriseTime);
                    data.sunsetTime = ISO8601Util.parseDateISO8601(rawData.SunsetTime);
                }
                catch (ISOParseException e){
                    Log.e(TAG, "Error while parsing ephemeride info", e);
                }
            }
            catch (CommunicationException e)
            {
                Log.e(TAG, "Error loading ephemeride info", e);
            }
            catch (CommunicationActionException e)
            {
                Log.e(TAG, "Error loading ephemeride info", e);
            }
        }
        return data;
    }




    // Operation : 0 = ajout, 1 = suppression, 2 = modification
    private void handleOnHistoryItemsChanged(HistoryItemOperation[] changes)
    {
        // Nothing is done unless both listeners are set. A DeviceProperty that is added or
        // removed, or modified so that its measure flag no longer matches the history listener's
        // view, fires one full configuration reload and ends the handling of the remaining
        // operations.
        if(connectionListener != null && historyListener != null)
            for(HistoryItemOperation operation : changes)
            {
                //on verifie si on doit transmettre la changement de device properties.
                //si oui, on le transmet, si non, on le fait pas
                if(operation.Item instanceof DeviceProperty)
                {
                    if(operation.Operation == 0 || operation.Operation == 1) {
                        //rafraichissement de la conf complète
                        connectionListener.fireConfigurationChanged(null);
                        return;
                    }
                    else if(operation.Operation == 2)
                    {
                        DeviceProperty property = (DeviceProperty)operation.Item;
                        boolean propertyDispo = historyListener.isDevicePropertyEnabled(property.Id);

                        if(propertyDispo !=  property.IsMeasureEnabled)
                        {
                            //rafraichissement de la conf complète
                            connectionListener.fireConfigurationChanged(null);
                            return;
                        }
                    }


                }



                //on verifie si on doit transmettre la changement d'historiques de mesure
                if(operation.Item instanceof Welvera.Open.Common.CommunicationLayer.ContractsV2.MeasureHistory)
                {
                    // Measure histories are reported only when added or removed; modifications are
                    // ignored.
                    if(operation.Operation == 0 || operation.Operation == 1)
                    {
                        historyListener.onMeasureHistoryChange();
                    }
                }

                //on verifie si on doit transmettre la modification d'un abonnement
                if(operation.Item instanceof Subscription)
                {
                    // Subscriptions are reported only when modified.
                    if(operation.Operation == 2)
                    {
                        historyListener.onSubscriptionModified((Subscription) operation.Item);
                    }
                }


                //on verifie si on doit transmettre la changement d'un tarifs
                if(operation.Item instanceof Welvera.Open.Common.CommunicationLayer.ContractsV2.Tariff)
                {
                    // Each tariff operation notifies the history listener, pauses, then asks for a
                    // configuration reload.
                    if(operation.Operation == 0)
                    {
                        historyListener.onTarifCreated((Welvera.Open.Common.CommunicationLayer.ContractsV2.Tariff)operation.Item);
                        try {
                            // Ten-second pause on the status pool thread, once per tariff
                            // operation; example: three tariff operations in one event hold back
                            // later status updates for thirty seconds.
                            Thread.sleep(10000L);
                        } catch (InterruptedException e) {
                            Log.e(TAG, "Error pausing the thread");
                        }
                        if (connectionListener != null) {
                            connectionListener.fireConfigurationChanged(null);
                        }
                    }
                    else if(operation.Operation == 1)
                    {
                        historyListener.onTarifDeleted((Welvera.Open.Common.CommunicationLayer.ContractsV2.Tariff)operation.Item);
                        try {
                            Thread.sleep(10000L);
                        } catch (InterruptedException e) {
                            Log.e(TAG, "Error pausing the thread");
                        }
                        if (connectionListener != null) {
                            connectionListener.fireConfigurationChanged(null);
                        }
                    }
                    else if(operation.Operation == 2)
                    {
                        historyListener.onTariffChange((Welvera.Open.Common.CommunicationLayer.ContractsV2.Tariff) operation.Item);
                        try {
                            Thread.sleep(10000L);
                        } catch (InterruptedException e) {
                            Log.e(TAG, "Error pausing the thread");
                        }
                        if (connectionListener != null) {
                            connectionListener.fireConfigurationChanged(null);
                        }
                    }
                }
            }
    }


    //pool de mise a jour des programmes horaires.
    private void executeTimeProgramUpdate(final Runnable operation)
    {
        // Tasks are dropped without notice when the pool is missing or shut down, as after
        // clear(). The wrapper catches every Throwable, so a failing task is logged and does not
        // propagate out of the executor thread.
        if(timeProgramUpdatePool != null && !timeProgramUpdatePool.isShutdown() && !timeProgramUpdatePool.isTerminated())
        {
            timeProgramUpdatePool.execute(new Runnable() {
                @Override
                public void run() {
                    try
                    {
                        operation.run();
                    }
                    catch (Throwable t)
                    {
                        Log.e(TAG, "Unexpected error occurred while executeStatusUpdate. Cause: " + t, t);
                    }
                }
            });
        }
    }


    //pool de status update.
    private void executeStatusUpdate(final Runnable operation)
    {
        // Same guard and wrapper as for time programs. Because the pool has one thread, every
        // status task here runs after the ones queued before it.
        if(statusUpdatePool != null && !statusUpdatePool.isShutdown() && !statusUpdatePool.isTerminated())
        {
            statusUpdatePool.execute(new Runnable() {
                @Override
                public void run() {
                    try
                    {
                        operation.run();
                    }
                    catch (Throwable t)
                    {
                        Log.e(TAG, "Unexpected error occurred while executeStatusUpdate. Cause: " + t, t);
                    }
                }
            });
        }
    }


    /**
     * Splits the profile's properties by the extension each enum belongs to. Base properties go
     * into the Profile object; PC-client and common properties are merged into the matching
     * existing extension's XML and uploaded before the profile itself. Only the first extension of
     * each type is updated, and none is created when the server has none.
     */
    @Override
    public void updateProfile(com.welvera.android.domovea.builtin.bo.Profile profile)
    {
        if(session!= null && profileEnabled)
        {
            Profile p = new Profile();
            p.Id = profile.id;
            p.Properties = new HashMap<String, String>();
            Map<String, String> pcClientExtensionProperties = new HashMap<String, String>();
            Map<String, String> commonExtensionProperties = new HashMap<String, String>();



            for(int i = 0 ; i <profile.properties.size() ; i++)
            {
                // Keys are enum ordinals, as written by parseProfile.
                ProfilePropertyEnum prop = ProfilePropertyEnum.values()[profile.properties.keyAt(i)];
                String value = profile.properties.valueAt(i);

                if(prop.extension == ProfileExtensionTypeEnum.NONE)
                {
                    p.Properties.put(prop.name,value);
                }
                else if(prop.extension == ProfileExtensionTypeEnum.PC_CLIENT)
                {
                    pcClientExtensionProperties.put(prop.name,value);
                }
                else if(prop.extension == ProfileExtensionTypeEnum.COMMON)
                {
                    commonExtensionProperties.put(prop.name,value);
                }
            }

            ProfileServantProxy profileServant = session.getProfileServant();

            // Extensions are fetched once for each non-empty group. PC-client ones are matched by
            // ProfileExtensionTypes.ClientPC's value and common ones by COMMON's type number. An
            // error stops everything that follows, including the profile update.
            try {

                //on envoie d'abord la requête d'update de config ICE
                    //on recupere les extensions du server
                if(!pcClientExtensionProperties.isEmpty())
                    for(ProfileExtension extension : profileServant.getProfileExtensionsByProfileId(profile.id))
                        if(extension.Type == ProfileExtensionTypes.ClientPC.getValue())
                        {
                            //on remplace la conf ICE
                            extension.Configuration = buildExtensionXML("ClientPC",extension.Configuration,pcClientExtensionProperties);
                            //on upload
                            profileServant.updateProfileExtension(extension);
                            break;

                        }

                if(!commonExtensionProperties.isEmpty())
                    for(ProfileExtension extension : profileServant.getProfileExtensionsByProfileId(profile.id))
                            if(extension.Type == ProfileExtensionTypeEnum.COMMON.typeNumber)
                            {
                                //on remplace la conf ICE
                                extension.Configuration = buildExtensionXML("Common",extension.Configuration,commonExtensionProperties);
                                //on upload
                                profileServant.updateProfileExtension(extension);
                                break;

                            }

                //puis ensuite la conf de l'user
                profileServant.updateProfile(p);
            }catch (CommunicationException e) {
                Log.e(TAG, "Error saving profile extension", e);
            } catch (SerializationException e) {
                Log.e(TAG, "Error saving profile extension", e);
            } catch (GetProfileItemsException e) {
                Log.e(TAG, "Error saving profile extension", e);
            } catch (XmlPullParserException e) {
                Log.e(TAG, "Error saving profile extension", e);
            } catch (IOException e) {
                Log.e(TAG, "Error saving profile extension", e);
            } catch (CommunicationActionException e) {
                Log.e(TAG, "Error saving profile extension", e);
            }

        }

    }

    /**
     * Rewrites an extension's add list. Existing keys keep their order and take the new value when
     * updated; keys not yet present are appended at the end. Example: current A=1, B=2 with
     * updates B=5 and C=7 gives A=1, B=5, C=7. The map passed in loses each key it replaced.
     */
    private String buildExtensionXML(String extensionName,String currentXML, Map<String,String> updatedProperties) throws XmlPullParserException, IOException {
        StringBuilder newConf = new StringBuilder();

        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(new ByteArrayInputStream(currentXML.getBytes()), "UTF-8");
        // Two nextTag calls move from the document start to the root and then to its first child,
        // which must be an add element for the loop to start.
        parser.nextTag();
        parser.nextTag();

        // The rebuilt root is named Extension with the given type attribute, and each line ends
        // with a carriage return and line feed.
        newConf.append("<Extension type=\"" + extensionName + "\">");
        newConf.append("\r\n");
        while (parser.getName().equals("add"))
        {
            String key = parser.getAttributeValue(null, "key");
            String value = parser.getAttributeValue(null, "value");



            newConf.append("<add key=\"");
            newConf.append(escapeXmlAttributeValue(key));
            newConf.append("\" value=\"");
            // Removing the key marks it as written, so the loop after this one appends only keys
            // that were not already present.
            if(updatedProperties.containsKey(key))
            {
                newConf.append(escapeXmlAttributeValue(updatedProperties.get(key)));
                updatedProperties.remove(key);
            }
            else
                newConf.append(escapeXmlAttributeValue(value));
            newConf.append("\" />");
            newConf.append("\r\n");

            parser.nextTag();
            parser.nextTag();
        }
        if(updatedProperties.size()>0)
        {
            for(Map.Entry<String,String> prop : updatedProperties.entrySet())
            {
                newConf.append("<add key=\"");
                newConf.append(escapeXmlAttributeValue(prop.getKey()));
                newConf.append("\" value=\"");
                newConf.append(escapeXmlAttributeValue(prop.getValue()));
                newConf.append("\" />");
                newConf.append("\r\n");
            }

        }

        newConf.append("</Extension>");
        return newConf.toString();
    }


    //echappement des caracteres speciaux dans une valeur d'attribut XML
    private static String escapeXmlAttributeValue(String text)
    {
        // Replaces the five XML special characters with entities, so values can be placed inside
        // double-quoted attributes. Example: a"b&c becomes a&quot;b&amp;c. null returns null.
        if(text == null)
            return null;
        StringBuilder escaped = new StringBuilder(text.length());
        for(int i = 0 ; i < text.length() ; i++)
        {
            char c = text.charAt(i);
            switch (c)
            {
                case '&':
                    escaped.append("&amp;");
                    break;
                case '<':
                    escaped.append("&lt;");
                    break;
                case '>':
                    escaped.append("&gt;");
                    break;
                case '"':
                    escaped.append("&quot;");
                    break;
                case '\'':
                    escaped.append("&apos;");
                    break;
                default:
                    escaped.append(c);
            }
        }
        return escaped.toString();
    }




    /**
     * Flattens one favorite into typed identifiers. Only device, camera, group and sequence
     * entries are kept; other object types are skipped. The list is empty without profile support
     * and partial on error.
     */
    @Override
    public List<FavoriteIdentifier> getFavoriteElementsId(int favoriteId)
    {
        List<FavoriteIdentifier> favoriteList = new ArrayList<FavoriteIdentifier>();
        if(session != null && profileEnabled)
        {
            try
            {
                Favorite rawFavorite = session.getProfileServant().getFavorite(favoriteId);
                for (Map.Entry<Integer,String[]> entry : rawFavorite.FavoriteItems.entrySet())
                {
                    int itemType = 0;
                    if(entry.getKey() == ObjectType.Device.getValue())itemType = DataObjectTypeEnum.DEVICE;
                    else if(entry.getKey() == ObjectType.Camera.getValue())itemType = DataObjectTypeEnum.CAMERA;
                    else if(entry.getKey() == ObjectType.Group.getValue())itemType = DataObjectTypeEnum.GROUP;
                    else if(entry.getKey() == ObjectType.Sequence.getValue())itemType = DataObjectTypeEnum.SEQUENCE;
                    else continue;

                    for(String id : entry.getValue())
                    {
                        FavoriteIdentifier favId = new FavoriteIdentifier(itemType, id);
                        favoriteList.add(favId);
                    }
                }

            }
            catch (CommunicationException e)
            {
                Log.e(TAG, "Error loading profile", e);
            } catch (SerializationException e)
            {
                Log.e(TAG, "Error loading profile", e);
            } catch (GetProfileItemsException e)
            {
                Log.e(TAG, "Error loading profile", e);
            }
        }

        return favoriteList;
    }


    /**
     * Fetches the favorite, then adds one item of the data object's type. Only sequence, device
     * and camera are accepted, and any other type throws IllegalStateException. If the fetch
     * fails, the add call receives a null favorite.
     */
    @Override
    public void addFavoriteElement(int favoriteId, DataObject dataObject)
    {
        if(session != null && profileEnabled)
        {
            ProfileServantProxy profileServant = session.getProfileServant();
            Favorite favorite = null;
            try
            {
                favorite = profileServant.getFavorite(favoriteId);
            }
            catch (CommunicationException e)
            {
                Log.e(TAG, "Error removing element from favorite", e);
            } catch (SerializationException e)
            {
                Log.e(TAG, "Error removing element from favorite", e);
            } catch (GetProfileItemsException e)
            {
                Log.e(TAG, "Error removing element from favorite", e);
            }
            ObjectType objectType;
            switch (dataObject.dataObjectType)
            {
                case DataObjectTypeEnum.SEQUENCE:
                    objectType = ObjectType.Sequence;
                    break;
                case DataObjectTypeEnum.DEVICE:
                    objectType = ObjectType.Device;
                    break;
                case DataObjectTypeEnum.CAMERA:
                    objectType = ObjectType.Camera;
                    break;
                default:
                    throw new IllegalStateException();
            }
            final HashMap<ObjectType, String[]> items = new HashMap<ObjectType, String[]>(1);
            items.put(objectType, new String[]{dataObject.objectId});
            try
            {
                profileServant.addItemsToFavorite(favorite, items);
            }
            catch (CommunicationException e)
            {
                Log.e(TAG, "Error adding element to favorite", e);
            }
            catch (CommunicationActionException e)
            {
                Log.e(TAG, "Error adding element to favorite", e);
            }
        }
        else Log.e(TAG, "Favorite through Profile not enabled");
    }


    /**
     * Mirrors addFavoriteElement, with the same type mapping and IllegalStateException, but
     * removes the item.
     */
    @Override
    public void removeFavoriteElement(int favoriteId, DataObject dataObject)
    {
        if(session != null && profileEnabled)
        {
            ProfileServantProxy profileServant = session.getProfileServant();
            Favorite favorite = null;
            try
            {
                favorite = profileServant.getFavorite(favoriteId);
            }
            catch (CommunicationException e)
            {
                Log.e(TAG, "Error removing element from favorite", e);
            } catch (SerializationException e)
            {
                Log.e(TAG, "Error removing element from favorite", e);
            } catch (GetProfileItemsException e)
            {
                Log.e(TAG, "Error removing element from favorite", e);
            }
            ObjectType objectType;
            switch (dataObject.dataObjectType)
            {
                case DataObjectTypeEnum.SEQUENCE:
                    objectType = ObjectType.Sequence;
                    break;
                case DataObjectTypeEnum.DEVICE:
                    objectType = ObjectType.Device;
                    break;
                case DataObjectTypeEnum.CAMERA:
                    objectType = ObjectType.Camera;
                    break;
                default:
                    throw new IllegalStateException();
            }

            final HashMap<ObjectType, String[]> items = new HashMap<ObjectType, String[]>(1);
            items.put(objectType, new String[]{dataObject.objectId});
            try
            {
                profileServant.removeItemsFromFavorite(favorite, items);
            }
            catch (CommunicationException e)
            {
                Log.e(TAG, "Error removing element from favorite", e);
            }
            catch (CommunicationActionException e)
            {
                Log.e(TAG, "Error removing element from favorite", e);
            }
        }
        else Log.e(TAG, "Favorite through Profile not enabled");
    }


	/**
	 * Builds a subscription's tariff periods from server XML. Each period ends one second before
	 * the next period on the same day, or at second 999999999 when the next one falls on another
	 * day or there is none. A period's cost is the price of the last tariff change at or before
	 * its timestamp, and tariff changes inside a period split it into extra periods.
	 */
	@Override
	public List<SubscriptionHistory> getSubscriptionTarifHistory(SparseArray<List<TariffChange>> tariffHistory, Subscription subscription) {
		List<SubscriptionHistory> subscriptionHistories = new ArrayList<SubscriptionHistory>();
		try {
			final String resultXML = session.getHistoryServant().getSubscriptionTariffHistory(subscription.Id);
			if (resultXML!=null && resultXML.length()>0) {
				final List<SubscriptionHistory> temp = SubscriptionTariffHistoryXMLParser.parse(resultXML, ServicesContext.getInstance().currentHouse.id, subscription.Id);
				SubscriptionHistory previousSubscription = null; 
				for (SubscriptionHistory subscriptionHistory : temp) {
					subscriptionHistory.typeId = subscription.SubscriptionType;
					if (previousSubscription!=null) {
						// Example: periods starting at 28800 and 72000 on the same day make the
						// first end at 71999.
						if (subscriptionHistory.day==previousSubscription.day && subscriptionHistory.month==previousSubscription.month && subscriptionHistory.year==previousSubscription.year) {
							previousSubscription.secondSinceMidnightEnd = subscriptionHistory.secondSinceMidnight - 1;
						} else {
							previousSubscription.secondSinceMidnightEnd = 999999999;
						}
						// Splits are added after the period itself, which is already in the list,
						// and the split shortens its end.
						subscriptionHistories.addAll(generateAdditionalSubscriptionHistoryIfNeeded(previousSubscription, tariffHistory.get(previousSubscription.tarifId)));
					}
					
					// Example: changes at timestamp 100 (0.1) and 200 (0.2) give a period at 150
					// the cost 0.1. A period at 50, before every change, takes the first change's
					// price, 0.1.
					List<TariffChange> tariffChangeList = tariffHistory.get(subscriptionHistory.tarifId);
					if (tariffChangeList!=null && tariffChangeList.size()>0) {
						TariffChange previousValue = tariffChangeList.get(0);
						for (TariffChange value : tariffChangeList) {
							if (value.timestamp>subscriptionHistory.getTimestamp()) {
								break;
							}
							previousValue = value;
						}
						subscriptionHistory.cost = previousValue.price;
					}
					previousSubscription = subscriptionHistory;
					subscriptionHistories.add(subscriptionHistory);
				}
				if (previousSubscription!=null) {
					Calendar.getInstance().set(Calendar.YEAR, 3000);

					// The last period runs to second 999999999 before any split.
					previousSubscription.secondSinceMidnightEnd = 999999999;
				
					subscriptionHistories.addAll(generateAdditionalSubscriptionHistoryIfNeeded(previousSubscription, tariffHistory.get(previousSubscription.tarifId)));
				}
			}
		} catch (GetHistoryItemDataException e) {
			Log.e(TAG, "Error getting subscription tarif history", e);
		} catch (CommunicationException e) {
			Log.e(TAG, "Error getting subscription tarif history", e);
		} catch (XmlPullParserException e) {
			Log.e(TAG, "Error getting subscription tarif history", e);
		} catch (IOException e) {
			Log.e(TAG, "Error getting subscription tarif history", e);
		}
		return subscriptionHistories;
	}


	/**
	 * Same computation as getSubscriptionTarifHistory, but the XML is unzipped from the
	 * subscription's TariffChangesHistory instead of being fetched from the server. If unzipping
	 * fails, the empty data yields an empty list.
	 */
	@Override
	public List<SubscriptionHistory> getSubscriptionTarifHistoryFast(SparseArray<List<TariffChange>> tariffHistory, Subscription subscription, Long beginDate) {
		List<SubscriptionHistory> subscriptionHistories = new ArrayList<SubscriptionHistory>();
		try {
			byte[] unzipped = new byte[0];
			try {
				unzipped = DataZipper.UnzipData(subscription.TariffChangesHistory);
			} catch (DataFormatException e1) {
				Log.e(TAG, "Error getting subscription tarif history", e1);
			}
			String resultXML = new String(unzipped,"UTF8");
			if (resultXML!=null && resultXML.length()>0) {
				final List<SubscriptionHistory> temp = SubscriptionTariffHistoryXMLParser.parse(resultXML, ServicesContext.getInstance().currentHouse.id, subscription.Id);
				SubscriptionHistory previousSubscription = null; 
				for (SubscriptionHistory subscriptionHistory : temp) {
					subscriptionHistory.typeId = subscription.SubscriptionType;
					if (previousSubscription!=null) {
						if (subscriptionHistory.day==previousSubscription.day && subscriptionHistory.month==previousSubscription.month && subscriptionHistory.year==previousSubscription.year) {
							previousSubscription.secondSinceMidnightEnd = subscriptionHistory.secondSinceMidnight - 1;
						} else {
							previousSubscription.secondSinceMidnightEnd = 999999999;
						}
						subscriptionHistories.addAll(generateAdditionalSubscriptionHistoryIfNeeded(previousSubscription, tariffHistory.get(previousSubscription.tarifId)));
					}
					List<TariffChange> tariffChangeList = tariffHistory.get(subscriptionHistory.tarifId);
					if (tariffChangeList!=null && tariffChangeList.size()>0) {
						TariffChange previousValue = tariffChangeList.get(0);
						for (TariffChange value : tariffChangeList) {
							if (value.timestamp>subscriptionHistory.getTimestamp()) {
								break;
							}
							previousValue = value;
						}
						subscriptionHistory.cost = previousValue.price;
					}
					previousSubscription = subscriptionHistory;
					subscriptionHistories.add(subscriptionHistory);
				}
				if (previousSubscription!=null) {
					Calendar.getInstance().set(Calendar.YEAR, 3000);

					previousSubscription.secondSinceMidnightEnd = 999999999;
				
					subscriptionHistories.addAll(generateAdditionalSubscriptionHistoryIfNeeded(previousSubscription, tariffHistory.get(previousSubscription.tarifId)));
				}
			}
		} catch (IOException e) {
			Log.e(TAG, "Error getting subscription tarif history", e);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return subscriptionHistories;
	}


	/**
	 * Generate additional subscription history if needed.
	 *
	 * @param subscription the subscription
	 * @param allTariffList the all tariff list
	 * @return the list
	 */
	private List<SubscriptionHistory> generateAdditionalSubscriptionHistoryIfNeeded(SubscriptionHistory subscription, List<TariffChange> allTariffList) {
		// Example: a period from 0 to 999999999 with changes at 28800 (0.2) and 72000 (0.3) yields
		// new periods 28800–71999 at 0.2 and 72000 onward at 0.3, and the original is cut to end
		// at 28799. The clones keep the original's day, subscription and other fields.
		List<SubscriptionHistory> result = new ArrayList<SubscriptionHistory>();
		List<TariffChange> tariffList = getTariffListBetweenDate(subscription, allTariffList);
		if (tariffList.size()>0) {
			// Generate all but last subscription
			for (int i=1; i < tariffList.size(); i++) {
				SubscriptionHistory newHisto = subscription.clone();
				newHisto.secondSinceMidnight = tariffList.get(i-1).secondSinceMidnight;
				newHisto.secondSinceMidnightEnd = tariffList.get(i).secondSinceMidnight-1;
				newHisto.cost = tariffList.get(i-1).price;
				result.add(newHisto);
			}
			
			// Create last subscription
			SubscriptionHistory newHisto = subscription.clone();
			newHisto.secondSinceMidnight = tariffList.get(tariffList.size()-1).secondSinceMidnight;
			newHisto.cost = tariffList.get(tariffList.size()-1).price;
			result.add(newHisto);
			
			// modify the end time of the origin subscription history
			subscription.secondSinceMidnightEnd = tariffList.get(0).secondSinceMidnight - 1;
		}
        
		return result;
	}


	/**
	 * Gets the tariff list between date.
	 *
	 * @param subscriptionHistory the subscription history
	 * @param allTariffList the tariff list
	 * @return the tariff list between date
	 */
	private List<TariffChange> getTariffListBetweenDate(SubscriptionHistory subscriptionHistory, List<TariffChange> allTariffList) {
		// Keeps the changes on the same calendar day whose second falls within the half-open range
		// from start to end; a null list gives none.
		List<TariffChange> result = new ArrayList<TariffChange>();
		
		if (allTariffList!=null) {
			for (TariffChange tariff : allTariffList) {
				if (tariff.day==subscriptionHistory.day && tariff.month==subscriptionHistory.month && tariff.year==subscriptionHistory.year) {
					if (tariff.secondSinceMidnight>=subscriptionHistory.secondSinceMidnight &&
						tariff.secondSinceMidnight<subscriptionHistory.secondSinceMidnightEnd) {
						result.add(tariff);
					}
				}
			}
		}
		
		return result;
	}


	/**
	 * Like getMeasureHistory, but parses into raw energy records carrying the header's type.
	 * Returns null on any handled error.
	 */
	@Override
	public List<MeasureEnergyRawHistory> getMeasureEnergyHistory(MeasureHistoryHeader header) {
		List<MeasureEnergyRawHistory> result = null;
		try {
			String resultXML = session.getHistoryServant().getMeasureHistoryData(header.id);
			result = MeasureEnergyXMLParser.parse(resultXML, ServicesContext.getInstance().currentHouse.id, header.id, header.deviceUrn, header.type);
		} catch (GetHistoryItemDataException e) {
			Log.e(TAG, "Error getting measure history", e);
		} catch (CommunicationException e) {
			Log.e(TAG, "Error getting measure history", e);
		} catch (XmlPullParserException e) {
			Log.e(TAG, "Error getting measure history", e);
		} catch (IOException e) {
			Log.e(TAG, "Error getting measure history", e);
		}
		return result;
	}


	/**
	 * Keeps only the returned items that are Subscription instances; on error, those collected so
	 * far are returned.
	 */
	@Override
	public List<Subscription> getAllSubscription(boolean includeData) {
		List<Subscription> result = new ArrayList<Subscription>();
		
		try {
			for (HistoryItem sub : session.getHistoryServant().getAllSubscriptions(includeData)) {
				if (sub instanceof Subscription) {
					result.add((Subscription)sub);
				}
			}
		} catch (GetHistoryItemsException e) {
			Log.e(TAG, "Error getting subscriptions", e);
		} catch (CommunicationException e) {
			Log.e(TAG, "Error getting subscriptions", e);
		}
		
		return result;
	}


	/**
	 * Parses tariff history XML. Each D element's d attribute is a dd/MM/yyyy date, and its text
	 * is a semicolon list of seconds|price pairs. Example: text "0|0.15;43200|0.12" gives two
	 * changes that day, priced 0.15 at midnight and 0.12 at 43200 seconds, timestamped the day's
	 * start plus 0 and 43200000 ms. The version is the MD5 of the raw text.
	 */
	@Override
	public TariffHistory getTariffChanges(int tariffId) {
		final TariffHistory tariffHistory = new TariffHistory();
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		XmlPullParser parser = Xml.newPullParser(); 
		try {
			String tariffData = session.getHistoryServant().getTariffHistoryData(tariffId);

			tariffHistory.version = Md5Utils.md5(tariffData);
			parser.setInput(new StringReader(tariffData));
			int eventType = parser.getEventType();
				
			//Iterate over xml document
			Date currentDate = null;
			Calendar cal = Calendar.getInstance();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				//Check element type
				if (eventType == XmlPullParser.START_TAG && parser.getName().equals("D")) {
					// Every end tag clears the current date, so only text inside a D element is
					// parsed as changes.
					currentDate = sdf.parse(parser.getAttributeValue(null, "d"));
					cal.setTime(currentDate);
				} else if (eventType == XmlPullParser.TEXT && currentDate!=null){
					// Month is Calendar's zero-based value, and the same convention is used
					// wherever TariffChange dates are compared.
					String[] changeParts = parser.getText().split(";");
					for (String changeStr : changeParts) {
						String[] infos = changeStr.split("\\|");
						if (infos.length>0) {
							TariffChange change = new TariffChange();
							change.year = cal.get(Calendar.YEAR);
							change.month = cal.get(Calendar.MONTH);
							change.day = cal.get(Calendar.DAY_OF_MONTH);
							change.secondSinceMidnight = Integer.parseInt(infos[0]);
							change.timestamp = currentDate.getTime() + (Integer.parseInt(infos[0])*1000); 
							change.price = Double.parseDouble(infos[1]);
							tariffHistory.tariffChanges.add(change);
						}
					}
				}
				else if (eventType == XmlPullParser.END_TAG) {
					currentDate = null;
				}
				//Loop through xml document
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			Log.e(TAG, "Error getting tariff changes", e);
		} catch (IOException e) {
			Log.e(TAG, "Error getting tariff changes", e);
		} catch (ParseException e) {
			Log.e(TAG, "Error getting tariff changes", e);
		} catch (GetHistoryItemDataException e) {
			Log.e(TAG, "Error getting tariff changes", e);
		} catch (CommunicationException e) {
			Log.e(TAG, "Error getting tariff changes", e);
		}
		
		return tariffHistory;
	}


	/**
	 * Rewrites the tariff history so that the new cost applies from applicationDate, and also sets
	 * the current cost. While the date is pending, the XML is copied through. The new D entry
	 * replaces the first entry on the same day, or the first one dated after it that follows an
	 * earlier entry; otherwise it is appended before the closing CC.
	 */
	@Override
	public void setTariffChanges(int tariffId, double newCost, Calendar applicationDate) {
		try {
			String tariffHistory = session.getHistoryServant().getTariffHistoryData(tariffId);
			StringBuilder sb = new StringBuilder();
			// A UTF-16 declaration is prepended, and the original declaration is not copied
			// because the parser does not report it as a tag.
			sb.append("<?xml version=\"1.0\" encoding=\"utf-16\"?>\n");
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			if (tariffHistory!=null && tariffHistory.length()>0) {
				XmlPullParser parser = Xml.newPullParser(); 
				parser.setInput(new StringReader(tariffHistory));
				int eventType = parser.getEventType();

				Calendar previousLineTime = null;
				while (eventType != XmlPullParser.END_DOCUMENT) {
					if (eventType == XmlPullParser.START_TAG) {
						// Inserting the entry sets applicationDate to null. From then on, later
						// start tags are dropped, as are the price text and end tags of D
						// elements, so entries after the inserted one disappear while whitespace
						// and closing CC and T tags remain.
						if (parser.getName().equals("D") && applicationDate!=null) {
							final Calendar currentLineTime = Calendar.getInstance();
							currentLineTime.setTime(sdf.parse(parser.getAttributeValue(0)));
							
							if (previousLineTime!=null && previousLineTime.before(applicationDate) && currentLineTime.after(applicationDate)) {
								sb.append("<D d=").append('"');
								sb.append(sdf.format(applicationDate.getTime()));
								sb.append('"').append(">");
								sb.append("0|").append(Double.toString(newCost));
								sb.append("</D>");
								applicationDate = null;
							} else if (CalendarUtils.sameDay(currentLineTime, applicationDate)) {
								// Example: entries on day 1 and day 10 with a change applied on
								// day 5 replace the day-10 entry with a day-5 entry at the new
								// cost, starting at second 0.
								sb.append("<D d=").append('"');
								sb.append(sdf.format(applicationDate.getTime()));
								sb.append('"').append(">");
								sb.append("0|").append(Double.toString(newCost));
								sb.append("</D>");
								applicationDate = null;
							} else {
								previousLineTime = currentLineTime;
								
								sb.append("<").append(parser.getName());
								for (int i = 0; i<parser.getAttributeCount(); i++) {
									sb.append(" ").append(parser.getAttributeName(i));
									sb.append("=").append('"').append(parser.getAttributeValue(i));
									sb.append('"');
								}
								sb.append(">");
							}
						} else if (applicationDate!=null) {
							sb.append("<").append(parser.getName());
							for (int i = 0; i<parser.getAttributeCount(); i++) {
								sb.append(" ").append(parser.getAttributeName(i));
								sb.append("=").append('"').append(parser.getAttributeValue(i));
								sb.append('"');
							}
							sb.append(">");
						}
					} else if (eventType==XmlPullParser.TEXT) {
						if (applicationDate!=null || !parser.getText().contains("|")) {
							sb.append(parser.getText());
						}
					} else if (eventType == XmlPullParser.END_TAG) {
						if (parser.getName().equals("CC") && applicationDate!=null) {
							sb.append("  <D d=").append('"');
							sb.append(sdf.format(applicationDate.getTime()));
							sb.append('"').append(">");
							sb.append("0|").append(Double.toString(newCost));
							sb.append("</D>");
							applicationDate = null;
						}
						if (applicationDate!=null || !parser.getName().equals("D")) {
							sb.append("</").append(parser.getName()).append(">");
						}
					}
					eventType = parser.next();
				}
			} else {
				// Without existing history, a fresh T, CC and D document is built; applicationDate
				// must then be non-null.
				sb.append("<T id=").append('"').append(tariffId).append('"').append(">");
				sb.append("<CC>");
				sb.append("<D d=").append('"');
				sb.append(sdf.format(applicationDate.getTime()));
				sb.append('"').append(">");
				sb.append("0|").append(Double.toString(newCost));
				sb.append("</D>");
				sb.append("</CC>").append("</T>");
			}
			Log.e("COST SAVE CONF XML", Double.toString(newCost));
			Log.e("COST SAVE CONF XML", sb.toString());
			// The current cost is set before the history data is written; a failure on the second
			// call leaves the cost already changed.
			session.getHistoryServant().setTariffCost(tariffId, newCost);
			session.getHistoryServant().setTariffHistoryData(tariffId, sb.toString());
		} catch (IOException e) {
			Log.e(TAG, "Error udpdating tariff", e);
		} catch (XmlPullParserException e) {
			Log.e(TAG, "Error udpdating tariff", e);
		} catch (ParseException e) {
			Log.e(TAG, "Error udpdating tariff", e);
		} catch (CommunicationException e) {
			Log.e(TAG, "Error udpdating tariff", e);
		} catch (CommunicationActionException e) {
			Log.e(TAG, "Error udpdating tariff", e);
		} catch (GetHistoryItemsException e) {
			Log.e(TAG, "Error udpdating tariff", e);
		} catch (SerializationException e) {
			Log.e(TAG, "Error udpdating tariff", e);
		} catch (GetHistoryItemDataException e) {
			Log.e(TAG, "Error udpdating tariff", e);
		}
		
	}


	/* (non-Javadoc)
	 * @see com.welvera.android.domovea.builtin.connector.ServerConnector#getTariffsBySubscriptionId(int)
	 */
	@Override
	public List<Tariff> getTariffsBySubscriptionId(int subscriptionId) {
		// Only tariffs flagged IsUsed are returned, with id, cost and device tariff id; unlike
		// getTariffs, history and subscription id stay unset.
		List<Tariff> tariffList = new ArrayList<Tariff>(); 
		try {
			final Welvera.Open.Common.CommunicationLayer.ContractsV2.Tariff[] serverTariffList = session.getHistoryServant().getTariffsBySubscriptionId(subscriptionId,false);
			if (serverTariffList!=null) {
				for (final Welvera.Open.Common.CommunicationLayer.ContractsV2.Tariff serverTariff : serverTariffList) {
					
					if (serverTariff.IsUsed) {
						Tariff tariff = new Tariff();
						tariff.tariffId = serverTariff.Id;
						tariff.cost = serverTariff.Cost;
						tariff.deviceTariffId = serverTariff.DeviceTariffId;
						tariffList.add(tariff);								
					}
				}
			}
		} catch (CommunicationException e) {
			Log.e(TAG, "Error loading tariffs list", e);
		} catch (GetHistoryItemsException e) {
			Log.e(TAG, "Error loading tariffs list", e);
		} catch (SerializationException e) {
			Log.e(TAG, "Error loading tariffs list", e);
		}
		return tariffList;
	}


	/* (non-Javadoc)
	 * @see com.welvera.android.domovea.builtin.connector.ServerConnector#getTariffs()
	 */
	@Override
	public List<Tariff> getTariffs() {
		// Fetches all tariffs with their data in one call. Each used tariff's zipped History is
		// unpacked and parsed into its change list.
		List<Tariff> tariffList = new ArrayList<Tariff>(); 
		try {
			final Welvera.Open.Common.CommunicationLayer.ContractsV2.Tariff[] serverTariffList = session.getHistoryServant().getAllTariffs(true);
			if (serverTariffList!=null) {
				for (final Welvera.Open.Common.CommunicationLayer.ContractsV2.Tariff serverTariff : serverTariffList) {
					
					if (serverTariff.IsUsed) {
						Tariff tariff = new Tariff();
						tariff.tariffId = serverTariff.Id;
						tariff.cost = serverTariff.Cost;
						tariff.deviceTariffId = serverTariff.DeviceTariffId;
						tariff.history = parseTariffHistory(serverTariff.History);
						tariff.subscriptionId = serverTariff.SubscriptionId;
						tariffList.add(tariff);								
					}
				}
			}
		} catch (CommunicationException e) {
			Log.e(TAG, "Error loading tariffs list", e);
		} catch (GetHistoryItemsException e) {
			Log.e(TAG, "Error loading tariffs list", e);
		}
		return tariffList;
	}


	/**
	 * Parses the tariff history.
	 *
	 * @param history the history
	 * @return the tariff history
	 */
	private TariffHistory parseTariffHistory(byte[] history) {
		// An empty array gives an empty history with no version set, and a null array cannot be
		// read. Unzip or parse errors keep whatever was parsed before them.
		TariffHistory tariffHistory = new TariffHistory();
		if (history.length > 0) {
			try {
				byte[] e = DataZipper.UnzipData(history);
				String historyStr = new String(e, "UTF8"); 
				parseTariffHistory(tariffHistory, historyStr);
			} catch (DataFormatException e) {
				Log.e(TAG, "Error loading tariffs list",e);
			} catch (IOException e) {
				Log.e(TAG, "Error loading tariffs list",e);
			} catch (XmlPullParserException e) {
				Log.e(TAG, "Error loading tariffs list",e);
			} catch (ParseException e) {
				Log.e(TAG, "Error loading tariffs list",e);
			}
			
		}
		
		return tariffHistory;
	}


	/**
	 * Parses tariff data ("D" elements with a "d" date attribute, holding
	 * "seconds|price" entries separated by ';') into the given history.
	 */
	private TariffHistory parseTariffHistory(TariffHistory tariffHistory, String tariffData) throws XmlPullParserException, ParseException, IOException {
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

		XmlPullParser parser = Xml.newPullParser();
		// The version is the MD5 of the unzipped text, computed the same way getTariffChanges
		// computes it from the server's copy.
		tariffHistory.version = Md5Utils.md5(tariffData);
        parser.setInput(new StringReader(tariffData));

        int eventType = parser.getEventType();

        Date currentDate = null;
        Calendar cal = Calendar.getInstance();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch(eventType){
                case XmlPullParser.START_TAG:
                    // Parsing follows the same rules as getTariffChanges: a D start sets the date,
                    // text inside it becomes changes, and any end tag clears the date.
                    if(parser.getName().equals("D")) {
                        currentDate = sdf.parse(parser.getAttributeValue(null, "d"));
                        cal.setTime(currentDate);
                    }
                    break;
                case XmlPullParser.TEXT:
                    if(currentDate != null){
                        String[] changeParts = parser.getText().split(";");
                        for (String s : changeParts){
                            String[] infos = s.split("\\|");
                            if(infos.length>0){
                                TariffChange change = new TariffChange();
                                change.year = cal.get(Calendar.YEAR);
                                change.month = cal.get(Calendar.MONTH);
                                change.day = cal.get(Calendar.DAY_OF_MONTH);
                                change.secondSinceMidnight = Integer.parseInt(infos[0]);
                                change.timestamp = currentDate.getTime()+(Integer.parseInt(infos[0]))*1000;
                                change.price = Double.parseDouble(infos[1]);
                                tariffHistory.tariffChanges.add(change);
                            }
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    currentDate = null;
                    break;
            }
            eventType = parser.next();
        }
		return tariffHistory;
	}

	
	/**
	 * Test the compatibility to get all energy history datas.
	 * @return True if Gathered energy history data are available, else false.
	 */
	@Override
	public boolean isEnergySynthesisCompatible() {
		return isMultiEnergyAvailable;
	}


	/**
	 * Servant presence comes from the versions map the session reports.
	 */
	private boolean isHistoryServantAvailable() {
		return session.getServantVersions().ServantVersions.containsKey("HistoryServant");
	}

	
	/**
	 * The caller must check availability first; connect() does, so the comparison always gets a
	 * listed version there.
	 */
	private boolean isHistoryServantMin_3_1_0_0(){
		return VersionUtils.compare(session.getServantVersions().ServantVersions.get("HistoryServant"), "3.1.0.0") >= 0;
	}

	
	/**
	 * @return Returns all {@link GatheringEnergy} built from the usages
	 * 			of the history servant.
	 */
	private List<GatheringEnergy> getAllEnergyUsage(){
		// Builds one GatheringEnergy per usage, with empty device lists that
		// getGatheringsHistoryDevicesByEnergyTypes fills later. Empty when energy synthesis is
		// unsupported.
		List<GatheringEnergy> energyUsages = new ArrayList<GatheringEnergy>();

		if(isEnergySynthesisCompatible()){
			HistoryServantProxy hsp = session.getHistoryServant();
			try {
				Usage[] usages = hsp.getAllUsages();
				for(int i = 0; i< usages.length; i++){
					Usage u = usages[i];
					energyUsages.add(new GatheringEnergy(u.Id, u.Name, u.EnergyType)); 
				}
			} catch (CommunicationException e) {
				Log.e(TAG, "Communication error on getAllUsages on historyServantProxy");
			} catch (GetHistoryItemsException e) {
				Log.e(TAG, "GethistoryItemsException on getAllUsages on historyServantProxy");
			}
		}
		return energyUsages;
	}

	
	/**
	 * @return Returns all {@link GatheringEnergy} built from the energy
	 * 			gatherings of the history servant.
	 */
	private List<GatheringEnergy> getAllEnergyRegroupement(){
		// Same as for usages but for energy gatherings. Errors return the gatherings built so far,
		// without logging.
		List<GatheringEnergy> energyGatherings = new ArrayList<GatheringEnergy>();
		
		if(isEnergySynthesisCompatible()){
			HistoryServantProxy hsp = session.getHistoryServant();
			try{
				EnergyGathering[] energyGathering = hsp.getAllEnergyGathering();
				
				for (int i = 0; i < energyGathering.length; i++){
					EnergyGathering gathering = energyGathering[i];
					energyGatherings.add(new GatheringEnergy(gathering.Id, gathering.Name, gathering.EnergyType));
				}
			}catch(CommunicationException e){}
			catch(GetHistoryItemsException e){}
		}
		
		return energyGatherings;
	}

	
	/**
	 * @return All history items, or null if they could not be fetched.
	 */
	private HistoryItem[] getAllEnergyHistory(){
		// Uses the V2 history call, whose items getAllHistoryItems casts to the V2 contract types.
		// Returns null on error.
		HistoryServantProxy hsp = session.getHistoryServant();
		HistoryItem[] items = null;
		try {
			 items = hsp.getAllHistoryItemsV2(false);
		} catch (CommunicationException e) {
			Log.e(TAG, "CommunicationException on getAllEnergyHistory");
		} catch (GetHistoryItemsException e) {
			Log.e(TAG, "GetHistoryItemException on getAllEnergyHistory");
		}
		return items;
	}

	
	/**
	 * @return All history items, sorted by item class.
	 */
	private HashMap<Class, SparseArray> getAllHistoryItems(){
		// Groups history items by kind. Device properties, measure histories and tariffs are keyed
		// 0, 1, 2 and so on in arrival order, so they can be walked by index. Subscriptions are
		// keyed by their own id, so a device property can find its subscription by SubscriptionId.
		// A failed fetch gives four empty arrays.
		HistoryItem[] items = getAllEnergyHistory();
		HashMap<Class, SparseArray> results = new HashMap<Class, SparseArray>();		
		SparseArray<DevicePropertyV2> devicesProperties = new SparseArray<DevicePropertyV2>();
		SparseArray<Welvera.Open.Common.CommunicationLayer.ContractsV2.MeasureHistory> measureHistories = new SparseArray<Welvera.Open.Common.CommunicationLayer.ContractsV2.MeasureHistory>();
		SparseArray<SubscriptionV2> subscriptions = new SparseArray<SubscriptionV2>();
		SparseArray<Welvera.Open.Common.CommunicationLayer.ContractsV2.Tariff> tariffs= new SparseArray<Welvera.Open.Common.CommunicationLayer.ContractsV2.Tariff>();
		
		if(items != null){
			for(int i = 0; i <items.length; i++){
				HistoryItem item = items[i];
				if(item instanceof DeviceProperty){
					devicesProperties.put(devicesProperties.size(), (DevicePropertyV2)item);
				}else if(item instanceof Welvera.Open.Common.CommunicationLayer.ContractsV2.MeasureHistory){
					measureHistories.put(measureHistories.size(), (Welvera.Open.Common.CommunicationLayer.ContractsV2.MeasureHistory)item);
				}else if(item instanceof Subscription){
					subscriptions.put(item.Id, (SubscriptionV2)item);
				}else if(item instanceof Welvera.Open.Common.CommunicationLayer.ContractsV2.Tariff){
					tariffs.put(tariffs.size(), (Welvera.Open.Common.CommunicationLayer.ContractsV2.Tariff)item);
				}
			}
		}
		
		results.put(DeviceProperty.class, devicesProperties);
		results.put(Welvera.Open.Common.CommunicationLayer.ContractsV2.MeasureHistory.class, measureHistories);
		results.put(SubscriptionV2.class, subscriptions);
		results.put(Welvera.Open.Common.CommunicationLayer.ContractsV2.Tariff.class, tariffs);
		
		return results;
	}

	
	/**
	 * @return Returns all usages and regroupments as {@link GatheringEnergy}, with their devices,
	 * mapped by {@link GatheringType} and {@link EnergyTypeEnum}.
	 */
	@Override
	public HashMap<GatheringType,HashMap<EnergyTypeEnum, List<GatheringEnergy>>> getGatheringsHistoryDevicesByEnergyTypes() {
		
		// Indexes usages and gatherings by id, then assigns each device property to its usage and
		// its gathering, either of which may be absent. It adds the property's id and URN and
		// lists the URN under production or consumption. Finally gatherings are grouped by type
		// and energy type.
		SparseArray<GatheringEnergy> energyByUsageID = new SparseArray<GatheringEnergy>();
		SparseArray<GatheringEnergy> energyByRegroupID = new SparseArray<GatheringEnergy>();
		
		List<GatheringEnergy> energyUsages = getAllEnergyUsage();
		List<GatheringEnergy> energyRegroupements = getAllEnergyRegroupement();
		
		for (GatheringEnergy usage:energyUsages){
			energyByUsageID.put(usage.gatheringId, usage);
		}
		for (GatheringEnergy regroup:energyRegroupements){
			energyByRegroupID.put(regroup.gatheringId, regroup);
		}
		
		HashMap<Class, SparseArray> results = getAllHistoryItems();
		SparseArray<DevicePropertyV2> devicesProperties = results.get(DeviceProperty.class);
		SparseArray<SubscriptionV2> subscriptionSparseArray = results.get(SubscriptionV2.class);
		
		// Indexing from 0 works because getAllHistoryItems keys device properties 0 to n-1.
		for(int i  = 0; i <devicesProperties.size(); i++){
			DevicePropertyV2 property = devicesProperties.get(i);
			GatheringEnergy usage = energyByUsageID.get(property.UsageId);
			GatheringEnergy regroupement = energyByRegroupID.get(property.EnergyGatheringId);
			if(usage != null){
				usage.devicesIds.add(property.Id);
				usage.devicesUrns.add(property.DeviceUrn);
				SubscriptionV2 sub = subscriptionSparseArray.get(property.SubscriptionId);
				// A property counts as production when its subscription is a production one or its
				// data type is ELECTRICAL_PRODUCTION. Example: a property of usage 2 whose
				// subscription has IsProduction true adds its URN to usage 2's list for mode 1.
				boolean isProduction = ((sub != null && sub.IsProduction) || MeasureHistoryType.getById(property.PropertyDataType) == MeasureHistoryType.ELECTRICAL_PRODUCTION);
				GatheringEnergy.EnergyMode energyMode = GatheringEnergy.EnergyMode.getEnergyModeById(isProduction ? 1 : 0);
				List<String> usageDevicesUrnList = usage.devicesUrnsHashByMeasureType.get(energyMode);
				if(usageDevicesUrnList != null){
					usageDevicesUrnList.add(property.DeviceUrn);
				}else{
					usage.devicesUrnsHashByMeasureType.put(energyMode, new ArrayList<String>());
					usage.devicesUrnsHashByMeasureType.get(energyMode).add(property.DeviceUrn);
				}
			}
			// Gatherings get the same treatment as usages, so one property can appear in both a
			// usage and a gathering.
			if(regroupement != null){
				regroupement.devicesIds.add(property.Id);
				regroupement.devicesUrns.add(property.DeviceUrn);
				SubscriptionV2 sub = subscriptionSparseArray.get(property.SubscriptionId);

				boolean isProduction = ((sub != null && sub.IsProduction) || MeasureHistoryType.getById(property.PropertyDataType) == MeasureHistoryType.ELECTRICAL_PRODUCTION);
				GatheringEnergy.EnergyMode energyMode = GatheringEnergy.EnergyMode.getEnergyModeById(isProduction ? 1 : 0);
				List<String> regroupDevicesUrnList = regroupement.devicesUrnsHashByMeasureType.get(energyMode);
				if(regroupDevicesUrnList != null){
					regroupDevicesUrnList.add(property.DeviceUrn);
				}else{
					regroupement.devicesUrnsHashByMeasureType.put(energyMode, new ArrayList<String>());
					regroupement.devicesUrnsHashByMeasureType.get(energyMode).add(property.DeviceUrn);
				}
			}
		}
		
		HashMap<GatheringType,HashMap<EnergyTypeEnum, List<GatheringEnergy>>> usagesRegroupsByEnergyType = new HashMap<GatheringType, HashMap<EnergyTypeEnum,List<GatheringEnergy>>>();
		
		// create inner HashMap before adding
		usagesRegroupsByEnergyType.put(GatheringType.USAGE, new HashMap<EnergyTypeEnum, List<GatheringEnergy>>()); 
		usagesRegroupsByEnergyType.put(GatheringType.REGROUP, new HashMap<EnergyTypeEnum, List<GatheringEnergy>>());
		
		// Usages are grouped by energy type under USAGE in server order, and gatherings under
		// REGROUP below. A list is created only when its first entry is added.
		for(GatheringEnergy gathering : energyUsages){
			List<GatheringEnergy> energyTypeList = usagesRegroupsByEnergyType.get(GatheringType.USAGE).get(gathering.energyType);
			if(energyTypeList == null){
				energyTypeList = new ArrayList<GatheringEnergy>();
				usagesRegroupsByEnergyType.get(GatheringType.USAGE).put(gathering.energyType, energyTypeList);
			} 
			energyTypeList.add(gathering);
		}
		
		for(GatheringEnergy gatheringEnergy : energyRegroupements){
			List<GatheringEnergy> energyTypeList = usagesRegroupsByEnergyType.get(GatheringType.REGROUP).get(gatheringEnergy.energyType);
			if(energyTypeList ==  null){
				energyTypeList = new ArrayList<GatheringEnergy>();
				usagesRegroupsByEnergyType.get(GatheringType.REGROUP).put(gatheringEnergy.energyType, energyTypeList);
			}
			energyTypeList.add(gatheringEnergy);
		}
		
		// drop energy types that have no gathering
		for(GatheringType gatheringType : GatheringType.values()){
			for(EnergyTypeEnum energyTypeEnum : EnergyTypeEnum.values()){
				List<GatheringEnergy> gatheringEnergyList = usagesRegroupsByEnergyType.get(gatheringType).get(energyTypeEnum);
				if(gatheringEnergyList == null || gatheringEnergyList.size() == 0){
					usagesRegroupsByEnergyType.get(gatheringType).remove(energyTypeEnum);
				}
			}
		}
		
		return usagesRegroupsByEnergyType;
	}
}
