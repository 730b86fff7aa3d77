// Stand-in for the AdColony SDK (com.adcolony.sdk): the global reward listener.
package com.adcolony.sdk;

public interface AdColonyRewardListener {
    void onReward(AdColonyReward reward);
}
