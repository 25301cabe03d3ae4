/*
 * Chooses the storage strategy once, by substring match on Build.ID, and caches it in a static
 * field. Every later VolumeInfo check then goes through the same instance.
 */
package com.altetro.alibs.storage;

import android.os.Build;

public class StorageStrategyFactory {
    private static StorageStrategy strategy = null;

    public static StorageStrategy getInstance() {
        // The Build.ID test runs only on the first call, and later calls return the cached
        // strategy.
        if (strategy == null) {
            if (Build.ID.contains("V420R270")) {
                strategy = new LetvUI1x5Strategy();
            } else if (Build.ID.contains("V440R270")) {
                strategy = new LetvUI2x3Strategy();
            } else {
                strategy = new DefaultStrategy();
            }

        }
        return strategy;
    }

}
