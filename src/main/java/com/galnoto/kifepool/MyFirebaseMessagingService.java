/*
 * Turns Firebase Cloud Messaging delivery intents into custom status-bar notifications whose tap
 * opens a web page, a Telegram link or an Instagram profile. handleIntent drives each delivery: it
 * logs the extras and lets the superclass handle the intent. It then removes active notifications
 * tagged "topic_key", copies the payload into instance fields with readPayload, and calls
 * showNotification only for action links carrying one of three markers. showNotification reads
 * those shared fields rather than taking parameters, so readPayload must run before it on every
 * message.
 */
package com.galnoto.kifepool;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

import torvonex.me.v2.R;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Filled by readPayload and read by showNotification; actionLink starts empty so the contains
     * checks run even when no action_link key is sent.
     */
    String title,body,imageUrl,actionLink="";
    Context context;
    /**
     * Used both as the notification id and as the PendingIntent request code, so different ids
     * give separate notifications and separate tap intents.
     */
    int pushId=1;
    private void cancelTopicNotifications() {
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(
                Context.NOTIFICATION_SERVICE);

        if (notificationManager == null)
            return;

        // getActiveNotifications exists only from API 23, so older devices skip the cleanup
        // entirely.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return;

        StatusBarNotification[] activeNotifications = notificationManager.getActiveNotifications();
        if (activeNotifications == null)
            return;

        for (StatusBarNotification activeNotification : activeNotifications) {
            Log.d("FCM StatusBarNon", "tag/id: " + activeNotification.getTag() + " / " + activeNotification.getId());

            String notificationTag = activeNotification.getTag();
            int notificationId = activeNotification.getId();
            if (notificationTag != null) {
                // Only tagged notifications match; the ones showNotification posts use notify
                // without a tag and are never removed here.
                if (notificationTag.contains("topic_key")) {
                    notificationManager.cancel(notificationTag, notificationId);
                }
            }
        }
    }
    /**
     * Blocking download that yields null when the connection fails or the bytes are not a
     * decodable image. Try-with-resources closes the stream before the finally block disconnects.
     */
    public static Bitmap downloadBitmap(String url) {
        try {
            URL address = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) address
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            try (InputStream input = connection.getInputStream()) {

                return BitmapFactory.decodeStream(input);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
        }
        return null;
    }
    /**
     * FLAG_IMMUTABLE exists from API 23; older versions get 0, meaning no extra flags.
     */
    public static int pendingIntentFlags() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return PendingIntent.FLAG_IMMUTABLE;
        }
        return 0;
    }
    /**
     * Each message starts from empty fields, so nothing carries over from an earlier message.
     */
    private void readPayload(Bundle extra){
        title=body=imageUrl=null;
        actionLink="";

        if(extra.containsKey("title")){
            title= (String) extra.get("title");
        }
        if(extra.containsKey("body")){
            body= (String) extra.get("body");
        }
        if(extra.containsKey("img")){
            imageUrl= (String) extra.get("img");
        }
        if(extra.containsKey("action_link")){
            actionLink= (String) extra.get("action_link");
        }
        // id_push must be a decimal string such as "42", since it is cast to String and parsed
        // with Integer.parseInt.
        if(extra.containsKey("id_push")){
            pushId=Integer.parseInt((String) extra.get("id_push"));
        }else{
            Random r = new Random();

            // nextInt(1000) yields 0 to 999, so random ids fall in 1 to 1000 and a repeat replaces
            // the earlier notification.
            pushId=r.nextInt(1000) + 1;
        }
    }
    @Override
    public void handleIntent(Intent intent) {
        Log.d("FCM","handleIntent");

        Bundle extras=intent.getExtras();
        if(extras!=null){
            for (String key : extras.keySet()) {
                Log.d("FCM", "Key: " + key + " Value: " + extras.get(key));
            }
        }

        // Cleanup runs after the superclass has processed the intent, so any matching tagged
        // notification present by then is removed.
        super.handleIntent(intent);
        cancelTopicNotifications();
        if(extras==null){
            return;
        }
        readPayload(extras);

        context=this;
        try {
            // Any other action link, including the empty default, produces no notification from
            // this class; exceptions while building one are printed and swallowed.
            if (actionLink.contains("/href/") || actionLink.contains("/telegram/") || actionLink.contains("/instagram/")) {

                System.out.println("show notification in native android id push:" + pushId);
                showNotification(pushId);
            }
        }catch (Exception ex){ex.printStackTrace();}
    }
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.i("TAG", "onMessageReceived: ");
        // Display happens in handleIntent; this override only records the context.
        context=this;
    }
    public void showNotification(int notifId) {
        NotificationCompat.Builder mBuilder;
        if (imageUrl == null) {
            mBuilder = new NotificationCompat.Builder(this, "push")
                    .setSmallIcon(R.mipmap.launcher_icon)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setChannelId("push")
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setAutoCancel(true);
        } else {
            // The image URL is fetched twice, once for the large icon and once for the expanded
            // picture; a failed fetch leaves that slot null.
            mBuilder = new NotificationCompat.Builder(this, "push")
                    .setSmallIcon(R.mipmap.launcher_icon)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setChannelId("push")
                    .setLargeIcon(downloadBitmap(imageUrl))

                    .setStyle(new NotificationCompat.BigPictureStyle()
                            .bigPicture(downloadBitmap(imageUrl)))
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setAutoCancel(true);
        }
        mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        // The first value is the delay before vibrating, then on and off periods alternate, each
        // lasting 1000 ms.
        mBuilder.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});
        if (actionLink.contains("/href/")) {
            String[] splitParams = actionLink.split("/href/");
            if (splitParams.length > 1) {
                String url = splitParams[1];
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    url = "http://" + url;
                }

                URL finalUrl = null;
                try {
                    finalUrl = new URL(url);
                } catch (MalformedURLException e) {
                    Log.v("myApp", "bad url entered");
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl.toString()));
                PendingIntent contentIntent = PendingIntent.getActivity(this, notifId,
                        intent, pendingIntentFlags());
                mBuilder.setContentIntent(contentIntent);
            }
        } else if (actionLink.contains("/telegram/")) {
            String[] splitParams = actionLink.split("/telegram/");
            if (splitParams.length > 1) {
                String url = splitParams[1];
                if (!url.contains("https://")) {
                    url = "http://telegram.me/" + url;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url));
                PendingIntent contentIntent = PendingIntent.getActivity(this, notifId,
                        intent, pendingIntentFlags());
                mBuilder.setContentIntent(contentIntent);
            }
        } else if (actionLink.contains("instagram")) {
            String[] splitParams = actionLink.split("/instagram/");
            if (splitParams.length > 1) {
                String action = splitParams[1];
                // The "_u/" path is aimed at the Instagram app through setPackage. resolveActivity
                // returns null when that app is not installed, which sends control to the catch
                // block.
                Uri uri = Uri.parse("http://instagram.com/_u/" + action);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setPackage("com.instagram.android");
                try {
                    if (intent.resolveActivity(getPackageManager()) == null) throw new ActivityNotFoundException();
                    PendingIntent contentIntent = PendingIntent.getActivity(this, notifId,
                            intent, pendingIntentFlags());
                    mBuilder.setContentIntent(contentIntent);
                } catch (ActivityNotFoundException e) {
                    // Fallback opens the plain profile URL with any handler for it, such as a
                    // browser.
                    PendingIntent contentIntent = PendingIntent.getActivity(this, notifId,
                            new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://instagram.com/" + action)), pendingIntentFlags());
                    mBuilder.setContentIntent(contentIntent);
                }
            }
        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Channels are required from API 26; creating "push" again is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("push", "push", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }
        // Posting with the same id replaces an existing notification from this class rather than
        // adding another.
        notificationManager.notify(notifId, mBuilder.build());
    }
}
