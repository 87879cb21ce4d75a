/*
 * Drives MyFirebaseMessagingService under Robolectric. Each test starts it with a messaging-event
 * intent whose extras carry title, body, action_link, id_push and an optional img, then reads the
 * posted notifications through the shadow NotificationManager. The id_push extra becomes the id
 * each test looks the notification up by. The tests cover the channel, texts and tap target for
 * href, telegram and instagram links, the clearing of topic notifications for other links, and
 * when a downloaded image is attached.
 */
package com.galnoto.kifepool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import torvonex.me.v2.R;

/** Pushes delivered to the service as FCM starts it. */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

  /**
   * Builds, creates and starts the service once, so onStartCommand runs on the test thread. The
   * returned instance lets a test deliver a second intent to the same service.
   */
  private MyFirebaseMessagingService push(String actionLink, String idPush, String img) {
    Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName())
        .putExtra("title", "Hello").putExtra("body", "World").putExtra("action_link", actionLink).putExtra("id_push", idPush);
    // img is left out entirely rather than put as null, so the no-image path sees no such extra.
    if (img != null) {
      intent.putExtra("img", img);
    }
    return Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1).get();
  }

  private Intent clickTarget(int id) {
    // Unwraps the notification's content PendingIntent into the Intent it would launch. This
    // throws a NullPointerException if no notification with that id was posted.
    return shadowOf(shadowOf(notifications).getNotification(id).contentIntent).getSavedIntent();
  }

  @Test
  public void hrefPushPostsNotificationOpeningTheLink() {
    push("app://open/href/example.com/x", "7", null);
    Notification notification = shadowOf(notifications).getNotification(7);
    assertEquals("push", notification.getChannelId());
    // The service must also have created the "push" channel, not only named it on the
    // notification.
    assertNotNull(notifications.getNotificationChannel("push"));
    assertEquals("Hello", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    assertEquals("World", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    assertEquals(Intent.ACTION_VIEW, clickTarget(7).getAction());
    assertEquals(Uri.parse("http://example.com/x"), clickTarget(7).getData());
  }

  @Test
  public void telegramAndInstagramLinksOpenTheirApps() {
    // Registers an Instagram activity that handles http VIEW intents, so the app counts as
    // installed. Telegram gets no such setup because only its URL is checked.
    ComponentName instagram = new ComponentName("com.instagram.android", "com.instagram.android.Main");
    IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
    web.addCategory(Intent.CATEGORY_DEFAULT);
    web.addDataScheme("http");
    shadowOf(app.getPackageManager()).addActivityIfNotPresent(instagram);
    shadowOf(app.getPackageManager()).addIntentFilterForActivity(instagram, web);
    push("app://open/telegram/name", "8", null);
    push("app://open/instagram/name", "9", null);
    assertEquals(Uri.parse("http://telegram.me/name"), clickTarget(8).getData());
    assertEquals(Uri.parse("http://instagram.com/_u/name"), clickTarget(9).getData());
    // With the app present, the tap intent is pinned to its package.
    assertEquals("com.instagram.android", clickTarget(9).getPackage());
  }

  @Test
  public void otherLinkPostsNothingAndTopicNotificationsAreCleared() {
    Notification earlier = new Notification.Builder(app, "push").setSmallIcon(R.mipmap.launcher_icon).build();
    // One notification is tagged topic_key_news and one is untagged. After a wallet link, only the
    // untagged one, id 2, remains, and nothing is posted for id 10.
    notifications.notify("topic_key_news", 1, earlier);
    notifications.notify(2, earlier);
    push("app://open/wallet", "10", null);
    assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    assertNotNull(shadowOf(notifications).getNotification(2));
  }

  @Test
  public void imageIsAttachedOnlyWhenItDownloads() throws Exception {
    // Reads the launcher icon from the source tree, so the test must run with the module directory
    // as the working directory.
    byte[] png = Files.readAllBytes(Paths.get("src/main/res/mipmap/launcher_icon.png"));
    // Port 0 lets the system pick a free loopback port, which is read back to build the URL.
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/p.png", exchange -> {
      exchange.sendResponseHeaders(200, png.length);
      try (OutputStream body = exchange.getResponseBody()) {
        body.write(png);
      }
    });
    server.start();
    String url = "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/p.png";
    try {
      // Notification 11 is pushed while the server is up. Id 13 is then delivered to the same
      // service instance with no title, body or img extras.
      push("app://open/href/example.com", "11", url).onStartCommand(
          new Intent().putExtra("action_link", "app://open/href/example.com").putExtra("id_push", "13"), 0, 2);
    } finally {
      server.stop(0);
    }
    // Pushed after the server stopped, so the download fails. Notification 12 must still be posted
    // with its title but without an image.
    push("app://open/href/example.com", "12", url);
    assertNotNull(shadowOf(notifications).getNotification(11).getLargeIcon());
    assertNotNull(shadowOf(notifications).getNotification(11).extras.getParcelable(Notification.EXTRA_PICTURE));
    assertNull(shadowOf(notifications).getNotification(12).getLargeIcon());
    assertEquals("Hello", shadowOf(notifications).getNotification(12).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    assertNull(shadowOf(notifications).getNotification(13).getLargeIcon());
    // Id 13 shows that an intent lacking title and img still posts a notification, with neither.
    assertNull(shadowOf(notifications).getNotification(13).extras.getCharSequence(Notification.EXTRA_TITLE));
  }
}
