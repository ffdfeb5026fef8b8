package com.misaria.sdk.internal.commons;

import java.util.HashMap;
import java.util.List;

import in.ludo.supreme.R;

/**
 * Small helpers of the assistant, and its bundled fallback messages: per language code, then per
 * gender ("m"/"f"), the raw audio resource to play. Languages without their own clips use "en".
 */
public final class CommonUtils {
    private CommonUtils() {
    }

    public static boolean checkNullorEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    /** "This screen has nothing to explain yet", played when a screen has no interaction. */
    public static HashMap<String, HashMap<String, Integer>> getNoScreenInteractionsAudioMap() {
        HashMap<String, HashMap<String, Integer>> map = new HashMap<>();
        map.put("en", byGender(R.raw.no_interaction_en_male, R.raw.no_interaction_en_female));
        return map;
    }

    /** "Please select your language again", played when a chosen language failed to download. */
    public static HashMap<String, HashMap<String, Integer>> getSelectLangAgainAudioMap() {
        HashMap<String, HashMap<String, Integer>> map = new HashMap<>();
        map.put("en", byGender(R.raw.select_language_again_en_male, R.raw.select_language_again_en_female));
        return map;
    }

    private static HashMap<String, Integer> byGender(int male, int female) {
        HashMap<String, Integer> clips = new HashMap<>();
        clips.put("m", male);
        clips.put("f", female);
        return clips;
    }
}
