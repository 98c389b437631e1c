/*
 * Implements the trigger operations by forwarding each call to the connector held in the shared
 * ServicesContext singleton. Each method reads the connector once into a local and throws
 * NotConnectedException if it is null. Otherwise it calls the matching schedulation method and
 * returns that result unchanged. The class keeps no state, so one instance serves whichever
 * connector is current at call time.
 */
package com.welvera.android.domovea.builtin.services.automation;

import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.connector.ServerConnector;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.ServicesContext;
import com.welvera.android.domovea.builtin.services.automation.model.Trigger;

import java.util.Calendar;
import java.util.List;

public class AutomationServiceImpl implements AutomationService {

	@Override
	public List<Trigger> getTriggers(DataObject command) throws NotConnectedException {
		// Reading the volatile field once into a local means the null check and the call use the
		// same connector, even if another thread clears or swaps it in between.
		ServerConnector connector = ServicesContext.getInstance().currentConnector;
		if (connector == null) {
			throw new NotConnectedException();
		}
		return connector.getSchedulationDefinition(command);
	}

	@Override
	public void updateTrigger(Trigger futureTrigger) throws NotConnectedException {
		ServerConnector connector = ServicesContext.getInstance().currentConnector;
		if (connector == null) {
			throw new NotConnectedException();
		}
		connector.updateSchedulationDefinition(futureTrigger);
	}

	@Override
	public void deleteTrigger(Trigger future) throws NotConnectedException {
		ServerConnector connector = ServicesContext.getInstance().currentConnector;
		if (connector == null) {
			throw new NotConnectedException();
		}
		connector.deleteSchedulationDefinition(future);

	}

	@Override
	public void createTrigger(Trigger futureTrigger) throws NotConnectedException {
		ServerConnector connector = ServicesContext.getInstance().currentConnector;
		if (connector == null) {
			throw new NotConnectedException();
		}
		connector.createSchedulationDefinition(futureTrigger);
	}

	@Override
	public List<BaseIdentifier> getNextSequenceIdsToRun(Calendar maxDate) throws NotConnectedException {
		ServerConnector connector = ServicesContext.getInstance().currentConnector;
		if (connector == null) {
			throw new NotConnectedException();
		}
		return connector.getNextSequenceToRunIds(maxDate);
	}

}
