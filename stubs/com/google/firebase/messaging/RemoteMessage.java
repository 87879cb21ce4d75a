// Stand-in for Firebase Cloud Messaging's RemoteMessage: the extras of a delivered push.
package com.google.firebase.messaging;

import android.os.Bundle;

/**
 * Has no getData, unlike Firebase's class.
 */
public class RemoteMessage {
  private final Bundle bundle;

  public RemoteMessage(Bundle bundle) {
    this.bundle = bundle;
  }
}
