/*
 * Camera data object that carries stream addresses, credentials, pan, tilt and zoom flags and
 * related device links, marks itself with the CAMERA data-object type, and converts its jump delay
 * text into milliseconds. Parcel support appends this class's fields after the parent's, booleans
 * as single bytes, and the Parcel constructor reads them back in the same sequence.
 */
package com.welvera.android.domovea.builtin.bo;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvera.android.domovea.builtin.persistence.dao.DataObjectTypeEnum;
import com.welvera.open.client.utils.ISO8601Parser;
import com.welvera.open.client.utils.ISOParseException;

import java.util.Collections;
import java.util.List;

/**
 * Class IP Camera
 */
public class Camera extends DataObject {

    // Default jump delay (10 sec)
    private static final long DEFAULT_DOORPHONE_DELAY = 10000;

    public boolean doorOpened;
    public boolean pan;
    public boolean tilt;
    public boolean zoom;
    public boolean displayLightButton;
    public boolean displayPulseButton;
    public boolean presetEnabled;
    public String bellUrn;
    public String cameraLogin;
    public String cameraPassword;
    public String jumpDelay;
    public String lightUrn;
    public String mediaType;
    public String mjpegStream;
    public String pulseButtonUrn;
    public String stillImageStream;
    public String cameraOrder;
    /**
     * Marked transient and left out of the parcel, so presets are not carried when a camera is
     * parceled.
     */
    public transient List<Preset> presetList;

    /**
     * Sets the inherited type tag to CAMERA on default construction.
     */
    public Camera() {
        dataObjectType = DataObjectTypeEnum.CAMERA;
    }

    /**
     * Falls back to DEFAULT_DOORPHONE_DELAY, 10000 ms, when jumpDelay is null, empty or rejected
     * by the parser.
     */
    public long getJumpDelayInMS () {
        // 2 steps parsing : from String to TimeSpan, then from TimeSpan ticks to milliseconds
        long result = DEFAULT_DOORPHONE_DELAY;
        if (jumpDelay != null && jumpDelay.length() > 0) {
            try {
                // Dividing ticks by 10000 treats one millisecond as 10,000 ticks, so a span of
                // 150,000,000 ticks gives 15000 ms; integer division drops any remainder below a
                // millisecond.
                result = ISO8601Parser.parseTimeSpan(jumpDelay).getTicks() / 10000;
            }
            catch (ISOParseException e) {
                // Return default value
                // -> Nothing to do
            }
        }
        return result;
    }

    /**
     * Sorts the list in place with the shared standardComparator.
     */
    public static void orderCameraList(List<Camera> cameraList) {
        Collections.sort(cameraList, standardComparator);
    }

    // Parcelable

    public static final Parcelable.Creator<Camera> CREATOR = new Parcelable.Creator<Camera>()
    {
        public Camera createFromParcel(Parcel in)
        {
            return new Camera(in);
        }

        public Camera[] newArray(int size)
        {
            return new Camera[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        super.writeToParcel(out, flags);

        out.writeString(this.bellUrn);
        out.writeString(this.cameraLogin);
        out.writeString(this.cameraPassword);
        // Each boolean travels as one byte, 1 or 0; the reader treats only 1 as true, so both
        // sides must keep this encoding and the same flag order.
        out.writeByte((byte)(this.displayLightButton ? 1 : 0));
        out.writeByte((byte)(this.displayPulseButton ? 1 : 0));
        out.writeByte((byte)(this.doorOpened ? 1 : 0));
        out.writeByte((byte)(this.pan ? 1 : 0));
        out.writeByte((byte)(this.presetEnabled ? 1 : 0));
        out.writeByte((byte)(this.tilt ? 1 : 0));
        out.writeByte((byte)(this.zoom ? 1 : 0));
        out.writeString(this.jumpDelay);
        out.writeString(this.lightUrn);
        out.writeString(this.mediaType);
        out.writeString(this.mjpegStream);
        out.writeString(this.pulseButtonUrn);
        out.writeString(this.stillImageStream);
    }

    protected Camera(Parcel in)
    {
        // The parent must read first because writeToParcel wrote the parent state first.
        super(in);

        this.bellUrn = in.readString();
        this.cameraLogin = in.readString();
        this.cameraPassword = in.readString();
        this.displayLightButton = in.readByte() == 1;
        this.displayPulseButton = in.readByte() == 1;
        this.doorOpened = in.readByte() == 1;
        this.pan = in.readByte() == 1;
        this.presetEnabled = in.readByte() == 1;
        this.tilt = in.readByte() == 1;
        this.zoom = in.readByte() == 1;
        this.jumpDelay = in.readString();
        this.lightUrn = in.readString();
        this.mediaType = in.readString();
        this.mjpegStream = in.readString();
        this.pulseButtonUrn = in.readString();
        this.stillImageStream = in.readString();
    }
}
