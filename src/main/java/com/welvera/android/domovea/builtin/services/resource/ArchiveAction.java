/*
 * Message pairing an archive with how the archive cache changed: full refresh, single addition or
 * single removal.
 */
package com.welvera.android.domovea.builtin.services.resource;

import com.welvera.android.domovea.builtin.bo.Archive;

public class ArchiveAction {
	public static enum Type {GLOBAL_REFRESH, ATOMIC_ADD, ATOMIC_REMOVE};
	public final Type type;
	public final Archive archive;
	
	public ArchiveAction(Type type, Archive archive) {
		this.type = type;
		this.archive = archive;	
	}
}
