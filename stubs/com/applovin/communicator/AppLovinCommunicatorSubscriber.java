// Stand-in for the AppLovin SDK: a receiver of the SDK's communicator messages.
package com.applovin.communicator;

public interface AppLovinCommunicatorSubscriber {
    String getCommunicatorId();

    void onMessageReceived(AppLovinCommunicatorMessage message);
}
