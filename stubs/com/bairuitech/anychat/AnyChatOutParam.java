// Stand-in for the AnyChat SDK (com.bairuitech.anychat), which no registry here serves.
package com.bairuitech.anychat;

/** An int answer filled in by a query. */
public class AnyChatOutParam {
    private int intValue;

    public int GetIntValue() {
        return intValue;
    }

    public void SetIntValue(int value) {
        intValue = value;
    }
}
