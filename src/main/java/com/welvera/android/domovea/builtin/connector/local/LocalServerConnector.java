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

/**
 * Local-network implementation of ServerConnector. It opens one client session per connect call
 * and forwards the session's servant events to whichever connection, status, notification, time
 * program, archive and favorite listeners are set at the moment each event arrives.
 */
public class LocalServerConnector extends ServerConnector {

	private static final String TAG = LocalServerConnector.class.getSimpleName();

	private ClientSession session;

	private CommunicationManager comManager;
	
	private ExecutorService statusUpdatePool;

    private ExecutorService timeProgramUpdatePool;

	/**
	 * Once set, this flag stops onSessionClosed and onServerClosing from notifying again, and
	 * stops ping results from reaching connectionListener.
	 */
	private boolean clotureRequested = false;

	/**
	 * Maps a trigger or instance pattern id to the SEQUENCE identifier that owns it. It is filled
	 * during connect and kept up to date from schedulation definition events.
	 */
	private Map<String, BaseIdentifier> occurenceBySequence = new HashMap<String, BaseIdentifier>();

	/**
	 * Sequences currently in AUTO mode. Entries are added only when absent, so each sequence
	 * appears at most once, and nextSequenceOccurenceChanged fires only when a sequence enters or
	 * leaves this list.
	 */
	private List<BaseIdentifier> autoSequences = new ArrayList<BaseIdentifier>();

	/**
	 * Latest IsBlocked / NumberOfAttempts values, stored as "1"/"0" and a decimal count. They are
	 * copied into every alarm zone and global alarm control status when the security status
	 * changes.
	 */
	private Map<String, String> securityStatusCache = new HashMap<String, String>();

	private boolean profileEnabled = false;

	private boolean isMultiEnergyAvailable = false;

    /**
     * DeviceProperty history items keyed by history item Id. The cache is emptied and refilled on
     * every connect.
     */
    private Map<Integer, HistoryItem> devicePropertyCache = new HashMap<Integer, HistoryItem>();

	public LocalServerConnector(int connectTimeout, int readTimeout) {
		super(connectTimeout, readTimeout);
	}

	@Override
	public Result connect(HostSettings settings) {
		Result result = new Result();
		// Each pool has one thread, so status tasks run one at a time in submission order, as do
		// time program tasks.
		statusUpdatePool = Executors.newFixedThreadPool(1);
        timeProgramUpdatePool = Executors.newFixedThreadPool(1);

		// A previous manager is closed before being replaced. A failed close is only logged, and
		// connecting continues.
		if(comManager != null) {
			Log.w(TAG, "Connection to local server already opened. Closing...");
			try {
				comManager.close();
			} catch (CommunicationException e) {
				Log.e(TAG, "Problem while closing existing connection", e);
			}
		}

		// Callers must pass LocalHostSettings, otherwise this cast throws ClassCastException.
		LocalHostSettings localSettings = (LocalHostSettings) settings;
		
		try {
			comManager = new CommunicationManager(Manager
					.getIceProperties(connectTimeoutMs, readTimeoutMs));
			session = comManager.createSession(localSettings.host,
					EventingMode.RealTime, false);

			// Both checks must pass for multi-energy support.
			isMultiEnergyAvailable = isHistoryServantAvailable() && isHistoryServantMin_3_1_0_0();


			session.addEventListener(new IClientSessionEventListener() {

				@Override
				public void onSessionStateChanged(ClientSession session,
						SessionState newState) {
				}

				@Override
				public void onPingCompleted(ClientSession session,
						SessionDetails details) {
					if (!clotureRequested && connectionListener != null) {
                        connectionListener.fireServerTimeReceived(details.ServerTime);
                        try {
                            // Any controller status other than 1 is reported as KNX disconnected.
                            // If the status cannot be read, neither event fires.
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
					// Server time still reaches serverTimeListener after clotureRequested is set.
					// Parse errors are logged and do not interrupt ping handling.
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
					Log.i(TAG, "Session closed from the server");
					// The flag is set before firing, so connection loss is reported at most once,
					// and a later server-closing event is suppressed. It stays unset when no
					// listener is attached.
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
					Log.i(TAG, "Server closing");
					if (!clotureRequested && connectionListener != null) {
						connectionListener.fireServerClosing();
					}
				}

				@Override
				public void onHouseConfigurationChanged(
						ClientSession clientSession, Element houseConfiguration) {
					Log.w(TAG, "Conf changed");
					if (connectionListener != null) {
						// If hashing fails, listeners still get a configuration change, with an
						// empty hash.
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
			// Only AuthenticationFailed maps to bad credentials. Returning here leaves no servant
			// listeners registered and the startup lookups below unrun.
			Log.e(TAG, "Connection error", e);
			if (e.getErrorCode() == ErrorCode.AuthenticationFailed) {
				result = Result.createErrorResult(
						ResultEnum.teResult_BAD_CREDENTIALS, Result.class);
			} else {
				result = Result.createErrorResult(ResultEnum.teResult_ERROR,
						Result.class);
			}
			return result;
		}

		session.getDataAccessServant().addEventListener(
				new IDataAccessServantEventListener() {

					@Override
					public void onHouseConfigurationChanged(
							HouseConfigurationVersionsV3 configurationVersions) {
						// This path always reports a null hash, so fireConfigurationChanged must
						// accept a null hash, an empty hash or a real one.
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
						
						executeStatusUpdate(new Runnable() {
							
							@Override
							public void run() {
								DeviceProperties deviceProperties = new DeviceProperties();
								deviceProperties.DeviceId = BaseIdentifier.SECURITY_STATUS_IDENTIFIER.objectIdentifier;
								deviceProperties.DeviceType = BaseIdentifier.SECURITY_STATUS_IDENTIFIER.teItemType.localId;
								deviceProperties.Metadata = Collections.emptyMap();
								deviceProperties.Properties = new HashMap<String,String>();

								deviceProperties.Properties.put("IsBlocked", securityStatus.IsBlocked ? "1" : "0");
								deviceProperties.Properties.put("NumberOfAttempts", Integer.toString(securityStatus.NumberOfAttempts));
								// The field now points at this event's map rather than a copy.
								// Zone statuses below receive its values through putAll.
								securityStatusCache = deviceProperties.Properties;
								
								dispatchDeviceStatus(new DeviceProperties[] { deviceProperties });
								
								// Dispatch to all alarm zones and global alarm control
								List<Map.Entry<BaseIdentifier, Map<String, String>>> notify = new ArrayList<Map.Entry<BaseIdentifier,Map<String,String>>>();
								// The lock is held only while merging and collecting entries.
								// statusChanged is called after it is released, with the live
								// cached maps, so listeners never run while holding statusCache.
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
						executeStatusUpdate(new Runnable() {
						
							@Override
							public void run() {
								synchronized (statusCache) {
									
									// Instances whose pattern has no mapped sequence, or whose
									// sequence has no cached status, are skipped.
									for (Instance instance : instances) {
										BaseIdentifier sequenceOcc = occurenceBySequence
												.get(instance.PatternId);
										Map<String, String> sequenceProperties = statusCache
												.get(sequenceOcc);
										if (sequenceProperties == null) {
											continue;
										}
										// Every cached sequence status must hold "InstanceNumber"
										// plus, for each index below it, "InstancePatternId<i>"
										// and "InstanceOriginalDate<i>". For example, "3" checks
										// slots 0, 1 and 2. Only the first slot matching both
										// pattern id and original date is rewritten. The listener
										// is told about the sequence even when no slot matched.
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
								// Fired once per batch, after the statusCache lock is released,
								// rather than once per instance.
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
									// Only definitions of Type 2 are handled. Operation 0 maps the
									// trigger id to its sequence, and Operation 1 removes the
									// mapping. Any other operation only reloads the sequence
									// status.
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

								// Statuses are loaded before the lock is taken, so the lock covers
								// only the cache writes and notifications.
								Map<BaseIdentifier, Map<String, String>> sequenceProps = loadSequenceStatuses(modifiedSequences);
								synchronized (statusCache) {
									for (Map.Entry<BaseIdentifier, Map<String, String>> entry : sequenceProps.entrySet()) {
										// The cache is refreshed only when a status listener is
										// set. With no listener, the loaded statuses are
										// discarded.
										if (statusListener != null) {
											statusCache.put(entry.getKey(), entry.getValue());
											statusListener.statusChanged(entry.getKey(),
													entry.getValue(),
													getServerType(), true, null);
										}
									}
								}

								for (Map.Entry<BaseIdentifier, Map<String, String>> entry : sequenceProps
										.entrySet()) {
									if (statusListener == null) {
										continue;
									}
									// Only a change of AUTO membership triggers
									// nextSequenceOccurenceChanged. A sequence that stays in or
									// out of AUTO mode causes no extra refresh.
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
						if(notificationListener != null) {
							List<Notification> notifToSend = new ArrayList<Notification>();
							// Unparseable and null notifications are dropped, and the listener is
							// called even when nothing remains.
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
						if(LocalServerConnector.this.notificationListener != null) {
							// Each removed id is reported through its own call.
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
						executeStatusUpdate(new Runnable() {
							
							@Override
							public void run() {
								synchronized (statusCache) {
									for (AutomationProperties automationProperties : changedProperties) {
										BaseIdentifier seqId;
										// Types 0 and 2 are handled as sequences and Type 1 as
										// house status. Other types are ignored.
										if (automationProperties.Type == 0 || automationProperties.Type == 2) {
											seqId = new BaseIdentifier();
											seqId.teItemType = ItemTypeEnum.SEQUENCE;
											seqId.objectIdentifier = Integer.toString(automationProperties.Id);
											
											
											if (statusListener != null) {											
												Map<String, String> statusProperties = statusCache.get(seqId);
												if (statusProperties != null) {
													statusProperties
															.putAll(automationProperties.Properties);
													
													// The pushed properties are merged first, then the
													// freshly loaded status. Where keys overlap, the
													// loaded value wins.
													Map<BaseIdentifier, Map<String, String>> sequenceProps = loadSequenceStatuses(Collections.singletonList(seqId));
													statusProperties.putAll(sequenceProps.get(seqId));
													statusListener.statusChanged(
															seqId, statusProperties,
															getServerType(), true, null);
												}
											}
		
											// AUTO membership is judged from this change's own
											// properties. A tracked sequence whose change omits
											// "SequenceMode" is removed, because null never equals
											// the AUTO name.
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
												BaseIdentifier houseStatusIdentifier = new BaseIdentifier();
												houseStatusIdentifier.teItemType = ItemTypeEnum.HOUSE_STATUS;
												houseStatusIdentifier.objectIdentifier = null;
												// The house status entry is keyed with a null
												// objectIdentifier, so it is found only if it was
												// cached under the same null id.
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


        // Time program, history and profile listeners are registered only for servants listed in
        // this map.
        Map<String, String> servantVersions = session.getServantVersions().ServantVersions;
        if(servantVersions.containsKey("TimeProgramServant")) {
            session.getTimeProgramServant().addEventListener(new ITimeProgramServantEventListener() {

                @Override
                public void onWeekHistoriesRemoved(WeekHistory[] weekHistories) {
                }

                @Override
                public void onWeekHistoriesAdded(WeekHistory[] weekHistories) {
                }

                @Override
                public void onWeekModelsUpdated(final WeekModel[] weekModels) {
                    // Every time program event follows the same split. Parsed models go to
                    // timeProgramListener on the time program pool, and the next-occurrence
                    // refresh goes to the status pool. A parse failure drops the whole batch after
                    // logging.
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
                    // Week model updates also report a configuration change, with a null hash,
                    // directly on the callback thread.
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
                    // Here, added house status programs reach timeProgramListener only when
                    // statusListener is also set. The Updated and Removed handlers check each
                    // listener separately.
                    if (statusListener != null) {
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

        session.getResourceTransferServant().addEventListener(new IResourceTransferServantEventListener() {

            @Override
            public void onResourcesUpdated(AResourceInfo[] infoArray) {
                // nothing
            }

            @Override
            public void onResourcesDeleted(AResourceInfo[] infoArray) {
                if (archiveListener != null) {
                    for (AResourceInfo resourceInfo : infoArray) {
                        // Only camera archives are handled. A CreationDate that fails to parse
                        // skips that archive alone.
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
                        if (resourceInfo instanceof CameraArchiveInfo) {
                            try {
                                Archive archive = new Archive();
                                archive.archiveId = resourceInfo.Id;
                                archive.archiveDate = ISO8601Util
                                        .parseDateISO8601(resourceInfo.CreationDate).getTime();
                                archive.cameraURN = ((CameraArchiveInfo) resourceInfo).CameraURN;
                                // The cached archive gets a new AResourceInfo carrying only name,
                                // size and URL from the event.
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
        // Cleared before refilling, so items from an earlier connection do not survive a
        // reconnect.
        devicePropertyCache.clear();
        // add history servant
        if(servantVersions.containsKey("HistoryServant")) {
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
            // Only DeviceProperty items are cached. On failure the cache stays empty and connect
            // still succeeds.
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
            // On failure, securityStatusCache keeps its previous contents: the values from an
            // earlier connect, or the initial empty map.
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
							// Several instances of one pattern map to the same sequence. A later
							// put for the same pattern id overwrites an earlier one.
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
					occurenceBySequence.put(com.welvera.android.domovea.builtin.services.automation.model.Trigger.Id,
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
		Set<BaseIdentifier> identifiers = new HashSet<BaseIdentifier>(occurenceBySequence.values());
		// Equal identifiers collapse in the set, so each sequence is requested once. For example,
		// triggers mapped to sequences 12, 12 and 7 give ids {12, 7}, in no fixed order. parseInt
		// relies on every value having been built with Integer.toString.
		int[] ids = new int[identifiers.size()];
		int i = 0;
		for (BaseIdentifier baseIdentifier : identifiers) {
			ids[i] = Integer.parseInt(baseIdentifier.objectIdentifier);
			i++;
		}
		try {
			AutomationProperties[] props = session.getAutomationServant()
					.getAutomationsProperties(ids, false);
			// Comparing from the constant side tolerates a missing "SequenceMode" key, which
			// counts as not AUTO.
			for (AutomationProperties automationProperties : props) {
				if (SequenceModeEnum.AUTO.localName.equals(automationProperties.Properties
						.get("SequenceMode"))) {
					autoSequences.add(new BaseIdentifier(Integer
							.toString(automationProperties.Id),
							ItemTypeEnum.SEQUENCE));
				}
			}
		} catch (CommunicationException e) {
			Log.e(TAG, "Error getting schedulation definitions", e);
		} catch (AutomationsPropertiesException e) {
			Log.e(TAG, "Error getting schedulation definitions", e);
		}

		if(servantVersions.containsKey("ProfileServant")) {
			profileEnabled = true;
			session.getProfileServant().addEventListener(new IProfileServantEventListener() {
				
				@Override
				public void onProfileItemsChanged(ProfileItemOperation[] profileItemOperations) {
					boolean alertProfile = false;
					List<Integer> profileIds = new ArrayList<Integer>();
					boolean alertFavorite = false;
					// Operations on items that are neither Favorite nor Profile are ignored. A
					// profile changed twice in one batch appears twice in profileIds.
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
					// The favorite list is reloaded on the status pool, and only when a favorite
					// id is set.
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

		// Failures after the session is created are only logged, so the result reports success
		// whenever the session was created.
		return result;
	}

}
