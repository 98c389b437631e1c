package com.welvera.android.domovea.builtin.services.energy;

import com.welvera.android.domovea.builtin.bo.GatheringEnergy;
import com.welvera.android.domovea.builtin.bo.GatheringType;
import com.welvera.android.domovea.builtin.ui.common.multienergy.data.dto.MultiEnergySynthesis;

import java.util.HashMap;
import java.util.List;

public interface EnergyService {
	
	/**
	 * @return map keyed by gathering type, whose values map each energy type to the list of items
	 *         corresponding to that gathering type and energy type
	 */
	HashMap<GatheringType, HashMap<MultiEnergySynthesis.EnergyTypeEnum,List<GatheringEnergy>>> getHistoryRegroupForEnergies();
	
	/**
	 * True only when the profile setting shows the energy menu and the current server supports
	 * energy synthesis.
	 */
	boolean isServerEnergySynthesisCompatible();

}
