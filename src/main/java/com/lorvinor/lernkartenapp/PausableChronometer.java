/*
 * A Chronometer that can resume where it stopped. stop() records the milliseconds elapsed since
 * the base, and start() moves the base back by that amount so the count continues. setCurrentTime
 * jumps directly to a given elapsed value.
 */
package com.lorvinor.lernkartenapp;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.Chronometer;

import kotlin.jvm.internal.Intrinsics;

public final class PausableChronometer extends Chronometer {
    public long elapsedTime;

    public PausableChronometer(Context context, AttributeSet attrs) {
        super(context, attrs);
        Intrinsics.checkNotNullParameter(context, "context");
    }

    public final long getCurrentTime() {
        return this.elapsedTime;
    }

    public final void setCurrentTime(long currentTime) {
        this.elapsedTime = currentTime;
        setBase(SystemClock.elapsedRealtime() - this.elapsedTime);
    }

    @Override
    public final void start() {
        // For example, if the chronometer stopped at 5000 ms and is started again at realtime
        // 20000, the base becomes 15000 and the display resumes at 0:05.
        setBase(SystemClock.elapsedRealtime() - this.elapsedTime);
        super.start();
    }

    @Override
    public final void stop() {
        super.stop();
        // The elapsed time is captured here, so stop must run before the next start for that start
        // to resume correctly.
        this.elapsedTime = SystemClock.elapsedRealtime() - getBase();
    }
}
