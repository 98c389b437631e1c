package com.welvera.android.domovea.builtin.ui.builtin.camera.view;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Camera;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.status.doorphone.StatusDoorphoneService;

import java.util.HashMap;
import java.util.Map;

/**
 * The SIP buttons of a camera view (call, hang up, ignore, light, open the door). Once linked to
 * a camera, the doorphone state is read every 500 ms and the buttons follow it.
 */
public class SIPGroupButton {

    public enum SIPActionEnum {
        CALL, HANGUP, IGNORE, LIGHT, OPEN_THE_DOOR;

        public static int size() {
            return values().length;
        }
    }

    private static final int REFRESH_PERIOD_MS = 500;

    private final Map<SIPActionEnum, View> buttons = new HashMap<SIPActionEnum, View>(SIPActionEnum.size());
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SIPGroupButtonsHelper sipGroupButtonsHelper;

    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            CameraSIPState previous = sipGroupButtonsHelper.getCurrentState();
            sipGroupButtonsHelper.refreshState();
            if (previous != sipGroupButtonsHelper.getCurrentState()) {
                showCurrentState();
            }
            handler.postDelayed(this, REFRESH_PERIOD_MS);
        }
    };

    /**
     * Finds the SIP buttons in the camera view.
     */
    public void initButtons(View parent) {
        buttons.put(SIPActionEnum.CALL, parent.findViewById(R.id.answer_button));
        buttons.put(SIPActionEnum.HANGUP, parent.findViewById(R.id.hangup_button));
        buttons.put(SIPActionEnum.IGNORE, parent.findViewById(R.id.ignore_button));
        buttons.put(SIPActionEnum.LIGHT, parent.findViewById(R.id.sip_light_button));
        buttons.put(SIPActionEnum.OPEN_THE_DOOR, parent.findViewById(R.id.sip_unlock_button));
    }

    /**
     * Shows the doorphone's current state and follows it until clean().
     */
    public void linkCamera(CommandService commandService, StatusDoorphoneService statusDoorphoneService, Camera camera, String sipPeerNumber) {
        clean();
        sipGroupButtonsHelper = new SIPGroupButtonsHelper(camera, commandService, statusDoorphoneService, buttons, sipPeerNumber);
        showCurrentState();
        handler.postDelayed(refreshTask, REFRESH_PERIOD_MS);
    }

    /**
     * Stops following the doorphone state.
     */
    public void clean() {
        handler.removeCallbacks(refreshTask);
    }

    private void showCurrentState() {
        sipGroupButtonsHelper.setOnClickListenerSIPButtonsFromState();
        sipGroupButtonsHelper.enableCallButtons();
        sipGroupButtonsHelper.enableDoorButtons();
    }
}
