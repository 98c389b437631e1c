/*
 * An adapter that fills a list with alarm zones, one row per zone, showing the zone name, an alarm
 * on/off state icon and either an arrow or a pair of off/on command buttons. Rows are recycled
 * through a CellHolder kept in each view's tag, and every call to getView rewrites all row
 * content, so reused views never keep the previous row's state. A row click stores its position
 * and redraws the list, so only that row shows its buttons. Calling setZones replaces the rows and
 * clears that selection.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.security;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.services.resource.ResourceService;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DomoHorizontalTextButton;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.alarm.GlobalAlarmZoneModel;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.InAppBitmapWorker;

import java.util.ArrayList;
import java.util.List;

public class GlobalAlarmZoneListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    /**
     * Caches the child views of one row so a recycled row skips the findViewById lookups; the two
     * buttons are typed View because the layout may supply either a DomoHorizontalTextButton or an
     * ImageButton.
     */
    public static class CellHolder {
        public TextView nameView;
        public View button1;
        public View button2;
        public ImageView arrow;
        public ImageView status;
    }

    private final DataObject dataObject;
    private final ResourceService resourceService;
    private final StatusService statusService;
    private final StatusSubsetListenerImpl statusListener;
    private final InAppBitmapWorker imageWorker;
    private final LayoutInflater inflater;
    private final Resources resources;
    private final List<GlobalAlarmZoneModel> zones = new ArrayList<>();
    /**
     * Position of the row whose command buttons are shown; -1 matches no row because positions
     * start at 0.
     */
    private int selectedId = -1;

    public GlobalAlarmZoneListAdapter(LayoutInflater inflater, InAppBitmapWorker imageWorker, Resources resources, StatusService statusService, ResourceService resourceService, StatusSubsetListenerImpl statusListener, DataObject dataObject) {
        this.inflater = inflater;
        this.imageWorker = imageWorker;
        this.resources = resources;
        this.statusService = statusService;
        this.resourceService = resourceService;
        this.statusListener = statusListener;
        this.dataObject = dataObject;
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list are
     * not shown until setZones runs again. A null list makes addAll throw after the clear has
     * already emptied the rows. The selection is reset because an old position may now point at a
     * different zone.
     */
    public void setZones(List<GlobalAlarmZoneModel> _zones) {
        this.zones.clear();
        this.zones.addAll(_zones);
        this.selectedId = -1;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return zones.size();
    }

    @Override
    public Object getItem(int position) {
        return zones.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change meaning whenever setZones reorders or
        // replaces the zones.
        return position;
    }

    @Override
    public View getView(int position, View _convertView, ViewGroup parent) {

        CellHolder statusPartViewHolder;
        View convertView = _convertView;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.builtin_devices_viewmodel_impl_securityl_alarm_zone_cellview, null);

            statusPartViewHolder = new CellHolder();
            statusPartViewHolder.nameView = (TextView) convertView.findViewById(R.id.zone_name);
            statusPartViewHolder.button1 = convertView.findViewById(R.id.button_1);
            statusPartViewHolder.button2 = convertView.findViewById(R.id.button_2);
            statusPartViewHolder.arrow = (ImageView) convertView.findViewById(R.id.arrow_image);
            statusPartViewHolder.status = (ImageView) convertView.findViewById(R.id.status);

            // The tag lets the else branch below reuse the holder; any recycled view handed in
            // must have come from this method, or the cast fails.
            convertView.setTag(statusPartViewHolder);
        } else {
            statusPartViewHolder = (CellHolder) convertView.getTag();
        }

        final GlobalAlarmZoneModel zone = zones.get(position);
        statusPartViewHolder.nameView.setText(zone.objectName);

        //OFF Button
        UIButtonCommandConf offCommand = new UIClickableButtonCommandConf(R.drawable.builtin_command_alarm_off_small, resources.getString(R.string.builtin_old_alarm_action_off), zone.disableCommand);
        // The button content depends on the view's runtime type: a DomoHorizontalTextButton gets
        // icon and text, an ImageButton gets only the icon, and any other view gets neither but is
        // still bound below.
        if (statusPartViewHolder.button1 instanceof DomoHorizontalTextButton) {
            ((DomoHorizontalTextButton) statusPartViewHolder.button1).fill(offCommand.getImageResource(), offCommand.getText());
        } else if (statusPartViewHolder.button1 instanceof ImageButton) {
            ((ImageButton) statusPartViewHolder.button1).setImageResource(offCommand.getImageResource());
        }
        // Binding runs on every getView call, so a recycled button is rebound to this row's zone
        // command rather than keeping the previous row's.
        offCommand.bindCommand(statusPartViewHolder.button1);

        //ON Button
        UIButtonCommandConf onCommand = new UIClickableButtonCommandConf(R.drawable.builtin_command_alarm_on_small, resources.getString(R.string.builtin_old_alarm_action_on), zone.enableCommand);
        if (statusPartViewHolder.button2 instanceof DomoHorizontalTextButton) {
            ((DomoHorizontalTextButton) statusPartViewHolder.button2).fill(onCommand.getImageResource(), onCommand.getText());
        } else if (statusPartViewHolder.button2 instanceof ImageButton) {
            ((ImageButton) statusPartViewHolder.button2).setImageResource(onCommand.getImageResource());
        }
        onCommand.bindCommand(statusPartViewHolder.button2);

        // A blocked zone still shows its buttons when selected, but they cannot be pressed.
        statusPartViewHolder.button1.setEnabled(!zone.isBlocked);
        statusPartViewHolder.button2.setEnabled(!zone.isBlocked);

        //STATUS
        if (zone.alarmState) {
            statusPartViewHolder.status.setImageResource(R.drawable.builtin_stateindication_s_alarmon);
        } else {
            statusPartViewHolder.status.setImageResource(R.drawable.builtin_stateindication_s_alarmoff);
        }

        //Handle arrow vs button
        if (selectedId == position) {
            // For example, after a click on position 2, selectedId is 2, so row 2 hides its arrow
            // and shows off/on while every other row shows only the arrow.
            statusPartViewHolder.arrow.setVisibility(View.GONE);
            statusPartViewHolder.button1.setVisibility(View.VISIBLE);
            statusPartViewHolder.button2.setVisibility(View.VISIBLE);
        } else {
            statusPartViewHolder.arrow.setVisibility(View.VISIBLE);
            statusPartViewHolder.button1.setVisibility(View.GONE);
            statusPartViewHolder.button2.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The id argument is ignored; clicking the already selected row keeps it selected, and
        // there is no way to clear the selection short of calling setZones.
        selectedId = position;
        notifyDataSetChanged();
    }
}
