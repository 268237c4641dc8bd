package com.gartalin.mesh.beacon;

import java.util.ArrayList;
import java.util.List;

/**
 * A BLE scan record split into its advertising-data structures (length, type, data); parsing
 * stops at a zero length or where a structure would run past the record.
 */
public class Beacon {
    public List<BeaconItem> mItems = new ArrayList<>();

    public Beacon(byte[] scanRecord) {
        int index = 0;
        while (index < scanRecord.length) {
            int length = scanRecord[index] & 0xFF;
            if (length == 0 || index + length >= scanRecord.length) {
                break;
            }
            int type = scanRecord[index + 1] & 0xFF;
            byte[] bytes = new byte[length - 1];
            System.arraycopy(scanRecord, index + 2, bytes, 0, bytes.length);
            mItems.add(new BeaconItem(type, bytes));
            index += length + 1;
        }
    }
}
