// Stand-in for the AnyChat SDK (com.bairuitech.anychat), which no registry here serves.
// Keeps which remote user each bound surface shows.
package com.bairuitech.anychat;

import android.util.SparseArray;
import android.view.SurfaceHolder;

public class AnyChatVideoHelper {
    private final SparseArray<SurfaceHolder> surfaces = new SparseArray<>();
    private final SparseArray<Integer> users = new SparseArray<>();
    private int next;

    public synchronized int bindVideo(SurfaceHolder holder) {
        int index = next++;
        surfaces.put(index, holder);
        return index;
    }

    public synchronized void SetVideoUser(int index, int userid) {
        if (surfaces.get(index) != null) {
            users.put(index, userid);
        }
    }

    /** The user last shown on that surface, or -1. */
    public synchronized int getVideoUser(int index) {
        Integer user = users.get(index);
        return user == null ? -1 : user;
    }
}
