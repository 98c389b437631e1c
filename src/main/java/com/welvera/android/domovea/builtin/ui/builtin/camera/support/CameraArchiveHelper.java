/*
 * Provides static helpers that show or hide a view from an ArchiveListStatus and format archive
 * timestamps, plus instance methods that delete archives. Deletion builds a
 * DeleteArchivesAsyncTask and can put an ArchiveDeletePopup in front of it. The task shows a
 * loading dialog, removes each archive through the resource service, then runs the caller's
 * postAction on the result path or shows an error dialog on the error path.
 */
package com.welvera.android.domovea.builtin.ui.builtin.camera.support;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateFormat;
import android.view.View;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Archive;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.SubsetListenerManager;
import com.welvera.android.domovea.builtin.services.resource.ResourceService;
import com.welvera.android.domovea.builtin.services.resource.ResourceServiceImpl;
import com.welvera.android.domovea.builtin.services.status.camera.ArchiveListStatus;
import com.welvera.android.domovea.builtin.ui.builtin.camera.view.ArchiveDeletePopup;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.AbstractStatusSubsetListener;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.ButtonVisibleFromStatus;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.ShowLoadingAsyncTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CameraArchiveHelper {

    /**
     * Binds a handler to the status of the given DataObject. The view is VISIBLE while
     * buttonVisibleFromStatus accepts the current ArchiveListStatus. It is GONE when the predicate
     * rejects the status and when handleDefaultStatus is called.
     */
    public static void binStatusHandler(SubsetListenerManager service, DataObject dataObject, AbstractStatusSubsetListener subsetListener, final ButtonVisibleFromStatus<ArchiveListStatus> buttonVisibleFromStatus, final View view) {
        StatusHandlerPattern<ArchiveListStatus, Void, BaseIdentifier> statusHandler = new StatusHandlerPattern<ArchiveListStatus, Void, BaseIdentifier>() {
            // The handler keeps no per-item data, since its holder type is Void, so recycling has
            // nothing to release.
            @Override
            protected void handleHolderRecycling(Void p) {
                // Nothing to do
            }
            @Override
            protected void handleStatus(Void p, final ArchiveListStatus status) {
                if (buttonVisibleFromStatus.isVisible(status)) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }
            }

            @Override
            protected void handleDefaultStatus(Void p) {
                view.setVisibility(View.GONE);
            }
        };
        statusHandler.bind(service, subsetListener, BaseIdentifier.parse(dataObject), null, null);
    }

    /**
     * Returns the localized today or yesterday label when the date falls on the current or
     * previous calendar day of the default Calendar. Any other date comes back as a dd/MM/yy
     * string.
     */
    public static String archiveDateToString(Date date, Resources resources) {
        Calendar archiveCal = Calendar.getInstance();
        archiveCal.setTime(date); //set to date


        Calendar now = Calendar.getInstance();

        Calendar yesterday = Calendar.getInstance();
        // Subtracting a day through Calendar also rolls the year back. So on the first day of a
        // year, an archive from the last day of the previous year still matches yesterday.
        yesterday.add(Calendar.DATE, -1);


        // Both year and DAY_OF_YEAR must match. DAY_OF_YEAR alone would treat the same day of
        // another year as today.
        if (archiveCal.get(Calendar.YEAR) == now.get(Calendar.YEAR) && archiveCal.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
            return resources.getString(R.string.builtin_today);
        } else if (archiveCal.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR) && archiveCal.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR)) {
            return resources.getString(R.string.builtin_yesterday);
        }
        return DateFormat.format("dd/MM/yy", date).toString();
    }

    public static String archiveHour(Date date) {
        // Formats only the time part: two-digit hour (kk pattern), minute and second, joined by
        // colons.
        return DateFormat.format("kk:mm:ss", date).toString();
    }

    /**
     * Wraps the archive in a one-element list, so a requested confirmation shows the singular
     * message.
     */
    public void deleteArchive(FragmentActivity context, ResourceServiceImpl service, Archive archive, boolean needsConfirmation, Runnable postAction) {
        List<Archive> archives = new ArrayList<>();
        archives.add(archive);
        deleteArchives(context, service, archives, needsConfirmation, postAction);
    }

    /**
     * Creates a new task on every call because an AsyncTask instance can be executed only once.
     * The task is configured before the null check, so a null list leaves it unexecuted and
     * postAction is never called.
     */
    public void deleteArchives(FragmentActivity context, ResourceServiceImpl service, List<Archive> archives, boolean needsConfirmation, Runnable postAction) {

        final DeleteArchivesAsyncTask deleteArchivesAsyncTask = new CameraArchiveHelper.DeleteArchivesAsyncTask();
        deleteArchivesAsyncTask.setArchivesToDelete(archives);
        deleteArchivesAsyncTask.context = context;
        deleteArchivesAsyncTask.setService(service);
        deleteArchivesAsyncTask.postAction = postAction;

        if (archives != null) {
            if (needsConfirmation) {
                int messageId;
                // More than one archive selects the plural confirmation. One archive, or an empty
                // list, gets the singular text.
                if (archives.size() > 1) {
                    messageId = R.string.builtin_camera_archives_remove_confirmation;
                } else {
                    messageId = R.string.builtin_camera_archive_remove_confirmation;
                }
                ArchiveDeletePopup popup = new ArchiveDeletePopup(messageId, new ArchiveDeletePopup.Listener() {
                    @Override
                    public void onDeleteSelected(boolean delete) {
                        // If the user declines, the task never executes, so no loading dialog
                        // appears and postAction does not run.
                        if (delete) {
                            deleteArchivesAsyncTask.execute();
                        }
                    }
                });
                // Shown through the activity's support FragmentManager with the tag popup.
                // Deletion waits for the listener's answer.
                popup.show(context.getSupportFragmentManager(), "popup");
            } else {
                deleteArchivesAsyncTask.execute();
            }
        }
    }

    /**
     * An inner, non-static class, so each task holds a reference to its CameraArchiveHelper.
     * deleteArchives sets its fields before execute, and the callbacks read them; context serves
     * both the loading dialog and the error dialog.
     */
    private class DeleteArchivesAsyncTask extends ShowLoadingAsyncTask<Void, Void, Void> {
        private List<Archive> archivesToDelete;
        private Context context;
        public Runnable postAction;
        public ResourceService service;

        public void setService(ResourceService service) {
            this.service = service;
        }

        public void setContext(Context context) {
            this.context = context;
        }

        public void setArchivesToDelete(List<Archive> archivesToDelete) {
            this.archivesToDelete = archivesToDelete;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Show loading dialog
            handleLoadingDialog(context, R.string.label_archive_delete_in_progress, false, true);
        }

        @Override
        protected Void doInBackgroundManaged(Void... params) throws Throwable {
            List<Archive> selectedArchiveList = archivesToDelete;
            for (Archive archive : selectedArchiveList) {
                // After cancellation, each remaining archive is skipped, but the loop still walks
                // to the end and the pause below still runs. An exception from removeArchive
                // leaves the loop, so archives after it in the list are not removed.
                if (!isCancelled()) {
                    service.removeArchive(archive);
                }
            }
            // Holds the task for half a second after the removals before the result callback, even
            // when the list was empty or every item was skipped.
            Thread.sleep(500);
            return null;
        }

        @Override
        protected boolean mayInterruptIfRunning() {
            return false;
        }

        @Override
        protected void doPostExecuteWithResult(Void ignore) {
            super.doPostExecuteWithResult(ignore);
            // postAction runs here on the result path, after the base handling. The error path
            // below never calls it, and a null postAction is allowed.
            if (postAction != null) {
                postAction.run();
            }
        }

        @Override
        protected void doPostExecuteWithError(Throwable error) {
            super.doPostExecuteWithError(error);
            // Reports the failure through the same context used for the loading dialog. postAction
            // is not run.
            showErrorDialog(context);
        }
    }
}
