package ru.galleza.radiomcc.entity;

/**
 * A program of the station's schedule, filled by Retrofit's Gson from the API's JSON. Times are
 * "HH:mm".
 */
public class Program {

    public String image;

    public String title;

    public String content;

    public String current_time;

    /**
     * Ends the program as "HH:mm". With current_time 11:30 and this at 12:30, the play screen asks
     * again 61 minutes after the reply.
     */
    public String datetime_finish;
}
