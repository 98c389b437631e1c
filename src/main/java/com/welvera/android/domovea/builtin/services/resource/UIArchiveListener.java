/*
 * UI callback told of single archive additions and deletions for the cameras it lists.
 */
package com.welvera.android.domovea.builtin.services.resource;

import com.welvera.android.domovea.builtin.bo.Archive;

import java.util.List;

public interface UIArchiveListener {
	void fireArchiveAdded(Archive a);
	void fireArchiveDeleted(Archive a);
	List<String> getCameraURNList();
}
