// Stand-in for the AppLovin SDK: a message from the SDK's communicator.
package com.applovin.communicator;

public final class AppLovinCommunicatorMessage {
    private AppLovinCommunicatorMessage() {
    }
}
