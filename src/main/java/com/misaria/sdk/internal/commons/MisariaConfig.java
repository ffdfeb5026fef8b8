package com.misaria.sdk.internal.commons;

/**
 * The app's assistant settings, read from the asset misaria_cva_config.json: which project and
 * deployment of the assistant's server it uses, the customer and the API key it sends.
 */
public final class MisariaConfig {
    private int projectId;
    private int deploymentNum;
    private String customerId;
    private String apiKey;

    public int getProjectId() {
        return projectId;
    }

    public int getDeploymentNum() {
        return deploymentNum;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getApiKey() {
        return apiKey;
    }
}
