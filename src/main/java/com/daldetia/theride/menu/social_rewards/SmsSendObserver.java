package com.daldetia.theride.menu.social_rewards;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

/**
 * Watches the SMS provider after start() for a message sent from then on. It reports true to the
 * listener when one appears, or false when the timeout passes first or the provider cannot be
 * read; either way it then stops watching. The context given must implement SmsSendListener.
 */
public class SmsSendObserver extends ContentObserver {

    public interface SmsSendListener {
        void onSmsSendEvent(boolean didSendSuccess);
    }

    private static final Uri SMS_URI = Uri.parse("content://sms");
    private static final Uri SMS_SENT_URI = Uri.parse("content://sms/sent");

    private final ContentResolver resolver;
    private final SmsSendListener listener;
    private final long timeout;
    private final Handler handler;
    private long startTime;
    private boolean finished;

    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            finish(false);
        }
    };

    public SmsSendObserver(Context context, long timeout) {
        this(context, timeout, new Handler(Looper.getMainLooper()));
    }

    private SmsSendObserver(Context context, long timeout, Handler handler) {
        super(handler);
        this.resolver = context.getContentResolver();
        this.listener = (SmsSendListener) context;
        this.timeout = timeout;
        this.handler = handler;
    }

    public void start() {
        startTime = System.currentTimeMillis();
        finished = false;
        try {
            resolver.registerContentObserver(SMS_URI, true, this);
        } catch (SecurityException e) {
            // No SMS provider to watch: only the timeout will report.
            e.printStackTrace();
        }
        handler.postDelayed(timeoutRunnable, timeout);
    }

    @Override
    public void onChange(boolean selfChange) {
        if (!finished && wasSmsSent()) {
            finish(true);
        }
    }

    private boolean wasSmsSent() {
        Cursor cursor = null;
        try {
            cursor = resolver.query(SMS_SENT_URI, new String[]{"date"}, "date >= ?",
                    new String[]{String.valueOf(startTime)}, "date DESC");
            return cursor != null && cursor.moveToFirst();
        } catch (Exception e) {
            // SecurityException without READ_SMS, or no readable provider.
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void finish(boolean didSendSuccess) {
        if (finished) {
            return;
        }
        finished = true;
        handler.removeCallbacks(timeoutRunnable);
        resolver.unregisterContentObserver(this);
        listener.onSmsSendEvent(didSendSuccess);
    }
}
