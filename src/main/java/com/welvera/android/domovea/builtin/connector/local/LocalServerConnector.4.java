package com.welvera.android.domovea.builtin.connector.local;

import Welvera.Open.Common.CommunicationLayer.ContractsV2.AResourceInfo;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.CameraArchiveInfo;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.ChangeCodeMethodResult;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.CheckCodeMethodResult;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.Criteria;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.DeviceProperties;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.ElectricalDeviceTariff;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.ElectricalEnergyProperties;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.EnergyHistoryData;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.ExtendedNotificationData;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.ExtendedNotificationResponse;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.GetResourceInfoRequest;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.GetTimeProgramItems;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.MethodResult;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.ProgramException;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.ResourceData;
import android.util.Log;

import com.welvera.android.domovea.builtin.bo.Archive;
import com.welvera.android.domovea.builtin.connector.ServerConnector;
import com.welvera.android.domovea.builtin.connector.common.ISO8601Util;
import com.welvera.android.domovea.builtin.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.response.ChangeCodeResult;
import com.welvera.android.domovea.builtin.services.command.response.CheckCodeResult;
import com.welvera.android.domovea.builtin.services.command.response.CommandResponse;
import com.welvera.android.domovea.builtin.services.notifications.Notification;
import com.welvera.android.domovea.builtin.services.notifications.NotificationButtonEnum;
import com.welvera.android.domovea.builtin.services.notifications.NotificationSeverityEnum;
import com.welvera.android.domovea.builtin.services.notifications.NotificationTypeEnum;
import com.welvera.android.domovea.builtin.services.timeprogram.model.ModelParser;
import com.welvera.android.domovea.builtin.services.timeprogram.model.TargetTypeEnum;
import com.welvera.android.domovea.builtin.services.timeprogram.model.TimeProgramItem;
import com.welvera.open.client.ClientSession;
import com.welvera.open.client.exceptions.CommunicationActionException;
import com.welvera.open.client.exceptions.CommunicationException;
import com.welvera.open.client.exceptions.GetResourceInfoListException;
import com.welvera.open.client.exceptions.GetSequenceNotificationsException;
import com.welvera.open.client.servants.ResourceTransferServantProxy;
import com.welvera.open.client.utils.ISOParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Connector that talks to a local server through a ClientSession. Every public call is a no-op
 * when session is null, and server or parsing failures are logged rather than thrown, so callers
 * get null, an empty result or a partial result instead of an exception.
 */
public class LocalServerConnector extends ServerConnector {
	private static final String TAG = LocalServerConnector.class.getSimpleName();
	
	private CommandResponse parseResult(BaseIdentifier item,
			MethodResult methodResult) {
		// Any result other than a code check or a code change yields a plain successful
		// CommandResponse.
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
	
	private void dispatchDeviceStatus(DeviceProperties[] deviceProperties) {
		// The cache is read, filled and handed to the listener while this lock is held, so
		// statusChanged runs inside the lock.
		synchronized (statusCache) {
			if (statusListener != null) {
				for (DeviceProperties status : deviceProperties) {
					if (status != null) {
						BaseIdentifier id = new BaseIdentifier();
						id.objectIdentifier = status.DeviceId;
						id.teItemType = ItemTypeEnum.getByLocalId(status.DeviceType);
						// Only listened devices are cached and receive their merged map. Any other
						// device is reported with a null map and false.
						if (listenedDeviceIds.contains(id)) {
							if (statusCache.get(id) == null) {
								statusCache.put(id, new HashMap<String, String>());
							}
							// The electrical keys are merged before status.Properties, so a
							// Properties entry with the same key overrides them.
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
	 * Flattens the tariff and history arrays into indexed keys, for example EnergyTariff0,
	 * EnergyTariff1 and so on. Only keys for the arrays that are present are returned.
	 * currentStatus is read only to decide whether the count keys change.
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
			
			// TariffNumber only ever grows. The cache is merged with putAll, so entries from an
			// earlier, longer list stay under their indexed keys. For example, if the cached value
			// is 3 and the new list has 2 tariffs, it stays 3 and EnergyTariff2 keeps its old
			// value.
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
			
			// Same grow-only rule as TariffNumber, applied to the indexed Cost, Energy and Date
			// keys.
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
	 * Looks only at direct children, matched by exact node name. Each match is cast to Element.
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
	
	private ClientSession session;
	
	
	@Override
	public byte[] getIcon(String iconId) {
		byte[] icon = null;
		if (session != null && iconId != null) {
			// Only the text after the last dot is stripped. For example, "a.b.png" becomes "a.b",
			// and an id with no dot is used as is.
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
				// Only the first matching resource is downloaded. icon stays null when nothing
				// matches or any step fails.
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
					// Every result is cast to CameraArchiveInfo. A result of another type throws
					// here, and the outer catch ends the loop with only the archives gathered so
					// far.
					CameraArchiveInfo arch = (CameraArchiveInfo) infoResult;
					Archive archive = new Archive();
					try {
						archive.archiveDate = ISO8601Util.parseDateISO8601(arch.CreationDate).getTime();
						archive.archiveId = arch.Id;
						archive.cameraURN = arch.CameraURN;
						archive.notificationId = arch.NotificationId;
						archive.resourceInfo = infoResult;
						if (startDateTicks != null) {
							// Both bounds are strict, so an archive dated exactly at start or end
							// is dropped. endDateTicks is read only when startDateTicks is set.
							// With no start, nothing is filtered.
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
					// The first archive whose NotificationId matches is returned. null is returned
					// only when nothing matches or the request fails.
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

	@Override
	protected List<Archive> loadAllArchives(String houseId) {
		List<Archive> list = Collections.emptyList();
		if (session != null) {
			// An empty criteria array requests every resource of kind 0.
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
		// This connector does not serve snapshots. IllegalAccessError is an Error, so it passes
		// through catch (Exception) blocks.
		throw new IllegalAccessError();
	}

	@Override
	public List<Notification> getNotifications() {
		List<Notification> notificationsList = new ArrayList<Notification>();
		if (session != null) {
			try {
				ExtendedNotificationData[] notificationsData = session.getAutomationServant().getSequenceNotifications();
				// Any exception thrown while parsing one entry ends the loop. The notifications
				// already collected are still returned.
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

	private static Notification parseNotification (ExtendedNotificationData data) throws ISOParseException {
		Notification notif = new Notification();
		notif.notificationType = NotificationTypeEnum.getById(data.NotificationType);
		// Unknown notification types map to null, and getNotifications drops them.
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
				// Everything except the last seven characters is parsed as a count of seconds
				// added to notif.date. For example, a ten-character value starting with "300"
				// gives a lapsed date five minutes after the notification date. An empty value or
				// "0" leaves lapsedDate unset. A value of seven characters or fewer makes
				// substring or parseInt throw out of this method.
				int validTime = Integer.parseInt(data.Destination.substring(0, data.Destination.length() - 7));
				Calendar cal = Calendar.getInstance();
				cal.setTime(notif.date);
				cal.add(Calendar.SECOND, validTime);
				notif.lapsedDate = cal.getTime();
			}
		}
		
		return notif;
	}
	
	@Override
	public void sendNotificationResponse(String notificationId, NotificationButtonEnum clickedButton) {
		if (session != null) {
			ExtendedNotificationResponse response = new ExtendedNotificationResponse();
			response.NotificationId = notificationId;
			// clickedButton is dereferenced outside the try, so a null button throws to the
			// caller.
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

	@Override
	public void sendProgramExceptionRequests(
			List<com.welvera.android.domovea.builtin.services.timeprogram.model.ProgramException> programExceptionActions, List<Integer> exceptionsIdsToDelete) {
		if (session != null) {
			ProgramException[] programExceptions = ModelParser.formatProgramExceptionList(programExceptionActions);
			// The list is unboxed into the int array the servant expects. Additions and deletions
			// go to the server in one call.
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

	@Override
	public List<TimeProgramItem> getTimeProgramItems() {
		if (session != null) {
			// null here means the server does not offer the time program servant. The same null is
			// also returned on any failure, even after some types were fetched.
			if (!session.getServantVersions().ServantVersions.containsKey("TimeProgramServant")) {
				return null;
			} else {
				try {
					GetTimeProgramItems part = new GetTimeProgramItems();
					part.Criterias = new Criteria[0];
					List<TimeProgramItem> list = new ArrayList<TimeProgramItem>();
					TargetTypeEnum[] requestedType = new TargetTypeEnum[] { TargetTypeEnum.TIME_PROGRAM, TargetTypeEnum.STEP, TargetTypeEnum.WEEK_MODEL, TargetTypeEnum.PROGRAM_EXCEPTION, TargetTypeEnum.PROGRAM_CALENDAR, TargetTypeEnum.HOUSE_STATUS };
					// One request is sent per target type, reusing the same part with only Type
					// changed. The results are appended in the order of requestedType.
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

}
