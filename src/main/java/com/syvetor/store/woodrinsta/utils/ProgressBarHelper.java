/*
 * Recolours a progress bar's indeterminate drawable with the main colour from resources.
 */
package com.syvetor.store.woodrinsta.utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.widget.ProgressBar;

import com.syvetor.store.woodrinsta.R;

/**
 * Tints progress bars with the app's main colour.
 */
public class ProgressBarHelper {

    public static void applyMainColorToProgressBar(Context context, ProgressBar progressBar) {
        // The null check skips bars with no indeterminate drawable; determinate progress drawables
        // are left untouched.
        if (progressBar.getIndeterminateDrawable() != null) {
            // SRC_IN keeps the drawable's shape and replaces its colours with the tint.
            progressBar.getIndeterminateDrawable().setColorFilter(
                    ContextCompat.getColor(context, R.color.main_color), PorterDuff.Mode.SRC_IN);
        }
    }
}
