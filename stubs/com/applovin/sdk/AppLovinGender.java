// Stand-in for the AppLovin SDK: a user's gender for targeting.
package com.applovin.sdk;

public enum AppLovinGender {
    MALE, FEMALE
}
