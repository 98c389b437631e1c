/*
 * Lists week models as rows, each with a colour swatch and a localized name, and marks the
 * selected model with an icon and a grey background. Tapping a row passes that model to the
 * ChooseWeekModelAction set through the setter; if none is set, the tap is only logged. Rows reuse
 * their views through a ViewHolder stored in each row's tag.
 */
package com.welvera.android.domovea.builtin.ui.builtin.automation.seven;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.services.timeprogram.model.WeekModel;
import com.welvera.android.domovea.builtin.ui.builtin.support.adapter.RightListViewAdapter;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DomoTouchListener;
import com.welvera.android.domovea.builtin.ui.common.automation.utils.LocalizationUtils;

import java.util.List;

public class ChooseWeekModelAdapter extends RightListViewAdapter implements AdapterView.OnItemClickListener {
     
    private static final String TAG = ChooseWeekModelAdapter.class.getSimpleName();

    /**
     * Holds the same list reference that is passed to the superclass.
     */
    private final List<WeekModel> itemIds;

    private ChooseWeekModelAction chooseWeekModelAction;
    
    public void setChooseWeekModelAction(
			ChooseWeekModelAction chooseWeekModelAction) {
		this.chooseWeekModelAction = chooseWeekModelAction;
	}

	public ChooseWeekModelAdapter(Context context, List<WeekModel> list) {
        super(context, list);
        this.itemIds = list;
    }
    
    @Override
    protected int getLayoutId() {
    	return R.layout.builtin_automation_chooseweekmodel_list_item;
    }
    
    /**
     * Returns null because getView sets the row text itself.
     */
    @Override
	protected String format(Object item) {
    	return null;
	}

	@Override
	protected Integer getImageRessource(Object item) {
		return null;
	}
    

    
    @Override
    protected void onSelectedItem(Object item)
    {
    	if (chooseWeekModelAction != null) {
	    	// The cast assumes every item in the list is a WeekModel.
	    	WeekModel weekModel = (WeekModel) item;
	    	chooseWeekModelAction.run(weekModel);
    	} else {
    		Log.w(TAG, "chooseWeekModelAction not defined");
    	}
    	
    }
    
    /** {@inheritDoc} */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder viewHolder;
    	
    	if (convertView == null) {
    		convertView = inflater.inflate(getLayoutId(), null);
    		viewHolder = new ViewHolder();
    		viewHolder.layout = convertView;
    		// mutate gives this row's background its own drawable state, so setting one row's
    		// colour does not recolour other rows built from the same resource.
    		viewHolder.color =  ((GradientDrawable)convertView.findViewById(R.id.color_view).getBackground().mutate());
            viewHolder.text = (TextView) convertView.findViewById(R.id.text_view);
            viewHolder.selectedImage = (ImageView) convertView.findViewById(R.id.selected_icon);
            viewHolder.selectionLayout = (LinearLayout) convertView.findViewById(R.id.clickable_layout);
            convertView.setTag(viewHolder);
    	    
    	} else {
    		viewHolder = (ViewHolder) convertView.getTag();
    	}
    	
        WeekModel weekModel = (WeekModel) getItem(position);

        viewHolder.color.setColor(weekModel.weekColor);
        viewHolder.text.setText(LocalizationUtils.getDefaultWeekModelName(ctx, weekModel.name));
        
        // Both listeners are set on every bind, not only on inflation, so a recycled row reports
        // the position it currently shows.
        viewHolder.selectionLayout.setOnTouchListener(new DomoTouchListener(0.95F));
        viewHolder.selectionLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onSelectedItem(itemsList.get(position));
			}
		});
        
        
        // A row is marked as selected when it equals selectedItem, or when both the row item and
        // selectedItem are null. Every other row is reset explicitly, because a recycled view
        // keeps the icon and background of the row it showed before.
        if (selectedItem != null && selectedItem.equals(itemsList.get(position))){
        	viewHolder.selectedImage.setVisibility(View.VISIBLE);
        	viewHolder.layout.setBackgroundResource(R.color.builtin_lighterGreyBackground);
        } else if (selectedItem == null && itemsList.get(position) == null){
        	viewHolder.selectedImage.setVisibility(View.VISIBLE);
        	viewHolder.layout.setBackgroundResource(R.color.builtin_lighterGreyBackground);
        } else {
        	viewHolder.selectedImage.setVisibility(View.INVISIBLE);
        	viewHolder.layout.setBackgroundResource(R.drawable.transparent_drawable);
        }
        return convertView;
    }
    
    
    public class ViewHolder {

    	public View layout;
        public GradientDrawable color;
        public TextView text;
        public ImageView selectedImage;
        public LinearLayout selectionLayout;
        
    }

	/**
	 * Does nothing; taps go through the click listener that getView sets on each row.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	
	}
	
}
