// Stand-in for the Flutter engine's host activity: a plain Activity, no engine, no Dart side.
package io.flutter.embedding.android;

import android.app.Activity;

/**
 * Not a FragmentActivity here.
 */
public class FlutterFragmentActivity extends Activity {
}
