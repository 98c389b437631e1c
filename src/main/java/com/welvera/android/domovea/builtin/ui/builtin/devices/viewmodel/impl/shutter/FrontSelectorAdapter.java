/*
 * Multi-selection list adapter over the fronts of a weather comfort device, each item pairing a
 * front index with its display name. Selection lives in the inherited selectedItems list; taps
 * toggle it, and it is converted to and from a sun tracking string with one 'T' or 'F' per front
 * in list order. Validation only runs the runnable set through setOnValidateRunnable, if any.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.shutter;

import android.content.Context;
import android.util.Pair;

import com.welvera.android.domovea.builtin.ui.builtin.support.adapter.RightListViewMultipleAdapter;

import java.util.ArrayList;
import java.util.List;

public class FrontSelectorAdapter extends RightListViewMultipleAdapter<Pair<Integer,String>>{

	private Runnable mValidateRunnable;
	
	public FrontSelectorAdapter(Context context,List<Pair<Integer,String>> itemsList ) {
		super(context, itemsList);
		// Starts with no front selected.
		selectedItems=new ArrayList<Pair<Integer,String>>();
	}

	@Override
	protected Integer getImageRessource(Pair<Integer,String> item) {
		return null;
	}

	@Override
	protected String format(Pair<Integer,String> item) {
		return item.second;
	}

	@Override
	protected void onSelectedItem(Pair<Integer,String> item) {
		if (selectedItems.contains(item))
			selectedItems.remove(item);
		else
			selectedItems.add(item);
		notifyDataSetChanged();
	}

	@Override
	public void onSelectionValidated() {
		if(mValidateRunnable != null){
			mValidateRunnable.run();
		}
	}
	
	public void setOnValidateRunnable(Runnable runnable) {
		mValidateRunnable=runnable;
	}
	
	public void setSunTrackingState(String state) {
		// 'X' characters are dropped before positions are counted, so "XTF" becomes "TF": item 0
		// is selected and item 1 deselected. The stripped string must not be longer than
		// itemsList; any character other than T or F leaves that item as it was.
		state=state.replace("X","");
		for( int i=0, len=state.length(); i<len; i++ ){
			char stateChar = state.charAt(i);
			Pair<Integer,String> item=itemsList.get(i);
			switch(stateChar){
			case 'T':
				selectItem(item);
				break;
			case 'F':
				deselectItem(item);
				break;
			}
		}
		notifyDataSetChanged();
	}
	
	private void selectItem(Pair<Integer,String> item){
		if(!selectedItems.contains(item))
			selectedItems.add(item);
	}
	private void deselectItem(Pair<Integer,String> item){
		if(selectedItems.contains(item)){
			selectedItems.remove(item);
		}
	}
	public String getSunTrackingState()
	{
		String ret="";
		// Example: with three fronts and only item 1 selected the result is "FTF", which
		// setSunTrackingState reads back to the same selection.
		for(int i=0;i<itemsList.size();i++){
			Pair<Integer,String> item=itemsList.get(i);
			ret+=selectedItems.contains(item)?"T":"F";
		}
		return ret;
	}
}
