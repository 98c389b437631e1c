/*
 * Describes a named energy gathering: its energy type, the ids and URNs of its member devices,
 * those URNs split by consumption or production mode, and its cost and consumption figures.
 */
package com.welvera.android.domovea.builtin.bo;

import android.util.SparseArray;

import com.welvera.android.domovea.builtin.ui.common.multienergy.data.dto.MultiEnergySynthesis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GatheringEnergy {

	public List<Integer> devicesIds;
	public List<String> devicesUrns;
	public MultiEnergySynthesis.EnergyTypeEnum energyType;
	public int gatheringId;
	public String name;
	/**
	 * NaN until a value is set, so a missing figure can be told apart from zero.
	 */
	public Double cost = Double.NaN;
	public Double consumption = Double.NaN;
	public Double previousConsumption = Double.NaN;
	public HashMap<EnergyMode, List<String>> devicesUrnsHashByMeasureType;

	public enum EnergyMode {
		CONSOMMATIONMODE, PRODUCTIONMODE
		;
		
		/**
		 * Keyed by ordinal, so id 0 gives CONSOMMATIONMODE, 1 gives PRODUCTIONMODE and any other
		 * id gives null; reordering the constants changes these ids.
		 */
		private static SparseArray<EnergyMode> byGatheringMode = new SparseArray<>();
		static {
			for (EnergyMode item : EnergyMode.values()) {
				byGatheringMode.put(item.ordinal(), item);
			}
		}
		public static EnergyMode getEnergyModeById(int id) {
			return byGatheringMode.get(id);
		}
	};
	
	
	/**
	 * Converts the server's numeric energy type through getByServerId and starts with empty lists
	 * and an empty map.
	 */
	public GatheringEnergy(int gatheringId, String name, int energyType) {
		super();
		this.gatheringId = gatheringId;
		this.name = name;
		this.energyType = MultiEnergySynthesis.EnergyTypeEnum.getByServerId(energyType);
		this.devicesIds = new ArrayList<>();
		this.devicesUrns = new ArrayList<>();
		this.devicesUrnsHashByMeasureType = new HashMap<>();
	}	

}
