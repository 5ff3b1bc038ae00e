package ru.galleza.radiomcc.entity;

/**
 * A record of a broadcast section, as the API lists them.
 */
public class Record {
}
