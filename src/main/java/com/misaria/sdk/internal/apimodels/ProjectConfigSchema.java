package com.misaria.sdk.internal.apimodels;

/**
 * A project config of schema 1.0, where every field is present: the speak animation style (1-4),
 * the picker's gradient ("RRGGBB" or "RRGGBB|RRGGBB"), the picker's highlight colour ("RRGGBB")
 * and the supported language codes ("en,hi").
 */
public final class ProjectConfigSchema {
    private int assistantAnimation;
    private String languageScreenGradient;
    private String languageItemHighlightColor;
    private String supportedLanguages;

    public int getAssistantAnimation() {
        return assistantAnimation;
    }

    public String getLanguageScreenGradient() {
        return languageScreenGradient;
    }

    public String getLanguageItemHighlightColor() {
        return languageItemHighlightColor;
    }

    public String getSupportedLanguages() {
        return supportedLanguages;
    }
}
