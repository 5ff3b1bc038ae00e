/*
 * Checks that the schedule, records and audio list calls each deliver the list the local API
 * server holds, with that server fed from stubs/api-data.tsv. Each callback stores its list under
 * a name in a shared map. The test waits on the main looper until all three lists have arrived,
 * stops the server, and then checks the sizes and the fields of one program.
 */
package ru.galleza.radiomcc.api;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.galleza.radiomcc.entity.Program;

@RunWith(RobolectricTestRunner.class)
public class ApiFacadeTest {

    /**
     * A concurrent map because the callbacks may not run on the test thread. A name appears only
     * once its call has succeeded.
     */
    private final Map<String, List<?>> lists = new ConcurrentHashMap<>();

    private <T> Callback<List<T>> into(String name) {
        return new Callback<List<T>>() {
            @Override
            public void success(List<T> list, Response response) {
                lists.put(name, list);
            }

            @Override
            public void failure(RetrofitError error) {
                // A failed call is rethrown and never stored, so it never counts toward the three
                // lists awaited.
                throw error;
            }
        };
    }

    @Test
    public void listCallsDeliverWhatTheServerHoldsForTheIdsGiven() throws Exception {
        HttpServer server = TestApi.stub(Path.of("stubs/api-data.tsv"), Files.createTempFile("mail", ".txt"));
        try {
            ApiFacade api = new ApiFacade();
            api.getSchedule(into("schedule"));
            api.getRecords(2, into("records"));
            api.getAudio(22, into("audio"));
            // All three calls are asynchronous. The server stays up until every list has landed,
            // and the asserts afterwards read only the stored lists.
            TestApi.await(() -> lists.size() == 3);
        } finally {
            server.stop(0);
        }
        assertEquals(5, lists.get("schedule").size());
        // Index 1 is the schedule's second program; its finish time comes back as plain "HH:mm"
        // text.
        assertEquals("Утреннее шоу", ((Program) lists.get("schedule").get(1)).title);
        assertEquals("10:00", ((Program) lists.get("schedule").get(1)).datetime_finish);
        assertEquals(2, lists.get("records").size());
        assertEquals(1, lists.get("audio").size());
    }
}
