/*
 * Error kinds delivered to HoroscopeDailyDataListener, each carrying an Android string resource id
 * for a user-facing message. DataManagerDailyHoroscope chooses NETWORK_ERROR or INVALID_DATA_JSON
 * directly and maps server error codes to the others.
 */
package com.ixdalio.ellehoroscopelib.horoscope_content_manager.models;

import com.ixdalio.ellehoroscopelib.R;

public enum WebServiceError {
    UNEXPECTED_ERROR_FROM_SERVER(R.string.unexpected_server_error),
    DATA_MISSING(R.string.missing_data_on_server),
    INVALID_REQUEST(R.string.invalid_request_try_update_app),
    INVALID_TIME_INTERVAL(R.string.invalid_time_try_set_time_system),
    NETWORK_ERROR(R.string.no_internet),
    INVALID_DATA_JSON(R.string.data_from_server_corrupted);

    private int resourceMessage;

    WebServiceError(int resourceMessage) {
        this.resourceMessage = resourceMessage;
    }

    /**
     * Returns a resource id, not text; a caller resolves it with a Context, for example through
     * getString.
     */
    public int getResourceMessage() {
        return resourceMessage;
    }
}
