package com.welvera.android.domovea.builtin.services.command.proxy.automation;

import com.welvera.android.domovea.builtin.connector.common.ISO8601Util;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.CommandEnum;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.AbstractCommand;
import com.welvera.android.domovea.builtin.services.status.automation.SequenceOccurence;

import java.util.Calendar;

/**
 * 
 * Command class for sequence service
 *
 */
public class CommandSequence extends AbstractCommand {
	
	/**
	 * Send the command to start a sequence ("play") (SEQUENCE_EXECUTESEQUENCEACTION)
	 * @param service the command service to use
	 * @param uid the unique identifier of the sequence to start
	 */
	public static void start(CommandService service, BaseIdentifier uid) {
		// Play, pause, stop and skip-next all send SEQUENCE_EXECUTESEQUENCEACTION and differ only
		// in the SequenceActionEnum argument. Mode changes use SEQUENCE_SETMODE instead.
		sendCommand(service, uid, CommandEnum.SEQUENCE_EXECUTESEQUENCEACTION, SequenceActionEnum.PLAY);
	}
	
	/**
	 * Send the command to pause a playing sequence
	 * @param service the command service to use
	 * @param uid the unique identifier of the sequence to pause
	 */
	public static void pause(CommandService service, BaseIdentifier uid) {
		sendCommand(service, uid, CommandEnum.SEQUENCE_EXECUTESEQUENCEACTION, SequenceActionEnum.PAUSE);
	}
	
	/**
	 * Send the command to stop a sequence
	 * @param service the command service to use
	 * @param uid the unique identifier of the sequence to stop
	 */
	public static void stop(CommandService service, BaseIdentifier uid) {
		sendCommand(service, uid, CommandEnum.SEQUENCE_EXECUTESEQUENCEACTION, SequenceActionEnum.STOP);
	}
	
	/**
	 * Send the command to switch a sequence to auto mode 
	 * @param service the command service to use
	 * @param uid the unique identifier of the sequence to use
	 */
	public static void switchToAuto(CommandService service, BaseIdentifier uid) {
		sendCommand(service, uid, CommandEnum.SEQUENCE_SETMODE, SequenceModeEnum.AUTO);
	}

	/**
	 * Send the command to switch a sequence to manual mode
	 * @param service the command service to use
	 * @param uid the unique identifier of the sequence to use 
	 */
	public static void switchToManual(CommandService service, BaseIdentifier uid) {
		sendCommand(service, uid, CommandEnum.SEQUENCE_SETMODE, SequenceModeEnum.MANU);
	}
	
	/**
	 * Send the command to skip a specific occurrence, or the next one
	 * when no identified occurrence is given
	 * 
	 * @param service the command service to use
	 * @param uid the unique identifier of the sequence to use 
	 * @param occurrence the specific occurrence to skip
	 */
	public static void derogate(CommandService service, BaseIdentifier uid, SequenceOccurence occurrence) {
		// An occurrence without an identifier cannot be targeted by an update. In that case the
		// whole sequence is told to skip its next occurrence, and the object is left untouched.
		if ((occurrence != null) && (occurrence.identifier != null)) {
			// This changes the caller's object before sending, so the flag stays set on it after
			// the call.
			occurrence.skipped = true;
			sendCommand(service, uid, CommandEnum.SEQUENCE_OCCURENCE_UPDATE, occurrence);
		} else {
			sendCommand(service, uid, CommandEnum.SEQUENCE_EXECUTESEQUENCEACTION, SequenceActionEnum.SKIPNEXT);
		}
	}
	
	/**
	 * Send the command to restore a previously skipped occurrence
	 * 
	 * @param service the command service to use
	 * @param uid the unique identifier of the sequence to use 
	 * @param occurrence the occurrence to restore
	 */
	public static void restore(CommandService service, BaseIdentifier uid, SequenceOccurence occurrence) {
		// occurrence must not be null, since it is dereferenced here. Only skipped is cleared; a
		// shifted date and the changed flag are kept.
		occurrence.skipped = false;
		sendCommand(service, uid, CommandEnum.SEQUENCE_OCCURENCE_UPDATE, occurrence);
	}
	
	/**
	 * Send the command to shift a specific occurrence to another time
	 * 
	 * @param service the command service to use
	 * @param uid the unique identifier of the sequence to use 
	 * @param newOccurrenceDate the new date of the planned occurrence
	 * @param occurrence the occurrence to shift
	 */
	public static void shiftOccurence(CommandService service, BaseIdentifier uid, Calendar newOccurrenceDate, SequenceOccurence occurrence) {
		// The caller's Calendar is stored by reference, not copied, so later edits to it also
		// change the occurrence.
		occurrence.scheduledDate = newOccurrenceDate;
		// changed is true only when the ISO 8601 strings of the new and original dates differ.
		// Shifting back to the original date clears it.
		if (!ISO8601Util.getDateISO8601(newOccurrenceDate).equals(ISO8601Util.getDateISO8601(occurrence.originalDate))) {
			occurrence.changed = true;
		} else {
			occurrence.changed = false;
		}
		// A shift also un-skips the occurrence.
		occurrence.skipped = false;
		sendCommand(service, uid, CommandEnum.SEQUENCE_OCCURENCE_UPDATE, occurrence);
	}
	
	/**
	 * Send the command to reset the shifting of a specific occurrence
	 * 
	 * @param service the command service to use
	 * @param uid the unique identifier of the sequence to use 
	 * @param occurrence the occurrence to restore
	 */
	public static void resetShiftOccurence(CommandService service, BaseIdentifier uid, SequenceOccurence occurrence) {
		// Both flags are cleared, so the occurrence is sent as neither shifted nor skipped.
		occurrence.scheduledDate = occurrence.originalDate;
		occurrence.changed = false;
		occurrence.skipped = false;
		sendCommand(service, uid, CommandEnum.SEQUENCE_OCCURENCE_UPDATE, occurrence);
	}
}
