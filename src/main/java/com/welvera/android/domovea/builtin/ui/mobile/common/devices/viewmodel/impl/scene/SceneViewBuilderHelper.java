/*
 * Supplies a scene device's play and learn button configurations and reports whether learning is
 * allowed for the scene. The allowLearning flag is read from metadata once, in the constructor.
 * Play sends its command as soon as its Runnable runs. Learn first posts a confirmation dialog to
 * a Handler created with this helper, and only a positive answer starts a new thread that sends
 * the learn command.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.scene;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Handler;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.connector.common.MetadataEnum;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.scene.CommandScene;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonCommandConf;

/**
 * Helper class used by builders to factorize common tools for all scenes.
 */
public class SceneViewBuilderHelper {

    private final boolean allowLearning;
    private final Device dataObject;
    private final CommandService commandService;
    private final Handler handler;
    private final Resources resources;

    /**
     * Default constructor
     */
    public SceneViewBuilderHelper(Device dataObject, CommandService commandService, Resources resources){
        // new Handler() ties to the Looper of the thread running this constructor, so the helper
        // must be built on a thread that has one; otherwise the constructor throws. Dialogs are
        // later shown on that thread.
        this.handler = new Handler();
        this.dataObject = dataObject;
        this.commandService = commandService;
        this.resources = resources;

        // resolve allowLearning once for all
        this.allowLearning = dataObject.metadata.containsKey(MetadataEnum.SCENE_KNX_ALLOW_LEARNING.id) && Boolean.parseBoolean(dataObject.metadata.get(MetadataEnum.SCENE_KNX_ALLOW_LEARNING.id));
    }

    /**
     * Getter for allowLearning
     */
    public boolean allowLearning() {
        // Boolean.parseBoolean is true only for "true" in any case, so a metadata key holding any
        // other value still gives false.
        return allowLearning;
    }

    /**
     * Get play command description for the scene.
     */
    public UIButtonCommandConf getPlayCommand() {
        return new UIClickableButtonCommandConf(R.drawable.buttons_b_play, resources.getString(R.string.label_scene_action_launch), new Runnable() {
            @Override
            public void run() {
                // The scene identifier is parsed from dataObject each time the play action runs.
                CommandScene.play(commandService, BaseIdentifier.parse(dataObject));
            }
        });
    }

    /**
     * Get learn command description for the scene.
     */
    public UIButtonCommandConf getLearnCommand(final Context ctx) {
        return new UIClickableButtonCommandConf(R.drawable.buttons_b_record, resources.getString(R.string.label_scene_action_learn), new Runnable() {
            @Override
            public void run() {
                // Posting moves dialog creation onto the handler's thread, whichever thread
                // invokes the outer Runnable.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is built on the Context passed to getLearnCommand, not on the
                        // resources held by this helper.
                        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(ctx);
                        dlgAlert.setTitle(R.string.edit_scene_popup_title);
                        dlgAlert.setMessage(R.string.edit_scene_popup_message);
                        dlgAlert.setPositiveButton(R.string.notifications_yes_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The learn command runs on a fresh thread, so the dialog's click
                                // callback does not wait on the command service; each confirmation
                                // starts one new thread.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CommandScene.learn(commandService, BaseIdentifier.parse(dataObject));
                                    }
                                }).start();
                            }
                        });
                        // Choosing no only dismisses the dialog; no command is sent.
                        dlgAlert.setNegativeButton(R.string.notifications_no_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // nothing here
                            }
                        });
                        // Not cancelable, so back or an outside tap cannot dismiss the dialog; the
                        // user must choose yes or no.
                        dlgAlert.setCancelable(false);
                        dlgAlert.create().show();
                    }
                });
            }
        });
    }
}
