/*
 * Backs a search box. SearchFilter asks ItemsService for items that match the typed text within
 * the default group, keeps only the kinds that the shortcut settings allow, and publishes them
 * into objectList, which getCount and getItem read. Tapping a result runs the supplied
 * DataObjectAction and then puts the query text back into the EditText. The filter is created on
 * first request and reused after that.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.menu;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;

import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.services.Manager;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.services.settings.SettingsService;
import com.welvera.android.domovea.builtin.ui.common.support.tools.DataObjectAction;

import java.util.ArrayList;
import java.util.List;
import com.welvera.android.domovea.builtin.persistence.dao.DataObjectTypeEnum;

public class SearchAdapter extends ArrayAdapter<DataObject> implements AdapterView.OnItemClickListener {
	
	@SuppressWarnings("unused")
	private static final String TAG = SearchAdapter.class.getSimpleName();
	
    /**
     * Starts empty and is replaced whole by publishResults on each filtering pass.
     */
    public List<DataObject> objectList = new ArrayList<DataObject>();
    private CharSequence lastSearch;
    private final EditText editText;
    private final ItemsService itemService;
    private final SettingsService settingsService;
    private final DataObjectAction clickAction;
    private Filter searchFilter;

    public SearchAdapter(Manager manager, int textViewResourceId, DataObjectAction clickAction, EditText editText) {
        super(manager, textViewResourceId);
        this.editText = editText;
        this.itemService = manager.getBusinessService(ItemsService.class);
        this.settingsService = manager.getBusinessService(SettingsService.class);
        this.clickAction = clickAction;
    }

    @Override
    public int getCount() {
        // Reports 0 when objectList is null, which is the state a null query leaves behind, since
        // its results carry no values.
        return objectList == null ? 0 : objectList.size();
    }

    @Override
    public DataObject getItem(int arg0) {
        return objectList.get(arg0);
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View parent, int position, long id) {
    	DataObject item = getItem(position);
    	// A null entry throws before the action runs, so clickAction never receives null.
    	if (item == null) throw new IllegalStateException("item is null. We call DevicesActivity with a null value in DataObject extra");
    	clickAction.run(item);
    	
    	// After the action, the field is reset to the query that produced the current list and the
    	// cursor is placed at its end, so the same search text stays in place.
    	editText.setText(lastSearch);
    	editText.setSelection(editText.length());
    }

    @Override
    public Filter getFilter() {
        if (searchFilter == null) searchFilter = new SearchFilter();
        return searchFilter;     
    }       
    
    private class SearchFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence search) {
        	FilterResults results = new FilterResults();
        	if (search != null) {
        		// If reading the settings raises NotConnectedException, the search runs with group
        		// id 0.
        		int defaultGroupId = 0;
				try {
					defaultGroupId = settingsService.getDefaultGroupId();
				} catch (NotConnectedException e) { /* Nous sommes offline */ }
        		List<DataObject> temp = itemService.search(search.toString(), defaultGroupId);
                List<DataObject> objects = new ArrayList<DataObject>();
                // The devices shortcut flag opens every category, while each other flag opens only
                // its own. For example, devices off and cameras on gives cameras only, and devices
                // on gives all four kinds.
                boolean camerasAllowed = settingsService.showDevicesShortcut() || settingsService.showCamerasShortcut();
		        boolean devicesAllowed = settingsService.showDevicesShortcut();
		        boolean securityAllowed = settingsService.showDevicesShortcut() || settingsService.showSecurityShortcut();
				boolean sequencesAllowed = settingsService.showDevicesShortcut() || settingsService.showAutomationsShortcut();
				
                for (DataObject dataObject : temp) {
					// Security is tested first, so a security device of type DEVICE is kept or
					// dropped by securityAllowed, not devicesAllowed; types other than the four
					// handled here are always dropped.
					if(dataObject.isSecurityDevice()) {
						if (securityAllowed) {
							objects.add(dataObject);
						}
					}
					else if(dataObject.dataObjectType == DataObjectTypeEnum.DEVICE || dataObject.dataObjectType == DataObjectTypeEnum.GROUP) {
						if (devicesAllowed) {
							objects.add(dataObject);
						}
					}
					else if(dataObject.dataObjectType == DataObjectTypeEnum.CAMERA) {
						if (camerasAllowed) {
							objects.add(dataObject);
						}
					}
					else if(dataObject.dataObjectType == DataObjectTypeEnum.SEQUENCE) {
						if (sequencesAllowed) {
							objects.add(dataObject);
						}
					}
				}
                
                results.count = objects.size();
                results.values = objects;
            }
            else {
            	// A null query yields count 0 and null values.
            	results.count = 0;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence search, FilterResults results) {
            // Runs on the UI thread and replaces the list wholesale.
            // The query is recorded here with the results it produced and read later by onItemClick.
            lastSearch = search;
            objectList = (List<DataObject>) results.values;
            notifyDataSetChanged();
        }
    }
}
