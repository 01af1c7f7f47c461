/*
 * Acts as an Html.ImageGetter: getDrawable returns an empty holder at once and starts a Picasso
 * load into a Target. When the bitmap arrives, the target wraps it and sizes it to fit the text
 * view. It then sets the text again so the image spans are measured anew. The targets list keeps
 * each target reachable for as long as the getter lives.
 */
package com.syvetor.store.woodrinsta;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the images of HTML text with Picasso: each image starts empty and is drawn once loaded,
 * scaled to the text view's width.
 */
public class PicassoImageGetter implements Html.ImageGetter {

    private final TextView mTextView;
    private final Resources mResources;
    private final Picasso mPicasso;
    // Picasso keeps only weak references to its targets.
    private final List<Target> mTargets = new ArrayList<>();

    public PicassoImageGetter(TextView textView, Resources resources, Picasso picasso) {
        mTextView = textView;
        mResources = resources;
        mPicasso = picasso;
    }

    @Override
    public Drawable getDrawable(String source) {
        final ImageHolder holder = new ImageHolder();
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                BitmapDrawable drawable = new BitmapDrawable(mResources, bitmap);
                // The width is never more than the bitmap's or the view's, and the max with 1
                // covers a view not yet laid out. Example: an 800×600 bitmap in a 400 px view
                // gives width 400, and the next line gives 600*400/800 = 300 high.
                int width = Math.min(bitmap.getWidth(), Math.max(mTextView.getWidth(), 1));
                int height = bitmap.getHeight() * width / bitmap.getWidth();
                drawable.setBounds(0, 0, width, height);
                holder.mDrawable = drawable;
                // The holder's own bounds decide the space the text layout reserves, so they must
                // match the inner drawable.
                holder.setBounds(0, 0, width, height);
                // Setting the same text again makes the view lay out with the new bounds.
                mTextView.setText(mTextView.getText());
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        mTargets.add(target);
        mPicasso.load(source).into(target);
        return holder;
    }

    /**
     * Draws nothing until the loaded drawable is set.
     */
    private static class ImageHolder extends BitmapDrawable {
        Drawable mDrawable;

        @Override
        public void draw(android.graphics.Canvas canvas) {
            if (mDrawable != null) {
                mDrawable.draw(canvas);
            }
        }
    }
}
