// Stand-in for the AppLovin SDK: the activity its full screen ads show in.
package com.applovin.adview;

import android.app.Activity;

public class AppLovinFullscreenActivity extends Activity {
}
