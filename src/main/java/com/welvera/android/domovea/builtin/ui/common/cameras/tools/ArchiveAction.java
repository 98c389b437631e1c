/*
 * Callback that receives a list of archives and an index.
 */
package com.welvera.android.domovea.builtin.ui.common.cameras.tools;

import com.welvera.android.domovea.builtin.bo.Archive;

import java.util.List;

public interface ArchiveAction {
	
	public void run(List<Archive> archives, int nextToLastModifierIndex);
}
