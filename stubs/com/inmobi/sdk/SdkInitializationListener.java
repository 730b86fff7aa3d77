// Stand-in for the InMobi SDK (com.inmobi): hears the end of setup (a null error is success).
package com.inmobi.sdk;

public interface SdkInitializationListener {
    void onInitializationComplete(Error error);
}
