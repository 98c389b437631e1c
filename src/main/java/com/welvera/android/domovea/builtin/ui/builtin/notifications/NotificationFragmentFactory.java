/*
 * Picks the notification list fragment's layout from the device's builtin screen size and
 * orientation, then builds the fragment through NotificationListFragment. Only the SEVEN size
 * depends on orientation. An unhandled size makes the method throw instead of returning a
 * fragment.
 */
package com.welvera.android.domovea.builtin.ui.builtin.notifications;

import android.content.Context;
import android.content.res.Configuration;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.services.notifications.Notification;
import com.welvera.android.domovea.builtin.ui.builtin.support.activity.ViewModeEnum;
import com.welvera.android.domovea.builtin.ui.builtin.support.data.BuiltinSizeEnum;
import com.welvera.android.domovea.builtin.ui.builtin.support.data.PlatformInfo;

import java.util.ArrayList;

public class NotificationFragmentFactory {

   public static AbstractNotificationFragment build(Context ctx,
         ArrayList<Notification> objectList,
         ViewModeEnum viewMode) {

      AbstractNotificationFragment fragment;

      BuiltinSizeEnum size = PlatformInfo.getBuiltinSize(ctx);
      int orientation = PlatformInfo.getOrientation(ctx);

      if (size == BuiltinSizeEnum.SEVEN) {

         // For SEVEN, portrait uses the objectlist5 layout and any other orientation uses
         // objectlist3.
         if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            fragment = NotificationListFragment.newInstance(objectList, R.layout.builtin_support_objectlist5_fragment);
         } else {
            fragment = NotificationListFragment.newInstance(objectList, R.layout.builtin_support_objectlist3_fragment);
         }

      } else if (size == BuiltinSizeEnum.TEN) {
         fragment = NotificationListFragment.newInstance(objectList, R.layout.builtin_support_objectlist10_fragment);
      } else if (size == BuiltinSizeEnum.FIFTEEN) {
         fragment = NotificationListFragment.newInstance(objectList, R.layout.builtin_support_objectlist14_fragment);
      } else {
         // Any size other than SEVEN, TEN or FIFTEEN lands here, including a null from
         // getBuiltinSize.
         throw new IllegalStateException("Screen not managed by the application");
      }

      return fragment;

   }
}
