package com.welvera.android.domovea.builtin.ui.mobile.common.automation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.services.timeprogram.TimeProgramService;
import com.welvera.android.domovea.builtin.services.timeprogram.model.WeekModel;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.BindedDomoveaFragment;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.automation.WeekModelAdapter;

import java.util.List;

/**
 * Fragment which displays the list of week models for the automation feature.
 */
public class AutomationWeekListFragment extends BindedDomoveaFragment {

	/**
	 * The vertical ListView which display the week models.
	 */
	private ListView weekListView;
	
	/**
	 * The created list week object of the rules.
	 */
	private List<WeekModel> weekModelList;	
	
	/**
	 * This must create a new fragment instance to enable multiple instance.
	 * @return a new fragment.
	 */
	public static AutomationWeekListFragment newInstance() {
		return new AutomationWeekListFragment();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.mobile_common_automation_automationweeklistfragment, null);
	}
	
	/**
	 * Set only in onManagerReady. refresh relies on it being set.
	 */
	private WeekModelAdapter weekModelAdapter;
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onManagerReady() {
		// Uses weekListView, so this expects onViewCreated to have run first.
		TimeProgramService timeProgramService = manager.getBusinessService(TimeProgramService.class);
		weekModelList = timeProgramService.getWeekModelList();
		// Sorted before it reaches the adapter, which shows the list in this order.
		WeekModel.orderWeekList(weekModelList);
		weekModelAdapter = new WeekModelAdapter(ctx, weekModelList , getFragmentManager());
		weekListView.setAdapter(weekModelAdapter);		
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
			
		weekListView = (ListView) view.findViewById(R.id.week_list);

	}
	
	/**
	 * Re-renders the same list instance. The week models are not fetched again from the service.
	 */
	public void refresh() {
		weekModelAdapter.notifyDataSetChanged();
	}
	
}
