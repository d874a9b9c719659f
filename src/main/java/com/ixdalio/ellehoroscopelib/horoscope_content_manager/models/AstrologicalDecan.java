/*
 * Three ordered decans, FIRST to THIRD, with ordinals 0 to 2.
 */
package com.ixdalio.ellehoroscopelib.horoscope_content_manager.models;

public enum  AstrologicalDecan {
    FIRST,
    SECOND,
    THIRD
}
