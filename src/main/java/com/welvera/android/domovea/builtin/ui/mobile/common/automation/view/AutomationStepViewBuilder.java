/*
 * Assembles one vertical LinearLayout per call: the built-in step header first, then one row per
 * action whose device key is found in dataObjectMap. A backward scan first finds the last action
 * with a known device, so that row alone is flagged lastAction even when trailing actions are
 * skipped. Each row's model carries the action, its device and the device's parent groups, and is
 * rendered by the built-in action row builder.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.automation.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Group;
import com.welvera.android.domovea.builtin.services.timeprogram.TimeProgramService;
import com.welvera.android.domovea.builtin.services.timeprogram.dto.StepActionDto;
import com.welvera.android.domovea.builtin.services.timeprogram.dto.StepDto;
import com.welvera.android.domovea.builtin.services.timeprogram.dto.StepTitleMode;
import com.welvera.android.domovea.builtin.ui.builtin.automation.view.AutomationStepActionViewBuilder;
import com.welvera.android.domovea.builtin.ui.common.automation.dataSource.StepLevelMode;
import com.welvera.android.domovea.builtin.ui.common.automation.model.StepActionModel;
import com.welvera.android.domovea.builtin.ui.common.automation.navigation.AutomationStepAction;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Builds the whole view of one step: its hour header (with the derogate button) followed by one
 * row per action whose device is known, each with its command and group path. The header and the
 * rows are those of the built-in timeline.
 */
public class AutomationStepViewBuilder {

	private final TimeProgramService timeProgramService;
	private final Context context;
	private final StepDto stepDto;
	private final AutomationStepAction automationStepAction;
	/**
	 * Devices looked up by (id, type); an action without an entry here gets no row.
	 */
	private final Map<DataObject.Key, DataObject> dataObjectMap;
	/**
	 * May be null, in which case every row gets no parent groups.
	 */
	private final Map<DataObject, List<Group>> dataObjectParentMap;
	private final StepTitleMode hourMode;

	public AutomationStepViewBuilder(TimeProgramService timeProgramService, Context context, StepDto stepDto, AutomationStepAction automationStepAction,
			Map<DataObject.Key, DataObject> dataObjectMap, Map<DataObject, List<Group>> dataObjectParentMap, StepTitleMode hourMode) {
		this.timeProgramService = timeProgramService;
		this.context = context;
		this.stepDto = stepDto;
		this.automationStepAction = automationStepAction;
		this.dataObjectMap = dataObjectMap;
		this.dataObjectParentMap = dataObjectParentMap;
		this.hourMode = hourMode;
	}

	/**
	 * convertView is not used: each call builds a new layout, and both the header and the rows are
	 * built with no view to reuse.
	 */
	public View prepareStepView(LayoutInflater inflater, View convertView, StepLevelMode mode, Calendar actualCal) {
		LinearLayout stepView = new LinearLayout(context);
		stepView.setOrientation(LinearLayout.VERTICAL);
		stepView.addView(new com.welvera.android.domovea.builtin.ui.builtin.automation.view.AutomationStepViewBuilder(context, stepDto, automationStepAction, hourMode)
				.prepareStepView(inflater, null, mode, actualCal));
		// Actions [A known, B unknown, C unknown] leave last at 0, so A is flagged. With no known
		// device, last ends at -1 and no row is flagged.
		int count = stepDto.stepActionDtoList.size();
		int last = count - 1;
		while (last >= 0 && dataObjectMap.get(new DataObject.Key(stepDto.stepActionDtoList.get(last).dataObjectId, stepDto.stepActionDtoList.get(last).dataObjectType)) == null) {
			last--;
		}
		for (int i = 0; i < count; i++) {
			StepActionDto stepActionDto = stepDto.stepActionDtoList.get(i);
			DataObject dataObject = dataObjectMap.get(new DataObject.Key(stepActionDto.dataObjectId, stepActionDto.dataObjectType));
			// Unknown devices are skipped here, using the same key test as the backward scan, so
			// the scan and the loop agree on which row is last.
			if (dataObject == null) {
				continue;
			}
			StepActionModel model = new StepActionModel();
			model.stepActionDto = stepActionDto;
			model.dataObject = dataObject;
			model.groupsParent = dataObjectParentMap != null ? dataObjectParentMap.get(dataObject) : null;
			model.lastAction = i == last;
			// Each row receives the same date and level mode as the header.
			stepView.addView(new AutomationStepActionViewBuilder(timeProgramService, context, actualCal, model, mode).prepareStepView(null));
		}
		return stepView;
	}
}
