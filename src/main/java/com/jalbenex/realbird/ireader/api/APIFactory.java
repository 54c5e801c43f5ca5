/*
 * Lazily creates one shared VersionController from RetrofitManager, using double-checked locking
 * so concurrent callers all get the same instance.
 */
package com.jalbenex.realbird.ireader.api;

import com.jalbenex.realbird.ireader.api.controller.VersionController;

@SuppressWarnings("unused")
public class APIFactory {

    /**
     * volatile makes the fully built instance visible to threads that skip the lock.
     */
    private static volatile VersionController versionController;
    private static final Object lock = new Object();

    public static VersionController versionController() {
        if(versionController == null) {
            synchronized (lock) {
                if(versionController == null) {
                    versionController = RetrofitManager.getInstance().create(VersionController.class);
                }
            }
        }
        return versionController;
    }
}
