/*
 * Streams audio as a started Android service, driven by start commands whose action or URL extra
 * connects a MediaPlayer to a stream, toggles pause and resume, seeks, stops, or closes the
 * notification. A player is prepared asynchronously. Once ready, it starts playback, requests
 * audio focus, posts an ongoing notification with play, stop and close buttons, and begins a
 * one-second loop that records position and percentage. The current URL, playing flag, position,
 * duration and buffering percent live in static fields, so screens read them through static
 * getters and refresh when the service broadcasts UPDATE_CONTROLS_INTENT. Focus loss, completion,
 * player errors and phone calls all stop and release the player.
 */
package ru.galleza.radiomcc.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import ru.galleza.radiomcc.R;

public class StreamService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener,
        AudioManager.OnAudioFocusChangeListener {

    private static final String LOG_TAG = StreamService.class.getSimpleName();

    /**
     * These action strings serve both as the intent actions of the notification buttons and as the
     * commands dispatched in onStartCommand; ACTION_PLAY toggles the current stream rather than
     * only starting it.
     */
    public static final String ACTION_PLAY = "ru.galleza.radiomcc.action.play";

    private static final String ACTION_CLOSE = "ru.galleza.radiomcc.action.close";

    public static final String ACTION_SEEK = "ru.galleza.radiomcc.action.seek";

    private static final String ACTION_STOP = "ru.galleza.radiomcc.action.stop";

    private static final int NOTIFICATION_ID = 19091988;

    private static final int REQUEST_CODE_STOP = 19071990;

    private Context context;

    private RemoteViews mRemoteViews;

    private Notification mNotification;

    private NotificationManager mNotificationManager;

    /**
     * Kept static so isPlaying(String) can answer any caller without binding, and the flag only
     * counts for the URL held in currentStream.
     */
    private static boolean isPlaying = false;

    /**
     * Played when a command carries no URL extra, and replaced whenever a different URL is
     * connected.
     */
    private static String currentStream = "http://203.0.113.10:8000/";

    /**
     * Sent after play, pause, stop and error so open screens re-read the static getters.
     */
    public static final String UPDATE_CONTROLS_INTENT = "ru.galleza.radiomcc.service.UPDATE_COMTROLS";

    private MediaPlayer mediaPlayer;

    /**
     * Stays false from the creation of a player until its prepared callback runs, which keeps a
     * repeated play command from calling start() on a player that is still preparing.
     */
    private boolean isPrepared = false;

    /**
     * Holds currentPos as a percentage of totalDuration; both of those are milliseconds taken from
     * MediaPlayer.
     */
    private static int progress = 0;

    private static int currentPos = 0;

    private static int totalDuration = 1; //one by default to avoid divide by zero error

    /**
     * The last buffering percent the player reported; it is reset to 0 on each new connection and
     * on error.
     */
    private static int loadProgress = 0;

    //player progress listener
    private Handler handler;

    private TelephonyManager telManager;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can be started but never bound, so clients reach it
        // only through start intents, the broadcast and the static getters.
        return null;
    }

    @Override
    public void onCreate() {
        Log.d(LOG_TAG, "onCreate");
        // Bound to the main looper, so the progress runnable always runs on the main thread.
        handler = new Handler(Looper.getMainLooper());
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        telManager = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        // The call-state listener stays registered for the service's whole life and is
        // unregistered in onDestroy.
        telManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        super.onCreate();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.d(LOG_TAG, "onStartCommand");

        // A sticky service that the system restarts gets a null intent, and in that case nothing
        // is replayed.
        if (intent != null) {
            String action = intent.getAction();
            // A command without an action is a play request: with a url extra it connects or
            // toggles that stream, and otherwise it toggles currentStream.
            if (TextUtils.isEmpty(action)) {
                String url = intent.getStringExtra("url");
                if (TextUtils.isEmpty(url)) {
                    playStream();
                } else {
                    playStream(url);
                }
            } else if (action.equals(ACTION_STOP)) {
                stopStream();
                // The new button image appears only when the same notification is posted again,
                // and only if a notification was built before.
                if (mRemoteViews != null) {
                    mRemoteViews.setImageViewResource(R.id.notificationPlayButton, R.drawable.panel_button_play);
                    mNotificationManager.notify(NOTIFICATION_ID, mNotification);
                }
            } else if (action.equals(ACTION_PLAY)) {
                playStream();
            } else if (action.equals(ACTION_SEEK)) {
                // position is a percentage of the track and defaults to 0 when the extra is
                // missing; seekToPosition turns it into milliseconds.
                int position = intent.getIntExtra("position", 0);
                seekToPosition(position);
            } else if (action.equals(ACTION_CLOSE)) {
                // The notification is cancelled first, and then stopSelf leads to onDestroy, which
                // stops and releases the player.
                closeNotification();
                stopSelf();
            }
        }

        // START_STICKY asks the system to recreate the service after it is killed, in which case
        // onStartCommand gets a null intent.
        return Service.START_STICKY;
    }

    private void playStream() {
        playStream(currentStream);
    }

    /**
     * The same URL with a live player only toggles pause/resume, and does nothing while that player
     * is still preparing. Any other URL, or no player, tears down and reconnects.
     */
    private void playStream(String stream_url) {

        // The same URL counts as a toggle only while a player exists; once stopStream has set
        // mediaPlayer to null, even the same URL takes the reconnect branch.
        if (TextUtils.equals(currentStream, stream_url) && mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                isPlaying = false;
                if (mRemoteViews != null) {
                    mRemoteViews.setImageViewResource(R.id.notificationPlayButton, R.drawable.panel_button_play);
                    mNotificationManager.notify(NOTIFICATION_ID, mNotification);
                }
                // Broadcast so any open screen updates its play and pause controls from the static
                // state.
                sendBroadcast(new Intent(UPDATE_CONTROLS_INTENT));
            } else if (isPrepared) {
                isPlaying = true;
                mediaPlayer.start();
                if (mRemoteViews != null) {
                    mRemoteViews.setImageViewResource(R.id.notificationPlayButton, R.drawable.panel_button_pause);
                    mNotificationManager.notify(NOTIFICATION_ID, mNotification);
                }
                sendBroadcast(new Intent(UPDATE_CONTROLS_INTENT));
            }

        } else {
            // On the reconnect path buffering starts again from 0, and currentStream names the new
            // URL from this point on.
            loadProgress = 0;
            currentStream = stream_url;

            if (mediaPlayer != null) {
                // The old player is released before it is replaced, which frees its decoder and
                // network resources.
                mediaPlayer.release();
            }

            Toast.makeText(this, getString(R.string.connecting), Toast.LENGTH_SHORT).show();
            mediaPlayer = new MediaPlayer();
            isPrepared = false;
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnErrorListener(this);

            try {
                mediaPlayer.setDataSource(stream_url);
                // prepareAsync returns at once and playback starts only in the prepared callback
                // below, so this thread never waits on the network.
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // Marking the player ready lets later play commands resume it with start()
                        // instead of reconnecting.
                        isPrepared = true;
                        mediaPlayer.start();
                        ((AudioManager) getSystemService(AUDIO_SERVICE)).requestAudioFocus(StreamService.this,
                                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                        showControllerInNotification();
                        isPlaying = true;
                        sendBroadcast(new Intent(UPDATE_CONTROLS_INTENT));

                        // totalDuration is read once per connection, and both seekToPosition and
                        // the progress loop divide by it.
                        totalDuration = mediaPlayer.getDuration();
                        // The player is now playing, so this call starts the one-second polling
                        // loop.
                        playerProgressUpdater();
                    }
                });
            } catch (Exception e) {
                // setDataSource can throw for a bad URL. The error path then shows the network
                // toast, resets buffering and broadcasts, and onCompletion releases the player and
                // resets the notification button.
                e.printStackTrace();
                onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                onCompletion(mediaPlayer);
            }
        }

        // Right after a reconnect the player is still preparing, so nothing is scheduled here;
        // after a resume this call restarts polling.
        playerProgressUpdater();
    }

    public void seekToPosition(int position) {
        // The division comes first: totalDuration 250000 ms with position 40 gives 2500 * 40 =
        // 100000 ms, and any duration under 100 ms gives 0.
        int time = (totalDuration / 100) * position;
        // Nothing happens when no player exists, for example after a stop.
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(time);
        }
    }

    public void stopStream() {
        isPlaying = false;
        if (mediaPlayer != null) {
            // stop() is refused while preparing and after an error; release() alone frees those.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            // Setting the field to null makes the next play command build a new player and ends
            // the progress loop at its next tick.
            mediaPlayer = null;
            // The broadcast goes out only when there was a player to stop.
            sendBroadcast(new Intent(UPDATE_CONTROLS_INTENT));
        }
    }

    public void closeNotification() {
        mNotificationManager.cancel(NOTIFICATION_ID);
    }

    /**
     * Any URL other than currentStream gets false, so a list can mark only the active item as
     * playing.
     */
    public static boolean isPlaying(String url) {
        return TextUtils.equals(currentStream, url) ? isPlaying : false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Progress runnables still pending will fire, but stopStream below sets mediaPlayer to
        // null, so they return before they use handler.
        handler = null;
        // The phone listener is unregistered and audio focus given up, so neither one sends
        // callbacks to this service after it is destroyed.
        telManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        ((AudioManager) getSystemService(AUDIO_SERVICE)).abandonAudioFocus(this);
        closeNotification();
        stopStream();
    }

    private void showControllerInNotification() {
        // The RemoteViews is created once and reused, so later state changes can change the same
        // button and post it again.
        if (mRemoteViews == null) {
            mRemoteViews = new RemoteViews(getPackageName(), R.layout.notification_control_bar);
        }


        Intent stopIntent = new Intent(ACTION_STOP);

        // All three PendingIntents share one request code, but they stay distinct because their
        // intent actions differ; FLAG_UPDATE_CURRENT keeps an existing one and refreshes its
        // extras.
        final PendingIntent stopPendingIntent = PendingIntent.getService(
                getApplicationContext(),
                REQUEST_CODE_STOP,
                stopIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        mRemoteViews.setOnClickPendingIntent(R.id.notificationStopButton, stopPendingIntent);

        Intent closeIntent = new Intent(ACTION_CLOSE);
        final PendingIntent closePendingIntent = PendingIntent.getService(
                getApplicationContext(),
                REQUEST_CODE_STOP,
                closeIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        mRemoteViews.setOnClickPendingIntent(R.id.notificationCloseButton, closePendingIntent);

        Intent playIntent = new Intent(ACTION_PLAY);
        final PendingIntent playPendingIntent = PendingIntent.getService(
                getApplicationContext(),
                REQUEST_CODE_STOP,
                playIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        mRemoteViews.setOnClickPendingIntent(R.id.notificationPlayButton, playPendingIntent);
        // The button shows pause because this method runs right after playback starts.
        mRemoteViews.setImageViewResource(R.id.notificationPlayButton, R.drawable.panel_button_pause);


        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // The notification is ongoing, so a swipe cannot dismiss it; the close button or
            // onDestroy removes it.
            mNotification = (new NotificationCompat.Builder(getApplicationContext()))
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setOngoing(true)
                    .setWhen(System.currentTimeMillis())
                    .setContent(mRemoteViews)
                    .build();
        } else {
            mNotification = (new NotificationCompat.Builder(getApplicationContext()))
                    .setSmallIcon(R.drawable.push)
                    .setOngoing(true)
                    .setWhen(System.currentTimeMillis())
                    .setContent(mRemoteViews)
                    .build();
        }


        // Posting under the fixed NOTIFICATION_ID replaces any earlier notification rather than
        // adding a second one.
        mNotificationManager.notify(NOTIFICATION_ID, mNotification);
    }

    /**
     * Screens can poll these static values without binding. The values remain after the player is
     * released until a new connection or update changes them.
     */
    public static int getPlayerProgress() {
        return progress;
    }

    public static int getCurrentPos() {
        return currentPos;
    }

    public static int getTotalDuration() {
        return totalDuration;
    }

    public static int getLoadProgress() {
        return loadProgress;
    }

    //Periodic updation of player progress
    private void playerProgressUpdater() {

        // The loop only reschedules while a player exists and is playing, so a pause, stop or
        // release ends it by the next tick.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            // For example, currentPos 30000 ms with totalDuration 120000 ms gives 3000000 / 120000
            // = 25, and a duration of 0 is replaced by 1.
            currentPos = mediaPlayer.getCurrentPosition();
            //update progress, progress = current position * 100 divided by total duration
            progress = (currentPos * 100) /
                    (totalDuration != 0 ? totalDuration : 1);
            //handler continuously invoke this function after one sec to update player progress
            Runnable progressUpdate = new Runnable() {
                @Override
                public void run() {
                    playerProgressUpdater();
                }
            };
            // The runnable is posted to the main-looper handler, so the next tick runs one second
            // later on the main thread.
            handler.postDelayed(progressUpdate, 1000);
        }
    }


    @Override
    public void onAudioFocusChange(int focusChange) {
        // Every kind of loss, transient or duckable too, stops and releases the player instead of
        // pausing it or lowering the volume.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // resume playback
                stopStream();
                // stopStream has just set mediaPlayer to null, so this call takes the reconnect
                // branch and opens currentStream from the start.
                playStream();
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                stopStream();
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                stopStream();
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                stopStream();
                break;

        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Stops and releases the player. Because onError returns false, MediaPlayer also calls
        // this after an error.
        stopStream();
        if (mRemoteViews != null) {
            mRemoteViews.setImageViewResource(R.id.notificationPlayButton, R.drawable.panel_button_play);
            mNotificationManager.notify(NOTIFICATION_ID, mNotification);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Toast.makeText(this,getString(R.string.network_error),Toast.LENGTH_SHORT).show();
        loadProgress = 0;
        sendBroadcast(new Intent(UPDATE_CONTROLS_INTENT));
        // Returning false marks the error as unhandled, so MediaPlayer then calls onCompletion,
        // which releases the player.
        return false;

    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        loadProgress = 0;
        isPlaying = true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // percent runs from 0 to 100 and gives the buffered share of the media; screens read it
        // through getLoadProgress.
        loadProgress = percent;
    }

    /**
     * A call stops and releases the player instead of pausing it, so the stream has to be
     * reconnected after the call.
     */
    private final PhoneStateListener phoneListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            switch (state) {
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    // falls through: an active call is handled like ringing

                case TelephonyManager.CALL_STATE_RINGING:
                    // Phone is ringing or in a call: stop playback
                    try {
                        // Any exception from stopping the player or posting the notification again
                        // is dropped, so the call-state callback always returns normally.
                        stopStream();
                        if (mRemoteViews != null) {
                            mRemoteViews.setImageViewResource(R.id.notificationPlayButton, R.drawable.panel_button_play);
                            mNotificationManager.notify(NOTIFICATION_ID, mNotification);
                        }
                    } catch (Exception e) {

                    }

                    break;

                // Going back to idle does not resume playback.
                case TelephonyManager.CALL_STATE_IDLE:
                    // Represents any state outside of OFFHOOK, RINGING, or DIALING.

                    break;
            }
        }

    };
}
