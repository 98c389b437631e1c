/*
 * Runs the action that follows a click on a data object: it opens a screen or a detail dialog
 * chosen by the object's type and by the device's resource flags. The host activity can first
 * claim the action through the nested interceptor interface. Screens are started through
 * IntentHelper, with the activity title as parent name and the object as an extra.
 */
package com.welvera.android.domovea.builtin.ui.common.support.tools;

import android.app.Activity;
import android.content.Intent;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Camera;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Group;
import com.welvera.android.domovea.builtin.ui.common.support.activity.DomoveaActivity;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.cameras.CameraDetailActivity;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.DeviceDetailFragment;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.DevicesActivity;

/**
 * Classe contenant les actions spécifiques à exécuter après un clic sur un objet
 */
public class DataObjectAction {

	/**
	 * Typed as DomoveaActivity because the detail dialog needs its support fragment manager.
	 */
	private final DomoveaActivity activity;

	public DataObjectAction(Activity a) {
		// The cast throws ClassCastException at construction if the activity is not a
		// DomoveaActivity.
		activity = (DomoveaActivity) a;
	}

	/**
	 * Lance une action spécifique à l'objet {@code dataObject}. <br/>
	 * Branche un listener supplémentaire si l'activité implémente l'interface
	 * {@link DataObjectActionInterceptor}.
	 * 
	 * @param dataObject
	 */
	public void run(DataObject dataObject) {
		
		// The interceptor runs before any navigation; returning true cancels the default action
		// entirely.
		if (activity instanceof DataObjectActionInterceptor) {
			boolean isIntercepted = ((DataObjectActionInterceptor) activity).interceptAction(dataObject); 
			if (isIntercepted) {
				return;
			}
		}
		
		// Both flags come from resources, so they can differ by device configuration;
		// tabletDevicesActivated only matters in the non-tablet branch.
		boolean isTablet = activity.getResources().getBoolean(R.bool.isTablet);
		boolean tabletDevicesActivated = activity.getResources().getBoolean(R.bool.tabletDevicesActivated);
		if (isTablet) {
			if (dataObject instanceof Group) {
				// The extra key is the simple class name, so the object is stored under "Group";
				// the activity title becomes the "parentName" extra when it is not empty.
				IntentHelper.goToActivity(this.activity, DevicesActivity.class, this.activity.getTitle(),
						new IntentHelper.IntentPutExtra() {
							@Override
							public void putExtra(Intent intent) {
								intent.putExtra(Group.class.getSimpleName(), dataObject);
							}
						});
			} else if (dataObject instanceof Camera) {
				IntentHelper.goToActivity(this.activity, CameraDetailActivity.class, this.activity.getTitle(),
						new IntentHelper.IntentPutExtra() {
							@Override
							public void putExtra(Intent intent) {
								intent.putExtra(Camera.class.getSimpleName(), (Camera) dataObject);
							}
						});
			} else {
				// Any object that is neither a Group nor a Camera is shown in a dialog on tablets.
				final DeviceDetailFragment fragment = DeviceDetailFragment.newInstance(dataObject);
				// The fragment is final so the close callback can reach it and dismiss the dialog
				// itself.
				fragment.setCloseDetailRunnable(new Runnable() {
					@Override
					public void run() {
						fragment.dismiss();
					}
				});
				// Shown under the tag "deviceDetail" in the activity's support fragment manager.
				fragment.show(this.activity.getSupportFragmentManager(), "deviceDetail");
			}
		} else {
			// Phone layout: cameras open the smartphone camera screen, and groups always open the
			// smartphone devices list.
			if (dataObject instanceof Camera) {
				IntentHelper.goToActivity(this.activity, com.welvera.android.domovea.builtin.ui.mobile.smartphone.cameras.CameraDetailActivity.class, this.activity.getTitle(),
						new IntentHelper.IntentPutExtra() {
							@Override
							public void putExtra(Intent intent) {
								intent.putExtra(Camera.class.getSimpleName(), dataObject);
							}
						});
			} else if (!(dataObject instanceof Group) && tabletDevicesActivated) {
				// Non-group objects get the dialog only when tabletDevicesActivated is true;
				// otherwise they fall through to the devices list.
				final DeviceDetailFragment fragment = DeviceDetailFragment.newInstance(dataObject);
				fragment.setCloseDetailRunnable(new Runnable() {
					@Override
					public void run() {
						fragment.dismiss();
					}
				});
				fragment.show(this.activity.getSupportFragmentManager(), "deviceDetail");
			} else {
				IntentHelper.goToActivity(this.activity, com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.DevicesActivity.class, this.activity.getTitle(),
						new IntentHelper.IntentPutExtra() {
							@Override
							public void putExtra(Intent intent) {
								// This branch stores the object under "DataObject", not "Group",
								// so the receiving activity must read that key.
								intent.putExtra(DataObject.class.getSimpleName(), dataObject);
							}
						});
			}
		}
	}

	/**
	 * Wraps run in a Runnable so the action can be deferred or posted; the object is captured now
	 * and resolved only when the runnable executes.
	 */
	public Runnable getRunnable(final DataObject dataObject) {
		return new Runnable() {
			@Override
			public void run() {
				DataObjectAction.this.run(dataObject);
			}
		};
	}
	
	/**
	 * Interface qui doit être implémentée directement dans l'activité afin de
	 * connecter un handler additionnel lors du démarrage d'une action.
	 */
	public interface DataObjectActionInterceptor {
		/**
		 * Permet d'intercepter une action sur un {@link DataObject}.
		 * 
		 * @return true si l'action a été interceptée et ne doit pas être
		 *         exécutée.
		 */
		public boolean interceptAction(DataObject dataObject);	
	}

}
