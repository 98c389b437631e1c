/*
 * Picks the dashboard fragment for the current built-in screen. It reads the size class and
 * orientation from PlatformInfo and passes the group to the matching fragment's newInstance, so
 * callers only handle the abstract dashboard type.
 */
package com.welvera.android.domovea.builtin.ui.builtin.dashboard.fragment;

import android.content.Context;
import android.content.res.Configuration;

import com.welvera.android.domovea.builtin.bo.Group;
import com.welvera.android.domovea.builtin.ui.builtin.dashboard.AbstractBuiltinDashboardFragment;
import com.welvera.android.domovea.builtin.ui.builtin.support.data.BuiltinSizeEnum;
import com.welvera.android.domovea.builtin.ui.builtin.support.data.PlatformInfo;

/**
 * Factory used to instantiate {@link AbstractBuiltinDashboardFragment} subclasses depending on the built-in screen size.
 * Activities shall just have to handle an {@link AbstractBuiltinDashboardFragment} object.
 * 
 */
public class DashboardFragmentFactory {

	/**
	 * Size SEVEN gives DashboardFragmentSeven in either orientation, and TEN and FIFTEEN both give
	 * DashboardFragmentTen. Any other value, including a null size, matches no branch and throws
	 * IllegalStateException, so this never returns null.
	 */
	public static AbstractBuiltinDashboardFragment build(Context ctx, Group group) {
		AbstractBuiltinDashboardFragment fragment;
		BuiltinSizeEnum builtinSize = PlatformInfo.getBuiltinSize(ctx);
		int orientation = PlatformInfo.getOrientation(ctx);

		if (builtinSize == BuiltinSizeEnum.SEVEN) {
			if(orientation == Configuration.ORIENTATION_PORTRAIT) {
				fragment = DashboardFragmentSeven.newInstance(group);				
			} else {
				fragment = DashboardFragmentSeven.newInstance(group);
			}
		} else if (builtinSize == BuiltinSizeEnum.TEN) {
			fragment = DashboardFragmentTen.newInstance(group);
		} else if(builtinSize == BuiltinSizeEnum.FIFTEEN) {
			fragment = DashboardFragmentTen.newInstance(group);
		}
		else {
			throw new IllegalStateException("Screen not managed by the application");
		}
		return fragment;
	}
}
