/*
 * Value object for one notification: its text, times, camera and peer references, offered buttons,
 * id, severity and type, plus a local ringing flag. It moves between Android components as a
 * Parcelable: writeToParcel writes the fields in a fixed order and CREATOR reads them back in that
 * same order. Helper predicates sort the message keyword into security, weather and intrusion
 * cases and pick label and drawable resource ids from it. Most helpers call message.equals, so
 * message must be non-null before they are used.
 */
package com.welvera.android.domovea.builtin.services.notifications;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvera.android.domovea.builtin.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Notification implements  Parcelable {

    /**
     * Each read must match the type and position of the matching write in writeToParcel, or every
     * later field shifts. isRinging is not in the parcel, so a rebuilt copy gets true from the
     * no-arg constructor.
     */
    public static final Creator<Notification> CREATOR = new Creator<Notification>() {
        @Override
        public Notification[] newArray(int size) {
            return new Notification[size];
        }

        @Override
        public Notification createFromParcel(Parcel source) {

            Notification notif = new Notification();

            notif.title = source.readString();
            notif.message = source.readString();
            // Dates travel as Serializable objects, so a null date comes back as null.
            notif.date = (Date) source.readSerializable();
            notif.lapsedDate = (Date) source.readSerializable();
            notif.cameraUrn = source.readString();
            notif.notificationButtons = (List<NotificationButtonEnum>) source.readSerializable();
            notif.notificationId = source.readString();
            notif.notificationSeverity = (NotificationSeverityEnum) source.readSerializable();
            notif.notificationType = (NotificationTypeEnum) source.readSerializable();
            notif.peerNumber = source.readString();

            return notif;
        }
    };

    public String title;

    public String message;

    public Date date;

    public Date lapsedDate;

    public String cameraUrn;

    /**
     * Starts as an empty ArrayList. writeToParcel casts it to ArrayList, so any replacement must
     * be an ArrayList or null.
     */
    public List<NotificationButtonEnum> notificationButtons;

    public String notificationId;

    public NotificationSeverityEnum notificationSeverity;

    public NotificationTypeEnum notificationType;

    public String peerNumber;

    /**
     * Local state only: it is left out of the parcel, equals and hashCode, so two notifications
     * that differ only here compare equal. NotificationServiceImpl clears it for SIP doorphone
     * entries.
     */
    public boolean isRinging;

    public Notification(){
        isRinging = true;
        notificationButtons = new ArrayList<>();
    }

    /**
     * Maps a security message keyword to its string resource id, or returns null when the type is
     * not SECURITY_NOTIFICATION or the keyword is not listed. Example: type SECURITY_NOTIFICATION
     * with message "IsAlert" yields R.string.notification_security_IsAlert, while the same message
     * on a BASIC_NOTIFICATION yields null.
     */
    public Integer getSecurityMessageLabelId(){
        Integer code = null;
        if (this.notificationType == NotificationTypeEnum.SECURITY_NOTIFICATION){
            if (this.message.equals("IsFireAlarm"))
                code = R.string.notification_security_IsFireAlarm;
            else if (this.message.equals("IsAnomaly"))
                code = R.string.notification_security_IsAnomaly;
            else if (this.message.equals("IsTechnicalAlarm"))
                code = R.string.notification_security_IsTechnicalAlarm;
            else if (this.message.equals("IsAlert"))
                code = R.string.notification_security_IsAlert;
            else if (this.message.equals("IsSilentAlert"))
                code = R.string.notification_security_IsSilentAlert;
            else if (this.message.equals("IsIntrusion"))
                code = R.string.notification_security_IsIntrusion;
            else if (this.message.equals("IsIntrusionConfirmed"))
                code = R.string.notification_security_IsIntrusionConfirmed;
            else if (this.message.equals("IsDiscretePreAlarm"))
                code = R.string.notification_security_IsDiscretePreAlarm;
            else if (this.message.equals("IsFullPreAlarm"))
                code = R.string.notification_security_IsFullPreAlarm;
            else if (this.message.equals("IsDoorOpened"))
                code = R.string.notification_security_IsDoorOpened;
            else if (this.message.equals("IsWindAlarm"))
                code = R.string.notification_security_IsWindAlarm;
            else if (this.message.equals("IsFrostAlarm")) {
                code = R.string.notification_security_IsFrostAlarm;
            }
        }
        return code;
    }

    public Integer getDrawableResourceIdForBadge(){
        // Frost is tested before wind; anything else, non-security notifications included, falls
        // back to the security category icon.
        return isFrost() ? R.drawable.builtin_b_alarm_frost : isWind() ? R.drawable.builtin_b_alarm_wind : R.drawable.builtin_category_security;
    }

    public Integer getDrawableResourceIdForList(){
        // Same order as the badge, then anomaly. Boolean.TRUE.equals turns the null that isAnomaly
        // returns for non-security types into false, so no unboxing NullPointerException occurs.
        return isFrost() ? R.drawable.state_notif_alarm_frost : isWind() ? R.drawable.state_notif_alarm_wind : Boolean.TRUE.equals(isAnomaly()) ? R.drawable.state_notif_alert_centrale : R.drawable.state_notif_alarm_centrale;
    }

    /**
     * Three-state result: null when the type is not security, otherwise whether the message is
     * "IsAnomaly". Callers must not unbox it directly.
     */
    public Boolean isAnomaly(){
        Boolean anomaly = null;
        if (this.notificationType == NotificationTypeEnum.SECURITY_NOTIFICATION){
            anomaly = this.message.equals("IsAnomaly");
        }
        return anomaly;
    }

    /**
     * Unlike the security predicates, these three ignore notificationType and test only the
     * message text.
     */
    public Boolean isWeather(){
        return this.message.equals("IsWindAlarm") || this.message.equals("IsFrostAlarm");
    }

    public Boolean isWind(){
        return this.message.equals("IsWindAlarm");
    }

    public Boolean isFrost(){
        return this.message.equals("IsFrostAlarm");
    }

    /**
     * null for non-security types. true for both "IsIntrusion" and "IsIntrusionConfirmed", false
     * for any other security message.
     */
    public Boolean isIntrusion(){
        Boolean intrusion = null;
        if (this.notificationType == NotificationTypeEnum.SECURITY_NOTIFICATION){
            if (this.message.equals("IsIntrusion"))
                intrusion = true;
            else if (this.message.equals("IsIntrusionConfirmed"))
                intrusion = true;
            else
                intrusion = false;
        }
        return intrusion;
    }

    /**
     * null for non-security types, otherwise true only for "IsSilentAlert".
     */
    public Boolean isSilence(){
        Boolean isSilence = null;
        if (this.notificationType == NotificationTypeEnum.SECURITY_NOTIFICATION){
            if (this.message.equals("IsSilentAlert"))
                isSilence = true;
            else
                isSilence = false;
        }
        return isSilence;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || !Notification.class.equals(o.getClass())) return false;

        Notification that = (Notification) o;

        if (cameraUrn != null ? !cameraUrn.equals(that.cameraUrn) : that.cameraUrn != null) return false;
        if (peerNumber != null ? !peerNumber.equals(that.peerNumber) : that.peerNumber != null) return false;
        if (date != null ? !date.equals(that.date) : that.date != null) return false;
        if (lapsedDate != null ? !lapsedDate.equals(that.lapsedDate) : that.lapsedDate != null) return false;
        if (message != null ? !message.equals(that.message) : that.message != null) return false;
        if (notificationButtons != null ? !notificationButtons.equals(that.notificationButtons) : that.notificationButtons != null) return false;
        if (notificationId != null ? !notificationId.equals(that.notificationId) : that.notificationId != null) return false;
        if (notificationSeverity != that.notificationSeverity) return false;
        if (notificationType != that.notificationType) return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, using 0 for nulls, so equal notifications
        // share a hash.
        int result = title != null ? title.hashCode() : 0;
        result = 31 * result + (message != null ? message.hashCode() : 0);
        result = 31 * result + (date != null ? date.hashCode() : 0);
        result = 31 * result + (lapsedDate != null ? lapsedDate.hashCode() : 0);
        result = 31 * result + (cameraUrn != null ? cameraUrn.hashCode() : 0);
        result = 31 * result + (peerNumber != null ? peerNumber.hashCode() : 0);
        result = 31 * result + (notificationButtons != null ? notificationButtons.hashCode() : 0);
        result = 31 * result + (notificationId != null ? notificationId.hashCode() : 0);
        result = 31 * result + (notificationSeverity != null ? notificationSeverity.hashCode() : 0);
        result = 31 * result + (notificationType != null ? notificationType.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "Notification{" +
                "title='" + title + '\'' +
                ", message='" + message + '\'' +
                ", date=" + date +
                ", lapsedDate=" + lapsedDate +
                ", cameraUrn='" + cameraUrn + '\'' +
                ", notificationButtons=" + notificationButtons +
                ", notificationId='" + notificationId + '\'' +
                ", notificationSeverity=" + notificationSeverity +
                ", notificationType=" + notificationType +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // This write order is the contract with createFromParcel. Adding or reordering a field
        // needs the same change there.
        dest.writeString(title);
        dest.writeString(message);
        dest.writeSerializable(date);
        dest.writeSerializable(lapsedDate);
        dest.writeString(cameraUrn);
        // Throws ClassCastException if notificationButtons has been set to a List that is not an
        // ArrayList.
        dest.writeSerializable((ArrayList<NotificationButtonEnum>)notificationButtons);
        dest.writeString(notificationId);
        dest.writeSerializable(notificationSeverity);
        dest.writeSerializable(notificationType);
        dest.writeString(peerNumber);
    }

    /**
     * Returns 0 for frost, 1 for wind and 2 for everything else, so an ascending sort puts frost
     * first.
     */
    public int weight(){
        return isFrost() ? 0 : isWind() ? 1 : 2;
    }
}
