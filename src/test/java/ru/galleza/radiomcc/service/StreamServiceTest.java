/*
 * Drives StreamService through the play screen, its notification and system events, with
 * StreamHost handing each started or stopped service intent to one service instance. Each action
 * is followed by host.pump() so the service sees the intent before the asserts run. The checks
 * cover the shadow player's state, StreamService's static status and progress getters, the
 * drawables of the play button and the notification buttons, and the toasts. The tests cover play,
 * pause and resume; stop; the notification controls; clicks made while still connecting; seeking;
 * phone calls; player errors; and audio focus.
 */
package ru.galleza.radiomcc.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import ru.galleza.radiomcc.R;
import ru.galleza.radiomcc.ui.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class StreamServiceTest {

    /**
     * Built fresh for each test. Its constructor registers media info for the stream with a
     * duration of 250000 ms and no preparation delay, so a started player reaches STARTED at once.
     */
    private final StreamHost host = new StreamHost();

    private MainActivity activity;

    private View play;

    @Before
    public void openPlayScreen() {
        // This static flag decides whether the play screen shows the current program. It is
        // cleared so each test opens on the text about the radio, whatever an earlier test left
        // behind.
        MainActivity.IS_CURRENT_SONG_INFO_SHOWS = false;
        activity = Robolectric.setupActivity(MainActivity.class);
        play = activity.findViewById(R.id.buttonPlay);
    }

    /**
     * The click only starts the service through an intent; pump() delivers that intent. The state
     * is already STARTED because the registered media needs no preparation time.
     */
    private MediaPlayer startPlaying() {
        play.performClick();
        host.pump();
        assertEquals(State.STARTED, shadowOf(host.player()).getState());
        return host.player();
    }

    /**
     * END means the player was released and not merely paused, and the play button is back to its
     * idle drawable.
     */
    private void assertStopped(MediaPlayer player) {
        assertEquals(State.END, shadowOf(player).getState());
        assertFalse(StreamService.isPlaying(StreamHost.STREAM));
        assertEquals(R.drawable.player_normal, StreamHost.imageOf(play));
    }

    @Test
    public void playButtonPlaysPausesAndResumes() {
        MediaPlayer player = startPlaying();
        assertEquals(activity.getString(R.string.connecting), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.player_pause_normal, StreamHost.imageOf(play));
        assertEquals(R.drawable.panel_button_pause, StreamHost.imageOf(host.notification().findViewById(R.id.notificationPlayButton)));

        // A second of looper time lets the play screen switch to the current program and set the
        // static flag.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(MainActivity.IS_CURRENT_SONG_INFO_SHOWS);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play_current_song_holder).getVisibility());
        // Leaving the play tab and coming back builds a new PlayFragment with new views, so the
        // play button is looked up again. The new screen must still show the program holder and
        // the pause drawable that match the running service.
        activity.findViewById(R.id.tab_feedback).performClick();
        activity.findViewById(R.id.tab_play).performClick();
        ShadowLooper.idleMainLooper();
        play = activity.findViewById(R.id.buttonPlay);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play_current_song_holder).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.play_about_radio_text).getVisibility());
        assertEquals(R.drawable.player_pause_normal, StreamHost.imageOf(play));

        // A touch-down alone swaps in the pressed variant of the pause image without clicking.
        play.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(R.drawable.player_pause_pressed, StreamHost.imageOf(play));
        // Pressing the stop button changes the play button's image too, to a combined
        // pause-and-stop pressed drawable.
        activity.findViewById(R.id.buttonStop).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(R.drawable.player_pause_stop_pressed, StreamHost.imageOf(play));

        // A second click pauses. The same player object stays PAUSED rather than being released,
        // and both the screen and the notification switch back to play images.
        play.performClick();
        host.pump();
        assertEquals(State.PAUSED, shadowOf(player).getState());
        assertEquals(R.drawable.player_normal, StreamHost.imageOf(play));
        assertEquals(R.drawable.panel_button_play, StreamHost.imageOf(host.notification().findViewById(R.id.notificationPlayButton)));
        play.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(R.drawable.player_play_pressed, StreamHost.imageOf(play));

        play.performClick();
        host.pump();
        assertEquals(State.STARTED, shadowOf(player).getState());
        assertEquals(R.drawable.player_pause_normal, StreamHost.imageOf(play));
    }

    @Test
    public void stopButtonStopsStreamAndRemovesNotification() {
        MediaPlayer player = startPlaying();
        activity.findViewById(R.id.buttonStop).performClick();
        // The stop intent makes the host destroy the service, so service() is null. The
        // notification must be cancelled as well.
        host.pump();
        assertNull(host.service());
        assertNull(host.notification());
        assertStopped(player);
    }

    @Test
    public void notificationControlsToggleStopAndClose() {
        MediaPlayer player = startPlaying();
        // Clicks on the notification go through the host's RemoteViews handler, which starts the
        // service with the saved intent of each PendingIntent, the same way the system would.
        host.notification().findViewById(R.id.notificationPlayButton).performClick();
        host.pump();
        assertEquals(State.PAUSED, shadowOf(player).getState());
        assertEquals(R.drawable.player_normal, StreamHost.imageOf(play));
        host.notification().findViewById(R.id.notificationPlayButton).performClick();
        host.pump();
        assertEquals(State.STARTED, shadowOf(player).getState());

        // Stop from the notification releases the player but keeps the service and its
        // notification, which now offers play.
        host.notification().findViewById(R.id.notificationStopButton).performClick();
        host.pump();
        assertStopped(player);
        assertEquals(R.drawable.panel_button_play, StreamHost.imageOf(host.notification().findViewById(R.id.notificationPlayButton)));

        // The service is kept here to compare with the audio-focus listener that is abandoned when
        // the notification is closed.
        StreamService service = host.service();
        host.notification().findViewById(R.id.notificationCloseButton).performClick();
        host.pump();
        assertNull(host.notification());
        assertNull(host.service());
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        assertSame(service, shadowOf(audio).getLastAbandonedAudioFocusListener());
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call after closing must not bring the notification back.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "100");
        host.pump();
        assertNull(host.notification());
    }

    @Test
    public void playWhileConnectingWaitsAndStopWhileConnectingStops() {
        // The device's player refuses start() and stop() before it is prepared.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(InvalidStateBehavior.ASSERT));
        // Replaces the host's media info with one that needs 1000 ms to prepare, so the player
        // stays PREPARING until the looper is advanced by a second.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(StreamHost.STREAM), new ShadowMediaPlayer.MediaInfo(250000, 1000));
        play.performClick();
        host.pump();
        MediaPlayer player = host.player();
        assertEquals(State.PREPARING, shadowOf(player).getState());
        // A second click while still preparing must not call start() or pause() on the player,
        // which would throw under ASSERT. After the one-second advance the player starts on its
        // own.
        play.performClick();
        host.pump();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(State.STARTED, shadowOf(player).getState());
        assertTrue(StreamService.isPlaying(StreamHost.STREAM));

        activity.findViewById(R.id.buttonStop).performClick();
        host.pump();
        // A new player is created for this play. Stopping it while it is still preparing must
        // release it without calling stop(), ending in END.
        play.performClick();
        host.pump();
        player = host.player();
        activity.findViewById(R.id.buttonStop).performClick();
        host.pump();
        assertStopped(player);
    }

    @Test
    public void seekMovesToShareOfDurationAndProgressFollows() {
        MediaPlayer player = startPlaying();
        Context context = RuntimeEnvironment.getApplication();
        // Position 40 is a percentage: 40 of the 250000 ms duration is 100000 ms, as the next
        // assert checks.
        context.startService(new Intent(StreamService.ACTION_SEEK).setPackage(context.getPackageName()).putExtra("position", 40));
        host.pump();
        assertEquals(100000, player.getCurrentPosition());
        // A buffering update of 70 percent is fed in directly. The second of looper time lets the
        // service refresh the static values, so the current position reads 100000 / 1000 = 100 s,
        // the player progress reads 40 and the load progress reads 70.
        host.service().onBufferingUpdate(player, 70);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(250000, StreamService.getTotalDuration());
        assertEquals(100, StreamService.getCurrentPos() / 1000);
        assertEquals(40, StreamService.getPlayerProgress());
        assertEquals(70, StreamService.getLoadProgress());
    }

    @Test
    public void callStopsPlayback() {
        MediaPlayer player = startPlaying();
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call, delivered through the shadow telephony manager, must fully stop and
        // release the player.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "100");
        host.pump();
        assertStopped(player);
    }

    @Test
    public void playerErrorSaysNetworkErrorAndStops() {
        MediaPlayer player = startPlaying();
        // An error from the player must drop it (player() returns null), show the network error
        // toast and reset the play button.
        shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        host.pump();
        assertEquals(activity.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        assertNull(host.player());
        assertFalse(StreamService.isPlaying(StreamHost.STREAM));
        assertEquals(R.drawable.player_normal, StreamHost.imageOf(play));
    }

    @Test
    public void audioFocusLossStopsAndGainPlaysAgain() {
        MediaPlayer player = startPlaying();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(AudioManager.STREAM_MUSIC, shadowOf(audio).getLastAudioFocusRequest().streamType);
        // Focus loss stops and releases the player. A later focus gain creates a new player and
        // plays again, which is why host.player() is fetched anew.
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        host.pump();
        assertStopped(player);
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        host.pump();
        assertEquals(State.STARTED, shadowOf(host.player()).getState());
        assertTrue(StreamService.isPlaying(StreamHost.STREAM));
    }
}
