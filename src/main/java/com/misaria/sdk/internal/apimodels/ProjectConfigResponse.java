package com.misaria.sdk.internal.apimodels;

import com.google.gson.JsonObject;

/**
 * The server's project config (GET /misaria/v1/config): its version, and the config itself with
 * the version of its schema (1.0 reads as ProjectConfigSchema, 1.1 as ProjectConfigV1). data is
 * null when the device already has this version.
 */
public final class ProjectConfigResponse {
    private Float version;
    private Data data;

    public Float getVersion() {
        return version;
    }

    public Data getData() {
        return data;
    }

    /** The config as the device stores it. */
    public ProjectConfig getProjectConfig(Data data) {
        return new ProjectConfig(data.assistantConfigSchemaVersion, data.assistantConfig.toString());
    }

    public static final class Data {
        private float assistantConfigSchemaVersion;
        private JsonObject assistantConfig;

        public float getAssistantConfigSchemaVersion() {
            return assistantConfigSchemaVersion;
        }
    }

    /** The config's JSON text and its schema version. */
    public static final class ProjectConfig {
        public final float schemaVersion;
        public final String json;

        public ProjectConfig(float schemaVersion, String json) {
            this.schemaVersion = schemaVersion;
            this.json = json;
        }
    }
}
