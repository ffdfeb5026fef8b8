package com.misaria.sdk.internal.apimodels;

import java.util.List;

import unnamed.ScreenInteraction;

/**
 * The server's screen interactions (GET /misaria/v1/screen-interactions) and their version. data is
 * null when the device already has this version.
 */
public final class ScreenInteractionResponse {
    private Float version;
    private List<Datum> data;

    public Float getVersion() {
        return version;
    }

    public List<Datum> getData() {
        return data;
    }

    public ScreenInteraction getScreenInteractionInstance(Datum datum) {
        return new ScreenInteraction(datum.screenName, datum.state, datum.viewId, datum.audioKey, datum.order);
    }

    /** See ScreenInteraction. */
    public static final class Datum {
        private String screenName;
        private String state;
        private String viewId;
        private String audioKey;
        private int order;
    }
}
