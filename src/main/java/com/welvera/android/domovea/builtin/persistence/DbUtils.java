package com.welvera.android.domovea.builtin.persistence;

import android.database.Cursor;
import android.util.Log;

import com.welvera.android.domovea.builtin.bo.HourValue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * This class provides several helper methods to convert records into usable data and vice
 * versa.
 */
public class DbUtils {
	/**
	 * Tag shared by every log entry written from this class.
	 */
	private static final String TAG = DbUtils.class.getSimpleName();

	/**
	 * return the boolean value of the given record at the given index, assuming that if
	 * the value is equals to 1, then it's true, false otherwise.
	 * 
	 * @param in_Cursor
	 * @param in_ColIndex
	 * @return
	 */
	public static boolean getBoolean(final Cursor in_Cursor, final int in_ColIndex) {
		// Any stored value other than 1 reads as false, not only 0.
		return in_Cursor.getInt(in_ColIndex) == 1;
	}

	/**
	 * Return 1 if the given boolean is true, 0 otherwise
	 * 
	 * @param in_Boolean
	 * @return
	 */
	public static int parseBoolean(final boolean in_Boolean) {
		// Counterpart of getBoolean: true is stored as 1 and false as 0.
		return (in_Boolean) ? 1 : 0;
	}

	/**
	 * Convert the Long value to a Date, or null if the value is null.
	 * 
	 * @param cursor
	 * @param index
	 * @return
	 */
	public static Date getDate(final Cursor cursor, final int index) {
		Date result = null;

		Long timestamp = (cursor.isNull(index) || cursor.getLong(index) == 0) ? null : cursor.getLong(index);

		if (timestamp != null) {
			Calendar myCal = Calendar.getInstance();
			myCal.setTimeInMillis(timestamp);
			result = myCal.getTime();
		}

		return result;
	}

	/**
	 * Calculate the day number where YYYY is the year number and DDD the day number between 1 and 366.
	 * 
	 * @param in_Calendar
	 * @return the day number as a 7 digit number YYYYDDD.
	 */
	public static int getAbsoluteDay(final Calendar in_Calendar) {
		// The day is zero-padded to three digits, so day 45 becomes "045" and the result is the
		// year digits followed by 045. Later days always give larger numbers, within a year and
		// across years of equal digit count.
		String strYear = Integer.toString(in_Calendar.get(Calendar.YEAR));
		String strDay = Integer.toString(in_Calendar.get(Calendar.DAY_OF_YEAR));

		switch (strDay.length()) {
		case 1:
			strDay = "00" + strDay;
			break;

		case 2:
			strDay = "0" + strDay;
			break;
		default:
			break;
		}

		return Integer.parseInt(strYear + strDay);
	}

	/**
	 * The single-value column wins. Otherwise both min and max must be non-null to build a range.
	 * Null is returned when neither form is complete.
	 */
	public static HourValue getHourValue(final Cursor in_cursor, final int in_singleColIndex,
			final int in_minColIndex, final int in_maxColIndex) {

		HourValue result = null;

		//The double value is given.
		Double doubleObj = DbUtils.getDouble(in_cursor, in_singleColIndex);
		if (doubleObj != null) {
			result = (new HourValue(doubleObj));
		} else {
			Double min = DbUtils.getDouble(in_cursor, in_minColIndex);
			Double max = DbUtils.getDouble(in_cursor, in_maxColIndex);
			if (min != null && max != null) {
				result = (new HourValue(min, max));
			}
		}
		return result;
	}

	/**
	 * Gets a single hour value from the cursor, where all the hour values are stored in one
	 * column.
	 * 
	 * @param in_cursor
	 * @param in_singleColIndex
	 * @return
	 */
	public static HourValue getHourValue(final Cursor in_cursor, final int in_singleColIndex) {
		return getHourValue(in_cursor, in_singleColIndex, 0, 0);
	}

	/**
	 * Return the date as a Long.
	 * 
	 * @param date
	 * @return
	 */
	public static long parseDate(final Date date) {
		// A null date is stored as 0, not as SQL NULL.
		return (date == null) ? 0 : date.getTime();
	}

	/**
	 * Retrieve a float from the cursor, if the value is null, then null is returned.
	 * 
	 * @param cursor
	 * @param index
	 * @return
	 */
	public static Float getFloat(final Cursor in_cursor, final int index) {
		// The column is first read as text because the primitive getter cannot report NULL. NULL
		// gives null instead of 0.
		return (in_cursor.getString(index) == null) ? null : in_cursor.getFloat(index);
	}

	/**
	 * Retrieve a double from the cursor, if the value is null, then null is returned.
	 * 
	 * @param cursor
	 * @param index
	 * @return
	 */
	public static Double getDouble(final Cursor in_cursor, final int index) {
		// Same NULL test as getFloat: only a non-null column is read as a double.
		return (in_cursor.getString(index) == null) ? null : in_cursor.getDouble(index);
	}
	
	/**
	 * Returns null for a NULL column instead of the 0 that getInt alone would give.
	 */
	public static Integer getInteger(final Cursor in_cursor, final int index) {
		return (in_cursor.getString(index) == null) ? null : in_cursor.getInt(index);
	}
	
	/**
	 * Serialize an object to a byte Array for storage in database
	 * <p/>
	 * The object must implements the Serializable interface.
	 *
	 * @return the array bytes
	 */
	public static byte[] serialize(Serializable object) {
		// Returns null when serialization fails, after logging the error, so callers must handle a
		// null array.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream out = null;

		try {
			out = new ObjectOutputStream(baos);
			out.writeObject(object);
			// The stream buffers its output. Flushing before toByteArray makes sure every written
			// byte is in the array.
			out.flush();
			byte[] data = baos.toByteArray();
			out.close();
			baos.close();

			return data;
		} catch (IOException e) {
			Log.e(TAG, "Error during serialization", e);
			return null;

		}

	}


	/**
	 * Deserialize the object from a byte array.
	 *
	 * @return the object to deserialize
	 */
	public static Object deserialize(byte[] data) {
		// A null array, an I/O error and an unknown class all give null. The caller cannot tell
		// these apart from a stored null object.
		if (data == null) {
			return null;
		}
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		try {
			Object result;
			ObjectInputStream in = new ObjectInputStream(bais);
			result = in.readObject();

			in.close();
			bais.close();

			return result;
		} catch (IOException e) {
			Log.e(TAG, "Error dure deserialization", e);
			return null;
		} catch (ClassNotFoundException e) {
			Log.e(TAG, "Error dure deserialization", e);
			return null;
		}

	}
}
