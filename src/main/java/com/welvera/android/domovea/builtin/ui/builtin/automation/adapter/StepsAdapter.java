/*
 * Turns a day's time program steps into one flat list of rows and keeps that list in step with a
 * horizontal hour timeline, in both directions. setStepModelList is the entry point: it loads the
 * data objects and parent groups for every action through ItemsService, flattens each step into a
 * step row, then category header rows each followed by that category's action rows, refreshes the
 * list and moves the timeline. onHourChanged scrolls the list to the step matching a timeline
 * time, and onScroll moves the timeline to the top step while the user drags the list. Both
 * directions read and update currentStepSelection, an index into stepModelList. In LIST mode with
 * an EndSpacedListView, the rows of the last step are measured as they are drawn, and their total
 * height is handed to the list so the last step can be scrolled to the top.
 */
package com.welvera.android.domovea.builtin.ui.builtin.automation.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Group;
import com.welvera.android.domovea.builtin.connector.common.CategoryEnum;
import com.welvera.android.domovea.builtin.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.builtin.services.Manager;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.services.timeprogram.TimeProgramService;
import com.welvera.android.domovea.builtin.services.timeprogram.dto.StepActionDto;
import com.welvera.android.domovea.builtin.services.timeprogram.dto.StepDto;
import com.welvera.android.domovea.builtin.ui.builtin.automation.view.AutomationStepActionViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.automation.view.AutomationStepViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.automation.view.HorizontalHourListView;
import com.welvera.android.domovea.builtin.ui.common.automation.dataSource.StepLevelMode;
import com.welvera.android.domovea.builtin.ui.common.automation.listener.TimeLineHourListener;
import com.welvera.android.domovea.builtin.ui.common.automation.model.StepActionModel;
import com.welvera.android.domovea.builtin.ui.common.automation.model.StepCategoryModel;
import com.welvera.android.domovea.builtin.ui.common.automation.navigation.AutomationStepAction;
import com.welvera.android.domovea.builtin.ui.common.automation.utils.LocalizationUtils;
import com.welvera.android.domovea.builtin.ui.common.support.adapter.DomoveaAdapter;
import com.welvera.android.domovea.builtin.ui.mobile.common.support.view.EndSpacedListView;
import com.welvera.android.domovea.builtin.utils.text.TextHelper;
import com.welvera.open.client.utils.TimeSpan;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StepsAdapter extends DomoveaAdapter implements TimeLineHourListener, AbsListView.OnScrollListener {
    private static final String TAG = StepsAdapter.class.getSimpleName();

    /**
     * Data objects of all actions in the current steps, keyed by id and type; rebuilt by
     * prepareDataObjectMap on each setStepModelList.
     */
    private final Map<DataObject.Key, DataObject> dataObjectMap = new HashMap<DataObject.Key, DataObject>();

    /**
     * Steps in the order the caller gave them; the early breaks in onHourChanged assume they are
     * in ascending time order.
     */
    private final List<StepDto> stepModelList = new ArrayList<StepDto>();

    private final ListView listView;

    private final HorizontalHourListView hourView;

    private final ItemsService itemsService;

    private final AutomationStepAction automationStepAction;

    private final TimeProgramService timeProgramService;

    /**
     * Index in stepModelList of the step treated as selected; starts at the first step.
     */
    private int currentStepSelection = 0;

    /**
     * Last state reported by onScrollStateChanged, where 0 is the idle state.
     */
    private int currentScrollState = 0;

    // use to detect when the user start to scroll the list
    private boolean userAction = false;

    private final StepLevelMode stepLevelMode;

    private final Calendar currentCalendar;

    /**
     * Flat rows for the list: a StepDto, then for each category a CategoryEnum followed by its
     * StepActionModels, then the next step.
     */
    private List<Object> modelList = new ArrayList<Object>();

    // list of element index that will be resize to let the last action move to top of list
    private List<Integer> lastElementsPositions = new ArrayList<Integer>();

    /**
     * Sum of the measured heights of the last step's rows; reset in prepareModel and added to in
     * getView.
     */
    private int lastElementsHeight = 0;

    /**
     * Row count of the last step built: 1 for the step row, plus a header and its actions for each
     * category. For example, two lights in one category and one shutter in another give 1 + (1 +
     * 2) + (1 + 1) = 6.
     */
    private int lastStepEltNumber;

    /**
     * Parent groups of each loaded data object; used to fill groupsParent on the action models.
     */
    private Map<DataObject, List<Group>> dataObjectParentMap;

    public StepsAdapter(final Manager manager, final Context c, final ListView listView,
                        final HorizontalHourListView hourView, final AutomationStepAction automationStepAction,
                        final StepLevelMode stepLevelMode, final Calendar currentCalendar) {
        super(c);
        this.listView = listView;
        this.hourView = hourView;
        // Both services are fetched once from the manager and kept for the adapter's lifetime.
        itemsService = manager.getBusinessService(ItemsService.class);
        this.automationStepAction = automationStepAction;
        this.timeProgramService = manager.getBusinessService(TimeProgramService.class);
        this.stepLevelMode = stepLevelMode;
        this.currentCalendar = currentCalendar;
    }

    @Override
    public int getCount() {
        return modelList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.modelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Three row kinds, matching getItemViewType: 0 for a step, 1 for a category header and 2
        // for an action.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        Object dto = modelList.get(position);
        // prepareModel only ever adds these three types, so -1 does not occur for rows it builds.
        return dto instanceof StepDto ? 0 : (dto instanceof CategoryEnum ? 1 : (dto instanceof StepActionModel) ? 2 : -1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View returnedView = convertView;
        Object dto = modelList.get(position);
        if (dto instanceof StepDto) {
            StepDto step = (StepDto) dto;
            // A builder is created on each call; whether convertView is reused is left to
            // prepareStepView.
            AutomationStepViewBuilder automationStepViewBuilder = new AutomationStepViewBuilder(ctx, step, automationStepAction, step.getMode());
            returnedView = automationStepViewBuilder.prepareStepView(inflater, convertView, stepLevelMode, currentCalendar);
        } else if (dto instanceof CategoryEnum) {
            CategoryEnum category = (CategoryEnum) dto;

            CategoryViewHolder holder;
            // The recycled view is reused only when its tag is a CategoryViewHolder; otherwise a
            // fresh header is inflated.
            if (convertView != null && convertView.getTag() instanceof CategoryViewHolder) {
                holder = (CategoryViewHolder) convertView.getTag();
            } else {
                holder = new CategoryViewHolder();

                convertView = (LayoutInflater.from(ctx).inflate(
                        R.layout.builtin_automation_view_automationcategoryview, null));
                holder.iconImageView = (ImageView) convertView.findViewById(
                        R.id.stepCategoryIcon);
                holder.categoryName = (TextView) convertView.findViewById(
                        R.id.stepCategoryName);
                convertView.setTag(holder);
            }
            // The icon and name are only reloaded when the recycled holder shows a different
            // category.
            if (category != holder.category) {
                holder.category = category;
                holder.iconImageView.setImageDrawable(ctx.getResources().getDrawable(category.getGreyIconResId()));
                holder.categoryName.setText(ctx.getResources().getString(category.getNameResourceId()));
            }

            returnedView = convertView;

        } else if (dto instanceof StepActionModel) {
            StepActionModel actionModel = (StepActionModel) dto;
            AutomationStepActionViewBuilder automationStepViewBuilder = new AutomationStepActionViewBuilder(timeProgramService, ctx, currentCalendar, actionModel, stepLevelMode);
            returnedView = automationStepViewBuilder.prepareStepView(convertView);
        }

        // resize last element view to be able to scroll and have the first element on top when user touch the last element
        if (lastElementsPositions.contains(position)) {
            // remove from the list the viewed item
            lastElementsPositions.remove(new Integer(position));
            // The row may not be laid out yet, so it is measured at the list's inner width (width
            // minus left and right padding) with no height limit, which gives its natural height.
            returnedView.measure(View.MeasureSpec.makeMeasureSpec(listView.getWidth() - listView.getPaddingLeft() - listView.getPaddingRight(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            lastElementsHeight += returnedView.getMeasuredHeight();
            // if all elements have been updated, request end list update
            if (lastElementsPositions.size() == 0) {
                ((EndSpacedListView) listView).updateLastCellHeight(lastElementsHeight);
            }
        }

        return returnedView;
    }

    public void setStepModelList(final List<StepDto> stepModelList) {
        // update the step list
        this.stepModelList.clear();
        modelList.clear();
        // The steps are copied into this adapter's own list; both lists were cleared first because
        // prepareModel only appends.
        this.stepModelList.addAll(stepModelList);
        // The data objects must be loaded first, since prepareModel groups the actions by looking
        // them up in dataObjectMap.
        prepareDataObjectMap();
        prepareModel();
        notifyDataSetChanged();

        // The end space starts at the full list height; getView replaces it with the measured
        // height of the last step's rows once they have all been drawn.
        if (getCount() > 0 && listView instanceof EndSpacedListView) {
            ((EndSpacedListView) listView).updateLastCellHeight(listView.getHeight());
        }

        // update the hour list
        if (hourView != null) {
            // if at least one step get the hour cursor to this step, else to 0 on current day
            if (stepModelList.size() > 0) {
                // Row 0 is the first step, so the timeline moves to that step's time and the
                // selection becomes index 0.
                adjustTimeLineAndSelection(0, 0);
            } else {
                hourView.scrollToTime(0, 0);
            }
        }
    }

    private void prepareDataObjectMap() {
        dataObjectMap.clear();
        if (dataObjectParentMap != null) {
            dataObjectParentMap.clear();
        }
        // Keys are deduplicated, so each data object is requested once even if several actions use
        // it.
        List<DataObject.Key> keys = new ArrayList<DataObject.Key>();
        for (StepDto step : stepModelList) {
            for (StepActionDto stepAction : step.stepActionDtoList) {
                DataObject.Key key = new DataObject.Key(stepAction.dataObjectId, stepAction.dataObjectType);
                if (!keys.contains(key)) {
                    keys.add(key);
                }
            }
        }
        // Objects missing from the returned map are skipped later, with an error log, in
        // getStepActionByCategory.
        dataObjectMap.putAll(itemsService.getDataObjectByKeys(keys));
        // get parent groups of dataobjects map
        dataObjectParentMap = new HashMap<DataObject, List<Group>>(itemsService.getDirectParents(new ArrayList<DataObject>(dataObjectMap.values()), true));
    }

    private void prepareModel() {

        for (StepDto step : stepModelList) {
            modelList.add(step);

            // This is reset for each step, so after the loop it counts only the last step's rows.
            lastStepEltNumber = 1;

            // add categories and step actions related within the step model
            List<StepCategoryModel> categoryModels = getStepActionByCategory(step.stepActionDtoList, dataObjectMap);
            for (StepCategoryModel stepCategoryModel : categoryModels) {
                modelList.add(stepCategoryModel.category);
                modelList.addAll(stepCategoryModel.stepActionDtos);

                lastStepEltNumber += stepCategoryModel.stepActionDtos.size() + 1;
            }

            // mark the last StepActionModel of the step
            Object lastElt = modelList.get(modelList.size() - 1);
            if (lastElt instanceof StepActionModel) {
                ((StepActionModel) lastElt).lastAction = true;
            }

        }

        // The end spacing applies only in LIST mode and only when the list supports it.
        if (stepLevelMode == StepLevelMode.LIST && listView instanceof EndSpacedListView) {
            // resize last element view to be able to scroll and have the first element on top when user touch the last element
            lastElementsHeight = 0;
            lastElementsPositions.clear();
            // Positions are counted back from the end. For example, with 10 rows and
            // lastStepEltNumber 6, the positions are 9, 8, 7, 6, 5 and 4.
            while (lastElementsPositions.size() < lastStepEltNumber) {
                lastElementsPositions.add(modelList.size() - 1 - lastElementsPositions.size());
            }
        }
    }


    @Override
    public void onHourChanged(final int hour, final int minute, final boolean increasing) {
        int index = -1;
        Log.e("Hour scroll", hour + ":" + minute);
        // The target has zero seconds, so any step between hh:mm:00 and hh:mm:59 compares as at or
        // after it.
        TimeSpan target = new TimeSpan(hour, minute, 0);
        // Going forward: start at -1 and count the steps strictly before the target. With steps at
        // 08:00, 12:00 and 18:00 and a target of 13:00, the index becomes 1 (the 12:00 step).
        if (increasing) {
            // count the steps strictly before the target time
            for (StepDto tmp : stepModelList) {
                if (target.compareTo(tmp.timeSpan) > 0) {
                    index++;
                } else {
                    break;
                }
            }
        } else {
            // Going back: start at the step count and subtract each step from the end that is at
            // or after the target. With the same steps and 13:00, the 18:00 step gives 2, then
            // 12:00 stops the loop, so the index is 2.
            index = stepModelList.size();
            List<StepDto> reverseList = new ArrayList<StepDto>(stepModelList);
            Collections.reverse(reverseList);
            for (StepDto tmp : reverseList) {
                if (target.compareTo(tmp.timeSpan) <= 0) {
                    index--;
                } else {
                    break;
                }
            }
        }

        Log.e("Hour index", Integer.toString(index));
        // When going forward with no step before the target, the index stays -1 and nothing moves.
        if (index >= 0 && index <= stepModelList.size()) {

            // The selection only moves forward while time increases and backward while it
            // decreases, so the list does not bounce against the timeline's motion.
            if ((increasing && currentStepSelection < index) || (!increasing && currentStepSelection > index)) {
                // The same StepDto object sits in both lists, so indexOf finds its row in
                // modelList.
                listView.smoothScrollToPositionFromTop(modelList.indexOf(stepModelList.get(index)), 0);
                currentStepSelection = index;
            }
        }
    }

    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {
        currentScrollState = scrollState;
        // When the list returns to idle, the user's scroll has ended, and the flag is cleared.
        if (currentScrollState == 0) {
            userAction = false;
            Log.v(TAG, "user scroll list end");
        }
    }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
        // && binds tighter than ||, so this runs on a touch scroll, or on a fling only after a
        // touch scroll has set userAction. A fling with no touch before it, such as a programmatic
        // smooth scroll, does not move the timeline.
        if (currentScrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL || currentScrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING && userAction) {
            if (!userAction) {
                Log.v(TAG, "user scroll list start");
            }
            userAction = true;
            View child = view.getChildAt(0);

            if (child != null) {
                // regarding the first visible element and his scroll position, compare to the selected step, adjust time line to the nearest first step
                if (firstVisibleItem < modelList.size() && modelList.get(firstVisibleItem) instanceof StepDto) {
                    // The selected step's index is turned into its row position so it can be
                    // compared with firstVisibleItem.
                    int currentSelection = modelList.indexOf(stepModelList.get(currentStepSelection));
                    if (currentSelection < firstVisibleItem) {
                        adjustTimeLineAndSelection(firstVisibleItem, firstVisibleItem);
                    } else if (currentSelection > firstVisibleItem) {
                        adjustTimeLineAndSelection(firstVisibleItem, firstVisibleItem);
                    } else {
                        // When the selected step is already at the top, the timeline is only
                        // re-aligned once the list sits exactly at its first row.
                        if (firstVisibleItem == 0 && child.getTop() == 0) {
                            adjustTimeLineAndSelection(firstVisibleItem, firstVisibleItem);
                        }
                    }
                }
            }
        }
    }

    private void adjustTimeLineAndSelection(final int referenceItem, final int selectionItem) {
        // adjust time line to the nearest first step
        StepDto stepDto = (StepDto) modelList.get(referenceItem);
        hourView.scrollToTime(stepDto.timeSpan.getHours(), stepDto.timeSpan.getMinutes());
        // The row is mapped back to its index in stepModelList.
        currentStepSelection = stepModelList.indexOf(modelList.get(selectionItem));
    }

    private List<StepCategoryModel> getStepActionByCategory(List<StepActionDto> stepActionDtoList, Map<DataObject.Key, DataObject> dataObjectMap) {
        // Actions are grouped by the category of their data object's item type.
        HashMap<CategoryEnum, List<StepActionModel>> categories = new HashMap<CategoryEnum, List<StepActionModel>>();
        for (StepActionDto stepAction : stepActionDtoList) {
            DataObject dataObject = dataObjectMap.get(new DataObject.Key(stepAction.dataObjectId, stepAction.dataObjectType));
            if (dataObject != null) {
                ItemTypeEnum type = ItemTypeEnum.getById(dataObject.objectType);
                CategoryEnum category = type.category;
                List<StepActionModel> steps = categories.get(category);
                if (steps == null) {
                    steps = new ArrayList<StepActionModel>();
                    categories.put(category, steps);
                }
                StepActionModel stepActionModel = new StepActionModel();
                stepActionModel.stepActionDto = stepAction;
                stepActionModel.dataObject = dataObject;
                List<Group> groupParents = dataObjectParentMap.get(dataObject);
                if (groupParents != null) {
                    // The parent list is sorted in place and shared with the model, so every
                    // action on the same object sees the same ordered list.
                    Group.orderGroupList(groupParents);
                    stepActionModel.groupsParent = groupParents;
                }
                steps.add(stepActionModel);

            } else {
                Log.e(TAG, "DataObject not found in map - id : " + stepAction.dataObjectId);
            }
        }

        List<CategoryEnum> categoriesList = new ArrayList<CategoryEnum>();
        for (CategoryEnum cat : categories.keySet()) {
            // Categories with no action order are left out, together with their actions.
            if (cat.getActionOrder() != null) {
                categoriesList.add(cat);
            }
        }
        Collections.sort(categoriesList, new Comparator<CategoryEnum>() {

            @Override
            public int compare(final CategoryEnum lhs, final CategoryEnum rhs) {
                // Categories are listed in ascending action order.
                return lhs.getActionOrder().compareTo(rhs.getActionOrder());
            }
        });

        List<StepCategoryModel> models = new ArrayList<StepCategoryModel>();
        for (CategoryEnum category : categoriesList) {
            List<StepActionModel> steps = categories.get(category);
            StepCategoryModel model = new StepCategoryModel();
            model.category = category;
            model.stepActionDtos = steps;

            // order item in category by name
            Collections.sort(model.stepActionDtos, new Comparator<StepActionModel>() {
                public int compare(StepActionModel stepActionModel, StepActionModel stepActionModel2) {
                    // Within a category, actions are sorted by normalized object name; ties fall
                    // back to the normalized, localized command text.
                    int compareDataObject = TextHelper.normalize(stepActionModel.dataObject.objectName).compareTo(TextHelper.normalize(stepActionModel2.dataObject.objectName));
                    if (compareDataObject == 0) {
                        String nameModel1 = TextHelper.normalize(LocalizationUtils.getLocalizedCommand(ctx, stepActionModel.dataObject, stepActionModel.stepActionDto.method, stepActionModel.stepActionDto.param));
                        String nameModel2 = TextHelper.normalize(LocalizationUtils.getLocalizedCommand(ctx, stepActionModel2.dataObject, stepActionModel2.stepActionDto.method, stepActionModel2.stepActionDto.param));
                        compareDataObject = nameModel1.compareTo(nameModel2);
                    }
                    return compareDataObject;
                }
            });

            models.add(model);
        }
        return models;
    }

    /**
     * Stored as the header view's tag; category records what the view shows, so getView can skip
     * rebinding it.
     */
    public class CategoryViewHolder {
        public CategoryEnum category;

        public ImageView iconImageView;

        public TextView categoryName;
    }
}
