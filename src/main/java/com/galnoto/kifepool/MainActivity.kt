package com.galnoto.kifepool

import io.flutter.embedding.android.FlutterFragmentActivity

/**
 * Extends FlutterFragmentActivity so plugins needing a FragmentActivity host work.
 */
class MainActivity : FlutterFragmentActivity()
