package com.teltaro.hotcleo;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * A vertical reel layout that can be locked, so a reel only scrolls while a spin runs.
 */
public class CustomLayoutManager extends LinearLayoutManager {
    private boolean isScrollEnabled = true;

    public CustomLayoutManager(Context context) {
        super(context);
    }

    public void setScrollEnabled(boolean enabled) {
        this.isScrollEnabled = enabled;
    }

    @Override
    public boolean canScrollVertically() {
        // Only narrows the parent's answer, so with scrolling enabled the reel scrolls exactly as
        // a plain LinearLayoutManager would.
        return isScrollEnabled && super.canScrollVertically();
    }
}
