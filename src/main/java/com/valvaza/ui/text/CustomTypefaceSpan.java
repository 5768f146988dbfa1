/*
 * Applies one typeface to a span of text. Setting it in both the draw state and the measure state
 * keeps measured widths in step with the drawn glyphs.
 */
package com.valvaza.ui.text;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Draws and measures the spanned text in the given typeface.
 */
public class CustomTypefaceSpan extends MetricAffectingSpan {
    private final Typeface mTypeface;

    public CustomTypefaceSpan(Typeface typeface) {
        mTypeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setTypeface(mTypeface);
    }

    @Override
    public void updateMeasureState(TextPaint tp) {
        tp.setTypeface(mTypeface);
    }
}
