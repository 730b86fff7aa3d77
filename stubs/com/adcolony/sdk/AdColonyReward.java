// Stand-in for the AdColony SDK (com.adcolony.sdk): a granted reward.
package com.adcolony.sdk;

public class AdColonyReward {
}
