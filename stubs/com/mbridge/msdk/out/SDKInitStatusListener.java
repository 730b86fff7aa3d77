// Stand-in for the Mintegral SDK (com.mbridge.msdk): hears the end of setup.
package com.mbridge.msdk.out;

public interface SDKInitStatusListener {
    void onInitSuccess();

    void onInitFail(String error);
}
