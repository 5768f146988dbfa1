package com.valvaza.ui.text;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;

/**
 * A foreground colour whose alpha can be changed after the span is set, e.g. to fade a title in.
 */
public class AlphaForegroundColorSpan extends ForegroundColorSpan {
    private int mAlpha;

    public AlphaForegroundColorSpan(int color) {
        super(color);
        mAlpha = Color.alpha(color);
    }

    public void setAlpha(int alpha) {
        mAlpha = alpha;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        int color = getForegroundColor();
        ds.setColor(Color.argb(mAlpha, Color.red(color), Color.green(color), Color.blue(color)));
    }
}
