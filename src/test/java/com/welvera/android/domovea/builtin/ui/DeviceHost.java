package com.welvera.android.domovea.builtin.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.media.AudioSystem;
import android.os.Handler;
import android.os.Looper;

import com.welvera.android.domovea.builtin.doorphoneserver.ZoiperDoorphoneService;
import com.welvera.android.domovea.builtin.ui.builtin.notifications.sound.Ringtone;
import com.welvera.android.domovea.builtin.ui.builtin.notifications.sound.RingtoneManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioSystem;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * What Android and the device give the app beside Robolectric's host: the doorphone service (the only
 * service the app starts) bound, started and stopped as Android does it, the sample rate of the audio
 * output, and the raw ringtones playable. The start classes take the shadows below in their @Config.
 */
public final class DeviceHost {

    private static ServiceController<ZoiperDoorphoneService> doorphone;
    private static int startId;

    private DeviceHost() {
    }

    /** A device's primary audio output runs at 48 kHz (AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE). */
    @Implements(AudioSystem.class)
    public static class AudioOutput extends ShadowAudioSystem {
        @Implementation
        protected static int getPrimaryOutputSamplingRate() {
            return 48000;
        }
    }

    /** Android decodes an image file (MediaStore.insertImage reads one); the default graphics only decode streams. */
    @Implements(ImageDecoder.class)
    public static class ImageFiles extends ShadowImageDecoder {
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src) {
            return nCreate(new FileInputStream(fd), new byte[8192], preferAnimation, src);
        }
    }

    /** Android runs startService's onStartCommand, and stopService's end of the service, on the main thread. */
    @Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
    public static class Services extends ShadowContextImpl {
        @Implementation
        @Override
        protected ComponentName startService(Intent service) {
            deliver(service, true);
            return super.startService(service);
        }

        @Implementation
        @Override
        protected boolean stopService(Intent service) {
            deliver(service, false);
            return super.stopService(service);
        }
    }

    /**
     * A start to the doorphone service's onStartCommand; a stop ends it, and the next start or bind has a new one.
     * As Android does, each call reaches the service that is current when the app makes it, in the app's order.
     */
    private static void deliver(final Intent service, final boolean start) {
        if (doorphone == null || !isDoorphone(service)) {
            return;
        }
        final ServiceController<ZoiperDoorphoneService> current = doorphone;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (start) {
                    current.withIntent(service).startCommand(0, ++startId);
                } else {
                    current.destroy();
                }
            }
        });
        if (!start) {
            bindDoorphone();
        }
    }

    /**
     * The native graphics' one-time set-up of their class references done first, on the main thread, as a device
     * does it before the app runs (the app's image threads would otherwise race through it: one decode through a
     * file descriptor does it); the doorphone service ready to bind, the ringtones (0.6 s tones) playable media; an
     * unbind that does not report a disconnection to the screen that unbinds, as on a device.
     */
    public static void start(Application app) throws IOException {
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        File empty = File.createTempFile("graphics", null);
        FileInputStream in = new FileInputStream(empty);
        BitmapFactory.decodeFileDescriptor(in.getFD());
        in.close();
        empty.delete();
        for (Ringtone ringtone : RingtoneManager.RINGTONE_LIST) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + ringtone.resourceId),
                    new ShadowMediaPlayer.MediaInfo(600, 0));
        }
        bindDoorphone();
    }

    private static boolean isDoorphone(Intent service) {
        return ZoiperDoorphoneService.class.getName().equals(service.getComponent().getClassName());
    }

    /** A new doorphone service, whose binder the next bindService gets, created on the main thread after what is queued. */
    private static void bindDoorphone() {
        Application app = RuntimeEnvironment.getApplication();
        final ServiceController<ZoiperDoorphoneService> created = Robolectric.buildService(ZoiperDoorphoneService.class);
        doorphone = created;
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, ZoiperDoorphoneService.class),
                new ComponentName(app, ZoiperDoorphoneService.class), created.get().onBind(null));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                created.create();
            }
        });
    }
}
