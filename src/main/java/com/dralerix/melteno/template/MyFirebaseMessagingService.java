/*
 * Receives Firebase Cloud Messaging pushes. When the data key action equals "store", it shows a
 * SpreadDialog on the game's handler. onMessageReceived logs the sender and payloads, then posts a
 * Runnable through the GameHandlerInterface held by PubShareService. That Runnable fills the
 * dialog from the notification title and body and the url and icon data values. Its confirm button
 * opens the url, and its cancel button only closes the dialog. The "message" and "download"
 * actions, and any other action value, do nothing. sendNotification builds a system notification
 * that reopens MainGameActivity.
 */
package com.dralerix.melteno.template;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;

import com.renvirio.android.activity.MainGameActivity;
import com.g6677.game.spread.SpreadDialog;
import com.gigipiece.android.perfectgymnasticsstar.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.tinypiece.android.common.support.UISupport;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // String.valueOf turns a missing action key into the text "null", so the equals checks
        // below cannot throw; that text simply matches no branch.
        String actionvalue = String.valueOf(remoteMessage.getData().get("action"));

        if (actionvalue.equals("store")) {
            PubShareService pubService = PubShareService.getInstance();
            // The handler is later cast to Activity, so whatever PubShareService returns must be
            // an Activity, or the Runnable throws ClassCastException.
            GameHandlerInterface act = pubService.getGameHandler();

            //Back UI Thread
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    // A data-only push has no notification part; its dialog shows no title or body.
                    RemoteMessage.Notification notification = remoteMessage.getNotification();
                    // When a notification exists but its title or body is null, String.valueOf
                    // puts the text "null" in the dialog rather than leaving it blank.
                    String alertTitle = notification == null ? "" : String.valueOf(notification.getTitle());
                    String alertMessage = notification == null ? "" : String.valueOf(notification.getBody());
                    // A missing url or icon key likewise becomes the text "null".
                    String urlvalue = String.valueOf(remoteMessage.getData().get("url"));
                    String iconvalue = String.valueOf(remoteMessage.getData().get("icon"));

                    final SpreadDialog dialog = new SpreadDialog((Activity) act);

                    dialog.setAppName(alertTitle);
                    dialog.setDescText(alertMessage);
                    dialog.setAppIcon(iconvalue);

                    dialog.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Immersive mode is restored before dismissing, so the game does not
                            // reappear with system bars showing after the dialog closes.
                            UISupport.getInstance().hideSystemUI();
                            dialog.dismiss();
                            // Uri.parse does not validate the text. An unusable address only fails
                            // at startActivity, where ActivityNotFoundException is caught.
                            Uri uri = Uri.parse(urlvalue);
                            try {
                                ((Activity) act).startActivity(new Intent(Intent.ACTION_VIEW, uri));
                            } catch (ActivityNotFoundException e) {
                                // no app opens this url (or the push had none: the text "null")
                            }
                        }
                    });

                    dialog.setCancelOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            UISupport.getInstance().hideSystemUI();
                            dialog.dismiss();
                        }
                    });

                    dialog.show();

                }
            };
            // Posting is asynchronous, so the dialog appears after this method has returned.
            act.loadHandlerPostMethod(r);

        } else if (actionvalue.equals("message")) {

        } else if (actionvalue.equals("download")) {

        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String messageBody) {
        // CLEAR_TOP reuses an existing MainGameActivity in the task and closes the activities
        // above it, instead of stacking a new copy.
        Intent intent = new Intent(this, MainGameActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With request code 0 and FLAG_ONE_SHOT, the pending intent can be fired only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle("FCM Message")
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 0 means each new notification replaces the previous one rather than adding
        // another.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
