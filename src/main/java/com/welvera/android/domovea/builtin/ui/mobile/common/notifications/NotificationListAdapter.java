/*
 * Presents a mixed list of category headers (CategoryEnum) and notification rows
 * (NotificationModel), all using one cell layout whose parts are shown or hidden per row kind.
 * setModel replaces the whole list and notifies observers, getView reuses cells through a
 * CellHolder kept in each view's tag, and prepareCellView fills them. Clicking a notification row
 * runs its goToDetail runnable on a new thread, while header rows ignore clicks.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.notifications;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.services.notifications.NotificationSeverityEnum;
import com.welvera.android.domovea.builtin.services.notifications.NotificationTypeEnum;
import com.welvera.android.domovea.builtin.ui.common.support.adapter.DomoveaAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * <code>Adapter</code> for the notification list.
 * 
 */
public class NotificationListAdapter extends DomoveaAdapter implements ListAdapter, AdapterView.OnItemClickListener {

	/**
	 * Holds only NotificationModel and CategoryEnum entries; anything else fails the CategoryEnum
	 * cast in prepareCellView.
	 */
	protected final List<Object> notifications = new ArrayList<Object>();

	/**
	 * Instantiates a new notification list adapter.
	 *
	 * @param context The {@link Context} associated with this {@link NotificationListAdapter}
	 */
	public NotificationListAdapter(final Context context) {
		super(context);
	}

	/**
	 * The elements are copied into this adapter's own list, so later changes to the caller's list
	 * are not seen until setModel is called again.
	 */
	public void setModel(List<Object> model) {
		this.notifications.clear();
		this.notifications.addAll(model);
		notifyDataSetChanged();
	}

	/**
	 * The position serves as the id, so ids are not stable across setModel calls.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		CellHolder cellHolder;
		// A new cell is inflated once and its views are looked up once; recycled cells reuse the
		// holder saved in the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.mobile_smartphone_notification_cell, null);

			cellHolder = new CellHolder();
			cellHolder.categoryName = (TextView) convertView.findViewById(R.id.category_name);
			cellHolder.layout = (LinearLayout)convertView.findViewById(R.id.layout);
			cellHolder.notificationTitle = (TextView) convertView.findViewById(R.id.notification_title);
			cellHolder.notificationMessage = (TextView) convertView.findViewById(R.id.notification_message);
			cellHolder.notificationDate = (TextView) convertView.findViewById(R.id.notification_date);
			cellHolder.notificationSeverityImage = (ImageView) convertView.findViewById(R.id.notification_severity_image);
			cellHolder.arrowImage = (ImageView)convertView.findViewById(R.id.arrow_image);

			convertView.setTag(cellHolder);
		} else {
			cellHolder = (CellHolder) convertView.getTag();
		}

		// Build the rest of view according to data.
		prepareCellView(cellHolder, position);
		return convertView;
	}

	/**
	 * Cells are recycled between headers and notifications, so each branch sets the visibility of
	 * every part; otherwise a cell last used as a header would keep its notification views hidden.
	 */
	protected void prepareCellView(final CellHolder cellHolder, int position) {
		Object o = notifications.get(position);
		final NotificationModel notification;
		if (o instanceof NotificationModel) {
			notification = (NotificationModel) o;
			cellHolder.categoryName.setVisibility(View.GONE);
			cellHolder.layout.setVisibility(View.VISIBLE);
			cellHolder.notificationSeverityImage.setVisibility(View.VISIBLE);
			cellHolder.arrowImage.setVisibility(View.VISIBLE);

			final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy - HH:mm:ss"); //$NON-NLS-1$
			cellHolder.notificationDate.setText(sdf.format(notification.notification.date));
			if (notification.notification.notificationType == NotificationTypeEnum.DOORPHONE_NOTIFICATION) {
				cellHolder.notificationTitle.setText(R.string.label_doorphone_somebody_rang_key);
				cellHolder.notificationMessage.setText(notification.notification.message);
			} else if (notification.notification.notificationType == NotificationTypeEnum.SECURITY_NOTIFICATION) {
				cellHolder.notificationTitle.setText(R.string.security_key);
				cellHolder.notificationMessage.setText(ctx.getString(notification.notification.getSecurityMessageLabelId()));
			} else {
				cellHolder.notificationTitle.setText(notification.notification.title);
				cellHolder.notificationMessage.setText(notification.notification.message);
			}

			// For non-security notifications the icon follows the severity and is hidden when
			// there is none or it has no icon, e.g. a null severity gives null and the icon is
			// GONE.
			if (notification.notification.notificationType != NotificationTypeEnum.SECURITY_NOTIFICATION) {
				if (getSeverityImageId(notification.notification.notificationSeverity) == null) {
					cellHolder.notificationSeverityImage.setVisibility(View.GONE);
				} else {
					cellHolder.notificationSeverityImage.setImageResource(getSeverityImageId(notification.notification.notificationSeverity));
					cellHolder.notificationSeverityImage.setVisibility(View.VISIBLE);
				}
			}
			else {
				// Security rows always show an icon, already made visible above, chosen only by
				// whether the notification is an anomaly.
				if (notification.notification.isAnomaly())
					cellHolder.notificationSeverityImage.setImageResource(R.drawable.state_notif_alert_centrale);
				else
					cellHolder.notificationSeverityImage.setImageResource(R.drawable.state_notif_alarm_centrale);
			}			
		} else {
			CategoryEnum c = (CategoryEnum) o;
			// Category
			cellHolder.categoryName.setVisibility(View.VISIBLE);
			cellHolder.layout.setVisibility(View.GONE);
			cellHolder.notificationSeverityImage.setVisibility(View.GONE);
			cellHolder.arrowImage.setVisibility(View.GONE);

			cellHolder.categoryName.setText(c.labelId);
		}
	}

	/**
	 * Returns null for a null severity and for any value other than RING, ALERT or WARNING.
	 */
	private Integer getSeverityImageId(NotificationSeverityEnum severity) {
		Integer severityImageId = null;
		if (severity != null) {
			switch (severity) {
			case RING:
				severityImageId = R.drawable.stateindication_state_notif_bell;
				break;
			case ALERT:
				severityImageId = R.drawable.stateindication_state_notif_alarm;
				break;
			case WARNING:
				severityImageId = R.drawable.stateindication_state_notif_alert;
				break;
			default:
				break;
			}
		}
		return severityImageId;
	}

	public int getCount() {
		return notifications.size();
	}

	public Object getItem(int position) {
		return notifications.get(position);
	}

	/**
	 * The detail navigation runs on a new thread, off the thread delivering the click.
	 */
	public void onItemClick(AdapterView<?> l, View view, int position, long id) {
		Object obj =  notifications.get(position);

		// Categories are not clickable
		if (obj instanceof NotificationModel) {
			NotificationModel notification = (NotificationModel) notifications.get(position);

			new Thread(notification.goToDetail).start();
		}
	}


	/**
	 * Used to hold refs to {@link TextView} and {@link ImageView}
	 */
	public static class CellHolder {
		/**
		 * Filled once per inflated cell in getView and stored as that view's tag.
		 */
		public TextView categoryName;
		public LinearLayout layout;
		public TextView notificationTitle;
		public TextView notificationMessage;
		public TextView notificationDate;
		public ImageView notificationSeverityImage;
		public ImageView arrowImage;
	}
}
