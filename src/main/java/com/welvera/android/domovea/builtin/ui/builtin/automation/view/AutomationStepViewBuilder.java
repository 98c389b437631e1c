/*
 * Builds or refreshes the header row of one time-program step: its time, an optional sunrise or
 * sunset indication, and a derogate/activate button. Child views are cached in a StepViewHolder
 * tag so recycled rows skip lookups. All displayed state comes from the StepDto and hour mode
 * given at construction. The StepLevelMode passed per call picks the button: DETAIL shows the
 * all-derogate button and hides the single one, while other modes show the single one only when
 * the step's actions are enabled. Both buttons hand the StepDto to the AutomationStepAction given
 * at construction.
 */
package com.welvera.android.domovea.builtin.ui.builtin.automation.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.services.timeprogram.dto.StepDto;
import com.welvera.android.domovea.builtin.services.timeprogram.dto.StepTitleMode;
import com.welvera.android.domovea.builtin.ui.common.automation.dataSource.StepLevelMode;
import com.welvera.android.domovea.builtin.ui.common.automation.navigation.AutomationStepAction;
import com.welvera.android.domovea.builtin.ui.common.automation.utils.TimeSpanUtils;

import java.util.Calendar;

public class AutomationStepViewBuilder {
	
	private static final String TAG = AutomationStepViewBuilder.class.getSimpleName();
	private final Context context;
	private final AutomationStepAction automationStepAction;
	private StepDto stepDto;
	/**
	 * Chooses whether the row shows only the time (HOUR) or also an ephemeris icon and label
	 * (EPHEMERIS, SHIFTED_EPHEMERIS).
	 */
	private final StepTitleMode hourMode;
	
	public static class StepViewHolder {
		public TextView stepHourText;
		public Button derogateButton;
		public Button allDerogatebutton;
		public ImageView ephemerisImage;
		public TextView ephemerisText;
	}
	
	
	
	public AutomationStepViewBuilder(Context context, StepDto stepDto, AutomationStepAction automationStepAction, StepTitleMode hourMode) {
		this.stepDto = stepDto;
		this.context = context;
		this.automationStepAction = automationStepAction;
		this.hourMode = hourMode;
	}

	public View prepareStepView(LayoutInflater inflater, View convertView, StepLevelMode mode, Calendar actualCal) {
		StepViewHolder viewHolder = null;
		// Rows whose tag is not a StepViewHolder are not reused; a fresh row is inflated with a
		// null parent.
		if (convertView != null && convertView.getTag() instanceof StepViewHolder) {
			viewHolder = (StepViewHolder) convertView.getTag();
		} else {
			viewHolder = new StepViewHolder();
			convertView = inflater.inflate(R.layout.builtin_automation_hour_step, null);
			viewHolder.stepHourText = (TextView) convertView.findViewById(R.id.hour_text);
			viewHolder.derogateButton = (Button) convertView.findViewById(R.id.derogate_button);
			viewHolder.allDerogatebutton = (Button) convertView.findViewById(R.id.all_derogate_button);
			viewHolder.ephemerisImage = (ImageView) convertView.findViewById(R.id.ephemeris_image);
			viewHolder.ephemerisText = (TextView) convertView.findViewById(R.id.ephemeris_text);
			convertView.setTag(viewHolder);
		}

		// The time text is always set from stepDto.timeSpan, whichever hour mode applies.
		viewHolder.stepHourText.setText(TimeSpanUtils.formatHHmm(stepDto.timeSpan));

		// HOUR hides both ephemeris views; the two ephemeris modes show them with an icon and
		// label picked from stepDto.mode.
		switch(hourMode) {
		case HOUR: 
			viewHolder.ephemerisImage.setVisibility(View.GONE);
			viewHolder.ephemerisText.setVisibility(View.GONE);
			break;
		case EPHEMERIS: 
			viewHolder.ephemerisImage.setVisibility(View.VISIBLE);
			viewHolder.ephemerisText.setVisibility(View.VISIBLE);
			viewHolder.ephemerisImage.setImageResource(this.getEphemerisImageResourceId(stepDto));
			viewHolder.ephemerisText.setText(this.context.getResources().getText(this.getEphemerisLocalizedResourceId(stepDto)));
			break;
		case SHIFTED_EPHEMERIS: 
			viewHolder.ephemerisImage.setVisibility(View.VISIBLE);
			viewHolder.ephemerisText.setVisibility(View.VISIBLE);
			viewHolder.ephemerisImage.setImageResource(this.getEphemerisImageResourceId(stepDto));
			// The shifted mode appends a space and the step's hourStr after the sunrise or sunset
			// label.
			viewHolder.ephemerisText.setText(
					this.context.getResources().getText(
							this.getEphemerisLocalizedResourceId(stepDto)
							)
							+ " "
							+ stepDto.hourStr);
			break;
		}

		// Same enable rule as for step actions: enabled only when both active and actionEnable
		// hold.
		viewHolder.ephemerisText.setEnabled(stepDto.active && stepDto.actionEnable);
		viewHolder.stepHourText.setEnabled(stepDto.active && stepDto.actionEnable);		

		// In DETAIL only the all-derogate button, with step-level labels, acts on the step; the
		// single button is hidden.
		if (mode == StepLevelMode.DETAIL) {
			viewHolder.allDerogatebutton.setVisibility(View.VISIBLE);
			viewHolder.allDerogatebutton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The listener reads the stepDto field at click time and passes it to the
					// action.
					automationStepAction.run(stepDto);
				}
			});
			viewHolder.derogateButton.setVisibility(View.GONE);
			viewHolder.allDerogatebutton.setText(
					stepDto.active ?
							context.getResources().getString(R.string.builtin_action_programs_derogate_step)
							:
								context.getResources().getString(R.string.builtin_action_programs_activate_step)
					);
		} else {
			// Outside DETAIL the all-derogate button's visibility is not set here, so it keeps the
			// layout's or a previous call's state.
			viewHolder.derogateButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					automationStepAction.run(stepDto);
				}
			});
			viewHolder.derogateButton.setText(
					stepDto.active ?
							context.getResources().getString(R.string.time_program_derogate_key)
							:
								context.getResources().getString(R.string.time_program_activate_key)
					);
			// INVISIBLE rather than GONE keeps the button's space in the layout when the step's
			// actions are disabled.
			viewHolder.derogateButton.setVisibility(
					stepDto.actionEnable ? View.VISIBLE : View.INVISIBLE
					);
		}
		return convertView;
	}
	
	/**
	 * Returns the full-colour sunset or sunrise drawable when the step is active and enabled,
	 * otherwise the other variant. Returns 0 for any other mode.
	 */
	private int getEphemerisImageResourceId(StepDto stepDto) {
		int result = 0;
		switch(stepDto.mode) {
		case SUNSET:
			result =  (stepDto.active && stepDto.actionEnable) ? R.drawable.o_sunset : R.drawable.o_sunsetg;
			break;
		case SUNRISE:
			result = (stepDto.active && stepDto.actionEnable) ? R.drawable.o_sunrise : R.drawable.o_sunriseg;
			break;
		}

		return result;
	}

	/**
	 * Picks the sunset or sunrise label resource from stepDto.mode; any other mode leaves 0.
	 */
	private int getEphemerisLocalizedResourceId(StepDto stepDto) {
		int result = 0;
		switch(stepDto.mode) {
		case SUNSET:
			result =  R.string.time_program_sunset_key;
			break;
		case SUNRISE:
			result = R.string.time_program_sunrise_key;
			break;
		}
		return result;
	}
}
