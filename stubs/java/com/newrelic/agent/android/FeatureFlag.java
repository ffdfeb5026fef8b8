package com.newrelic.agent.android;

/**
 * Stand-in for the New Relic Android agent's FeatureFlag (com.newrelic.agent.android), which is not
 * served here: the agent features the app switches on.
 */
public enum FeatureFlag {
    NetworkRequests
}
