// Stand-in for the IronSource SDK (com.ironsource): told the activity ads open over (the stand-in opens none).
package com.ironsource.environment;

import android.app.Activity;

public class ContextProvider {
    private static final ContextProvider instance = new ContextProvider();

    public static ContextProvider getInstance() {
        return instance;
    }

    public void updateActivity(Activity activity) {
    }
}
