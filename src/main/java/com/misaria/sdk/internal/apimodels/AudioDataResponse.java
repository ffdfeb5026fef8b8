package com.misaria.sdk.internal.apimodels;

import java.util.List;

import unnamed.AudioDetail;

/**
 * The server's audio data of one language (GET /misaria/v1/audio-data/LANGUAGE): its version, the
 * URL of the zip with its audio files (absolute, or a path on the assistant's server) and its
 * messages. data is null when the device already has this version.
 */
public final class AudioDataResponse {
    private Float version;
    private String audioZipUrl;
    private List<Datum> data;

    public Float getVersion() {
        return version;
    }

    public String getAudioZipUrl() {
        return audioZipUrl;
    }

    public List<Datum> getData() {
        return data;
    }

    public AudioDetail getAudioDetailInstance(Datum datum) {
        return new AudioDetail(datum.audioKey, datum.type, datum.content);
    }

    /** See AudioDetail. */
    public static final class Datum {
        private String audioKey;
        private String type;
        private String content;
    }
}
