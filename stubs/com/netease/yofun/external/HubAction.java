// Stand-in for the listener type of the NetEase yofun (MuMu) channel SDK (vendor AAR, not served).
// Events the channel SDK sends to the game.
package com.netease.yofun.external;

public interface HubAction {

    // the channel splash is finished
    void onSplash();

    // the user asked to quit; realQuit: true - quit, false - stay
    void onQuit(boolean realQuit);
}
