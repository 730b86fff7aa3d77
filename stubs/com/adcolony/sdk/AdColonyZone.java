// Stand-in for the AdColony SDK (com.adcolony.sdk): what the SDK knows of a zone.
package com.adcolony.sdk;

public class AdColonyZone {
    private final String zoneId;
    private final int zoneType;
    private final boolean valid;

    AdColonyZone(String zoneId, int zoneType, boolean valid) {
        this.zoneId = zoneId;
        this.zoneType = zoneType;
        this.valid = valid;
    }

    public String getZoneID() {
        return zoneId;
    }

    public int getZoneType() {
        return zoneType;
    }

    public boolean isValid() {
        return valid;
    }

    public boolean isRewarded() {
        return false;
    }
}
