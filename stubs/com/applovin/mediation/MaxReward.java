// Stand-in for the AppLovin MAX SDK: the reward a user earned.
package com.applovin.mediation;

public final class MaxReward {
}
