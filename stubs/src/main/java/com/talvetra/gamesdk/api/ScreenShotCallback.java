/*
 * Stand-in for the Momo game SDK's screenshot callback (com.talvetra.gamesdk.api.ScreenShotCallback):
 * the game gives the path of a screenshot the SDK may attach to feedback or shares.
 */
package com.talvetra.gamesdk.api;

public interface ScreenShotCallback {
    String screenShotImagePath();
}
