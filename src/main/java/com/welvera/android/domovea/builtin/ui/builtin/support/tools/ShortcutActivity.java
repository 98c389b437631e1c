/*
 * Turns a shortcut into a devices screen. Once the manager is ready, it reads the history and
 * group id passed in by DataObjectAction and looks the group up through ItemsService. It then
 * opens DevicesActivity with that group appended to the history.
 */
package com.welvera.android.domovea.builtin.ui.builtin.support.tools;

import android.content.Intent;

import com.welvera.android.domovea.builtin.bo.Group;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.ui.builtin.devices.activity.DevicesActivity;
import com.welvera.android.domovea.builtin.ui.common.support.activity.BindedAndConnectedDomoveaActivity;
import com.welvera.android.domovea.builtin.ui.common.support.tools.IntentHelper;

import java.util.ArrayList;
import com.welvera.android.domovea.builtin.persistence.dao.DataObjectTypeEnum;

public class ShortcutActivity extends BindedAndConnectedDomoveaActivity {

	@Override
	protected void onManagerReady() {
		super.onManagerReady();
		// Both extras come from DataObjectAction's Shortcut branch.
		ArrayList<Group> history = getIntent().getParcelableArrayListExtra("GroupHistory");
		String groupId = getIntent().getStringExtra("GroupId");
		// The lookup needs the manager, so it runs here rather than in onCreate.
		Group newGroup = (Group)manager.getBusinessService(ItemsService.class).getDataObjectByUrn(
				groupId, 
				DataObjectTypeEnum.GROUP);
		// Adds the target group last, so DevicesActivity shows it as the current level.
		history.add(newGroup);
		// The anonymous class needs a final reference to the history.
		final ArrayList<Group> finalHistory = history;
		IntentHelper.goToActivity(this, DevicesActivity.class, getTitle(), new IntentHelper.IntentPutExtra(){
			@Override
			public void putExtra(Intent intent) {
				intent.putExtra("GroupHistory", finalHistory);
			}
		});
	}
}
