/*
 * Stand-in for the Gwell P2P SDK's panorama container (com.p2p.core.pano.PanoParentRelativelayout):
 * the root layout of the panorama screen; a plain RelativeLayout here.
 */
package com.p2p.core.pano;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class PanoParentRelativelayout extends RelativeLayout {
    public PanoParentRelativelayout(Context context) {
        super(context);
    }

    public PanoParentRelativelayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
