// Stand-in for the Firebase Cloud Messaging client: delivers a push intent the way FCM does,
// onStartCommand -> handleIntent -> onMessageReceived, on the calling thread.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    handleIntent(intent);
    return START_NOT_STICKY;
  }

  public void handleIntent(Intent intent) {
    onMessageReceived(new RemoteMessage(intent.getExtras()));
  }

  public void onMessageReceived(RemoteMessage remoteMessage) {
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
