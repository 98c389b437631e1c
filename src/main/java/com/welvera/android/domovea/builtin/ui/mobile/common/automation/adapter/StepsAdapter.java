/*
 * Holds its own copy of one day's StepDto list and builds each row with AutomationStepViewBuilder,
 * giving it lookup maps of the data objects named by the steps' actions and of their direct parent
 * groups. setStepModelList rebuilds both maps, remeasures the last row and resets the hour
 * timeline. After that, the list and the hour timeline follow each other in both directions:
 * onHourChanged scrolls the list to a step, and onScroll, during user scrolling only, moves the
 * timeline to the first visible step's time. currentSelection records the step index both paths
 * last synchronized to.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.automation.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Group;
import com.welvera.android.domovea.builtin.services.Manager;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.services.timeprogram.TimeProgramService;
import com.welvera.android.domovea.builtin.services.timeprogram.dto.StepActionDto;
import com.welvera.android.domovea.builtin.services.timeprogram.dto.StepDto;
import com.welvera.android.domovea.builtin.ui.common.automation.dataSource.StepLevelMode;
import com.welvera.android.domovea.builtin.ui.common.automation.listener.TimeLineHourListener;
import com.welvera.android.domovea.builtin.ui.common.automation.navigation.AutomationStepAction;
import com.welvera.android.domovea.builtin.ui.common.support.adapter.DomoveaAdapter;
import com.welvera.android.domovea.builtin.ui.mobile.common.automation.view.AutomationStepViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.automation.view.HorizontalHourListView;
import com.welvera.android.domovea.builtin.ui.mobile.common.support.view.EndSpacedListView;
import com.welvera.open.client.utils.TimeSpan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Adapter displaying the steps of a day and keeping the step list and the hour timeline in sync.
 */
public class StepsAdapter extends DomoveaAdapter implements TimeLineHourListener, AbsListView.OnScrollListener {

	private static final String TAG = StepsAdapter.class.getSimpleName();

	/**
	 * The list view used to display the step list.
	 */
	private final EndSpacedListView listView;
	
	private final ItemsService itemsService;
	
	/**
	 * Null until the first setStepModelList call; each call replaces it with a new map built from
	 * the direct parents of the objects in dataObjectMap.
	 */
	private HashMap<DataObject, List<Group>> dataObjectParentMap;
	
	/**
	 * Keyed by data object id plus type, so several actions on the same object share one entry;
	 * objects the items service cannot find are not stored.
	 */
	private final HashMap<DataObject.Key, DataObject> dataObjectMap = new HashMap<DataObject.Key, DataObject>();
	
	private final HorizontalHourListView hourView;
	
	private final AutomationStepAction automationStepAction;
	
	/**
	 * Value of the current first visible step in the listView.
	 */
	private int currentSelection = 0;
	
    /**
     * Last scroll state reported by the list view.
     */
	private int currentScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
	
	/**
	 * Boolean set at true when user action on the list view (scroll or touch) is detected.
	 * Set to false when scroll state is idle after and only after it at true.
	 */
	private boolean userAction = false;

	/**
	 * The list of all StepModel used to display the list of step.
	 */
	private final List<StepDto> stepModelList = new ArrayList<StepDto>();
	
	private final TimeProgramService timeProgramService;

	/**
	 * Constructor for this adapter.
	 * @param manager The manager providing the business services.
	 * @param ctx The current context of the module.
	 * @param listView The list view used to display the step list.
	 * @param hourView The custom horizontal timeLine on top of the list view.
	 * @param automationStepAction The action passed to the step views.
	 */
	public StepsAdapter(Manager manager, Context ctx, EndSpacedListView listView, HorizontalHourListView hourView, AutomationStepAction automationStepAction) {
		super(ctx);
		this.listView = listView;
		this.hourView = hourView;
		this.itemsService = manager.getBusinessService(ItemsService.class);
		this.automationStepAction = automationStepAction;
		this.timeProgramService = manager.getBusinessService(TimeProgramService.class);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getCount() {
		return stepModelList.size();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object getItem(int position) {
		return stepModelList.get(position);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		StepDto step = stepModelList.get(position);
    	// A new builder is made for every row, and both lookup maps are passed in, so they must be
    	// filled before any row is built.
    	AutomationStepViewBuilder automationStepViewBuilder = new AutomationStepViewBuilder(timeProgramService, ctx, step, automationStepAction, dataObjectMap, dataObjectParentMap , step.getMode());
		return automationStepViewBuilder.prepareStepView(inflater, convertView, StepLevelMode.LIST , null);
	}
	
	/**
	 * The caller's list is copied into this adapter's own list, so later changes to the caller's
	 * list do not reach the adapter.
	 */
	public void setStepModelList(List<StepDto> stepModelList) {
		this.stepModelList.clear();
		this.stepModelList.addAll(stepModelList);
		
		// The maps are rebuilt first because updateLastCellHeight calls getView, which reads them.
		prepareDataObjectMap();
		updateLastCellHeight();
		notifyDataSetChanged();

		// A non-empty day puts the timeline at its first step and resets currentSelection to 0; an
		// empty day puts the timeline at 0:00.
		if(stepModelList.size() > 0)
			adjustTimeLineAndSelection(0, 0);
		else
			hourView.scrollToTime(0, 0);
	}
	
	private void updateLastCellHeight() {
		if (getCount() > 0) {
			// The last row is built off-screen and measured with unspecified measure specs, so its
			// natural height is passed to the list view.
			View lastCellView = getView(getCount() - 1, null, null);
			lastCellView.measure(0, 0);
			int lastCellMeasuredHeight = lastCellView.getMeasuredHeight();	
			listView.updateLastCellHeight(lastCellMeasuredHeight);
		}
	}
	
	private void prepareDataObjectMap() {
		dataObjectMap.clear();
		if (dataObjectParentMap != null) {
			dataObjectParentMap.clear();
		}
    	for (StepDto step : stepModelList) {
    		for (StepActionDto stepAction : step.stepActionDtoList) {
                DataObject.Key key = new DataObject.Key(stepAction.dataObjectId, stepAction.dataObjectType);
                if (!dataObjectMap.containsKey(key)) {
                	// A lookup that returns null is not stored, so the same key is looked up again
                	// for each later action that uses it.
                	DataObject dataObject = itemsService.getDataObjectByUrn(stepAction.dataObjectId, stepAction.dataObjectType);
                	if (dataObject != null) {
                		dataObjectMap.put(key, dataObject);
                	}
                }
            }
    	}
    	
    	// A single call fetches the parents of all collected objects, and its result is copied
    	// into a new HashMap.
    	dataObjectParentMap = new HashMap<DataObject, List<Group>>(itemsService.getDirectParents(new ArrayList<DataObject>(dataObjectMap.values()), true));
	}
	
	@Override
	public void onHourChanged(int hour, int minute, boolean increasing) {	
		int i = -1;
		TimeSpan target = new TimeSpan(hour , minute, 0);
		// When moving forward, i counts the leading steps earlier than the target, minus one,
		// giving the last step before it; with steps at 08:00, 10:00 and 12:00 and a target of
		// 11:00, i becomes 1.
		if(increasing) {
			for(StepDto tmp : stepModelList) {
				if(target.compareTo(tmp.timeSpan) > 0) {
					i++;
				} else {
					break;
				}
			}
		} else {
			// When moving backward, i starts at the size and drops once for each trailing step at
			// or after the target, giving the first such step; a target of 11:00 gives 2, and
			// 13:00 gives 3.
			i = stepModelList.size();
			List<StepDto> reverseList = new ArrayList<StepDto>(stepModelList);
			Collections.reverse(reverseList);
			for(StepDto tmp : reverseList) {
				if(target.compareTo(tmp.timeSpan) <= 0) {
					i--;
				} else {
					break;
				}
			}
		}
		
		// The list scrolls only when i moves past currentSelection in the same direction as the
		// timeline; i is -1 when the first step is not before the target, and then nothing moves.
		if(i >= 0 && i <= stepModelList.size() && ((increasing && currentSelection < i) || (!increasing && currentSelection > i))) {
			listView.smoothScrollToPositionFromTop(i, 0);
			currentSelection = i;
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		currentScrollState = scrollState;
		if (currentScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// Idle ends a user gesture, so the next fling will count only if a touch scroll comes
			// first.
			userAction = false;
			Log.v(TAG, "user scroll list end");
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// A fling that was not preceded by a touch scroll here is ignored, so it does not move the
		// timeline.
		if (currentScrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL ||
				(currentScrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING && userAction)) {
			if (!userAction) Log.v(TAG, "user scroll list start");
			userAction = true;
			View child = view.getChildAt(0);
			int cnt = firstVisibleItem;
	    	if(child != null && cnt < stepModelList.size()) {
	    		// Scrolling down shows step cnt's time. Scrolling up shows the time of step cnt+1
	    		// while the selection becomes cnt; for example, with selection 3 and first visible
	    		// row 2, the timeline shows step 3 and the selection becomes 2.
	    		if(currentSelection < cnt) {
	    			adjustTimeLineAndSelection(cnt, cnt);
	    		} else if(currentSelection > cnt) {
	    			adjustTimeLineAndSelection(cnt+1, cnt);
	    		} else if(cnt==0 && child.getTop()==0) {
	    			adjustTimeLineAndSelection(cnt, cnt);
	    		}
	    	}
		}
	}
	
	private void adjustTimeLineAndSelection(int cntTimeLine, int cntSelection) {
		// cntTimeLine must be a valid index into stepModelList.
		StepDto stepDto = stepModelList.get(cntTimeLine);
   		hourView.scrollToTime(stepDto.timeSpan.getHours(), stepDto.timeSpan.getMinutes());
   		currentSelection = cntSelection;
	}
}
