/*
 * Controls playback of one fixed stream through StreamService and shows the program on air. Play
 * and stop send intents to the service. A broadcast receiver, registered in onCreate and removed
 * in onDestroy, repaints the play button whenever a control-update broadcast arrives. On resume
 * the fragment reads a static flag in MainActivity to choose between the about text and the
 * current-song panel. It then fetches program info and schedules the next fetch on a Handler, a
 * chain that onPause breaks. The touch handlers swap the play button's pressed images without
 * consuming events.
 */
package ru.galleza.radiomcc.ui.fragment;

import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.galleza.radiomcc.R;
import ru.galleza.radiomcc.api.ApiFacade;
import ru.galleza.radiomcc.entity.Program;
import ru.galleza.radiomcc.service.StreamService;
import ru.galleza.radiomcc.ui.MainActivity;
import ru.galleza.radiomcc.ui.view.RoundedCornersImageView;

public class PlayFragment extends Fragment {

    private static final String TAG = "PlayFragment";
    /**
     * One constant is both the extra handed to StreamService and the key for every isPlaying
     * check, so the play-state images follow this stream only.
     */
    private static final String MAIN_STREAM = "http://203.0.113.10:8000/";

    /**
     * Bound to the looper of the thread that constructs the fragment; the posted refresh runs
     * there and touches views.
     */
    private final Handler handler = new Handler();

    /**
     * A single Runnable instance lets removeCallbacks find and cancel a pending refresh; a fresh
     * Runnable for each post could not be removed that way.
     */
    Runnable refreshStreamInfo = new Runnable() {
        @Override
        public void run() {
            updateCurrentStreamInfo();
        }
    };

    @InjectView(R.id.buttonPlay) Button playButton;
    @InjectView(R.id.buttonStop) Button stopButton;
    @InjectView(R.id.image) RoundedCornersImageView image;
    @InjectView(R.id.title) TextView title;
    @InjectView(R.id.description) TextView description;
    @InjectView(R.id.play_current_song_holder) RelativeLayout mCurrentSongLayout;
    @InjectView(R.id.play_about_radio_text) TextView mAboutRadioText;

    /**
     * Created in onCreate, which the lifecycle runs before onResume, the first caller of
     * updateCurrentStreamInfo.
     */
    private ApiFacade api;

    public static PlayFragment newInstance() {
        PlayFragment fragment = new PlayFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Repaints the play button for each broadcast whose action is
     * StreamService.UPDATE_CONTROLS_INTENT.
     */
    private BroadcastReceiver updateControlsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateControlsState();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter();
        filter.addAction(StreamService.UPDATE_CONTROLS_INTENT);
        // Registered on the activity and paired with unregisterReceiver in onDestroy, so it lives
        // longer than the fragment's view.
        getActivity().registerReceiver(updateControlsReceiver, filter);

        api = new ApiFacade();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_play, container, false);
        ButterKnife.inject(this, view);


        getResources().getDimension(R.dimen.default_radius);

        return view;
    }

    void hideKeyboard() {
        View view = getActivity().getCurrentFocus();

        if (view != null) {
            view.clearFocus();
            InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repaints the play button first, then hides the keyboard and restores which panel shows
        // before the info refresh starts.
        updateControlsState();
        hideKeyboard();
        // Restores the panel choice from MainActivity's static flag, so a fade done earlier
        // survives the view being rebuilt.
        setCurrentSongLayoutVisibility();
        // onPause cancels the scheduled refresh, so it starts again here.
        updateCurrentStreamInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in onCreate from the same activity.
        getActivity().unregisterReceiver(updateControlsReceiver);
    }

    private void updateControlsState() {

        // Shows the pause image while the stream plays and the play image otherwise; the stop
        // button's look is never changed here.
        if (StreamService.isPlaying(MAIN_STREAM))
            playButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.player_pause_normal));
        else
            playButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.player_normal));

    }

    private void updateCurrentStreamInfo() {
        // A refresh posted by the handler can fire after the fragment has left its activity. In
        // that case it returns without scheduling another, and the chain stays stopped until
        // onResume starts it again.
        if (getActivity() == null || isDetached()) {
            return;
        }

        api.getCurrentStreamInfo(new Callback<Program>() {
            @Override
            public void success(Program program, Response response) {
                // Checked again because the reply arrives later. Returning here also skips the
                // rescheduling below.
                if (getActivity() == null || isDetached()) {
                    return;
                }

                // Glide tied to the fragment follows the fragment's lifecycle; nophoto is shown if
                // the image fails to load.
                Glide.with(PlayFragment.this)
                        .load(program.image)
                        .error(R.drawable.nophoto)
                        .into(image);
                title.setText(program.title);
                description.setText(program.content);


                SimpleDateFormat sdf;
                long timeToNextAlarm = 0;

                try {

                    // Both strings parse as clock times on the same base day, so their difference
                    // is the time left in the program. Current 14:20 and finish 15:00 give
                    // 2,400,000 ms, and with the added minute the next refresh comes after
                    // 2,460,000 ms. If either parse throws, the value stays 0 and the refresh
                    // comes after just the added minute.
                    sdf = new SimpleDateFormat("HH:mm");
                    Date d1 = sdf.parse(program.current_time);
                    Date d2 = sdf.parse(program.datetime_finish);

                    timeToNextAlarm =  d2.getTime() - d1.getTime();

                    Log.d(TAG, "success: ");
                } catch (Exception e) {
                    Log.d(TAG, "success: ");
                }

                // refresh again one minute after the current program ends; each reply replaces
                // any refresh still pending, so only one stays scheduled
                timeToNextAlarm += 60 * 1000;
                handler.removeCallbacks(refreshStreamInfo);
                handler.postDelayed(refreshStreamInfo, timeToNextAlarm);
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure the refresh is retried after a fixed minute, replacing any refresh
                // still pending.
                Log.d(TAG, "failure: ");
                handler.removeCallbacks(refreshStreamInfo);
                handler.postDelayed(refreshStreamInfo, 60 * 1000);
            }
        });
    }

    @OnClick(R.id.buttonStop)
    public void stopButtonClick(View view) {

        // The play image is reset right away instead of waiting for the service's broadcast.
        playButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.player_normal));
        stop();
    }

    @OnTouch(R.id.buttonStop)
    boolean onStopTouch(MotionEvent event) {
        Log.d(TAG, "onStopTouch() called with: " + "event = [" + event + "]");

        // Only ACTION_DOWN and ACTION_UP change the image. Down shows a pressed stop image, chosen
        // by whether the stream plays. Up restores the normal pause or play image.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            if (StreamService.isPlaying(MAIN_STREAM)) {
                playButton.setBackgroundResource(R.drawable.player_pause_stop_pressed);
            } else {
                playButton.setBackgroundResource(R.drawable.player_stop_pressed);
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (StreamService.isPlaying(MAIN_STREAM)) {
                playButton.setBackgroundResource(R.drawable.player_pause_normal);
            } else {
                playButton.setBackgroundResource(R.drawable.player_normal);
            }
        }
        // Returning false lets the button process the event too, so the tap still reaches
        // stopButtonClick.
        return false;
    }

    @OnTouch(R.id.buttonPlay)
    boolean onPlayTouch(MotionEvent event) {

        // Same pattern as for stop, with pause-pressed or play-pressed images on the play button
        // itself.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            if (StreamService.isPlaying(MAIN_STREAM)) {
                playButton.setBackgroundResource(R.drawable.player_pause_pressed);
            } else {
                playButton.setBackgroundResource(R.drawable.player_play_pressed);
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (StreamService.isPlaying(MAIN_STREAM)) {
                playButton.setBackgroundResource(R.drawable.player_pause_normal);
            } else {
                playButton.setBackgroundResource(R.drawable.player_normal);
            }
        }

        // false leaves the event to the button, so playButtonClick still fires.
        return false;

    }

    @OnClick(R.id.buttonPlay)
    public void playButtonClick(View view) {
        play();
    }

    /**
     * The stream URL travels as the url extra; startService on a running service delivers the new
     * intent to it rather than creating a second instance.
     */
    private void play() {
        Intent intent = new Intent(getActivity(), StreamService.class);
        intent.putExtra("url", MAIN_STREAM);
        getActivity().startService(intent);
        // The fade starts at once and does not wait for playback to begin.
        startAnimations();
    }

    private void startAnimations() {
        // Runs only while the about text is not fully transparent; once the fade has finished,
        // later play taps skip it. The shared flag is set before animating, so a rebuilt view
        // shows the song panel.
        if (!(mAboutRadioText.getAlpha() == 0)) {
            if(!isDetached()){
                MainActivity.IS_CURRENT_SONG_INFO_SHOWS = true;
                // Fades the about text out over 500 ms. Only when that ends is the song panel made
                // visible and faded in over another 500 ms, so the two never overlap. The panel
                // starts this fade from the alpha setCurrentSongLayoutVisibility left, which is 0
                // when the flag was false.
                mAboutRadioText.animate().alpha(0f).setDuration(500).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mCurrentSongLayout.setVisibility(View.VISIBLE);
                        mCurrentSongLayout.animate().alpha(1).setDuration(500).start();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                }).start();
            }
        }
    }

    private void setCurrentSongLayoutVisibility() {
        if (getActivity() != null || !isDetached()){
            // With the flag set, the about text is hidden and made transparent and the song panel
            // is shown fully opaque; without it, the reverse. Because the flag is static, it
            // carries over to new fragment instances.
            if (MainActivity.IS_CURRENT_SONG_INFO_SHOWS) {
                mAboutRadioText.setAlpha(0);
                mAboutRadioText.setVisibility(View.GONE);
                if(!(mCurrentSongLayout.getAlpha() == 1)){
                    mCurrentSongLayout.setAlpha(1);
                    mCurrentSongLayout.setVisibility(View.VISIBLE);
                }
            } else {
                // Leaves the panel at alpha 0, so the fade-in in startAnimations has a starting
                // point.
                mCurrentSongLayout.setAlpha(0);
                mCurrentSongLayout.setVisibility(View.GONE);
                mAboutRadioText.setAlpha(1);
                mAboutRadioText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The stop intent carries no URL; stopService stops the service whatever it is playing.
     */
    private void stop() {
        Intent intent = new Intent(getActivity(), StreamService.class);
        getActivity().stopService(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the pending refresh means no network call or view update runs while paused.
        handler.removeCallbacks(refreshStreamInfo);
    }
}
