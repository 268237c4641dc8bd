// Stand-in for Espressif's EspTouch (com.espressif.iot.esptouch), which no registry here serves.
package com.espressif.iot.esptouch;

import java.util.List;

public interface IEsptouchTask {
    void setEsptouchListener(IEsptouchListener listener);

    /** Blocks until expectTaskResultCount devices joined or the task timed out. */
    List<IEsptouchResult> executeForResults(int expectTaskResultCount);
}
