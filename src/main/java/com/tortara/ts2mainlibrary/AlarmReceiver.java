/*
 * Turns a broadcast into a status-bar notification. The text comes from the intent's "Message"
 * extra, and the title and icons are looked up by resource name in the host app's package. Tapping
 * the notification launches that app, and each notification takes a fresh id from a shared
 * counter, so earlier ones stay visible.
 */
package com.tortara.ts2mainlibrary;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;

import java.util.concurrent.atomic.AtomicInteger;

public class AlarmReceiver extends BroadcastReceiver {
    @Override

    public void onReceive(Context context, Intent intent) {

        Resources res = context.getResources();

        String msg = intent.getStringExtra("Message");
        // Resources are found by name at run time, so these strings and drawables must exist in
        // the app that packages this receiver.
        String title = res.getString(res.getIdentifier("app_name", "string", context.getPackageName()));

        Bitmap icon = null;
        int resIcon = res.getIdentifier("app_icon", "drawable", context.getPackageName());
        if (resIcon != 0) {
            icon = BitmapFactory.decodeResource(res, resIcon);
        }

        Notification.Builder builder = new Notification.Builder(context);

        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with request code 0 before making
        // this one, and setAutoCancel removes the notification once it is tapped.
        builder.setContentIntent(PendingIntent.getActivity(context, 0, context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()), PendingIntent.FLAG_CANCEL_CURRENT)).setAutoCancel(true).setContentTitle(title).setContentText(msg).setTicker(msg).setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        if(icon != null)
            builder.setLargeIcon(icon);

            int resSmall = res.getIdentifier("top_notification_icon", "drawable", context.getPackageName());
            // getIdentifier returns 0 when the name is missing, so the small icon is set only when
            // that drawable exists.
            if (resSmall != 0)
                builder.setSmallIcon(resSmall);


        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(NotificationChannelId);
            ((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel(NotificationChannelId, NotificationChannelName, NotificationManager.IMPORTANCE_DEFAULT));
        }
        Notification noti = builder.build();

        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // incrementAndGet yields 1, 2, 3 and so on within a process, so each call adds a new
        // notification instead of replacing the previous one.
        manager.notify(uniqueId.incrementAndGet(), noti);

    }

    public static final String NotificationChannelId = "tstop_01";
    public static final String NotificationChannelName = "Tapsonic TOP";
    private final static AtomicInteger uniqueId = new AtomicInteger(0);

};
