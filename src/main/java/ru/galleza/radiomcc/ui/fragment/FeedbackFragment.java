/*
 * Shows a feedback form where the user types a name and a message, then either sends them through
 * ApiFacade or opens the dialer with a fixed number. onCreateView inflates the layout and binds
 * the views before it sets typefaces, and initTypeFace depends on that order. sendMail checks both
 * fields and then posts them asynchronously. Its callback reports the result with a toast and
 * clears only the message on success. onResume hides any soft keyboard that is open.
 */
package ru.galleza.radiomcc.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.galleza.radiomcc.R;
import ru.galleza.radiomcc.api.ApiFacade;
import ru.galleza.radiomcc.utils.Typefaces;

public class FeedbackFragment extends Fragment {

    @InjectView(R.id.call) Button buttonCall;
    @InjectView(R.id.buttonSend) Button buttonSend;
    @InjectView(R.id.feedback_name_field) EditText nameField;
    @InjectView(R.id.feedback_message_field) EditText messageField;
    @InjectView(R.id.feedback_title) TextView textTitle;


    /**
     * Attaches an empty arguments bundle, so no settings are passed in.
     */
    public static FeedbackFragment newInstance() {
        FeedbackFragment fragment = new FeedbackFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_feedback, container, false);
        // Injection must come before initTypeFace, which reads the bound fields; without it they
        // would still be null.
        ButterKnife.inject(this, view);

        initTypeFace();

        return view;
    }

    @OnClick(R.id.buttonSend)
    public void sendMail() {

        // The name is checked first, so when both fields are empty only the enter-name toast
        // shows. isEmpty counts a lone space as filled.
        if (nameField.getText().toString().isEmpty()) {
            Toast.makeText(getActivity(), getString(R.string.enter_name), Toast.LENGTH_SHORT).show();
        } else if (messageField.getText().toString().isEmpty()) {
            Toast.makeText(getActivity(), getString(R.string.enter_message), Toast.LENGTH_SHORT).show();
        } else {

            ApiFacade api = new ApiFacade();
            // The reply may come after the user has left this screen.
            final Context context = getActivity().getApplicationContext();

            // The message goes first and the name second. The callback keeps the application
            // context because the reply may arrive later.
            api.sendMail(messageField.getText().toString(), nameField.getText().toString(), new Callback<Object>() {
                @Override
                public void success(Object o, Response response) {
                    // Only the message is cleared, so the name stays filled for the next message.
                    // A failure clears neither field, so the user can send again.
                    messageField.setText("");
                    Toast.makeText(context, context.getString(R.string.message_send), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void failure(RetrofitError error) {
                    Toast.makeText(context, context.getString(R.string.error_sending), Toast.LENGTH_SHORT).show();
                }
            });

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        hideKeyboard();
    }

    /**
     * Does nothing when no view in the activity has focus. Otherwise it clears that focus and asks
     * the input method to hide the keyboard for that view's window. HIDE_NOT_ALWAYS leaves alone a
     * keyboard that was shown with SHOW_FORCED.
     */
    void hideKeyboard() {
        View view = getActivity().getCurrentFocus();

        if (view != null) {
            view.clearFocus();
            InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.e("Tag", "Detach");
    }



    @OnClick(R.id.call)
    public void onCall(View view) {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call, so
        // no call permission is needed.
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        // The number comes from a string resource and is prefixed with the tel: scheme the dialer
        // expects.
        callIntent.setData(Uri.parse("tel:" + getString(R.string.feedback_phone)));
        startActivity(callIntent);
    }


    /**
     * Gives the two input fields the light face and the title the medium face.
     */
    void initTypeFace() {
        nameField.setTypeface(Typefaces.Light(getActivity()));
        messageField.setTypeface(Typefaces.Light(getActivity()));
        textTitle.setTypeface(Typefaces.Medium(getActivity()));
    }
}
