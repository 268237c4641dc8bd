/*
 * Stand-in for the Gwell P2P SDK's home-key callback (com.p2p.core.utils.OnHomePressedListener).
 */
package com.p2p.core.utils;

public interface OnHomePressedListener {
    void onHomePressed();

    void onHomeLongPressed();
}
