/*
 * Turns web service JSON into house beans: one house object becomes a HouseData, and the Infos
 * array of a house-info response becomes one HouseInfoData per element, in array order. Required
 * keys are read with getString or getLong, so a missing key throws JSONException and aborts the
 * whole conversion. Text flags become booleans by exact match.
 */
package com.welvera.android.domovea.builtin.connector.ws;

import com.welvera.android.domovea.builtin.connector.data.HouseData;
import com.welvera.android.domovea.builtin.connector.data.HouseInfoData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maps web service JSON to business objects.
 */
class BusinessObjectWebMapper {

	/**
	 * Builds an HouseData from JSON.
	 */
	public HouseData convertToHouseData(JSONObject house) throws JSONException {
		HouseData houseData = new HouseData();
	
		houseData.houseId = house.getString("HouseID");
		houseData.houseName= house.getString("HouseName");

		return houseData;
	}

	/**
	 * Builds an HouseInfoData from JSON.
	 */
	public List<HouseInfoData> convertToHouseInfoData(JSONObject houseInfos) throws JSONException {
		List<HouseInfoData> houseInfoDatas = new ArrayList<HouseInfoData>();
	
		// getJSONArray throws JSONException when the response has no Infos array; an empty array
		// gives an empty list.
		JSONArray infosObject = houseInfos.getJSONArray("Infos");
		for (int i = 0; i < infosObject.length(); i++) {
			JSONObject house = infosObject.getJSONObject(i);
			HouseInfoData infos = new HouseInfoData();
	
			infos.houseId = house.getString("HouseId");
			infos.versionConfiguration = house.getString("VersionConfiguration");
			infos.isOnline = extractBoolFromString(house.getString("IsOnline"));
			infos.remoteAccess = extractBoolFromString(house.getString("RemoteAccess"));
			infos.cameraUrl = house.getString("CameraUrl");
			infos.currencySymbol = house.getString("CurrencySymbol");
			infos.longitude = house.getString("Longitude");
			infos.latitude =  house.getString("Latitude");
			infos.versionWS = house.getString("VersionWS");
			infos.versionServer = house.getString("VersionWS");
			infos.dateHBOX = house.getLong("Date");
			// ServerUrn is the only optional key; when absent it becomes an empty string rather
			// than null.
			infos.serverUrn = house.has("ServerUrn") ? house.getString("ServerUrn") : "";
			houseInfoDatas.add(infos);
		}
		return houseInfoDatas;
	}

	/**
	 * Only the exact lowercase text "true" gives true; "True", "1" or null all give false.
	 */
	private static boolean extractBoolFromString(String string) {
		return "true".equals(string);
	}

}
