package com.misaria.sdk.internal.apimodels;

import java.util.List;

import unnamed.LanguageMeta;

/**
 * The server's list of the languages the assistant offers (GET /misaria/v1/languages) and its
 * version. data is null when the device already has this version.
 */
public final class LanguageMetaResponse {
    private Float version;
    private List<Datum> data;

    public Float getVersion() {
        return version;
    }

    public List<Datum> getData() {
        return data;
    }

    public LanguageMeta getLanguageMetaInstance(Datum datum) {
        return new LanguageMeta(datum.languageCode, datum.name, datum.nativeName, datum.type);
    }

    /** See LanguageMeta. */
    public static final class Datum {
        private String languageCode;
        private String name;
        private String nativeName;
        private String type;
    }
}
