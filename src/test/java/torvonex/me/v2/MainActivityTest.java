/*
 * Starts MainActivity twice under Robolectric. The first start uses the package's launch intent,
 * which must name MainActivity. The second uses the intent that a tap on a placed single-coin
 * widget starts. Both times the activity must reach resumed, and the second must keep the tapped
 * page as its intent data.
 */
package torvonex.me.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The app starts from the launcher, and from a widget tap with the tap's page as intent data. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  @Test
  public void startsFromLauncherAndFromWidgetTap() {
    Application app = RuntimeEnvironment.getApplication();
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
    try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup()) {
      assertTrue(controller.get().isResumed());
    }

    // No coin data is written, so the tap target is the tether exchange page checked below.
    View widget = WidgetsTest.place(TorvonexHomeWidgetSingle.class, R.layout.widget_layout);
    widget.findViewById(R.id.widget_container).performClick();
    // getNextStartedActivity takes the recorded intent off the queue, so it is read once and
    // reused.
    Intent tap = shadowOf(app).getNextStartedActivity();
    try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, tap).setup()) {
      assertTrue(controller.get().isResumed());
      assertEquals(Uri.parse("http://app.example/wallet/exchange/tether"), controller.get().getIntent().getData());
    }
  }
}
