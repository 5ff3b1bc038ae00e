package ru.galleza.radiomcc.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The system's part for StreamService under Robolectric, which records started and stopped
 * services without running them: hands each to one StreamService, resolving intents that name
 * only an action through the manifest, and gives the device's player media info for the stream.
 */
public class StreamHost {

    /**
     * The player gets media info only for this address.
     */
    public static final String STREAM = "http://203.0.113.10:8000/";

    private final Application app = RuntimeEnvironment.getApplication();

    private ServiceController<StreamService> controller;

    private int startId;

    public StreamHost() {
        // MediaInfo(250000, 0) means 250 s long and prepared without delay. A test may register
        // the source again with a preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), new ShadowMediaPlayer.MediaInfo(250000, 0));
    }

    /**
     * Delivers the services started and stopped since the last call, then runs the main looper.
     */
    public void pump() {
        Intent intent;
        // Drains every started intent in order, so a burst of commands reaches the single service
        // in sequence.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            start(intent);
        }
        // Takes one stop request per call. A stop request or stopSelf destroys the service, and
        // the next start builds a new one.
        boolean stopped = shadowOf(app).getNextStoppedService() != null;
        if (controller != null && (stopped || shadowOf(controller.get()).isStoppedBySelf())) {
            controller.destroy();
            controller = null;
        }
        ShadowLooper.idleMainLooper();
    }

    private void start(Intent intent) {
        // An intent that names only an action must resolve through the manifest to StreamService,
        // or the test fails.
        assertEquals(StreamService.class.getName(), app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
        if (controller == null) {
            // One instance serves every start until it is destroyed.
            controller = Robolectric.buildService(StreamService.class, intent).create();
        }
        // Each command gets a new start id. The id keeps rising across instances.
        controller.withIntent(intent).startCommand(0, ++startId);
    }

    public StreamService service() {
        return controller == null ? null : controller.get();
    }

    public MediaPlayer player() {
        // Reads the service's private field by name, so renaming mediaPlayer breaks every caller.
        return ReflectionHelpers.getField(service(), "mediaPlayer");
    }

    /**
     * The service's notification as the notification shade shows it, or null; clicks on its
     * controls send their PendingIntents to the service.
     */
    public View notification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        if (shadowOf(manager).size() == 0) {
            return null;
        }
        // Only the first notification is inflated. The interaction handler does the shade's part
        // and routes each clicked control's saved intent to start().
        return shadowOf(manager).getAllNotifications().get(0).contentView.apply(app, null, (view, pendingIntent, response) -> {
            start(shadowOf(pendingIntent).getSavedIntent());
            return true;
        });
    }

    public static int imageOf(View view) {
        // An ImageView is judged by its drawable and any other view by its background. The result
        // is the resource id the drawable was built from.
        return shadowOf(view instanceof ImageView ? ((ImageView) view).getDrawable() : view.getBackground()).getCreatedFromResId();
    }
}
