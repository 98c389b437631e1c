/*
 * Represents a user profile as an id plus string properties keyed by ProfilePropertyEnum ordinal.
 * equals and hashCode depend only on id, and lists sort the default profile first, then by name.
 */
package com.welvera.android.domovea.builtin.bo;

import android.util.SparseArray;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Profile extends Entity {
	/**
	 * A profile whose IS_DEFAULT_PROFILE property is "1" sorts ahead of the other. Otherwise the
	 * NAME values are compared with a Collator for the default locale, so the order follows that
	 * locale's rules rather than raw character codes.
	 */
	public static Comparator<Profile> standardComparator = new Comparator<Profile>() {
		private Collator collator = Collator.getInstance();

		@Override
		public int compare(Profile lhs, Profile rhs) {
			int result = 0;

			if ("1".equals(lhs.properties.get(ProfilePropertyEnum.IS_DEFAULT_PROFILE.ordinal()))) {
				result = -1;
			} else if ("1".equals(rhs.properties.get(ProfilePropertyEnum.IS_DEFAULT_PROFILE.ordinal()))) {
				result = 1;
			} else {
				result = this.collator.compare(lhs.properties.get(ProfilePropertyEnum.NAME.ordinal()), rhs.properties.get(ProfilePropertyEnum.NAME.ordinal()));
			}

			return result;
		}
	};





	public static void orderDataObjectList(List<Profile> profileList) {
		Collections.sort(profileList, standardComparator);
	}





	public int id;
	public SparseArray<String> properties = new SparseArray<String>();





	@Override
	public boolean equals(Object o) {
		boolean result = false;

		if ((null != o) && (o instanceof Profile)) {
			result = ((Profile) o).id == this.id;
		}

		return result;
	}





	@Override
	public int hashCode() {
		return this.id;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		Profile clone = new Profile();
		clone.id = id;
		clone.properties = properties.clone();
		return clone;
	}
}
