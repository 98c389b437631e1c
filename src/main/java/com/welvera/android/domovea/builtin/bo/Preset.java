package com.welvera.android.domovea.builtin.bo;

/**
 * A position preset of a PTZ camera, as named on the server.
 */
public class Preset {

    public int id;
    public int presetId;
    public String presetName;
    public int fkCameraId;
}
