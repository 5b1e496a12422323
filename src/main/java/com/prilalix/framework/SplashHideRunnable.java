/*
 * Posted after the splash delay, it removes the splash screen through the owning runnable's
 * activity.
 */
package com.prilalix.framework;

class SplashHideRunnable implements Runnable {
    
    final SplashShowRunnable owner;
    
    SplashHideRunnable(SplashShowRunnable splashShowRunnable) {
        this.owner = splashShowRunnable;
    }

    @Override
    public void run() {
        this.owner.activity.removeSplashScreen();
    }
}
