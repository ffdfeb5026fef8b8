package com.mikhaellopez.circularimageview;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Stand-in for CircularImageView (com.mikhaellopez.circularimageview), which is not served here:
 * an ImageView clipped to a circle; its shadow, when enabled, is drawn as the view's elevation.
 */
public class CircularImageView extends AppCompatImageView {
    private boolean shadowEnable;
    private float shadowRadius;

    public CircularImageView(Context context) {
        this(context, null);
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setOval(0, 0, view.getWidth(), view.getHeight());
            }
        });
        setClipToOutline(true);
    }

    public void setShadowEnable(boolean enable) {
        shadowEnable = enable;
        setElevation(shadowEnable ? shadowRadius : 0);
    }

    public void setShadowRadius(float radius) {
        shadowRadius = radius;
        setElevation(shadowEnable ? shadowRadius : 0);
    }
}
