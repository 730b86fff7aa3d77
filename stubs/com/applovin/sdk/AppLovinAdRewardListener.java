// Stand-in for the AppLovin SDK: the server's check of a reward; the stand-in makes none, so it has nothing to tell.
package com.applovin.sdk;

public interface AppLovinAdRewardListener {
}
