// Stand-in for the AdColony SDK (com.adcolony.sdk): receives the bidding signals.
package com.adcolony.sdk;

public interface AdColonySignalsListener {
    void onSuccess(String signals);

    void onFailure();
}
