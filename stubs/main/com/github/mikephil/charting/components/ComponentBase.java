// Stand-in for MPAndroidChart v3.0.x (com.github.mikephil.charting), which the registry does not serve:
// only the classes and members the app calls, with plain drawing; the data handed in is kept.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public abstract class ComponentBase {
    protected boolean mEnabled = true;
    protected float mYOffset = 5f;
    protected float mTextSize = 10f;
    protected int mTextColor = Color.BLACK;

    public void setEnabled(boolean enabled) { mEnabled = enabled; }

    public boolean isEnabled() { return mEnabled; }

    public void setTextColor(int color) { mTextColor = color; }

    public int getTextColor() { return mTextColor; }

    public void setYOffset(float yOffset) { mYOffset = yOffset; }

    public float getYOffset() { return mYOffset; }

    /**
     * Stored as given; MPAndroidChart clamps it to 6 to 24 dp and converts it to pixels.
     */
    public void setTextSize(float size) { mTextSize = size; }

    public float getTextSize() { return mTextSize; }
}
