/*
 * Shows the time program's week models in a list. onViewCreated finds the ListView, and
 * onManagerReady loads and orders the weeks from TimeProgramService and attaches a
 * WeekModelAdapter to them. onManagerReady relies on onViewCreated having run first, because it
 * uses the ListView found there. refresh reloads the weeks and asks the adapter to redraw.
 */
package com.welvera.android.domovea.builtin.ui.builtin.automation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.services.timeprogram.TimeProgramService;
import com.welvera.android.domovea.builtin.services.timeprogram.model.WeekModel;
import com.welvera.android.domovea.builtin.ui.builtin.automation.ten.WeekModelAdapter;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.BindedDomoveaFragment;

import java.util.List;

public class AutomationWeekListFragment extends BindedDomoveaFragment {

    private List<WeekModel> weekModelList;
    private ListView weekListView;
    private WeekModelAdapter weekModelAdapter;


    public static AutomationWeekListFragment newInstance() {
        return new AutomationWeekListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.builtin_automation_automationweeklistfragment, null);
    }

    @Override
    protected void onManagerReady() {
        TimeProgramService timeProgramService = manager.getBusinessService(TimeProgramService.class);

        // The week list must be loaded before the adapter is built, because the adapter is
        // constructed around that list.
        refreshData(timeProgramService);
        weekModelAdapter = new WeekModelAdapter(ctx, weekModelList, getFragmentManager());

        weekListView.setAdapter(weekModelAdapter);
    }

    private void refreshData(TimeProgramService timeProgramService) {
        weekModelList = timeProgramService.getWeekModelList();
        // orderWeekList is called on the list the service returned, and that list is kept as the
        // adapter's data.
        WeekModel.orderWeekList(weekModelList);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        weekListView = (ListView) view.findViewById(R.id.week_list);
    }


    public void refresh() {
        TimeProgramService timeProgramService = manager.getBusinessService(TimeProgramService.class);
        refreshData(timeProgramService);

        // The notification is posted to the UI thread so that the adapter is notified there
        // whichever thread calls refresh.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                weekModelAdapter.notifyDataSetChanged();
            }
        });
    }
}
