// Stand-in for the myTarget SDK (com.my.target): the activity it shows fullscreen ads in.
package com.my.target.common;

import android.app.Activity;

public class MyTargetActivity extends Activity {
}
