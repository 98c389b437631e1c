package com.welvera.android.domovea.builtin.services.status.automation;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

/**
 * Sequence occurence.
 */
// PMD IGNORE COUPLING FOR NEXT 14 LINES
public class SequenceOccurence implements Parcelable {
	
	/**
	 * Occurence identifier.<br>
	 * Do not confound with Sequence identifier .<br>
	 */
	public String identifier;
	
	/** Original date of the occurence. */
	public Calendar originalDate; 

	/** Scheduled date of the occurence. */
	public Calendar scheduledDate;		
	
	/** Skipped automation.<br>
	 * Will be true if the sequence occurence is skipped*/
	public boolean skipped;
	
	/** Changed automation.<br>
	 * Will be true if the sequence occurence is changed 
	 */
	public boolean changed;
	
	/** Original date as string, used by equals and hashCode. */
	public String originalDateStr;
	
	/**
	 * Constructor.
	 */
	public SequenceOccurence() {
		super();
	}
	
	/**
	 * Parcelable constructor.
	 * @param in parcel to read
	 */
	protected SequenceOccurence(Parcel in) {

		// Read order must mirror writeToParcel exactly: identifier, skipped, changed, original
		// millis, scheduled millis. The dates come back in the default time zone of
		// Calendar.getInstance().
		identifier = in.readString();
		skipped = in.readByte() == 1;
		changed = in.readByte() == 1;
		originalDate = Calendar.getInstance();
		originalDate.setTimeInMillis(in.readLong());
		scheduledDate =  Calendar.getInstance();
		scheduledDate.setTimeInMillis(in.readLong());
	}
	
	public static final Parcelable.Creator<SequenceOccurence> CREATOR = new Parcelable.Creator<SequenceOccurence>() {
		public SequenceOccurence createFromParcel(Parcel in) {
			return new SequenceOccurence(in);
		}

		public SequenceOccurence[] newArray(int size) {
			return new SequenceOccurence[size];
		}
	};

	/** 
	 * {@inheritDoc}.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/** 
	 * {@inheritDoc}.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(identifier);
		dest.writeByte((byte) (skipped ? 1 : 0));
		dest.writeByte((byte) (changed ?  1 : 0));
		// Both dates must be non-null here, or writing throws NullPointerException.
		dest.writeLong(originalDate.getTimeInMillis());
		dest.writeLong(scheduledDate.getTimeInMillis());
	}
	
	/** 
	 * Compares identifier and originalDateStr.
	 * @param o the object to compare
	 * @return true if objects are equals
	 */
	@Override
	// PMD IGNORE UnnecessaryVarDeclaration FOR NEXT 3 LINES
	// CHECKSTYLE IGNORE AvoidInlineConditionals FOR NEXT 1 LINES
	public boolean equals(Object o) {
		boolean equals;
		if (this == o) {
			equals = true;
		} else if (!(o instanceof SequenceOccurence)) {
			equals = false;
		} else {
			final SequenceOccurence other = (SequenceOccurence) o;
			// Equality uses only identifier and originalDateStr. The flags and both Calendar
			// fields are ignored, so a rescheduled or skipped occurrence still equals its earlier
			// form.
			equals = identifier != null ? identifier.equals(other.identifier) : other.identifier == null;
			equals = equals && (originalDateStr != null ? originalDateStr.equals(other.originalDateStr) : other.originalDateStr == null);
		}
		return equals;
	}
	
	/** 
	 * Hashcode built from identifier and originalDateStr.
	 * @return a hashcode 
	 */
	@Override
	public int hashCode() {
		int result = identifier != null ? identifier.hashCode() : 0;
		// Uses the same two fields as equals, so equal objects share a hash. Both null gives 0; a
		// null identifier with string s gives s.hashCode().
		result = 31 * result + (originalDateStr != null ? originalDateStr.hashCode() : 0);
		return result;
	}

	/**
	 * Get the status.
	 * @return the current status
	 */
	public SequenceOccurenceStatusEnum getStatus() {
		final SequenceOccurenceStatusEnum status;
		if (changed) {
			if (skipped) {
				status = SequenceOccurenceStatusEnum.SKIPPED_AND_CHANGED;
			} else {
				status = SequenceOccurenceStatusEnum.CHANGED;
			}
		} else if (skipped) {
			status = SequenceOccurenceStatusEnum.SKIPPED;
		} else {
			status = SequenceOccurenceStatusEnum.NONE;
		}
		return status;
	}
	
	/**
	 * Set the status.
	 * @param status
	 */
	public void setStatus(SequenceOccurenceStatusEnum status) {
		// A null status throws NullPointerException from the switch.
		switch (status) {
		case SKIPPED_AND_CHANGED:
			skipped = true;
			changed = true;
			break;
		case SKIPPED:
			skipped = true;
			changed = false;
			break;
		case CHANGED:
			skipped = false;
			changed = true;
			break;
		case NONE:
			skipped = false;
			changed = false;
			break;
		default:
			//NOOP
			break;
		}
	}

}
