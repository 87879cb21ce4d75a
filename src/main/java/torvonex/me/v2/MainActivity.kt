/*
 * Android activity hosting Flutter, inheriting all behavior from FlutterFragmentActivity
 * unchanged.
 */
package torvonex.me.v2

import io.flutter.embedding.android.FlutterFragmentActivity

class MainActivity : FlutterFragmentActivity()
