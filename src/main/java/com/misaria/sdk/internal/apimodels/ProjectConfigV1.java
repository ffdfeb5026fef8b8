package com.misaria.sdk.internal.apimodels;

/**
 * A project config of schema 1.1, where any field may be missing. Besides the 1.0 fields: whether
 * the language picker opens, the assistant's gender ("m"/"f"), where it sits
 * ("ASSISTANT_BOTTOM|ASSISTANT_END", ...), its elevation and size in dp ("10", "60x60"), the
 * picker title's colour ("RRGGBB") and whether the assistant is turned off.
 */
public final class ProjectConfigV1 {
    private Integer assistantAnimation;
    private Boolean showLanguageSelector;
    private String languageScreenGradient;
    private String languageItemHighlightColor;
    private String supportedLanguages;
    private String assistantGender;
    private String defaultAssistantLocation;
    private String assistantElevation;
    private String languageTitleColor;
    private String assistantSize;
    private boolean disable_assistant;

    public Integer getAssistantAnimation() {
        return assistantAnimation;
    }

    public Boolean getShowLanguageSelector() {
        return showLanguageSelector;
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

    public String getAssistantGender() {
        return assistantGender;
    }

    public String getDefaultAssistantLocation() {
        return defaultAssistantLocation;
    }

    public String getAssistantElevation() {
        return assistantElevation;
    }

    public String getLanguageTitleColor() {
        return languageTitleColor;
    }

    public String getAssistantSize() {
        return assistantSize;
    }

    public boolean isDisable_assistant() {
        return disable_assistant;
    }
}
