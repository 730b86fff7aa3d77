// Stand-in for the InMobi SDK (com.inmobi): fetches an ad for bidding, then loads the fetched ad.
package com.inmobi.ads;

public interface PreloadManager {
    void preload();

    void load();
}
