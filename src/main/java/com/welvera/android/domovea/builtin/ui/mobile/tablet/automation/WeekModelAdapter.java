/*
 * Binds a list of week models to rows that each show the model's color swatch and localized name,
 * plus a button that opens a dialog for changing the week. Rows are recycled through a ViewHolder
 * kept in the view tag. The button's listener is rebound on every call, so it always targets the
 * model the row currently shows.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.automation;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.services.timeprogram.model.WeekModel;
import com.welvera.android.domovea.builtin.ui.common.automation.utils.LocalizationUtils;
import com.welvera.android.domovea.builtin.ui.common.support.adapter.DomoveaAdapter;
import com.welvera.android.domovea.builtin.ui.mobile.common.automation.AutomationFragment;
import com.welvera.android.domovea.builtin.ui.mobile.common.support.view.GreyedImageButton;

import java.util.Calendar;
import java.util.List;

public class WeekModelAdapter extends DomoveaAdapter {

	private static final String TAG = WeekModelAdapter.class.getSimpleName();

	private final Context context;
	private final List<WeekModel> weekModelList;
	private final FragmentManager fragmentManager;

	public WeekModelAdapter(Context context, List<WeekModel> weekModelList, FragmentManager fragmentManager) {
		super(context);
		this.context = context;
		this.weekModelList = weekModelList;
		this.fragmentManager = fragmentManager;
	}

	public int getCount() {
		return weekModelList.size();
	}

	public Object getItem(int position) {
		return weekModelList.get(position);
	}

	/**
	 * The list position doubles as the item id, so ids follow positions rather than models.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup viewgroup) {
		ViewHolder viewHolder;
		// A null view means no row is available for reuse, so a new one is inflated and its child
		// views are looked up once and cached in the holder.
		if (view == null) {
			// Inflate the view
			view = inflater.inflate(R.layout.mobile_common_automation_weekmodel_list, null);

			viewHolder = new ViewHolder();

			// mutate() gives this row its own drawable state, so setting the color below does not
			// recolor other views built from the same background resource.
			viewHolder.color = (GradientDrawable) view.findViewById(R.id.color_view).getBackground().mutate();
			viewHolder.text = (TextView) view.findViewById(R.id.text_view);
			viewHolder.changeWeekButton = (GreyedImageButton) view.findViewById(R.id.button_1);

			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		final WeekModel weekModel = (WeekModel) getItem(position);

		viewHolder.color.setColor(weekModel.weekColor);
		viewHolder.text.setText(LocalizationUtils.getDefaultWeekModelName(this.ctx, weekModel.name));

		// The listener is set on each bind, not only at inflation, so a recycled row opens the
		// dialog for its current model.
		viewHolder.changeWeekButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AutomationFragment automationFragment = (AutomationFragment) fragmentManager.findFragmentByTag("TimelineFragment");

				// The dialog starts at the date shown by the fragment tagged "TimelineFragment"
				// when that fragment is found, and otherwise at the current time.
				Calendar currentDate;
				if (automationFragment != null) {
					currentDate = automationFragment.getCurrentDate();
				} else {
					currentDate = Calendar.getInstance();
				}

				AutomationChangeWeekFragment automationChangeWeekFragment = AutomationChangeWeekFragment.newInstance(weekModel.id, currentDate);
				automationChangeWeekFragment.show(fragmentManager, "MeasureView");
			}
		});

		return view;
	}

	public class ViewHolder {
		public GradientDrawable color;
		public TextView text;
		public GreyedImageButton changeWeekButton;
	}
}
