/*
 * Declares the radio backend's HTTP calls as a Retrofit interface. Four GET calls fetch the
 * current program, the schedule, a section's records and an item's audio, and one form-encoded
 * POST sends a message with a sender name. Every call is asynchronous and delivers its parsed
 * result to the Callback it is given.
 */
package ru.galleza.radiomcc.api;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

import ru.galleza.radiomcc.entity.Audio;
import ru.galleza.radiomcc.entity.Program;
import ru.galleza.radiomcc.entity.Record;

public interface Api {

    @GET("/get-current-program.php")
    void getCurrentStreamInfo(Callback<Program> callback);

    @GET("/get-broadcasts_section.php")
    void getSchedule(Callback<List<Program>> callback);

    @GET("/get-broadcasts.php")
    void getRecords(@Query("section_id") int section_id, Callback<List<Record>> callback);

    @GET("/get-audio.php")
    void getAudio(@Query("audio_id") int audio_id, Callback<List<Audio>> callback);

    @FormUrlEncoded
    @POST("/send-mail.php")
    void sendMail(@Field("message") String message, @Field("name") String name, Callback<Object> callback);

}
