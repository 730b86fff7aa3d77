// Stand-in for the AdColony SDK (com.adcolony.sdk): app options given to configure.
package com.adcolony.sdk;

public class AdColonyAppOptions {
}
