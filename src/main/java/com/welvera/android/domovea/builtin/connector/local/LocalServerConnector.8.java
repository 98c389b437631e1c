package com.welvera.android.domovea.builtin.connector.local;

import Welvera.Open.Common.CommunicationLayer.ContractsV2.DeviceProperty;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.DevicePropertyV2;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.EnergyGathering;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.HistoryItem;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.Subscription;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.SubscriptionV2;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.Usage;
import android.util.Log;
import android.util.SparseArray;
import android.util.Xml;
import com.welvera.android.domovea.builtin.bo.GatheringEnergy;
import com.welvera.android.domovea.builtin.bo.GatheringType;
import com.welvera.android.domovea.builtin.bo.TariffChange;
import com.welvera.android.domovea.builtin.bo.TariffHistory;
import com.welvera.android.domovea.builtin.connector.ServerConnector;
import com.welvera.android.domovea.builtin.services.history.MeasureHistoryType;
import com.welvera.android.domovea.builtin.ui.common.multienergy.data.dto.MultiEnergySynthesis.EnergyTypeEnum;
import com.welvera.android.domovea.builtin.utils.Md5Utils;
import com.welvera.android.domovea.builtin.utils.VersionUtils;
import com.welvera.open.client.ClientSession;
import com.welvera.open.client.exceptions.CommunicationException;
import com.welvera.open.client.exceptions.GetHistoryItemsException;
import com.welvera.open.client.servants.HistoryServantProxy;
import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LocalServerConnector extends ServerConnector{
	private static final String TAG = LocalServerConnector.class.getSimpleName();
	
	private ClientSession session;
	private boolean isMultiEnergyAvailable = false;

	/**
	 * Parses tariff data ("D" elements with a "d" date attribute, holding
	 * "seconds|price" entries separated by ';') into the given history.
	 */
	private TariffHistory parseTariffHistory(TariffHistory tariffHistory, String tariffData) throws XmlPullParserException, ParseException, IOException {
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

		XmlPullParser parser = Xml.newPullParser();
		// The version is the MD5 of the raw input string, so any change to it, including
		// whitespace, yields a new version.
		tariffHistory.version = Md5Utils.md5(tariffData);
        parser.setInput(new StringReader(tariffData));

        int eventType = parser.getEventType();

        Date currentDate = null;
        Calendar cal = Calendar.getInstance();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch(eventType){
                case XmlPullParser.START_TAG:
                    if(parser.getName().equals("D")) {
                        // The date is parsed in the default time zone, so currentDate is local
                        // midnight of that day. The Calendar fields below use the same zone.
                        currentDate = sdf.parse(parser.getAttributeValue(null, "d"));
                        cal.setTime(currentDate);
                    }
                    break;
                case XmlPullParser.TEXT:
                    if(currentDate != null){
                        // String.split drops trailing empty strings, so a trailing ';' does not
                        // produce an extra change.
                        String[] changeParts = parser.getText().split(";");
                        for (String s : changeParts){
                            // split takes a regex, and a bare '|' would be an alternation matching
                            // the empty string, so the pipe is escaped.
                            String[] infos = s.split("\\|");
                            if(infos.length>0){
                                TariffChange change = new TariffChange();
                                change.year = cal.get(Calendar.YEAR);
                                // Calendar.MONTH is zero-based, so January is stored as 0.
                                change.month = cal.get(Calendar.MONTH);
                                change.day = cal.get(Calendar.DAY_OF_MONTH);
                                change.secondSinceMidnight = Integer.parseInt(infos[0]);
                                // The seconds are multiplied as an int before widening to long; a
                                // seconds-since-midnight value stays below 86,400, so the product
                                // stays under 86,400,000 ms and cannot overflow. For example,
                                // "3600|0.15" under a "d" of local midnight gives that midnight
                                // plus 3,600,000 ms.
                                change.timestamp = currentDate.getTime()+(Integer.parseInt(infos[0]))*1000;
                                change.price = Double.parseDouble(infos[1]);
                                tariffHistory.tariffChanges.add(change);
                            }
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // Any end tag clears the current date, so text outside a "D" element, such as
                    // whitespace between elements, is not parsed as changes.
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

	private boolean isHistoryServantAvailable() {
		return session.getServantVersions().ServantVersions.containsKey("HistoryServant");
	}
	
	private boolean isHistoryServantMin_3_1_0_0(){
		return VersionUtils.compare(session.getServantVersions().ServantVersions.get("HistoryServant"), "3.1.0.0") >= 0;
	}
	
	/**
	 * @return Returns all {@link GatheringEnergy} built from the usages
	 * 			of the history servant.
	 */
	private List<GatheringEnergy> getAllEnergyUsage(){
		List<GatheringEnergy> energyUsages = new ArrayList<GatheringEnergy>();

		// When the multi-energy synthesis is not available, or the servant call fails, an empty
		// list is returned.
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
		List<GatheringEnergy> energyGatherings = new ArrayList<GatheringEnergy>();
		
		if(isEnergySynthesisCompatible()){
			HistoryServantProxy hsp = session.getHistoryServant();
			try{
				// Communication and history errors are ignored here, and an empty list is
				// returned.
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
		// A failed fetch returns null and yields four empty arrays, so callers can always get each
		// class key.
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
					// Device properties, measure histories and tariffs are keyed by insertion
					// order (0, 1, 2, …) rather than by id. This is why devicesProperties.get(i)
					// works as a list index in getGatheringsHistoryDevicesByEnergyTypes.
					devicesProperties.put(devicesProperties.size(), (DevicePropertyV2)item);
				}else if(item instanceof Welvera.Open.Common.CommunicationLayer.ContractsV2.MeasureHistory){
					measureHistories.put(measureHistories.size(), (Welvera.Open.Common.CommunicationLayer.ContractsV2.MeasureHistory)item);
				}else if(item instanceof Subscription){
					// Subscriptions, in contrast, are keyed by their Id so they can be looked up
					// by a property's SubscriptionId. If two items share an Id, the later one
					// replaces the earlier.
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
		
		SparseArray<GatheringEnergy> energyByUsageID = new SparseArray<GatheringEnergy>();
		SparseArray<GatheringEnergy> energyByRegroupID = new SparseArray<GatheringEnergy>();
		
		List<GatheringEnergy> energyUsages = getAllEnergyUsage();
		List<GatheringEnergy> energyRegroupements = getAllEnergyRegroupement();
		
		for (GatheringEnergy usage:energyUsages){
			// If two usages share a gatheringId, only the last one is reachable here and receives
			// devices, though both remain in energyUsages and in the result.
			energyByUsageID.put(usage.gatheringId, usage);
		}
		for (GatheringEnergy regroup:energyRegroupements){
			energyByRegroupID.put(regroup.gatheringId, regroup);
		}
		
		HashMap<Class, SparseArray> results = getAllHistoryItems();
		SparseArray<DevicePropertyV2> devicesProperties = results.get(DeviceProperty.class);
		SparseArray<SubscriptionV2> subscriptionSparseArray = results.get(SubscriptionV2.class);
		
		for(int i  = 0; i <devicesProperties.size(); i++){
			DevicePropertyV2 property = devicesProperties.get(i);
			// A property can be attached to both a usage and a regroupment; the two checks are
			// independent.
			GatheringEnergy usage = energyByUsageID.get(property.UsageId);
			GatheringEnergy regroupement = energyByRegroupID.get(property.EnergyGatheringId);
			if(usage != null){
				usage.devicesIds.add(property.Id);
				usage.devicesUrns.add(property.DeviceUrn);
				SubscriptionV2 sub = subscriptionSparseArray.get(property.SubscriptionId);
				// A device counts as production if its subscription is marked as production or its
				// property type is electrical production. Mode id 1 is used for production, 0
				// otherwise.
				boolean isProduction = (sub.IsProduction || MeasureHistoryType.getById(property.PropertyDataType) == MeasureHistoryType.ELECTRICAL_PRODUCTION);
				GatheringEnergy.EnergyMode energyMode = GatheringEnergy.EnergyMode.getEnergyModeById(isProduction ? 1 : 0);
				List<String> usageDevicesUrnList = usage.devicesUrnsHashByMeasureType.get(energyMode);
				if(usageDevicesUrnList != null){
					usageDevicesUrnList.add(property.DeviceUrn);
				}else{
					usage.devicesUrnsHashByMeasureType.put(energyMode, new ArrayList<String>());
					usage.devicesUrnsHashByMeasureType.get(energyMode).add(property.DeviceUrn);
				}
			}
			if(regroupement != null){
				regroupement.devicesIds.add(property.Id);
				regroupement.devicesUrns.add(property.DeviceUrn);
				SubscriptionV2 sub = subscriptionSparseArray.get(property.SubscriptionId);

				boolean isProduction = (sub.IsProduction || MeasureHistoryType.getById(property.PropertyDataType) == MeasureHistoryType.ELECTRICAL_PRODUCTION);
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
		
		// Gatherings are grouped by energy type, keeping the order in which the servant returned
		// them.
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
