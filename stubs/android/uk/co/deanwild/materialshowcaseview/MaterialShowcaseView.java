// Stand-in for the MaterialShowcaseView library
// (uk.co.deanwild.materialshowcaseview.MaterialShowcaseView), written for this project. It
// has only the members the app calls: a dark overlay over the activity with a clear circle
// around the target, the content text and a dismiss text that removes the overlay.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MaterialShowcaseView extends FrameLayout {

    private static final String PREFS_NAME = "material_showcaseview_prefs";
    private static final String PREFS_KEY_PREFIX = "status_";

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final int[] mLocation = new int[2];
    private final int[] mTargetLocation = new int[2];
    private final LinearLayout mTextContainer;
    private final TextView mContentText;
    private final TextView mDismissText;
    private View mTarget;

    /**
     * Removes the overlay at once, with no fade-out, unlike the library, which fades the showcase
     * out on dismiss unless animation is turned off.
     */
    private final OnClickListener mDismissListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            ViewGroup parent = (ViewGroup) getParent();
            if (parent != null) {
                parent.removeView(MaterialShowcaseView.this);
            }
        }
    };

    public MaterialShowcaseView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (24 * density);
        setWillNotDraw(false);
        setClickable(true); // the overlay takes the touches meant for the views below
        mPaint.setColor(0xDD000000);
        mPath.setFillType(Path.FillType.EVEN_ODD);

        mTextContainer = new LinearLayout(context);
        mTextContainer.setOrientation(LinearLayout.VERTICAL);
        mTextContainer.setPadding(padding, padding, padding, padding);
        mContentText = new TextView(context);
        mContentText.setTextColor(Color.WHITE);
        mContentText.setTextSize(16);
        mTextContainer.addView(mContentText);
        mDismissText = new TextView(context);
        mDismissText.setTextColor(Color.WHITE);
        mDismissText.setTextSize(18);
        mDismissText.setTypeface(Typeface.DEFAULT_BOLD);
        mDismissText.setPadding(0, padding / 2, 0, padding / 2);
        mDismissText.setOnClickListener(mDismissListener);
        mTextContainer.addView(mDismissText);
        addView(mTextContainer, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPath.reset();
        mPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (mTarget != null && mTarget.getWidth() > 0) {
            getLocationInWindow(mLocation);
            mTarget.getLocationInWindow(mTargetLocation);
            float cx = mTargetLocation[0] - mLocation[0] + mTarget.getWidth() / 2f;
            float cy = mTargetLocation[1] - mLocation[1] + mTarget.getHeight() / 2f;
            float radius = Math.max(mTarget.getWidth(), mTarget.getHeight()) / 2f
                    + 12 * getResources().getDisplayMetrics().density;
            mPath.addCircle(cx, cy, radius, Path.Direction.CW);
        }
        canvas.drawPath(mPath, mPaint);
    }

    public static class Builder {

        private final Activity mActivity;
        private View mTarget;
        private CharSequence mDismissText;
        private CharSequence mContentText;
        private int mDelay;
        private String mSingleUseId;

        public Builder(Activity activity) {
            mActivity = activity;
        }

        public Builder setTarget(View target) {
            mTarget = target;
            return this;
        }

        public Builder setDismissText(CharSequence text) {
            mDismissText = text;
            return this;
        }

        public Builder setContentText(CharSequence text) {
            mContentText = text;
            return this;
        }

        public Builder setDelay(int millis) {
            mDelay = millis;
            return this;
        }

        // Shows the showcase at most once for this id, remembered in SharedPreferences.
        public Builder singleUse(String id) {
            mSingleUseId = id;
            return this;
        }

        // Posts the showcase onto the activity after the delay.
        public void show() {
            if (hasFired()) {
                return;
            }
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    showNow();
                }
            }, Math.max(0, mDelay));
        }

        private void showNow() {
            if (mActivity.isFinishing() || hasFired()) {
                return;
            }
            if (mSingleUseId != null) {
                prefs().edit().putBoolean(PREFS_KEY_PREFIX + mSingleUseId, true).apply();
            }
            MaterialShowcaseView view = new MaterialShowcaseView(mActivity);
            view.mTarget = mTarget;
            view.mContentText.setText(mContentText);
            view.mDismissText.setText(mDismissText);
            if (mDismissText == null) {
                // Without a dismiss text, a tap anywhere dismisses.
                view.mDismissText.setVisibility(GONE);
                view.setOnClickListener(view.mDismissListener);
            }
            ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
            if (mTarget != null && mTarget.getHeight() > 0) {
                // The text goes in the half of the screen away from the target.
                mTarget.getLocationInWindow(view.mTargetLocation);
                int targetCenterY = view.mTargetLocation[1] + mTarget.getHeight() / 2;
                ((LayoutParams) view.mTextContainer.getLayoutParams()).gravity =
                        targetCenterY > decor.getHeight() / 2 ? Gravity.TOP : Gravity.BOTTOM;
            }
            // The overlay appears at once, with no fade-in, unlike the library, which fades the
            // showcase in by default.
            decor.addView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        private boolean hasFired() {
            return mSingleUseId != null
                    && prefs().getBoolean(PREFS_KEY_PREFIX + mSingleUseId, false);
        }

        private SharedPreferences prefs() {
            return mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
    }
}
