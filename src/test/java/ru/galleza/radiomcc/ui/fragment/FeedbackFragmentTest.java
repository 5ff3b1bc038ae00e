/*
 * Drives the feedback tab against the local API server. An empty name or message only shows a
 * prompt. Accepted sends append the name and message to a mail file and clear the message. A send
 * made after the server is gone reports an error and keeps the text. The call button opens the
 * dialer. Each send waits for its toast, because replies come back on network threads.
 */
package ru.galleza.radiomcc.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import ru.galleza.radiomcc.R;
import ru.galleza.radiomcc.api.TestApi;
import ru.galleza.radiomcc.ui.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class FeedbackFragmentTest {

    private MainActivity activity;

    @Before
    public void openFeedbackTab() {
        activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.tab_feedback).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void sendAndExpect(int toast) throws InterruptedException {
        // Reset first so that an identical toast from the previous send cannot satisfy this wait.
        ShadowToast.reset();
        activity.findViewById(R.id.buttonSend).performClick();
        ShadowLooper.idleMainLooper();
        TestApi.await(() -> activity.getString(toast).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void sendsMessagesRefusesEmptyFieldsAndReportsFailure() throws Exception {
        // The directory exists but the file does not yet, so the file's absence after the refused
        // sends shows that nothing reached the server.
        Path mail = Files.createTempDirectory("feedback").resolve("mail.txt");
        HttpServer server = TestApi.stub(Path.of("stubs/api-data.tsv"), mail);
        EditText name = activity.findViewById(R.id.feedback_name_field);
        EditText message = activity.findViewById(R.id.feedback_message_field);
        try {
            message.setText("Первое");
            sendAndExpect(R.string.enter_name);
            name.setText("Аня");
            message.setText("");
            sendAndExpect(R.string.enter_message);
            assertFalse(Files.exists(mail));
            for (String text : new String[] {"Первое", "Второе"}) {
                message.setText(text);
                sendAndExpect(R.string.message_send);
                // On success the message field is cleared while the name is kept for the next
                // message.
                assertEquals("", message.getText().toString());
                assertEquals("Аня", name.getText().toString());
            }
        } finally {
            server.stop(0);
        }
        // One tab-separated line per accepted message, in the order sent.
        assertEquals(List.of("Аня\tПервое", "Аня\tВторое"), Files.readAllLines(mail));

        message.setText("Третье");
        // The server was stopped above, so this call fails, and the message stays in place so it
        // can be sent again.
        sendAndExpect(R.string.error_sending);
        assertEquals("Третье", message.getText().toString());

        // The reply still shows once the user has left the screen.
        ShadowToast.reset();
        activity.findViewById(R.id.buttonSend).performClick();
        activity.findViewById(R.id.tab_play).performClick();
        // Runs the tab switch at once, so the feedback fragment is gone before the reply can
        // arrive.
        activity.getSupportFragmentManager().executePendingTransactions();
        TestApi.await(() -> activity.getString(R.string.error_sending).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void callButtonDialsTheStation() {
        activity.findViewById(R.id.call).performClick();
        ShadowLooper.idleMainLooper();
        // Clicking call must start a dial intent whose data is "tel:" followed by the number from
        // resources.
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + activity.getString(R.string.feedback_phone), dial.getDataString());
    }
}
