// Stand-in for the CountdownView library (cn.iwgang.countdownview.CountdownView), written
// for this project. It has only the members the app calls: a TextView that shows the
// remaining time as HH:MM:SS (days folded into hours) and updates once a second.
package cn.iwgang.countdownview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

public class CountdownView extends TextView {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private long mEndTime; // SystemClock.elapsedRealtime() at 00:00:00, 0 when not started

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            update();
        }
    };

    public CountdownView(Context context) {
        this(context, null);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        showTime(0);
    }

    // Counts down from millis, replacing any countdown already running.
    public void start(long millis) {
        mHandler.removeCallbacks(mTick);
        mEndTime = SystemClock.elapsedRealtime() + Math.max(0, millis);
        update();
    }

    public long getRemainTime() {
        if (mEndTime == 0) {
            return 0;
        }
        return Math.max(0, mEndTime - SystemClock.elapsedRealtime());
    }

    private void update() {
        long remain = getRemainTime();
        showTime(remain);
        mHandler.removeCallbacks(mTick);
        if (remain > 0) {
            // Next tick when the shown second changes.
            long delay = remain % 1000;
            mHandler.postDelayed(mTick, delay == 0 ? 1000 : delay);
        }
    }

    private void showTime(long millis) {
        long seconds = (millis + 999) / 1000;
        setText(String.format(Locale.US, "%02d:%02d:%02d",
                seconds / 3600, (seconds / 60) % 60, seconds % 60));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mEndTime != 0) {
            update();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mTick);
        super.onDetachedFromWindow();
    }
}
