package com.misaria.sdk.internal.apimodels;

import com.misaria.sdk.MisariaAssistant;

import java.util.HashMap;
import java.util.Map;

import unnamed.AnalyticsClient;

/**
 * The voice assistant's usage events. Each one carries the project, device, session, screen and
 * speaking language, and goes out through the AnalyticsClient; with no client (the assistant not
 * initialized) nothing is sent.
 */
public final class Analytics {
    private Analytics() {
    }

    public static void addCVAInitializationAction(AnalyticsClient client) {
        send(client, "assistant_initialized", null, null);
    }

    public static void addAssistantShowAction(AnalyticsClient client) {
        send(client, "assistant_shown", null, null);
    }

    public static void addAssistantPlay(AnalyticsClient client) {
        send(client, "assistant_play", null, null);
    }

    public static void addAssistantPause(AnalyticsClient client) {
        send(client, "assistant_pause", null, null);
    }

    public static void addAssistantAudioPlay(AnalyticsClient client, String content) {
        send(client, "assistant_audio_play", "content", content);
    }

    /** The screen has no interaction for the requested state. */
    public static void addAssistantSINotDefined(AnalyticsClient client) {
        send(client, "assistant_interaction_not_defined", null, null);
    }

    public static void addOnLanguageSelectAction(AnalyticsClient client, String language) {
        send(client, "assistant_language_selected", "selectedLanguage", language);
    }

    public static void addAssistantAudioDownloadFailed(AnalyticsClient client, String language) {
        send(client, "assistant_audio_download_failed", "downloadLanguage", language);
    }

    public static void addAssistantConfigFailed(AnalyticsClient client) {
        send(client, "assistant_config_failed", null, null);
    }

    private static void send(AnalyticsClient client, String event, String key, String value) {
        if (client == null) {
            return;
        }
        Map<String, Object> properties = new HashMap<>();
        properties.put("projectId", MisariaAssistant.projectId);
        properties.put("androidId", MisariaAssistant.getAndroidId());
        properties.put("sessionId", MisariaAssistant.getRandomId());
        properties.put("screen", MisariaAssistant.getActivityName());
        properties.put("language", MisariaAssistant.getCurrentLanguage());
        if (key != null) {
            properties.put(key, value);
        }
        client.track(event, properties);
    }
}
