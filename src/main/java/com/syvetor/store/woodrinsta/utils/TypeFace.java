/*
 * Wraps the string in a SpannableString whose whole length carries one MetricAffectingSpan, so the
 * given typeface is used both when the text is measured and when it is drawn.
 */
package com.syvetor.store.woodrinsta.utils;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Puts a typeface on a string, for places that take text but no typeface (dialog titles).
 */
public class TypeFace {

    public static CharSequence setTypeFaceOnString(String text, final Typeface typeface) {
        SpannableString spannable = new SpannableString(text);
        // Both overrides are needed: if only the draw state were changed, widths would be measured
        // with the default font and the glyphs drawn in a different one would not fit them.
        spannable.setSpan(new MetricAffectingSpan() {
            @Override
            public void updateMeasureState(TextPaint paint) {
                apply(paint);
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                apply(paint);
            }

            private void apply(Paint paint) {
                paint.setTypeface(typeface);
            }
        }, 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }
}
