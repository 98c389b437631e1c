/*
 * Hosts a chart screen and a settings screen for one measure device in a single container, acting
 * as the MeasureTransitionListener for both. It starts with MeasureChartFragment. On a request it
 * pushes MeasureSettingsFragment onto the child back stack, and on the next request it pops it,
 * flipping isChartFragment each time. The flag survives in the instance state, and after
 * recreation the listener is reattached to each restored child, found by its tag.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.measures;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.services.history.MeasureHistoryType;
import com.welvera.android.domovea.builtin.ui.mobile.common.support.fragment.DomoveaTabletActionBarModalPopupFragment;

/**
 * This fragment allows to wrap some measures fragment together.
 */
public class MeasureWrapperFragment extends DomoveaTabletActionBarModalPopupFragment implements MeasureTransitionListener {

	/** Temperature device to display. */
	private Device temperatureDevice;

	/** True when displayed fragment is measureChartFragment. */
	private boolean isChartFragment = true;

	/** Measure history type. */
	private MeasureHistoryType measureHistoryType;

	/** Factory method. */
	public static MeasureWrapperFragment newInstance(Device temperatureDevice, MeasureHistoryType measureHistoryType) {
		MeasureWrapperFragment f = new MeasureWrapperFragment();
		Bundle args = new Bundle();
		args.putParcelable("TemperatureDevice", temperatureDevice);
		// Uses the same argument keys as MeasureSettingsFragment.newInstance, so both fragments
		// are built from the same device and history type.
		args.putInt("MeasureHistoryType", measureHistoryType.id);
		f.setArguments(args);
		return f;
	}

	@Override
	public View prepareContent(LayoutInflater inflater, ViewStub vs) {
		vs.setLayoutResource(R.layout.mobile_tablet_measures_measurefragment);
		return vs.inflate();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Retrieve bundle arguments
		Bundle b = getArguments();
		// Only the device key is checked. getInt returns 0 when the history type key is absent,
		// and that 0 is then passed to getById.
		if (b != null && b.containsKey("TemperatureDevice")) {
			temperatureDevice = b.getParcelable("TemperatureDevice");
			measureHistoryType = MeasureHistoryType.getById(b.getInt("MeasureHistoryType"));
		} else {
			throw new IllegalStateException("MeasureFragment need an Intent with a temperature Device");
		}

		// Only a fresh start adds the chart fragment. On recreation the child fragment manager
		// restores its children itself, and adding another chart would put a second one in the
		// container.
		if (savedInstanceState == null) {
			// Create and add measure chart fragment
			isChartFragment = true;
			MeasureChartFragment measureChartFragment = MeasureChartFragment.newInstance(temperatureDevice, measureHistoryType);
			measureChartFragment.setMeasureTransitionListener(this);
			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
			transaction.add(R.id.container, measureChartFragment, "MeasureChartFragment");
			transaction.commit();
		} else {
			isChartFragment = savedInstanceState.getBoolean("IsChartFragment");

			// Listeners are not saved with fragments. Each restored child found by tag must be
			// given this wrapper again, or its transition calls would hit a null listener.
			MeasureChartFragment measureChartFragment = (MeasureChartFragment) getChildFragmentManager().findFragmentByTag("MeasureChartFragment");
			if (measureChartFragment != null) {
				measureChartFragment.setMeasureTransitionListener(this);
			}

			MeasureSettingsFragment measureSettingsFragment = (MeasureSettingsFragment) getChildFragmentManager().findFragmentByTag("MeasureSettingsFragment");
			if (measureSettingsFragment != null) {
				measureSettingsFragment.setMeasureTransitionListener(this);
			}
		}
	}

	@Override
	protected void onManagerReady() {

	}

	@Override
	public void changeMeasureTransition() {
		if (isChartFragment) {
			// Launch next fragment transaction
			MeasureSettingsFragment measureSettingsFragment = MeasureSettingsFragment.newInstance(temperatureDevice, measureHistoryType);
			measureSettingsFragment.setMeasureTransitionListener(this);

			// replace together with addToBackStack lets popBackStack bring the chart back. The
			// four animations are enter, exit, pop-enter and pop-exit. The tag must match the one
			// looked up in onActivityCreated.
			getChildFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, R.anim.neutral, android.R.anim.fade_out)
					.replace(R.id.container, measureSettingsFragment, "MeasureSettingsFragment").addToBackStack(null).commit();
		} else {
			// call the Previous Fragment
			getChildFragmentManager().popBackStack();
		}
		// The flag flips after either branch, so it always names the child now on screen.
		isChartFragment = !isChartFragment;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onActivityCreated, so the next changeMeasureTransition after recreation
		// takes the right branch.
		outState.putBoolean("IsChartFragment", isChartFragment);
	}
}
