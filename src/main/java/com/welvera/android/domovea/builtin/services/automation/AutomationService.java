/*
 * Contract for managing schedule triggers on the connected server. It lists a data object's
 * triggers, creates, updates and deletes triggers, and returns the identifiers of sequences due up
 * to a given date. Every method can throw NotConnectedException.
 */
package com.welvera.android.domovea.builtin.services.automation;

import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.automation.model.Trigger;

import java.util.Calendar;
import java.util.List;

public interface AutomationService {

	List<Trigger> getTriggers(DataObject command) throws NotConnectedException;

	void updateTrigger(Trigger futureTrigger) throws NotConnectedException;

	void deleteTrigger(Trigger future) throws NotConnectedException;

	void createTrigger(Trigger futureTrigger) throws NotConnectedException;


	List<BaseIdentifier> getNextSequenceIdsToRun(Calendar maxDate) throws NotConnectedException;

}
