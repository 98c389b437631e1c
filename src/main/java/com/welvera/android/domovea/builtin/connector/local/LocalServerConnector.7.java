package com.welvera.android.domovea.builtin.connector.local;

import Welvera.Open.Common.CommunicationLayer.ContractsV2.HistoryItem;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.Subscription;
import android.util.Log;
import android.util.SparseArray;
import android.util.Xml;
import com.welvera.android.domovea.builtin.bo.Server;
import com.welvera.android.domovea.builtin.bo.SubscriptionHistory;
import com.welvera.android.domovea.builtin.bo.Tariff;
import com.welvera.android.domovea.builtin.bo.TariffChange;
import com.welvera.android.domovea.builtin.bo.TariffHistory;
import com.welvera.android.domovea.builtin.connector.MeasureEnergyRawHistory;
import com.welvera.android.domovea.builtin.connector.ServerConnector;
import com.welvera.android.domovea.builtin.connector.common.MeasureEnergyXMLParser;
import com.welvera.android.domovea.builtin.connector.common.SubscriptionTariffHistoryXMLParser;
import com.welvera.android.domovea.builtin.services.ServicesContext;
import com.welvera.android.domovea.builtin.services.history.MeasureHistoryHeader;
import com.welvera.android.domovea.builtin.utils.CalendarUtils;
import com.welvera.android.domovea.builtin.utils.Md5Utils;
import com.welvera.open.client.ClientSession;
import com.welvera.open.client.exceptions.CommunicationActionException;
import com.welvera.open.client.exceptions.CommunicationException;
import com.welvera.open.client.exceptions.GetHistoryItemDataException;
import com.welvera.open.client.exceptions.GetHistoryItemsException;
import com.welvera.open.client.serializer.SerializationException;
import com.welvera.open.client.utils.DataZipper;
import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.zip.DataFormatException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads and writes history, subscription and tariff data through the session's history servant.
 * Every method logs and swallows failures, then returns an empty or partly filled result (null for
 * measure history).
 */
public class LocalServerConnector extends ServerConnector {

	/** The TAG. */
	static private String TAG = LocalServerConnector.class.getSimpleName();
	
	/** The session. */
	private ClientSession session;

	@Override
	public List<SubscriptionHistory> getSubscriptionTarifHistory(SparseArray<List<TariffChange>> tariffHistory, Subscription subscription) {
		List<SubscriptionHistory> subscriptionHistories = new ArrayList<SubscriptionHistory>();
		try {
			final String resultXML = session.getHistoryServant().getSubscriptionTariffHistory(subscription.Id);
			if (resultXML!=null && resultXML.length()>0) {
				// Each parsed row's end time is set only when the next row is seen, and its cost
				// comes from the tariff change in force at its start. Rows that a same-day tariff
				// change crosses are split into extra rows, which are added after the rows they
				// came from.
				final List<SubscriptionHistory> temp = SubscriptionTariffHistoryXMLParser.parse(resultXML, ((Server)ServicesContext.getInstance().currentHouse).id, 1);
				SubscriptionHistory previousSubscription = null; 
				for (SubscriptionHistory subscriptionHistory : temp) {
					subscriptionHistory.typeId = subscription.SubscriptionType;
					if (previousSubscription!=null) {
						if (subscriptionHistory.day==previousSubscription.day && subscriptionHistory.month==previousSubscription.month && subscriptionHistory.year==previousSubscription.year) {
							// A row followed by another on the same day ends one second before the
							// next start. For example, a next start of 3600 gives an end of 3599.
							previousSubscription.secondSinceMidnightEnd = subscriptionHistory.secondSinceMidnight - 1;
						} else {
							// 999999999 is past any second of a day, so the row stays open to the
							// end of its day and every later change on that day falls inside it.
							previousSubscription.secondSinceMidnightEnd = 999999999;
						}
						// The end must be set before this call, because the split only looks at
						// changes before that end, and the call then shortens the end again. The
						// row is already in the result list, and the list holds the same object,
						// so the list sees the change.
						subscriptionHistories.addAll(generateAdditionalSubscriptionHistoryIfNeeded(previousSubscription, tariffHistory.get(previousSubscription.tarifId)));
					}
					
					List<TariffChange> tariffChangeList = tariffHistory.get(subscriptionHistory.tarifId);
					// Picks the last change whose timestamp is not after the row's timestamp. This
					// relies on the list being in ascending timestamp order. If every change is
					// later, the first entry's price is used.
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

					// The last row has no successor, so it stays open to the end of its day.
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

	@Override
	public List<SubscriptionHistory> getSubscriptionTarifHistoryFast(SparseArray<List<TariffChange>> tariffHistory, Subscription subscription, Long beginDate) {
		List<SubscriptionHistory> subscriptionHistories = new ArrayList<SubscriptionHistory>();
		try {
			// If unzipping fails the array stays empty, so the XML is an empty string and the
			// method returns an empty list.
			byte[] unzipped = new byte[0];
			try {
				unzipped = DataZipper.UnzipData(subscription.TariffChangesHistory);
			} catch (DataFormatException e1) {
				Log.e(TAG, "Error getting subscription tarif history", e1);
			}
			String resultXML = new String(unzipped,"UTF8");
			if (resultXML!=null && resultXML.length()>0) {
				final List<SubscriptionHistory> temp = SubscriptionTariffHistoryXMLParser.parse(resultXML, ((Server)ServicesContext.getInstance().currentHouse).id, 1);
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
		List<SubscriptionHistory> result = new ArrayList<SubscriptionHistory>();
		List<TariffChange> tariffList = getTariffListBetweenDate(subscription, allTariffList);
		if (tariffList.size()>0) {
			// Generate all but last subscription
			for (int i=1; i < tariffList.size(); i++) {
				SubscriptionHistory newHisto = subscription.clone();
				newHisto.secondSinceMidnight = tariffList.get(i-1).secondSinceMidnight;
				newHisto.secondSinceMidnightEnd = tariffList.get(i).secondSinceMidnight-1;
				newHisto.cost = tariffList.get(i).price;
				result.add(newHisto);
			}
			
			// Create last subscription
			SubscriptionHistory newHisto = subscription.clone();
			// The last new row keeps the cloned end of the original row.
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

	@Override
	public List<MeasureEnergyRawHistory> getMeasureEnergyHistory(MeasureHistoryHeader header) {
		// Stays null when fetching or parsing fails, so callers must handle null.
		List<MeasureEnergyRawHistory> result = null;
		try {
			String resultXML = session.getHistoryServant().getMeasureHistoryData(header.id);
			result = MeasureEnergyXMLParser.parse(resultXML, ((Server)ServicesContext.getInstance().currentHouse).id, header.id, header.deviceUrn, header.type);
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

	@Override
	public List<Subscription> getAllSubscription(boolean includeData) {
		List<Subscription> result = new ArrayList<Subscription>();
		
		try {
			for (HistoryItem sub : session.getHistoryServant().getAllSubscriptions(includeData)) {
				// Items that are not subscriptions are dropped.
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

	@Override
	public TariffHistory getTariffChanges(int tariffId) {
		final TariffHistory tariffHistory = new TariffHistory();
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		XmlPullParser parser = Xml.newPullParser(); 
		try {
			String tariffData = session.getHistoryServant().getTariffHistoryData(tariffId);

			// The MD5 of the raw data serves as a version, so any change to the stored text gives
			// a new version.
			tariffHistory.version = Md5Utils.md5(tariffData);
			parser.setInput(new StringReader(tariffData));
			int eventType = parser.getEventType();
				
			//Iterate over xml document
			Date currentDate = null;
			Calendar cal = Calendar.getInstance();
			// Each D element carries a date in attribute d, in dd/MM/yyyy form. Its text is a
			// ';'-separated list of "secondsSinceMidnight|price" pairs. For example,
			// "0|0.15;28800|0.20" gives one change at midnight and one at 08:00 on that date.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				//Check element type
				if (eventType == XmlPullParser.START_TAG && parser.getName().equals("D")) {
					currentDate = sdf.parse(parser.getAttributeValue(null, "d"));
					cal.setTime(currentDate);
				} else if (eventType == XmlPullParser.TEXT && currentDate!=null){
					String[] changeParts = parser.getText().split(";");
					for (String changeStr : changeParts) {
						String[] infos = changeStr.split("\\|");
						if (infos.length>0) {
							TariffChange change = new TariffChange();
							change.year = cal.get(Calendar.YEAR);
							// Calendar months are zero-based, so January is stored as 0.
							change.month = cal.get(Calendar.MONTH);
							change.day = cal.get(Calendar.DAY_OF_MONTH);
							change.secondSinceMidnight = Integer.parseInt(infos[0]);
							// Example: 28800 seconds adds 28,800,000 ms to the day's midnight.
							change.timestamp = currentDate.getTime() + (Integer.parseInt(infos[0])*1000); 
							change.price = Double.parseDouble(infos[1]);
							tariffHistory.tariffChanges.add(change);
						}
					}
				}
				else if (eventType == XmlPullParser.END_TAG) {
					// Any closing tag clears the date, so text outside a D element is ignored.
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

	@Override
	public void setTariffChanges(int tariffId, double newCost, Calendar applicationDate) {
		try {
			String tariffHistory = session.getHistoryServant().getTariffHistoryData(tariffId);
			StringBuilder sb = new StringBuilder();
			sb.append("<?xml version=\"1.0\" encoding=\"utf-16\"?>\n");
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			if (tariffHistory!=null && tariffHistory.length()>0) {
				XmlPullParser parser = Xml.newPullParser(); 
				parser.setInput(new StringReader(tariffHistory));
				int eventType = parser.getEventType();

				Calendar previousLineTime = null;
				while (eventType != XmlPullParser.END_DOCUMENT) {
					if (eventType == XmlPullParser.START_TAG) {
						if (parser.getName().equals("D") && applicationDate!=null) {
							final Calendar currentLineTime = Calendar.getInstance();
							// Only the first attribute is read as the date.
							currentLineTime.setTime(sdf.parse(parser.getAttributeValue(0)));
							
							if (previousLineTime!=null && previousLineTime.before(applicationDate) && currentLineTime.after(applicationDate)) {
								sb.append("<D d=").append('"');
								sb.append(sdf.format(applicationDate.getTime()));
								sb.append('"').append(">");
								sb.append("0|").append(Double.toString(newCost));
								sb.append("</D>");
								applicationDate = null;
							} else if (CalendarUtils.sameDay(currentLineTime, applicationDate)) {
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
						// After the new entry is written, text holding '|' belongs to a D entry
						// and is dropped. Other text, such as whitespace, is kept.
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
				// With no stored history, a minimal T/CC/D document is built. applicationDate must
				// be non-null here because it is formatted directly.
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
			// The cost is written first. If writing the history then fails, the cost stays
			// updated.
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
		List<Tariff> tariffList = new ArrayList<Tariff>(); 
		try {
			final Welvera.Open.Common.CommunicationLayer.ContractsV2.Tariff[] serverTariffList = session.getHistoryServant().getTariffsBySubscriptionId(subscriptionId,false);
			if (serverTariffList!=null) {
				for (final Welvera.Open.Common.CommunicationLayer.ContractsV2.Tariff serverTariff : serverTariffList) {
					
					// Only tariffs marked as used are returned.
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
						// History is only fetched for this call (getAllTariffs(true)), so only
						// these tariffs carry a parsed history and a subscription id.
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
		TariffHistory tariffHistory = new TariffHistory();
		// An empty array gives an empty history. Unzip or parse errors are logged and return
		// whatever was filled before the failure.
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

}
