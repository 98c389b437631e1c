/*
 * Right-side panel fragment for choosing a sliding day window. newInstance stores the type, the
 * align flag and the day count in the argument Bundle, and onCreate reads them back. onViewCreated
 * hands them to MeasureSlidingDayPanel and forwards its apply event to the listener. The listener
 * is a plain field and is not kept in the arguments, so a recreated fragment ignores apply until
 * setListener is called again.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.measure;

import android.os.Bundle;
import android.view.View;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.SlidingDayTypeEnum;
import com.welvera.android.domovea.builtin.ui.builtin.support.fragment.AbstractRightPanelContextFragment;

public class MeasureSlidingDayFragment extends AbstractRightPanelContextFragment {

	private SlidingDayTypeEnum slidingType;
	private boolean alignDays;
	private int slidingDays;
	private Listener listener;

	public static MeasureSlidingDayFragment newInstance(SlidingDayTypeEnum slidingType, boolean alignDays, int slidingDays) {
		Bundle args = new Bundle();
		// slidingType must be non-null because its localId is read. The key strings here must
		// match those read in onCreate.
		args.putString("SlindingType", slidingType.localId);
		args.putBoolean("AlignDays", alignDays);
		args.putInt("SlidingDays", slidingDays);
		MeasureSlidingDayFragment fragment = new MeasureSlidingDayFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// Maps the stored localId back to the enum; a missing key passes null to getByLocalId.
		slidingType = SlidingDayTypeEnum.getByLocalId(args.getString("SlindingType", null));
		alignDays = args.getBoolean("AlignDays");
		slidingDays = args.getInt("SlidingDays");
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		MeasureSlidingDayPanel panel = (MeasureSlidingDayPanel) view.findViewById(R.id.panel_view);
		// Initialises the panel with the child values and the fragment manager, so the panel
		// starts on the current choice.
		panel.initSelection(getFragmentManager(), slidingType, alignDays, slidingDays);
		panel.setListener(new MeasureSlidingDayPanel.Listener() {

			@Override
			public void onApply(SlidingDayTypeEnum slidingType, boolean aligndays, int slidingDays) {
				// An apply with no listener set is dropped.
				if (listener != null) {
					listener.onValueChanged(slidingType, aligndays, slidingDays);
				}
			}
		});
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.builtin_devices_viewmodel_impl_measure_slidingdayfragment;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public interface Listener {
		void onValueChanged(SlidingDayTypeEnum slidingType, boolean aligndays, int slidingDays);
	}

}
