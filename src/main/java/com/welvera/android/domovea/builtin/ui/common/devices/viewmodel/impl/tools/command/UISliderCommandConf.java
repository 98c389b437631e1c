/*
 * Ties an Android SeekBar to a device command and to status feedback. bindCommand installs a
 * SeekBarManager that runs the UISliderCommand with the final progress on a new thread at each
 * touch release; optional left and right buttons run their Runnables through a
 * BackgroundOnClickListener. bindStatusFeedback subscribes a StatusHandlerPattern through the
 * service and subset listener, turns each status into progress with ProgressFromStatus, and sets
 * it on the slider. The two paths share the SeekBarManager through a view tag. The progress it
 * records at touch start lets the feedback path skip one status equal to the pre-touch value, so
 * the slider does not jump back.
 */
package com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command;

import android.util.Log;
import android.view.View;
import android.widget.SeekBar;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.SubsetListenerManager;
import com.welvera.android.domovea.builtin.services.status.AbstractPropertyObject;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.AbstractStatusSubsetListener;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.BackgroundOnClickListener;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;

public class UISliderCommandConf<StatusType extends AbstractPropertyObject> implements UICommandConf {

    private static final String TAG = UISliderCommandConf.class.getSimpleName();
    
    /**
     * Lets the status binder read and clear the pre-touch progress through the view tag without
     * knowing the listener type.
     */
    protected static interface SeekBarMemory {
        public Integer getLastValueBeforeUserInterraction();
        public void resetMemory();
    }

    protected final int leftImageResource;
    protected final int rightImageResource;
    protected final String text;
    protected final UISliderCommand command;
    /**
     * Both button runnables may be null; the matching button then gets no click listener.
     */
    protected final Runnable leftButtonCommand;
    protected final Runnable rightButtonCommand;
    /**
     * May be null, but bindStatusFeedback then throws instead of subscribing.
     */
    protected final ProgressFromStatus<StatusType> progressFromStatus;
    private final SubsetListenerManager service;
    private final AbstractStatusSubsetListener subsetListener;

    /**
     * One instance per bindCommand call, so each binding starts with empty memory and release
     * counters.
     */
    protected class SeekBarManager implements SeekBar.OnSeekBarChangeListener, SeekBarMemory {

        /**
         * Null until a touch starts and again after a status value has been handled.
         */
        private Integer lastValueBeforeUserInterraction = null;
        /**
         * Serialises command runs across release threads and guards lastRunRelease.
         */
        private final Object commandLock = new Object();
        /**
         * Incremented once per release; each worker thread captures its own number.
         */
        private int releaseCount = 0;
        /**
         * Highest release number whose command has already run.
         */
        private int lastRunRelease = 0;

        @Override
        public void onStopTrackingTouch(final SeekBar seekBar) {
            // Read here on the callback thread so the worker sends the value at release, not a
            // later one.
            final int progress = seekBar.getProgress();
            final int release = ++releaseCount;
            // run the command off the UI thread
            final Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (commandLock) {
                        // Example: releases 1 and 2 start two threads; if thread 2 takes the lock
                        // first it runs and sets lastRunRelease to 2, so thread 1 then sees 1 > 2
                        // as false and sends nothing.
                        if (release > lastRunRelease) {
                            lastRunRelease = release;
                            // Runs while holding the lock, so commands never overlap and a slow
                            // command delays the next release.
                            command.run(progress);
                        }
                    }
                }
            });
            // Each release starts its own thread; an older release is skipped once a newer one
            // has run.
            t.start();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Stored so an incoming status equal to this value can be recognised as stale.
            this.lastValueBeforeUserInterraction = seekBar.getProgress();
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public Integer getLastValueBeforeUserInterraction() {
            return this.lastValueBeforeUserInterraction;
        }

        @Override
        public void resetMemory() {
            this.lastValueBeforeUserInterraction = null;
        }
    }

    /**
     * Only stores references; nulls are checked later, when binding.
     */
    public UISliderCommandConf(int leftImageResource, int rightImageResource, String text,
            UISliderCommand command, ProgressFromStatus<StatusType> progressFromStatus, Runnable leftButtonCommand, Runnable rightButtonCommand,
            SubsetListenerManager service, AbstractStatusSubsetListener subsetListener) {
        this.leftImageResource = leftImageResource;
        this.rightImageResource = rightImageResource;
        this.text = text;
        this.command = command;
        this.leftButtonCommand = leftButtonCommand;
        this.rightButtonCommand = rightButtonCommand;
        this.progressFromStatus = progressFromStatus;
        this.service = service;
        this.subsetListener = subsetListener;
    }

    public int getLeftImageResource() {
        return this.leftImageResource;
    }

    public int getRightImageResource() {
        return this.rightImageResource;
    }

    public String getText() {
        return this.text;
    }

    /**
     * Replaces any earlier listener and tag on the slider.
     */
    public void bindCommand(final SeekBar slider) {
        // the manager is stored as a tag so that the status feedback can read its memory
        final SeekBarManager seekBarManager = new SeekBarManager();
        slider.setTag(R.id.slider_seekbar_managed, seekBarManager);
        slider.setOnSeekBarChangeListener(seekBarManager);
    }

    /**
     * A button whose runnable is null is not touched, so it keeps any listener it already had.
     */
    public void bindCommand(final SeekBar slider, View buttonLeft, View buttonRight) {
        if (this.leftButtonCommand != null) {
            buttonLeft.setOnClickListener(new BackgroundOnClickListener(this.leftButtonCommand));
        }
        if (this.rightButtonCommand != null) {
            buttonRight.setOnClickListener(new BackgroundOnClickListener(this.rightButtonCommand));
        }
        bindCommand(slider);
    }

    /**
     * Throws before subscribing, so no handler is bound when progressFromStatus is null.
     */
    public void bindStatusFeedback(final SeekBar slider, DataObject dataObject) {
        if (this.progressFromStatus == null) {
            throw new IllegalStateException("No progressFromStatus defined");
        }
        SliderFeedbackStatusBinder statusBinder = new SliderFeedbackStatusBinder();
        statusBinder.bindStatus(dataObject, this.progressFromStatus, slider);
    }

    /**
     * Bind status to a seekBar, when the progressFromStatus is known
     */
    protected class SliderFeedbackStatusBinder {

        public void bindStatus(DataObject dataObject, final ProgressFromStatus<StatusType> progressFromStatus, final SeekBar slider) {
            StatusHandlerPattern<StatusType, Void, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusType, Void, BaseIdentifier>() {
                @Override
                protected void handleStatus(Void holder, StatusType status) {
                    // A null progress leaves the slider unchanged and keeps the memory for the
                    // next status.
                    Integer progress = progressFromStatus.getProgressFromStatus(status);
                    if (progress != null) {
                        // if managed by our seekBarManager, handle the memory
                        if (slider.getTag(R.id.slider_seekbar_managed) != null) {
                            SeekBarMemory seekBarMemory = (SeekBarMemory) slider.getTag(R.id.slider_seekbar_managed);
                            Integer lastValueBeforeUserInterraction = seekBarMemory.getLastValueBeforeUserInterraction();
                            // Example: the user touches at 40 and releases at 70. A status still
                            // reporting 40 is skipped and the memory cleared, so a later 70 is
                            // applied. If 70 arrives first, it is applied and the memory is
                            // cleared all the same.
                            if (lastValueBeforeUserInterraction != null &&
                                lastValueBeforeUserInterraction.equals(progress)) {
                                // ignore the value, as it is the one from before the user interaction
                                Log.i(TAG, "Slider : ignored value received from status, because new value is equals to the last one before user interraction on slider : " + lastValueBeforeUserInterraction.toString());
                            } else {
                                slider.setProgress(progress);
                            }
                            // Cleared after every non-null status, so at most one stale value is
                            // ignored per touch.
                            seekBarMemory.resetMemory();
                        } else {
                            slider.setProgress(progress);
                        }
                    }
                }

                @Override
                protected void handleDefaultStatus(Void holder) {
                    // With no status available, the slider shows 0.
                    slider.setProgress(0);
                }

                @Override
                protected void handleHolderRecycling(Void holder) {
                    // nothing to do
                }
            };
            // The DataObject is parsed into the identifier whose status updates this handler
            // receives.
            statusHandler.bind(service, subsetListener, BaseIdentifier.parse(dataObject));
        }
    }
}
