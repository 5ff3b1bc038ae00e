/*
 * Binds the player screen's controls and info views to a PlayFragment. Each of the play and stop
 * buttons gets two listeners: a debounced click that starts or stops playback, and a touch
 * listener that swaps the play button's pressed image. reset clears all seven bound fields.
 */
package ru.galleza.radiomcc.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import ru.galleza.radiomcc.R;

public class PlayFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ru.galleza.radiomcc.ui.fragment.PlayFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.buttonPlay, "field 'playButton', method 'playButtonClick', and method 'onPlayTouch'");
    target.playButton = (android.widget.Button) view;
    // Click and touch listeners sit on the same view. Android calls the touch listener first for
    // each event. Since onPlayTouch returns false, the event still reaches the button's own
    // handling, which fires this click.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.playButtonClick(p0);
        }
      });
    view.setOnTouchListener(
      new android.view.View.OnTouchListener() {
        @Override public boolean onTouch(
          android.view.View p0,
          android.view.MotionEvent p1
        ) {
          // The return value goes straight back to Android. Returning true would consume the touch
          // and keep the click listener from firing.
          return target.onPlayTouch(p1);
        }
      });
    view = finder.findRequiredView(source, R.id.buttonStop, "field 'stopButton', method 'stopButtonClick', and method 'onStopTouch'");
    target.stopButton = (android.widget.Button) view;
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.stopButtonClick(p0);
        }
      });
    // Touching stop also redraws the play button, because onStopTouch changes playButton's
    // background, not stopButton's.
    view.setOnTouchListener(
      new android.view.View.OnTouchListener() {
        @Override public boolean onTouch(
          android.view.View p0,
          android.view.MotionEvent p1
        ) {
          return target.onStopTouch(p1);
        }
      });
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    // The cast must match the view class declared in the layout; any other class at this id throws
    // ClassCastException here.
    target.image = (ru.galleza.radiomcc.ui.view.RoundedCornersImageView) view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.description, "field 'description'");
    target.description = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.play_current_song_holder, "field 'mCurrentSongLayout'");
    target.mCurrentSongLayout = (android.widget.RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.play_about_radio_text, "field 'mAboutRadioText'");
    target.mAboutRadioText = (android.widget.TextView) view;
  }
  /**
   * Nulls all seven fields that inject assigned.
   */
  public static void reset(ru.galleza.radiomcc.ui.fragment.PlayFragment target) {
    target.playButton = null;
    target.stopButton = null;
    target.image = null;
    target.title = null;
    target.description = null;
    target.mCurrentSongLayout = null;
    target.mAboutRadioText = null;
  }
}
