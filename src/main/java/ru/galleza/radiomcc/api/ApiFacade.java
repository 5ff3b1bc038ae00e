/*
 * Wraps a Retrofit-generated Api behind plain methods so callers never build the REST adapter
 * themselves. Each method passes its arguments and callback unchanged to the matching Api call,
 * which runs asynchronously and reports back through that callback.
 */
package ru.galleza.radiomcc.api;

import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;

import ru.galleza.radiomcc.entity.Audio;
import ru.galleza.radiomcc.entity.Program;
import ru.galleza.radiomcc.entity.Record;

/**
 * Each instance builds its own adapter and Api proxy, resolving every interface path against
 * ENDPOINT. The FULL log level logs each request and response in full.
 */
public class ApiFacade {

    /**
     * Adress of api
     */
    public static final String ENDPOINT = "http://www.stream-host.example/api/v1";

    /**
     * Rest adapter
     */
    Api api = new RestAdapter.Builder()
            .setEndpoint(ENDPOINT)
            .setLogLevel(RestAdapter.LogLevel.FULL)
            .build().create(Api.class);


    public void getCurrentStreamInfo(Callback<Program> listener) {
        api.getCurrentStreamInfo(listener);
    }

    public void getSchedule(Callback<List<Program>> listener) {
        api.getSchedule(listener);
    }

    public void getRecords(int section_id, Callback<List<Record>> listener) {
        api.getRecords(section_id, listener);
    }

    public void getAudio(int audio_id, Callback<List<Audio>> listener) {
        api.getAudio(audio_id, listener);
    }

    public void sendMail(String message, String name, Callback<Object> listener) {
        api.sendMail(message, name, listener);
    }
}
