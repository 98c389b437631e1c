package com.welvera.android.domovea.builtin.ui.common.support.rights;

import com.welvera.android.domovea.builtin.bo.DataObject;

/**
 * Rights are read from the bit field DataObject.rights, and each check dereferences the object, so
 * it must not be null.
 */
public class RightsUtils {

	/**
	 * Retourne true si l'objet de donnée passé en entrée dispose du droit de commande.
	 * 
	 * @param dataObject
	 * @return true si l'objet dispose du droit de commande.
	 */
	public static boolean hasCommandRight(DataObject dataObject){
		return hasRight(dataObject.rights, RightEnum.COMMAND);
	}
	
	/**
	 * Retourne true si l'objet de donnée passé en entrée dispose du droit de planification.
	 * 
	 * @param dataObject
	 * @return true si l'objet dispose du droit de planification.
	 */
	public static boolean hasScheduleRight(DataObject dataObject){
		return hasRight(dataObject.rights, RightEnum.SCHEDULE);
	}
	
	/**
	 * Retourne true si l'objet de donnée passé en entrée dispose du droit de snapshots.
	 * 
	 * @param dataObject
	 * @return true si l'objet dispose du droit de snapshots.
	 */
	public static boolean hasSnapshotRight(DataObject dataObject){
		return hasRight(dataObject.rights, RightEnum.SNAPSHOT);
	}
	
	/**
	 * Permet de vérifier si les droits sont présent pour effectuer l'action associée au droit passé en paramètre.
	 * Ceci se fait par comparaison du mask de chaque droit et des droits passés en paramètre.
	 * 
	 * @param objectRights
	 * @param right
	 * @return true si les droits sont bien présents pour effectuer l'action désirée. false sinon.
	 */
	private static boolean hasRight(int objectRights, RightEnum right){
		// A value of 7 grants every right and 0 grants none; otherwise the right's own bit
		// decides, e.g. rights 5 allow COMMAND and SNAPSHOT but not SCHEDULE.
		boolean allRightsEnabled;
		if (objectRights == 7){
			allRightsEnabled = true;
		} else if (objectRights != 0){
			allRightsEnabled = (objectRights & right.getMask()) == right.getMask();
		} else {
			allRightsEnabled = false;
		}
		return allRightsEnabled;
	}
}
