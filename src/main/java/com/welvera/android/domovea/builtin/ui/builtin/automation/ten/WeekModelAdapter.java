/*
 * Lists week models: each row shows the model's colour swatch, its localized name and a button
 * that opens a calendar modification dialog for that model. The dialog starts from the current
 * date of the fragment tagged TimelineFragment when the given FragmentManager finds it, and from
 * now otherwise.
 */
package com.welvera.android.domovea.builtin.ui.builtin.automation.ten;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.services.timeprogram.model.WeekModel;
import com.welvera.android.domovea.builtin.ui.builtin.automation.AutomationCalendarModificationFragment;
import com.welvera.android.domovea.builtin.ui.builtin.automation.AutomationTimelineFragment;
import com.welvera.android.domovea.builtin.ui.common.automation.utils.LocalizationUtils;
import com.welvera.android.domovea.builtin.ui.common.support.adapter.DomoveaAdapter;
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

    @Override
    public int getCount() {
        return weekModelList.size();
    }

    @Override
    public Object getItem(int position) {
        return weekModelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids follow the list order rather than the week
        // model id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // Rows are recycled: a new row is inflated and its views cached in a ViewHolder tag, and a
        // reused row takes its views from that tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.builtin_automation_weekmodel_list, null);
            viewHolder = new ViewHolder();
            // mutate gives each row its own drawable, so setColor on one row does not recolour
            // other rows sharing the same background resource.
            viewHolder.color = (GradientDrawable) convertView.findViewById(R.id.color_view).getBackground().mutate();
            viewHolder.text = (TextView) convertView.findViewById(R.id.text_view);
            viewHolder.changeWeekButton = (GreyedImageButton) convertView.findViewById(R.id.button_1);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final WeekModel weekModel = (WeekModel) getItem(position);

        viewHolder.color.setColor(weekModel.weekColor);
        viewHolder.text.setText(LocalizationUtils.getDefaultWeekModelName(ctx, weekModel.name));
        // The listener is set again on every bind so a recycled row opens the dialog for the week
        // model it now shows.
        viewHolder.changeWeekButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag must match the one under which AutomationActivity adds the timeline
                // fragment, or the dialog falls back to the current time.
                AutomationTimelineFragment automationTimelineFragment = (AutomationTimelineFragment) fragmentManager.findFragmentByTag("TimelineFragment");
                Calendar calendar = Calendar.getInstance();
                if (automationTimelineFragment != null) {
                    calendar = automationTimelineFragment.getCurrentDate();
                }
                AutomationCalendarModificationFragment automationCalendarModificationFragment = AutomationCalendarModificationFragment.newInstance(weekModel.id, calendar.getTimeInMillis());
                automationCalendarModificationFragment.show(fragmentManager, "AutomationCalendarModificationFragment");
            }
        });
        return convertView;
    }

    /**
     * Holds the row's views so getView does not search the layout again for recycled rows.
     */
    public class ViewHolder {
        public GradientDrawable color;
        public TextView text;
        public GreyedImageButton changeWeekButton;
    }

}
