/*
 * Answers energy queries through whichever connector ServicesContext holds at the time of each
 * call. getHistoryRegroupForEnergies asks that connector for the gathering history grouped by
 * gathering type, then by energy type, and keeps the result in a field as well as returning it.
 * isServerEnergySynthesisCompatible combines a profile setting from SettingsService with the
 * connector's own capability.
 */
package com.welvera.android.domovea.builtin.services.energy;

import android.content.Context;

import com.welvera.android.domovea.builtin.bo.GatheringEnergy;
import com.welvera.android.domovea.builtin.bo.GatheringType;
import com.welvera.android.domovea.builtin.connector.ServerConnector;
import com.welvera.android.domovea.builtin.services.ServicesContext;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.services.settings.SettingsService;
import com.welvera.android.domovea.builtin.ui.common.multienergy.data.dto.MultiEnergySynthesis;

import java.util.HashMap;
import java.util.List;

public class EnergyServiceImpl implements EnergyService  {

	private final ItemsService itemsService;
	private final SettingsService settingsService;
	private final Context context;

	// key=gathering type, value=(key=energy type, value=list of gathering objects)
	private HashMap<GatheringType, HashMap<MultiEnergySynthesis.EnergyTypeEnum,List<GatheringEnergy>>> gatheringByEnergyType = null;
	
	public EnergyServiceImpl(Context c, ItemsService itemsServices, SettingsService settingsServices) {
		super();
		context = c;
		itemsService = itemsServices;
		settingsService = settingsServices;
	}
	
	@Override
	public HashMap<GatheringType, HashMap<MultiEnergySynthesis.EnergyTypeEnum, List<GatheringEnergy>>> getHistoryRegroupForEnergies() {
		// The connector is read fresh on every call, so a reconnect between calls is picked up.
		ServerConnector connector = ServicesContext.getInstance().currentConnector;
		// The field is overwritten on each call; callers receive the same map object that is
		// cached here.
		gatheringByEnergyType = connector.getGatheringsHistoryDevicesByEnergyTypes();
		return gatheringByEnergyType;
	}
	
	@Override
	public boolean isServerEnergySynthesisCompatible() {
		ServerConnector connector = ServicesContext.getInstance().currentConnector;
		// Read before the connector check, so the settings lookup runs even when no connector
		// exists.
		boolean profileSettingsShowEnergy = settingsService.showEnergyMenu();
		// A missing connector counts as incompatible instead of failing.
		boolean energySynthesisCompatible = (connector != null) ? connector.isEnergySynthesisCompatible() : false;
		// Both conditions must hold: with the energy menu enabled but no connector, the result is
		// false.
		return profileSettingsShowEnergy && energySynthesisCompatible;
	}
}
