package com.misaria.sdk.internal;

import android.view.View;

import com.misaria.sdk.MisariaAssistant;

/**
 * One step of the assistant's speak chain: the message (type "REMOTE", "LOCAL" or "TTS" and its
 * content), its index in the chain, and what the finger animation points at while it plays (see
 * VIEW_TYPE).
 */
public final class Speakable {

    /**
     * NO_VIEW: nothing (view id "-1"); VIEW_ANDROID_ID: targetView, found by its Android id;
     * VIEW_XY_COORDINATES: a point of the screen given in the view id as "x<x>y<y>" (dp).
     */
    public enum VIEW_TYPE {
        NO_VIEW,
        VIEW_ANDROID_ID,
        VIEW_XY_COORDINATES
    }

    private final String viewId;
    private final String type;
    private final String content;
    private int index;
    private String state = "";
    private VIEW_TYPE viewType;
    private View targetView;
    private View parentView;
    private MisariaAssistant.MisariaFingerAnim animation;

    public Speakable(String viewId, String type, String content) {
        this.viewId = viewId;
        this.type = type;
        this.content = content;
    }

    public String getViewId() {
        return viewId;
    }

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /** The interaction id the step was requested for; "" (the state the screen interactions give it) for steps of the screen's own tour. */
    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public VIEW_TYPE getViewType() {
        return viewType;
    }

    public void setViewType(VIEW_TYPE viewType) {
        this.viewType = viewType;
    }

    public View getTargetView() {
        return targetView;
    }

    public void setTargetView(View targetView) {
        this.targetView = targetView;
    }

    /** The view the finger is added to; null places it in the activity's content view. */
    public View getParentView() {
        return parentView;
    }

    public void setParentView(View parentView) {
        this.parentView = parentView;
    }

    public MisariaAssistant.MisariaFingerAnim getAnimation() {
        return animation;
    }

    public void setAnimation(MisariaAssistant.MisariaFingerAnim animation) {
        this.animation = animation;
    }
}
