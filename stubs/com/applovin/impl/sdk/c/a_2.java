// Stand-in for the AppLovin SDK: the key of an internal setting, with its value type.
package com.applovin.impl.sdk.c;

public final class a_2<T> {
    /** How many times MAX retries a failed load. */
    public static final a_2<Integer> M = new a_2<>("mra");

    private final String key;

    private a_2(String key) {
        this.key = key;
    }

    public String a() {
        return key;
    }
}
