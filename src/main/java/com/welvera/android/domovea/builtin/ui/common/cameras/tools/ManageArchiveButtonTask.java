/*
 * Task that decides whether to show a camera's archive button: it asks the resource service
 * whether the camera has archives, only when the camera passes the snapshot right check, and then
 * sets the button to visible or gone.
 */
package com.welvera.android.domovea.builtin.ui.common.cameras.tools;

import android.view.View;
import android.widget.Button;

import com.welvera.android.domovea.builtin.bo.Camera;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.Manager;
import com.welvera.android.domovea.builtin.services.resource.ResourceService;
import com.welvera.android.domovea.builtin.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.BasicAsyncTask;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.RetryableAsyncTask;

public class ManageArchiveButtonTask extends BasicAsyncTask<ManageArchiveButtonTask.InitArgs, Void, ManageArchiveButtonTask.Result> {

	public ManageArchiveButtonTask(InitArgs... arguments) {
		super(arguments);
	}

	@Override
	protected Result doInBackgroundManaged(InitArgs... args)
			throws Throwable {
		Result result = new Result();
		
		// Only the first argument is read; the button is carried in the result so that the post
		// step can change it.
		result.archiveButton = args[0].archiveButton;
		
		// Starts false, so without snapshot rights the button ends up hidden.
		result.hasArchive = false;
		
		if(RightsUtils.hasSnapshotRight(args[0].camera)){
			result.hasArchive =  args[0].manager.getBusinessService(ResourceService.class).cameraHasArchive(BaseIdentifier.parse(args[0].camera));
		}

		return result;
	}

	@Override
	protected void doPostExecuteWithResult(Result result) {
		super.doPostExecuteWithResult(result);

        if(result.hasArchive){
			result.archiveButton.setVisibility(View.VISIBLE);
		} else {
			// GONE also removes the button from the layout, unlike INVISIBLE.
			result.archiveButton.setVisibility(View.GONE);
		}
	}


    /**
     * Lets the retry support build a new task from the given arguments.
     */
    public static class Retryable extends RetryableAsyncTask<InitArgs, ManageArchiveButtonTask>{
        @Override
        protected ManageArchiveButtonTask instanciateTask(InitArgs... arguments) {
            return new ManageArchiveButtonTask(arguments);
        }
    }

    public static class Result{
    	public Button archiveButton;
    	public Boolean hasArchive;
    }

    public static class InitArgs{
    	public Manager manager;
        public Camera camera;
		public Button archiveButton;
    }

}
