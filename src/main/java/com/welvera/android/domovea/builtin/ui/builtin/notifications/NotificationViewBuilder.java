/*
 * Fills one notification row by inflating the item layout into a ViewStub, writing the time and
 * date, then branching on notification type. Security notifications show a classification label
 * and the list drawable. Other notifications show a title, an optional description and a severity
 * icon. When a camera is given, they also start an async task that finds the linked archive and
 * loads its snapshot. The task reports back through the archive and archiveImageView fields, so it
 * depends on prepareCellListView having stored the image view first.
 */
package com.welvera.android.domovea.builtin.ui.builtin.notifications;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Archive;
import com.welvera.android.domovea.builtin.bo.Camera;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.notifications.Notification;
import com.welvera.android.domovea.builtin.services.notifications.NotificationSeverityEnum;
import com.welvera.android.domovea.builtin.services.notifications.NotificationTypeEnum;
import com.welvera.android.domovea.builtin.services.resource.ResourceService;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DomoTouchListener;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.ArchivesWorker;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.ArchivesWorkerImpl;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.BasicAsyncTask;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class NotificationViewBuilder {

   /**
    * Loads the camera archive linked to the notification and shows its snapshot.
    */
   private class LoadArchiveImageAsyncTask extends BasicAsyncTask<Void, Void, Archive> {

      /**
       * Runs off the main thread. It reuses an archive already found by an earlier run of this
       * builder; otherwise it asks the resource service, using the camera's identifier and the
       * notification id.
       */
      @Override
      protected Archive doInBackgroundManaged(Void... params) throws Throwable {

         Archive a = archive;

         if (a == null) {
            a = resourceService.getArchiveByNotification(BaseIdentifier.parse(camera), notification.notificationId);
         }
         
         return a;

      }

      @Override
      protected void doPostExecuteWithResult(Archive result) {
         super.doPostExecuteWithResult(result);

         // A found archive is kept in the builder's field so a later run skips the lookup. A null
         // result shows the no-snapshot drawable.
         if (result != null) {
            archive = result;
            // The thumbnail's target size in pixels comes from two dimension resources.
            archivesWorker.loadArchive(new ArchivesWorkerImpl.ArchiveAndTarget(result, 
                  resources.getDimensionPixelSize(R.dimen.builtin_camera_notification_list_screenshoot_width),
                  resources.getDimensionPixelSize(R.dimen.builtin_camera_notification_list_screenshoot_height)), 
                  archiveImageView, null);
         } else {
            archiveImageView.setImageResource(R.drawable.builtin_state_notif_nosnapshot);
         }

      }

      @Override
      protected void doPostExecuteWithError(Throwable ex) {
         super.doPostExecuteWithError(ex);
         
         // Any failure during the lookup falls back to the same no-snapshot drawable as a null
         // result.
         archiveImageView.setImageResource(R.drawable.builtin_state_notif_nosnapshot);
      }

      @Override
      protected boolean mayInterruptIfRunning() {
         return true;
      }

      
   }
   
   private final Notification notification;

   /**
    * The listener to click of each notification in the list.
    */
   private View.OnClickListener clickListener;

   /**
    * The camera of the Notification.
    */
   private Camera camera;
   
   private Resources resources;

   private ArchivesWorker archivesWorker;

   private ResourceService resourceService;

   /**
    * Caches the archive from a successful lookup.
    */
   private Archive archive;

   /**
    * Set on each prepareCellListView call. The task reads it when it finishes, so it draws into
    * the view from the latest call.
    */
   private ImageView archiveImageView;

   public NotificationViewBuilder(Notification notification, 
         Resources resources, View.OnClickListener clickListener, Camera camera,
         ResourceService resourceService, ArchivesWorker archivesWorker) {
      super();
      this.notification = notification;
      this.resources = resources;
      this.clickListener = clickListener;
      this.camera = camera;
      this.resourceService = resourceService;
      this.archivesWorker = archivesWorker;
   }

   /**
    * Set up a cell view to be displayed in the notification ListView.
    */
   public void prepareCellListView(LayoutInflater inflater, ViewStub viewStub) {

      viewStub.setLayoutResource(R.layout.builtin_notifications_list_item);
      View view = viewStub.inflate();

      DomoTouchListener domoTouchListener = new DomoTouchListener(0.95f);
      view.setOnTouchListener(domoTouchListener);
      view.setOnClickListener(clickListener);

      TextView time = (TextView) view.findViewById(R.id.notification_time);
      TextView date = (TextView) view.findViewById(R.id.notification_date);

      // The time uses the resources' locale in short style. The date pattern comes from a string
      // resource, while SimpleDateFormat uses the default locale.
      DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, resources.getConfiguration().locale);
      SimpleDateFormat dateFormat = new SimpleDateFormat(resources.getString(R.string.builtin_notification_date_pattern));

      time.setText(timeFormat.format(notification.date));
      date.setText(dateFormat.format(notification.date));

      ImageView image = (ImageView) view.findViewById(R.id.image);
      archiveImageView = (ImageView) view.findViewById(R.id.archive_image);

      // On the security path the classification label appears only when a label id exists. Name
      // and description are hidden, no snapshot task starts, and archiveImageView keeps its layout
      // visibility.
      if (notification.notificationType == NotificationTypeEnum.SECURITY_NOTIFICATION) {
         if (notification.getSecurityMessageLabelId() != null) {
            String classificationText = resources.getString(notification.getSecurityMessageLabelId());
            TextView classification = (TextView) view.findViewById(R.id.classification);
            classification.setVisibility(View.VISIBLE);
            classification.setText(classificationText);
         }
         ((TextView) view.findViewById(R.id.name)).setVisibility(View.GONE);
         ((TextView) view.findViewById(R.id.description)).setVisibility(View.GONE);

         image.setImageResource(notification.getDrawableResourceIdForList());
      } else {

         TextView tvName = (TextView) view.findViewById(R.id.name);
         // Door phone notifications always get a fixed title instead of notification.title.
         if (notification.notificationType == NotificationTypeEnum.DOORPHONE_NOTIFICATION) {
            tvName.setText(R.string.builtin_door_phone_title_notification);
         } else {
            tvName.setText(notification.title);
         }

         String description = notification.message;
         // A null or empty message leaves the description view at its layout-defined visibility.
         if (description != null && description.length() > 0) {
            TextView tvDescription = (TextView) view.findViewById(R.id.description);
            tvDescription.setText(description);
            tvDescription.setVisibility(View.VISIBLE);
         }
         
         // The snapshot needs both a camera and an archive_image view in the layout. Without the
         // camera, the image view is hidden.
         if (camera != null && archiveImageView != null) {
            archiveImageView.setVisibility(View.VISIBLE);
            LoadArchiveImageAsyncTask task = new LoadArchiveImageAsyncTask();
            task.execute();
            
         } else {
            if (archiveImageView  != null) {
               archiveImageView.setVisibility(View.GONE);
            }
         }

         // A null severity, or one with no mapped drawable, hides the icon entirely.
         Integer drawableId = getSeverityImageId(notification.notificationSeverity);
         if (drawableId == null) {
            image.setVisibility(View.GONE);
         } else {
            image.setImageResource(drawableId);
            image.setVisibility(View.VISIBLE);
         }
      }
   }

   /**
    * Maps RING, ALERT, WARNING and INFORMATIONAL to their drawables. A null severity and any other
    * value both return null.
    */
   private Integer getSeverityImageId(NotificationSeverityEnum severity) {
      Integer res = null;

      if (severity != null) {
         switch (severity) {
            case RING:
               res = R.drawable.builtin_stateindication_state_notif_bell;
               break;
            case ALERT:
               res = R.drawable.builtin_stateindication_state_notif_alarm;
               break;
            case WARNING:
               res = R.drawable.builtin_stateindication_state_notif_alert;
               break;
            case INFORMATIONAL:
               res = R.drawable.builtin_stateindication_state_notif_low;
               break;
            default:
               break;
         }

      }
      return res;
   }


}
