/*
 * LinearLayoutManager whose vertical scrolling can be switched off: while scrollEnabled is false,
 * canScrollVertically reports false, and otherwise it defers to the base orientation check.
 */
package in.ludo.supreme.utils;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class CustomLayoutManager extends LinearLayoutManager {
    public boolean scrollEnabled = true;



    public CustomLayoutManager(Context context) {
        super(context);
    }

    public void setScrollEnabled(boolean flag) {
        this.scrollEnabled = flag;
    }

    @Override
    public boolean canScrollVertically() {
        return scrollEnabled && super.canScrollVertically();
    }

}
