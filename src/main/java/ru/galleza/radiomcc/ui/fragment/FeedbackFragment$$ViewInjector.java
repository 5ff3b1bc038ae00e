/*
 * Binds the feedback screen's views to the fields of a FeedbackFragment and connects its two
 * buttons to the fragment's handlers. reset clears those fields again. inject needs the layout to
 * be inflated first, because every lookup is required. reset leaves the fragment holding no view
 * references.
 */
package ru.galleza.radiomcc.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import ru.galleza.radiomcc.R;

public class FeedbackFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ru.galleza.radiomcc.ui.fragment.FeedbackFragment target, Object source) {
    View view;
    // findRequiredView fails when the id is missing, and the description names the field and
    // method so the failure shows which binding broke.
    view = finder.findRequiredView(source, R.id.call, "field 'buttonCall' and method 'onCall'");
    target.buttonCall = (android.widget.Button) view;
    // The debouncing listener drops a second tap that comes too soon and passes the tapped view on
    // to onCall.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onCall(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.buttonSend, "field 'buttonSend' and method 'sendMail'");
    target.buttonSend = (android.widget.Button) view;
    // sendMail takes no argument, so the clicked view is dropped here.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.sendMail();
        }
      });
    view = finder.findRequiredView(source, R.id.feedback_name_field, "field 'nameField'");
    target.nameField = (android.widget.EditText) view;
    view = finder.findRequiredView(source, R.id.feedback_message_field, "field 'messageField'");
    target.messageField = (android.widget.EditText) view;
    view = finder.findRequiredView(source, R.id.feedback_title, "field 'textTitle'");
    target.textTitle = (android.widget.TextView) view;
  }
  /**
   * Sets to null each of the five fields that inject assigned.
   */
  public static void reset(ru.galleza.radiomcc.ui.fragment.FeedbackFragment target) {
    target.buttonCall = null;
    target.buttonSend = null;
    target.nameField = null;
    target.messageField = null;
    target.textTitle = null;
  }
}
