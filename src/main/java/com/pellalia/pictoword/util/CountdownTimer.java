/*
 * Keeps one app-wide countdown in whole seconds. start() stores the count and schedules a daemon
 * Timer that decrements it once a second. Each step posts a message to the handler, which calls
 * the current listener with the remaining count or, at zero, onFinish. The listener can be swapped
 * or cleared at any time while the countdown keeps running.
 */
package com.pellalia.pictoword.util;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class CountdownTimer {

    public interface CountdownListener {
        public void onTick(long seconds);

        public void onFinish();
    }

    private static CountdownTimer instance;

    /**
     * The handler is created with its owner, so listener calls run on the looper of the thread
     * that first calls getInstance, not on the timer thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // No listener while no screen shows the countdown.
            if (listener == null) {
                return;
            }

            switch (msg.what) {
                case 0:
                    listener.onTick(remaining);
                    break;
                case 1:
                    listener.onFinish();
                    break;
            }
        }

    };

    private Timer timer;
    private TimerTask tickTask;
    private CountdownListener listener;

    private long remaining;

    public static CountdownTimer getInstance() {
        if (instance == null) {
            instance = new CountdownTimer();
        }
        return instance;
    }

    public void setListener(CountdownListener listener) {
        this.listener = listener;
    }

    /**
     * Restarting cancels the previous timer and task, so only one countdown runs. start(3) reports
     * 3 at once, then 2 and 1 a second apart, and onFinish at the third second; no tick reports 0.
     */
    public void start(long remaining) {
        this.remaining = remaining;

        if (timer != null) {
            timer.cancel();
        }
        if (tickTask != null) {
            tickTask.cancel();
        }
        tickTask = new TickTask();
        timer = new Timer(true);
        timer.schedule(tickTask, 1000, 1000);
        handler.sendEmptyMessage(0);
    }

    private class TickTask extends TimerTask {

        @Override
        public void run() {
            remaining--;
            if (remaining <= 0) {
                timer.cancel();
                tickTask.cancel();
                handler.sendEmptyMessage(1);
            } else {
                handler.sendEmptyMessage(0);
            }
        }

    }


}
