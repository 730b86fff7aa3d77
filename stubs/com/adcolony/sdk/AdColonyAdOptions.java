// Stand-in for the AdColony SDK (com.adcolony.sdk): per-request options (the stand-in serves the same ad with or without markup).
package com.adcolony.sdk;

public class AdColonyAdOptions {
    public AdColonyAdOptions setOption(String key, String value) {
        return this;
    }
}
