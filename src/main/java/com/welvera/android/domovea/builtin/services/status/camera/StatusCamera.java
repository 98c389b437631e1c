package com.welvera.android.domovea.builtin.services.status.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.status.AbstractStatusObject;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.ImageResizerToolkit;

/**
 * Status of a camera or door phone: stream addresses, the latest snapshot, credentials and door
 * phone settings.
 */
public class StatusCamera extends AbstractStatusObject {
    
    public String ip;
    public int port;
    public String stillImageStream;
    public String mjpegStream;
    public byte[] snapshot;

    // Config data
    public String cameraLogin;
    public String cameraPassword;
    
    // door phone status
    public DtmfModeEnum dtmfModeEnum;
    public boolean isDoorPhone;
    public boolean isSipDoophone;
    public String sipPeerNumber;
    public boolean doorOpened;
    public String pulseButtonUrn;
    public String lightUrn;
    public String bellUrn;

    /**
     * These codes are boxed and can be null, so check them before unboxing.
     */
    public Integer dtmfDoorCode;
    public Integer dtmfLightCode;

    // door phone buttons
    public boolean displayLightButton;
    public boolean displayPulseButton;

    // Media type (h264, H264,...)
    public String mediaType;

    // Sip list call
    public String sipCallList;

    public String sipConfigurationVersion;

    public String jumpDelay;
    
    public StatusCamera(BaseIdentifier identifier) {
        super(identifier);
    }
    
    /**
     * Requires a non-null snapshot. decodeByteArray returns null when the bytes are not a
     * decodable image.
     */
    public Bitmap getBitmap()
    {
        return BitmapFactory.decodeByteArray(snapshot, 0, snapshot.length);
    }
    
    /**
     * Decodes the snapshot, resized to the required size when both dimensions are non-zero
     * @param requiredWidth required width, 0 for the original size
     * @param requiredHeight required height, 0 for the original size
     */
    public Bitmap getBitmap(int requiredWidth, int requiredHeight)
    {
        Bitmap result;
        // Resizing needs both dimensions. A zero in either one, such as 320x0, falls back to the
        // full-size decode.
        if(requiredWidth!=0 && requiredHeight!=0)
        { 
            result=ImageResizerToolkit.decodeSampledBitmapFromByteArray(snapshot, requiredWidth, requiredHeight);
        }
        else
        {
            // Image is sent in original size
            result=BitmapFactory.decodeByteArray(snapshot, 0, snapshot.length);
        }
        return result;
    }

}
