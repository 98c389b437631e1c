/*
 * Lists week models, each row showing the model's colour swatch and its localized name. The
 * adapter is also the list's item click listener and passes the tapped model to the given action.
 * Rows are recycled through a ViewHolder stored in the view's tag.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.automation;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.services.timeprogram.model.WeekModel;
import com.welvera.android.domovea.builtin.ui.common.automation.utils.LocalizationUtils;
import com.welvera.android.domovea.builtin.ui.common.support.adapter.DomoveaAdapter;

import java.util.List;

public class ChooseWeekModelAdapter extends DomoveaAdapter implements AdapterView.OnItemClickListener
{
    private final static String TAG = ChooseWeekModelAdapter.class.getSimpleName();
    
    private final List<WeekModel> weekModelList;
    private final ChooseWeekModelAction chooseWeekModelAction;

    public class ViewHolder
    {
        public GradientDrawable color;
        public TextView text;
    }

    public ChooseWeekModelAdapter(Context context, List<WeekModel> weekModelList, ChooseWeekModelAction chooseWeekModelAction)
    {
        super(context);

        this.weekModelList = weekModelList;
        this.chooseWeekModelAction = chooseWeekModelAction;
    }

    public int getCount() {
        return weekModelList.size();
    }

    public Object getItem(int position) {
        return weekModelList.get(position);
    }

    public long getItemId(int position) {
        // The position is the id, so ids are not stable if the list changes.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = null;
        ViewHolder holder;
        if (convertView == null)
        {
            v = inflater.inflate(R.layout.mobile_smartphone_automation_chooseweekmodel_list_item, null);

            holder = new ViewHolder();
            // mutate gives this row its own background state, so setting its colour does not
            // change other views that share the drawable; the background must be a
            // GradientDrawable or the cast fails.
            holder.color = (GradientDrawable) v.findViewById(R.id.color_view).getBackground().mutate();
            holder.text = (TextView) v.findViewById(R.id.text_view);
            v.setTag(holder);
        }
        else
        {
            v = convertView;
            holder = (ViewHolder) convertView.getTag();
        }

        WeekModel weekModel = (WeekModel) getItem(position);
        holder.color.setColor(weekModel.weekColor);
        // The model name goes through LocalizationUtils.getDefaultWeekModelName before it is
        // shown.
        holder.text.setText(LocalizationUtils.getDefaultWeekModelName(ctx, weekModel.name));

        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Without an action, a click only logs a warning.
        if (chooseWeekModelAction != null) {
            WeekModel weekModel = (WeekModel) getItem(position);
            chooseWeekModelAction.run(weekModel);
        } else {
            Log.w(TAG, "chooseWeekModelAction not defined");
        }
    }
}
