/*
 * Receives archive cache changes, one ArchiveAction per change.
 */
package com.welvera.android.domovea.builtin.services.resource;

public interface ArchiveListener {
	void fireArchiveCacheUpdated(ArchiveAction action);
}
