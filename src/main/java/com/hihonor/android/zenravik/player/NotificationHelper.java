/*
 * Builds the ongoing projection notification. buildNotification creates or refreshes its channel,
 * titles the notification with the wireless projection string and, when given a device name, adds
 * a connected text. With the UWB flag set, it also adds a disconnect action that broadcasts to
 * ZenraVikNotificationBroadcastReceiver. It adds a tap target too, which opens DeviceListActivity,
 * or the desktop explorer's DLNA guide for DLNA devices. createIcon turns the projection drawable
 * into a bitmap Icon, used for both the small icon and the action.
 */
package com.hihonor.android.zenravik.player;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;

import app.reflect.ReflectTools;
import com.hihonor.android.zenravik.R;

import java.util.Locale;

public final class NotificationHelper {
    private Context context;
    private ReflectTools style = new ReflectTools();
    private NotificationManager notificationManager;

    public NotificationHelper(Context context) {
        this.context = context;
        this.notificationManager = (NotificationManager) context.getSystemService("notification");
    }

    /**
     * Renders the drawable at its intrinsic size into a bitmap. A drawable whose opacity is not -1
     * gets an ARGB_8888 bitmap, otherwise RGB_565. Returns null when the resource yields no
     * drawable.
     */
    private Icon createIcon() {
        Drawable drawable = this.context.getResources().getDrawable(R.drawable.ic_notify_projection);
        if (drawable == null) {
            return null;
        }
        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        Bitmap createBitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, drawable.getOpacity() != -1 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(createBitmap);
        drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
        drawable.draw(canvas);
        return Icon.createWithBitmap(createBitmap);
    }

    public final Notification buildNotification(String deviceName, boolean isUwb, boolean isDlnaDevice) {
        PendingIntent activity;
        Notification.Action build;
        // Creating a channel whose ID already exists updates it instead of adding another, so each
        // call reuses the same channel.
        NotificationChannel notificationChannel = new NotificationChannel("zenravik_notification_channel", "zenravik_channel_name", 3);
        this.notificationManager.createNotificationChannel(notificationChannel);
        Notification.Builder builder = new Notification.Builder(this.context, notificationChannel.getId());
        builder.setOngoing(true);
        builder.setSmallIcon(createIcon());
        ReflectTools.setAppName(builder, this.context.getString(R.string.wireless_projection));
        builder.setContentTitle(this.context.getString(R.string.wireless_projection));
        if (deviceName != null) {
            builder.setContentText(String.format(this.context.getString(R.string.notification_connected), deviceName));
        }
        // Without the UWB flag the notification has no action and no content intent, and
        // isDlnaDevice is ignored.
        if (isUwb) {
            Intent intent = new Intent(this.context, ZenraVikNotificationBroadcastReceiver.class);
            intent.setAction("com.hihonor.android.zenravik.NOTIFICATION_DISCONNECT_ACTION");
            build = new Notification.Action.Builder(createIcon(), this.context.getString(R.string.notification_disconnect), PendingIntent.getBroadcast(this.context, 0, intent, 201326592)).build();
            builder.addAction(build);
            Intent intent2 = new Intent(this.context, DeviceListActivity.class);
            // For DLNA devices the device name moves into the title and the text becomes the DLNA
            // hint, replacing the connected text set earlier.
            if (isDlnaDevice) {
                Intent intent3 = new Intent("com.hihonor.desktop.projection.action.ACTION_DLNA_GUIDE");
                intent3.setPackage("com.hihonor.desktop.explorer");
                intent3.addFlags(268435456);
                intent2 = intent3;
                if (deviceName != null) {
                    builder.setContentTitle(String.format(Locale.ROOT, this.context.getString(R.string.notification_connected), deviceName));
                }
                builder.setContentText(this.context.getString(R.string.notification_dlna_text));
            }
            activity = PendingIntent.getActivity(this.context, 0, intent2, 67108864);
            builder.setContentIntent(activity);
        }
        return builder.build();
    }
}
