// Stand-in for the IronSource SDK (com.ironsource): the activity it shows fullscreen ads in.
package com.ironsource.sdk.controller;

import android.app.Activity;

public class InterstitialActivity extends Activity {
}
