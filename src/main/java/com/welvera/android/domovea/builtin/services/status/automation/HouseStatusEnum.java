/*
 * Lists eight house modes, each with a numeric string id ("0" to "7") and default display names in
 * four languages. The same id is used as both the local and the remote name of the StatusEnum
 * contract, so a single id table built at class load serves both lookups. Each switch-based getter
 * maps a constant to an Android string or drawable resource, so the UI can show the mode in
 * several image styles. isDefault tells whether a name still matches one of the built-in labels.
 */
package com.welvera.android.domovea.builtin.services.status.automation;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.connector.common.StatusEnum;

import java.util.HashMap;
import java.util.Map;

// soft-coded enum
// CHECKSTYLE IGNORE Visibility MODIFIER FOR NEXT 1 LINES
public enum  HouseStatusEnum implements StatusEnum {
	
	// CHECKSTYLE IGNORE JavadocVariable FOR NEXT 8 LINES
	 AT_HOME("0", "At Home", "A la maison", "Zu Hause", "Thuis")
	,SHORT_ABSENCE("1", "Short Absence", "Absence courte", "Abwesend", "Korte afwezigheid")
	,LONG_ABSENCE("2", "Long Absence", "Absence longue", "Ferien", "Lang afwezig")
	,WATCHING("3", "Surveillance", "Surveillance", "Überwachung", "Bewaken")
	,NIGHT("4", "Night", "Nuit", "Nacht", "Nacht") 
	,GUEST("5", "Guest", "Invité", "Gast", "Gast")
	,DO_NOT_DISTURB("6", "Do Not Disturb", "Ne pas déranger", "Bitte nicht stören", "Niet Storen")
	,ON_TRANSITION("7", "Manual", "Manuel", "Manuell", "Handbediening");
	
	/**
	 * There is only one table, because the remote name is the same as the id. Keys are the id
	 * strings "0" to "7".
	 */
	private static Map<String, HouseStatusEnum> byIdMap = new HashMap<String, HouseStatusEnum>();

	/** SoftCoded local name. */
	public String id;
	
	/** SoftCoded default name in En. */
	public String enName;
	
	/** SoftCoded default name in Fr. */
	public String frName;
	
	/** SoftCoded default name in Nl. */
	public String nlName;
	
	/** SoftCoded default name in Ge. */
	public String geName;

	static {
		// Each id is distinct, so every constant gets its own entry. Two constants with the same
		// id would leave only the later one in the map.
		for (HouseStatusEnum i : values()) {
			byIdMap.put(i.id, i);
		}
	}

	/**
	 * The arguments come in the order id, English, French, German, Dutch, which is not the order
	 * the fields are declared in. For example, GUEST stores "Gast" in both geName and nlName.
	 */
	HouseStatusEnum(String id, String enName, String frName, String geName, String nlName) {
		this.id = id;
		this.enName = enName;
		this.frName = frName;
		this.nlName = nlName;
		this.geName = geName;
	}

	/** {@inheritDoc}. */
	@Override
	public String getLocalName() {
		// Returns the numeric id, such as "4" for NIGHT, rather than a readable label.
		return id;
	}

	/** {@inheritDoc}. */
	@Override
	public String getRemoteName() {
		// Returns the same id as getLocalName, so local and remote forms of a mode never differ.
		return id;
	}

	/**
	 * Check whether the given name is null or one of the default names.
	 * @param name name to check
	 * @return true if the name is a default name
	 */
	public boolean isDefault(String name) {
		// A null name counts as a default. Otherwise the match is exact and case-sensitive, and
		// only against this constant's own four labels. For example, AT_HOME.isDefault("Zu Hause")
		// is true, but AT_HOME.isDefault("at home") and AT_HOME.isDefault("Nuit") are false.
		return name == null
				|| name.equals(this.enName) 
				|| name.equals(this.geName) 
				|| name.equals(this.frName) 
				|| name.equals(this.nlName); 
	}

	
	/**
	 * Get name resource id.
	 * @return name resource id
	 */
	public int getNameId() {
		int nameId;
		// Each of the eight constants has its own case, so the default branch is reached only if a
		// constant is added without a matching case here.
		switch (this) {
		case AT_HOME:
			nameId = R.string.status_at_home_key;
			break;
		case DO_NOT_DISTURB:
			nameId = R.string.status_do_not_disturb_key;
			break;
		case GUEST:
			nameId = R.string.status_guest_key;
			break;
		case LONG_ABSENCE:
			nameId = R.string.status_long_absence_key;
			break;
		case NIGHT:
			nameId = R.string.status_night_key;
			break;
		case ON_TRANSITION:
			nameId = R.string.status_manual_key;
			break;
		case SHORT_ABSENCE:
			nameId = R.string.status_short_absence_key;
			break;
		case WATCHING:
			nameId = R.string.status_watch_key;
			break;
		default:
			// A new constant that has no resource fails here at call time, with its name in the
			// message, and no fallback resource is used.
			throw new IllegalStateException("unhandled House Status mode : "+this);
		}
		return nameId;
	}
	
	/**
	 * White Image id.
	 * @return image id
	 */
	public int getWhiteImageId() {
		int imageId;
		// Same pattern as getNameId, but it returns the white drawable for each mode. Every case
		// assigns imageId before the break, so the value returned is always set.
		switch (this) {
		case AT_HOME:
			imageId = R.drawable.housestatus_white_hs_w_athome;
			break;
		case DO_NOT_DISTURB:
			imageId = R.drawable.housestatus_white_hs_w_donotdisturb;
			break;
		case GUEST:
			imageId = R.drawable.housestatus_white_hs_w_guest;
			break;
		case LONG_ABSENCE:
			imageId = R.drawable.housestatus_white_hs_w_longabsence;
			break;
		case NIGHT:
			imageId = R.drawable.housestatus_white_hs_w_night;
			break;
		case ON_TRANSITION:
			imageId = R.drawable.housestatus_white_hs_w_manual;
			break;
		case SHORT_ABSENCE:
			imageId = R.drawable.housestatus_white_hs_w_shortabsence;
			break;
		case WATCHING:
			imageId = R.drawable.housestatus_white_hs_w_watch;
			break;
		default:
			throw new IllegalStateException("unhandled House Status mode : "+this);
		}
		return imageId;
	}
	
	/**
	 * Large White Image id.
	 * @return image id
	 */
	public int getLargeWhiteImageId() {
		int imageId;
		// Large white variant. The mapping per constant matches the white set, with only the
		// resource family changed.
		switch (this) {
		case AT_HOME:
			imageId = R.drawable.housestatus_whitelarge_hs_w_athome;
			break;
		case DO_NOT_DISTURB:
			imageId = R.drawable.housestatus_whitelarge_hs_w_donotdisturb;
			break;
		case GUEST:
			imageId = R.drawable.housestatus_whitelarge_hs_w_guest;
			break;
		case LONG_ABSENCE:
			imageId = R.drawable.housestatus_whitelarge_hs_w_longabsence;
			break;
		case NIGHT:
			imageId = R.drawable.housestatus_whitelarge_hs_w_night;
			break;
		case ON_TRANSITION:
			imageId = R.drawable.housestatus_whitelarge_hs_w_manual;
			break;
		case SHORT_ABSENCE:
			imageId = R.drawable.housestatus_whitelarge_hs_w_shortabsence;
			break;
		case WATCHING:
			imageId = R.drawable.housestatus_whitelarge_hs_w_watch;
			break;
		default:
			throw new IllegalStateException("unhandled House Status mode : "+this);
		}
		return imageId;
	}
	
	/**
	 * Black image id.
	 * @return image id
	 */
	public int getBlackImageId() {
		int imageId;
		// Black variant. Every constant must have a case in each of these getters, or that getter
		// throws for the missing mode.
		switch (this) {
		case AT_HOME:
			imageId = R.drawable.housestatus_black_hs_b_athome;
			break;
		case DO_NOT_DISTURB:
			imageId = R.drawable.housestatus_black_hs_b_donotdisturb;
			break;
		case GUEST:
			imageId = R.drawable.housestatus_black_hs_b_guest;
			break;
		case LONG_ABSENCE:
			imageId = R.drawable.housestatus_black_hs_b_longabsence;
			break;
		case NIGHT:
			imageId = R.drawable.housestatus_black_hs_b_night;
			break;
		case ON_TRANSITION:
			imageId = R.drawable.housestatus_black_hs_b_manual;
			break;
		case SHORT_ABSENCE:
			imageId = R.drawable.housestatus_black_hs_b_shortabsence;
			break;
		case WATCHING:
			imageId = R.drawable.housestatus_black_hs_b_watch;
			break;
		default:
			throw new IllegalStateException("unhandled House Status mode : "+this);
		}
		return imageId;
	}
	
	/**
	 * White small image id.
	 * @return image id
	 */
	public int getBuiltinSmallWhiteImageId() {
		int result;
		// Small white drawables from the builtin_housestatus family, one for each mode.
		switch (this) {
		case AT_HOME:
			result = R.drawable.builtin_housestatus_white_hs_w_athome_small;
			break;
		case DO_NOT_DISTURB:
			result = R.drawable.builtin_housestatus_white_hs_w_donotdisturb_small;
			break;
		case GUEST:
			result = R.drawable.builtin_housestatus_white_hs_w_guest_small;
			break;
		case LONG_ABSENCE:
			result = R.drawable.builtin_housestatus_white_hs_w_longabsence_small;
			break;
		case NIGHT:
			result = R.drawable.builtin_housestatus_white_hs_w_night_small;
			break;
		case ON_TRANSITION:
			result = R.drawable.builtin_housestatus_white_hs_w_manual_small;
			break;
		case SHORT_ABSENCE:
			result = R.drawable.builtin_housestatus_white_hs_w_shortabsence_small;
			break;
		case WATCHING:
			result = R.drawable.builtin_housestatus_white_hs_w_watch_small;
			break;
		default:
			throw new IllegalStateException("unhandled House Status mode : "+this);
		}
		return result;
	}
	
	/**
	 * White builtin image id.
	 * @return image id
	 */
	public int getBuiltinWhiteImageId() {
		int result;
		// Drawables from the builtin_hs family. WATCHING maps to the surveillance image, and
		// ON_TRANSITION maps to the manual image.
		switch (this) {
		case AT_HOME:
			result = R.drawable.builtin_hs_athome;
			break;
		case DO_NOT_DISTURB:
			result = R.drawable.builtin_hs_donotdisturb;
			break;
		case GUEST:
			result = R.drawable.builtin_hs_guest;
			break;
		case LONG_ABSENCE:
			result = R.drawable.builtin_hs_longabscence;
			break;
		case NIGHT:
			result = R.drawable.builtin_hs_night;
			break;
		case ON_TRANSITION:
			result = R.drawable.builtin_hs_manual;
			break;
		case SHORT_ABSENCE:
			result = R.drawable.builtin_hs_shortabscence;
			break;
		case WATCHING:
			result = R.drawable.builtin_hs_surveillance;
			break;
		default:
			throw new IllegalStateException("unhandled House Status mode : "+this);
		}
		return result;
	}
	
	
	/**
	 * Get an enum by its local id 
	 * @param id local id
	 * @return enum instance
	 */
	public static HouseStatusEnum getByLocalId(String id) {
		// Returns null for any string that is not one of "0" to "7", and also for null, because
		// HashMap.get gives null when there is no mapping.
		return byIdMap.get(id);
	}
	
	/**
	 * Get an enum by its remote name (the remote name is the id).
	 * @param name remote name
	 * @return enum instance
	 */
	public static HouseStatusEnum getByRemoteName(String name) {
		// Uses the same table as getByLocalId, so "3" resolves to WATCHING, while the label
		// "Surveillance" returns null.
		return byIdMap.get(name);
	}
	
}
