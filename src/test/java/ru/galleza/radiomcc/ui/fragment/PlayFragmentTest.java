/*
 * Checks the play screen against a canned HTTP server that records the URI of every request. The
 * current program's title, description and image are shown. The program is fetched again one
 * minute after its finish time, at once on each resume, and a minute after a failed call.
 * programRequests counts only calls to the current-program endpoint, after a pause that lets calls
 * in flight arrive.
 */
package ru.galleza.radiomcc.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import ru.galleza.radiomcc.R;
import ru.galleza.radiomcc.api.TestApi;
import ru.galleza.radiomcc.ui.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class PlayFragmentTest {

    /**
     * A copy-on-write list, because server threads add URIs while the test thread reads them.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();

    private HttpServer server;

    @After
    public void stopServer() {
        server.stop(0);
    }

    private long programRequests() throws InterruptedException {
        // The sleep lets requests in flight reach the server and their replies come back before
        // the looper runs their callbacks.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        return requests.stream().filter(uri -> uri.endsWith("/api/v1/get-current-program.php")).count();
    }

    @Test
    public void showsProgramOnAirAndRefreshesAMinuteAfterItEnds() throws Exception {
        // The program runs from 11:30 to 12:30. The image URL is fetched through the same server
        // acting as proxy, which is why it shows up among the recorded requests.
        server = TestApi.canned(200, "{\"title\":\"Полдень\",\"content\":\"Новости\",\"image\":\"http://www.stream-host.example/x.png\","
                + "\"current_time\":\"11:30\",\"datetime_finish\":\"12:30\"}", requests);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        TextView title = activity.findViewById(R.id.title);
        TestApi.await(() -> title.length() > 0);
        assertEquals("Полдень", title.getText().toString());
        assertEquals("Новости", ((TextView) activity.findViewById(R.id.description)).getText().toString());
        ImageView image = activity.findViewById(R.id.image);
        TestApi.await(() -> image.getDrawable() != null);
        assertTrue(requests.contains("http://www.stream-host.example/x.png"));

        // The program has 60 minutes left, from 11:30 to 12:30, and the refresh comes a minute
        // after that. After 60 minutes there is still one call; after 61 minutes there are two.
        ShadowLooper.idleMainLooper(60, TimeUnit.MINUTES);
        assertEquals(1, programRequests());
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        assertEquals(2, programRequests());

        // Leaving the app and coming back refreshes at once, and the refreshes go on.
        controller.pause().resume();
        // The resume fetches at once, making three. Because the canned body always reports 11:30
        // to 12:30, the next refresh again comes 61 minutes later.
        assertEquals(3, programRequests());
        ShadowLooper.idleMainLooper(61, TimeUnit.MINUTES);
        assertEquals(4, programRequests());

        // Replies to requests made before a pause still leave a single refresh going.
        controller.pause().resume().pause().resume();
        // Two pause and resume cycles give two immediate fetches, for six in all. Only one
        // scheduled refresh may survive, so 61 minutes later there is exactly one more, not two.
        assertEquals(6, programRequests());
        ShadowLooper.idleMainLooper(61, TimeUnit.MINUTES);
        assertEquals(7, programRequests());
    }

    @Test
    public void retriesAMinuteAfterAFailedCall() throws Exception {
        server = TestApi.canned(500, "", requests);
        Robolectric.setupActivity(MainActivity.class);
        // Waits until the failed reply has put the retry on the main looper, seen as a task due
        // after the current time.
        TestApi.await(() -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > SystemClock.uptimeMillis());

        // The retry is due 60 seconds after the failure: nothing new at 59 seconds, and the second
        // call one second later.
        ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
        assertEquals(1, programRequests());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(2, programRequests());
    }
}
