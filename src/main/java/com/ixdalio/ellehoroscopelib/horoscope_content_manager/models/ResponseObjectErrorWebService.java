package com.ixdalio.ellehoroscopelib.horoscope_content_manager.models;

/**
 * Error body of the love and work web service, e.g. {"status":false,"code":3,"message":"..."}: 1 invalid
 * request, 2 day outside the published interval, 3 data missing.
 */
public class ResponseObjectErrorWebService {

    int code;

    public int getCode() {
        return code;
    }
}
