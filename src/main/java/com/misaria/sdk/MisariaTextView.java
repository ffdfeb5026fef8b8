/*
 * Shows assistant text in the bundled font whenever shared assistant state asks for it, not
 * whatever context the view is built with. Each constructor overwrites the static appContext with
 * MisariaAssistant.getContext() and loads the font through that context. MisariaAssistant must
 * therefore hold a context before any of these views is inflated. onDraw only passes through to
 * the superclass.
 */
package com.misaria.sdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import in.ludo.supreme.R;

/**
 * Text view that uses the bundled bharati font whenever MisariaAssistant.fontPath is non-empty. All
 * three constructors apply the same rule.
 */
public final class MisariaTextView extends AppCompatTextView {

    /**
     * Shared by every instance and replaced by each constructor, so it holds the context from the
     * most recent construction.
     */
    public static Context appContext;

    public MisariaTextView(Context context) {
        super(context);
        appContext = MisariaAssistant.getContext();
        if(!TextUtils.isEmpty(MisariaAssistant.fontPath)) {
            // ResourcesCompat.getFont loads the font synchronously, here on the thread that builds
            // the view.
            Typeface fontPackage = ResourcesCompat.getFont(appContext, R.font.bharati);
            setTypeface(fontPackage);
        }
    }

    public MisariaTextView(Context mContext, AttributeSet attrs) {
        super(mContext, attrs);
        appContext = MisariaAssistant.getContext();
        if(!TextUtils.isEmpty(MisariaAssistant.fontPath)) {
            Typeface fontPackage = ResourcesCompat.getFont(appContext, R.font.bharati);
            setTypeface(fontPackage);
        }
    }

    public MisariaTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        appContext = MisariaAssistant.getContext();
        if(!TextUtils.isEmpty(MisariaAssistant.fontPath)) {
            Typeface fontPackage = ResourcesCompat.getFont(appContext, R.font.bharati);
            setTypeface(fontPackage);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
