/*
 * Holds one process-wide view mode id in an AtomicInteger, starting as RIBBON, and converts it to
 * and from ViewModeEnum through the constant's id.
 */
package com.welvera.android.domovea.builtin.ui.builtin.support.activity;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread safe holder for the selected view mode.
 */
public class SelectedViewMode 
{
	private static AtomicInteger viewMode = new AtomicInteger();
	static
	{
		viewMode.set(ViewModeEnum.RIBBON.id);
	}
	public static ViewModeEnum getViewMode()
	{
		return ViewModeEnum.getById(viewMode.get());
	}
	
	public static void setViewMode(ViewModeEnum viewMode)
	{
		SelectedViewMode.viewMode.set(viewMode.id);
	}
}
