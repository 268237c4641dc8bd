/*
 * Splits a BLE advertisement into beacon items and looks at manufacturer-specific items whose
 * company id is 529, taking from them the product id and the mesh address that the getters return.
 * Call analysis before the getters; the fields keep their earlier values when no item matches.
 */
package com.gartalin.mesh;

import android.util.Log;

import com.gartalin.mesh.beacon.Beacon;
import com.gartalin.mesh.beacon.BeaconItem;

import java.util.Iterator;

public class MeshAdDataUtil {
    private int companyId;
    private int pid;//productid 产品标识
    private int meshAddress;

    public void analysis(byte[] data) {
        if (data != null && data.length != 0) {
            Beacon beacon = new Beacon(data);
            Iterator iterator = beacon.mItems.iterator();

            while (iterator.hasNext()) {
                BeaconItem item = (BeaconItem) iterator.next();
                // manufacturer specific data
                if (item.type == 255 && item.bytes.length >= 13) {
                    this.companyId = item.bytes[1] << 8 | item.bytes[0] & 255;
                    if (this.isMeshDevice()) {
                        // The product id is little-endian in bytes 8 and 9; isEncryptDevice tests
                        // bit 14 (0x4000) of this value.
                        this.pid = ((item.bytes[9] & 255) << 8) | item.bytes[8] & 255;
                        Log.i("pid", this.pid + "");
                        // The mesh address is taken from byte 11 (low) and byte 12 (high).
                        this.meshAddress = item.bytes[11] & 255 | (item.bytes[12] << 8);
                        Log.i("meshAddress", this.meshAddress + "");
                    }
                }
            }

        }
    }

    public boolean isMeshDevice() {
        return this.companyId == 529;
    }

    public boolean isEncryptDevice() {
        return (this.pid & 0x4000) == 16384;
    }

    public int getPid() {
        return this.pid;
    }

    public int getMeshAddress() {
        return this.meshAddress;
    }
}
