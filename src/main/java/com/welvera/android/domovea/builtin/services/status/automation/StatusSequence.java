package com.welvera.android.domovea.builtin.services.status.automation;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.status.AbstractStatusObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Status for sequence objects.
 * @see ObjectSequence
 */
public class StatusSequence extends AbstractStatusObject {
	
	/** State of the current sequence (see {@link SequenceStatusEnum} modes). */
	public SequenceStatusEnum status;
	
	/** Occurences list. */
	public List<SequenceOccurence> occurenceList = new ArrayList<SequenceOccurence>();
	
	/** Mode for this sequence. */
	public SequenceModeEnum mode;
	
	/** indicate if we have to hide the delay of the sequence when running. */
	public boolean hideOffset;
	
	/**
	 * {@inheritDoc}
	 * @param identifier
	 */
	public StatusSequence(BaseIdentifier identifier) {
		super(identifier);
	}
	
	/**
	 * Get the next Occurence Date.
	 * @return the scheduled date of the first occurence not skipped, null if there is none.
	 */
	public Calendar getNextOccurenceDate() {
		Calendar result = null;
		
		// Takes the first non-skipped entry in list order, not the earliest date, so occurenceList
		// must be kept in schedule order to get the next date. Changed occurrences still count. An
		// empty list gives null, and the returned Calendar is the occurrence's own instance.
		for (SequenceOccurence sequenceOccurence : occurenceList) {
			if (!sequenceOccurence.skipped) {
				result = sequenceOccurence.scheduledDate;
				break;
			}
		}
		
		return result;
	}


}
