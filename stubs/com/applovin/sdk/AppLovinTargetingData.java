// Stand-in for the AppLovin SDK: what the app tells about its user for targeting.
package com.applovin.sdk;

public final class AppLovinTargetingData {
    private AppLovinGender gender;
    private int yearOfBirth;

    AppLovinTargetingData() {
    }

    public AppLovinGender getGender() {
        return gender;
    }

    public void setGender(AppLovinGender gender) {
        this.gender = gender;
    }

    public int getYearOfBirth() {
        return yearOfBirth;
    }

    public void setYearOfBirth(int yearOfBirth) {
        this.yearOfBirth = yearOfBirth;
    }
}
