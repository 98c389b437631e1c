/*
 * Shows one step of the time program in detail for a chosen day, mode and hour. setStepData stores
 * those three values, which refresh needs, so it must be called before onManagerReady triggers the
 * first refresh. refresh reads the step from TimeProgramService, loads each data object its
 * actions target plus their direct parent groups, and replaces the scroll view's content with a
 * view built by AutomationStepViewBuilder in DETAIL mode. The builder receives derogateAction,
 * which writes step rules for dateTarget on a background thread, and onDataChanged posts a refresh
 * back through the handler.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.automation;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Group;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.services.timeprogram.TimeProgramService;
import com.welvera.android.domovea.builtin.services.timeprogram.dto.StepActionDto;
import com.welvera.android.domovea.builtin.services.timeprogram.dto.StepDto;
import com.welvera.android.domovea.builtin.services.timeprogram.model.StepModeEnum;
import com.welvera.android.domovea.builtin.ui.common.automation.dataSource.StepLevelMode;
import com.welvera.android.domovea.builtin.ui.common.automation.helper.DateHelper;
import com.welvera.android.domovea.builtin.ui.common.automation.navigation.AutomationStepAction;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.BindedDomoveaFragment;
import com.welvera.android.domovea.builtin.ui.mobile.common.automation.view.AutomationStepViewBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Mobile detail view of an automation step
 */
public class AutomationDetailFragment extends BindedDomoveaFragment {
	
	private static final String TAG = AutomationDetailFragment.class.getSimpleName();
    /**
     * Created during construction, so it posts to the looper of the thread that built the
     * fragment.
     */
    private final Handler handler = new Handler();
    
    private ScrollView frameDetailView;
    private Button backButton;

    // Parameter specifying which day the fragment must display
    private Calendar dateTarget;
    private TextView dateTextView;
    
    private Runnable backButtonRunnable;
	/**
	 * Hour and mode identify the step within dateTarget; all three are set only by setStepData.
	 */
	private String hourStr;
	private StepModeEnum stepMode;

    private AutomationStepAction derogateAction = new AutomationStepAction() {

        public void run(final StepDto step) {
            // Runs on a new thread so the caller does not wait for setStepRules; a
            // NotConnectedException is only logged, so the change is dropped without telling the
            // user.
            new Thread(new Runnable() {

                public void run() {
                    final TimeProgramService timeProgramService = manager.getBusinessService(TimeProgramService.class);
                    try {
                        // Uses dateTarget as read when the thread runs, with the step's id list
                        // and active flag.
                        timeProgramService.setStepRules(dateTarget, step.idList, step.active);
                    } catch (NotConnectedException e) {
                        Log.w(TAG, "NotConnected exception ignored", e);
                    }
                }
            }).start();

        }
    };

    public static AutomationDetailFragment newInstance() {

        return new AutomationDetailFragment();
    }

    public void setBackButtonAction(Runnable runnable) {
        this.backButtonRunnable = runnable;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.mobile_common_automation_automationdetailfragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        dateTextView = (TextView) view.findViewById(R.id.stepDate);
        frameDetailView = (ScrollView) view.findViewById(R.id.stepDetailView);

        if (dateTarget != null) {
            // Covers setStepData having been called before the view existed; setStepData covers
            // the opposite order.
            dateTextView.setText(DateHelper.getLongDayFormat(dateTarget, ctx));
        }
        // Back button may be missing from the layout
        backButton = (Button) view.findViewById(R.id.back_button);
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // backButtonRunnable must be set whenever the layout has this button, else the
                    // click throws NullPointerException.
                    backButtonRunnable.run();
                }

            });
        }


    }

    @Override
    protected void onManagerReady() {

        refresh();
    }

    public void onDataChanged() {

        // Lets callers on any thread ask for a refresh, which then runs on the handler's thread
        // where the views can be touched.
        handler.post(new Runnable() {

            public void run() {
                refresh();
            }
        });
    }

	private void refresh() {
        // Clears first, so repeated refreshes never stack step views.
        frameDetailView.removeAllViews();

        final TimeProgramService timeProgramService = manager.getBusinessService(TimeProgramService.class);
        final ItemsService itemsService = manager.getBusinessService(ItemsService.class);

        StepDto step = timeProgramService.getStepDtoByDateModeHour(dateTarget, stepMode, hourStr);

        HashMap<DataObject.Key, DataObject> dataObjectHashMap = prepareDataObjectMap(itemsService, step);

        // Parents are looked up only for loaded objects; targets the item service did not find are
        // left out.
        Map<DataObject, List<Group>> groupsDataObjectMap = itemsService.getDirectParents(new ArrayList<DataObject>(dataObjectHashMap.values()), true);

        AutomationStepViewBuilder automationStepViewBuilder = new AutomationStepViewBuilder(timeProgramService, ctx, step, derogateAction, dataObjectHashMap,
                groupsDataObjectMap, step.getMode());

        // Inflated with a null parent, then added to the emptied scroll view.
        frameDetailView.addView(automationStepViewBuilder.prepareStepView(LayoutInflater.from(ctx), null, StepLevelMode.DETAIL, dateTarget));
    }

    /**
     * Does not refresh by itself; the content follows on the next refresh.
     */
    public void setStepData(String hourStr,StepModeEnum stepMode,Calendar dateTarget) {
        this.hourStr = hourStr;
        this.stepMode = stepMode;
        this.dateTarget = dateTarget;

        if (dateTextView != null) {
            dateTextView.setText(DateHelper.getLongDayFormat(dateTarget, ctx));
        }
    }


	/**
	 * Example: three actions, two on the same object id and type, give two lookups and two
	 * entries. A lookup returning null adds nothing, so that key is tried again on a later action.
	 * Duplicates are detected through Key's equals and hashCode.
	 */
	private static HashMap<DataObject.Key, DataObject> prepareDataObjectMap(ItemsService itemsService, StepDto step) {
		HashMap<DataObject.Key, DataObject> dataObjectMap = new HashMap<DataObject.Key, DataObject>();
		for (StepActionDto stepAction : step.stepActionDtoList) {			
			DataObject.Key key = new DataObject.Key(stepAction.dataObjectId, stepAction.dataObjectType);
			if(!dataObjectMap.containsKey(key)) {
				DataObject dataObject = itemsService.getDataObjectByUrn(stepAction.dataObjectId, stepAction.dataObjectType);
				if (dataObject != null) {
					dataObjectMap.put(key, dataObject);
				}
			}
		}
		return dataObjectMap;
	}
	


}
