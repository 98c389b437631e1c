/*
 * Full screen camera view that shows the current time itself. postInit looks up the time text and
 * fills it, and setTimeService registers the view as a TimeListener so that each tick rewrites the
 * time. destroyAll unregisters it before the base teardown. The time text exists only after
 * postInit, so onTimeChanged, and therefore setTimeService, need postInit to have run first.
 */
package com.welvera.android.domovea.builtin.ui.builtin.camera.view;

import android.app.Activity;
import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.services.status.doorphone.StatusDoorphoneService;
import com.welvera.android.domovea.builtin.services.time.TimeListener;
import com.welvera.android.domovea.builtin.services.time.TimeServiceImpl;

import java.util.Date;

/**
 * Camera view of the full screen (SIP doorphone or not): the frame is hidden, so it shows the time
 * itself; its full screen button leaves the full screen.
 */
public class CameraSIPFullscreenView extends AbstractCameraDetailView implements TimeListener {

    private TextView timeText;
    private TimeServiceImpl timeService;
    /**
     * Only stored and handed back through the getter; nothing in this class uses it.
     */
    private StatusDoorphoneService statusDoorphoneService;

    public CameraSIPFullscreenView(Context context) {
        super(context);
    }

    public CameraSIPFullscreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraSIPFullscreenView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.builtin_camera_sip_fullscreen_view;
    }

    @Override
    public void postInit() {
        timeText = (TextView) findViewById(R.id.camera_time);
        onTimeChanged();
    }

    public void setStatusDoorphoneService(StatusDoorphoneService statusDoorphoneService) {
        this.statusDoorphoneService = statusDoorphoneService;
    }

    public StatusDoorphoneService getStatusDoorphoneService() {
        return statusDoorphoneService;
    }

    /**
     * The time shown follows the time service's ticks.
     */
    public void setTimeService(TimeServiceImpl timeService) {
        // A replaced service is unregistered first, so only one service keeps calling
        // onTimeChanged.
        if (this.timeService != null) {
            this.timeService.unregisterTimeListener(this);
        }
        this.timeService = timeService;
        // The argument must be non-null. The time is refreshed at once below instead of at the
        // next tick.
        timeService.registerTimeListener(this);
        onTimeChanged();
    }

    @Override
    public void onTimeChanged() {
        // The text comes from the device clock and the device's 12 or 24 hour setting, not from
        // the time service, which only triggers the refresh.
        timeText.setText(DateFormat.getTimeFormat(getContext()).format(new Date()));
    }

    @Override
    public void destroyAll() {
        if (timeService != null) {
            timeService.unregisterTimeListener(this);
        }
        super.destroyAll();
    }

    @Override
    protected Runnable fullscreenAction() {
        return new Runnable() {
            @Override
            public void run() {
                ((Activity) getContext()).finish();
            }
        };
    }
}
