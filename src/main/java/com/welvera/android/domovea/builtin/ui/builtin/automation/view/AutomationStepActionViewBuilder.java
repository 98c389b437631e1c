/*
 * Builds or refreshes one list row for a single step action of a time program. It uses a view
 * holder stored as the row's tag, so a recycled row keeps its looked-up child views. Each call to
 * prepareStepView reads the StepActionModel given at construction and sets the target name, the
 * localized command and the parent group line. It greys out texts and icons when the action is
 * inactive or disabled and asks the time service whether to show the house-status icon. In DETAIL
 * mode it also wires a button that sends the action's active flag to the time service, together
 * with the construction-time calendar.
 */
package com.welvera.android.domovea.builtin.ui.builtin.automation.view;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Group;
import com.welvera.android.domovea.builtin.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.timeprogram.TimeProgramService;
import com.welvera.android.domovea.builtin.ui.common.automation.dataSource.StepLevelMode;
import com.welvera.android.domovea.builtin.ui.common.automation.model.StepActionModel;
import com.welvera.android.domovea.builtin.ui.common.automation.utils.LocalizationUtils;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.BackgroundOnClickListener;

import java.util.Calendar;

public class AutomationStepActionViewBuilder {

	private static final String TAG = AutomationStepActionViewBuilder.class
			.getSimpleName();
	private final Context context;
	private final TimeProgramService timeService;
	private final StepActionModel stepActionModel;
	private final Calendar calendar;
	private final StepLevelMode mode;

	/**
	 * Holds the row's child views and is stored as the row's tag, so a recycled row skips the
	 * findViewById lookups.
	 */
	public static class StepAcionViewHolder {
		public TextView deviceTargetText;
		public TextView commandTargettext;
		public Button derogateButton;
		public TextView groupRootText;
		public LinearLayout groupTitlelayout;
		public ImageView playImageView;
		public ImageView groupImageView;
		public ImageView houseStatusImageView;
		public View separator;
	}

	public AutomationStepActionViewBuilder(
			TimeProgramService timeProgramService, Context context, Calendar currentCalendar,
			StepActionModel stepActionModel, StepLevelMode mode) {
		super();
		this.context = context;
		this.timeService = timeProgramService;
		this.stepActionModel = stepActionModel;
		this.calendar = currentCalendar;
		this.mode = mode;
	}

	/**
	 * Returns convertView itself when its tag is a StepAcionViewHolder, otherwise a newly inflated
	 * row. Every property below is set again from the model because a recycled row still shows
	 * whatever step it held before.
	 */
	public View prepareStepView(View convertView) {
		StepAcionViewHolder viewHolder = null;

		// A row whose tag is missing or of another holder type is not reused; a fresh row is
		// inflated instead.
		if (convertView != null && convertView.getTag() instanceof StepAcionViewHolder) {
			viewHolder = (StepAcionViewHolder) convertView.getTag();
		} else {
			viewHolder = new StepAcionViewHolder();
			// Inflated with a null parent, so the root's layout params from the XML are not
			// applied here.
			convertView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.builtin_automation_view_automationstepactionview, null);
			viewHolder.deviceTargetText = (TextView) convertView.findViewById(R.id.stepActionDeviceTarget);
			viewHolder.commandTargettext = (TextView) convertView.findViewById(R.id.stepActionCommand);
			viewHolder.groupRootText = (TextView) convertView.findViewById(R.id.stepActionCommandGroupRoot);
			viewHolder.derogateButton = (Button) convertView.findViewById(R.id.derogate_button);
			viewHolder.groupTitlelayout = (LinearLayout) convertView.findViewById(R.id.group_title_layout);
			viewHolder.playImageView = (ImageView) convertView.findViewById(R.id.playImageView);
			viewHolder.groupImageView = (ImageView) convertView.findViewById(R.id.groupImageView);
			viewHolder.houseStatusImageView = (ImageView) convertView.findViewById(R.id.houseStatusImageView);
			viewHolder.separator = convertView.findViewById(R.id.separator);
			convertView.setTag(viewHolder);
		}

		// The texts and icons share one enable rule: enabled only when the step action is both
		// active and actionEnable. For example, active=true with actionEnable=false gives a
		// disabled text.
		viewHolder.deviceTargetText.setEnabled(stepActionModel.stepActionDto.active && stepActionModel.stepActionDto.actionEnable);
		viewHolder.commandTargettext.setEnabled(stepActionModel.stepActionDto.active && stepActionModel.stepActionDto.actionEnable);

		viewHolder.deviceTargetText.setText(stepActionModel.dataObject.objectName);

		viewHolder.commandTargettext.setText(LocalizationUtils.getLocalizedCommand(context, stepActionModel.dataObject, stepActionModel.stepActionDto.method, stepActionModel.stepActionDto.param));


		// The group line is shown only when the target has parent groups and is not itself of
		// GROUP type. For a group target the layout is hidden even when groupsParent is set.
		if ((stepActionModel.groupsParent != null) && (ItemTypeEnum.getById(stepActionModel.dataObject.objectType) != ItemTypeEnum.GROUP)) {
			viewHolder.groupTitlelayout.setVisibility(View.VISIBLE);
			viewHolder.groupRootText.setText(Group.getGroupListDescription(stepActionModel.groupsParent));
			viewHolder.groupRootText.setEnabled(stepActionModel.stepActionDto.active && stepActionModel.stepActionDto.actionEnable);
		} else {
			// Hiding it explicitly matters because a recycled row may still have it visible.
			viewHolder.groupTitlelayout.setVisibility(View.GONE);
		}


		viewHolder.playImageView.setEnabled(stepActionModel.stepActionDto.active && stepActionModel.stepActionDto.actionEnable);		

		viewHolder.groupImageView.setEnabled(stepActionModel.stepActionDto.active && stepActionModel.stepActionDto.actionEnable);

		// Visibility is decided on every call by the time service from the step action id, not
		// cached in the model.
		viewHolder.houseStatusImageView.setVisibility(this.timeService.isSomeHouseStatusCouldDisabledTimeProgramWithStepAction(stepActionModel.stepActionDto.id) ? View.VISIBLE : View.GONE);

		// Outside DETAIL, the button's visibility, text and listener are left as they are, so a
		// reused row keeps the layout's or a previous call's state.
		if (mode == StepLevelMode.DETAIL) {
			viewHolder.derogateButton.setVisibility(View.VISIBLE);
			// The label follows the active flag: an active action offers derogate, an inactive one
			// offers activate.
			viewHolder.derogateButton.setText(
					stepActionModel.stepActionDto.active ?
							context.getResources().getText(R.string.time_program_derogate_key)
							:
								context.getResources().getText(R.string.time_program_activate_key)
					);
			// A new listener replaces the old one on each call, so a recycled row never acts on
			// the step action it showed before.
			viewHolder.derogateButton.setOnClickListener(new BackgroundOnClickListener(new Runnable() {



				@Override
				public void run() {
					try {
						// The active flag is read when the button is clicked, not when the row was
						// built, and is passed with the action id and the construction-time
						// calendar.
						timeService.setStepActionRules(
								calendar,
								stepActionModel.stepActionDto.id,
								stepActionModel.stepActionDto.active);
					} catch (NotConnectedException e) {
						// A lost connection is only logged as a warning; the row is not refreshed
						// and the user sees no error.
						Log.w(TAG, "NotConnected exception ignored", e);
					}
				}
			}));

		}

		// Only the model flagged as lastAction shows the separator; the else branch hides it again
		// on recycled rows.
		if (stepActionModel.lastAction) {
			viewHolder.separator.setVisibility(View.VISIBLE);
		} else {
			viewHolder.separator.setVisibility(View.GONE);
		}
		return convertView;
	}
}
