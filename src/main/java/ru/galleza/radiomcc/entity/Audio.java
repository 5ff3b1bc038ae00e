package ru.galleza.radiomcc.entity;

/**
 * An audio item, as the API lists them.
 */
public class Audio {
}
