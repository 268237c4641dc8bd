/*
 * Keeps mesh lighting state shared across the app: the mesh device map, mesh address and selected
 * Bluetooth device, each set and read through plain accessors. It also pairs the colour names in
 * color with the ARGB values in colorValue by index, building a LightSpeekModel list on demand for
 * getRGB, and getColor darkens a colour toward black by a brightness percentage.
 */
package com.cyvelin.smartlife.model.manager;

import android.graphics.Color;
import android.util.SparseArray;

import com.gartalin.mesh.MeshDevice;
import com.cyvelin.smartlife.model.BluetoothDeviceModel;
import com.cyvelin.smartlife.model.LightSpeekModel;

import java.util.ArrayList;
import java.util.List;

public class LightManager {

    /**
     * Single shared instance, created lazily by getLightManager under double-checked locking.
     */
    private static volatile LightManager lightManager = null;


    private SparseArray<MeshDevice> device;
    private int GroupId;
    private int MeshAddress;

    public SparseArray<MeshDevice> getMeshDeviceList() {
        return this.device;
    }

    public int getMeshAddress() {
        return MeshAddress;
    }

    private BluetoothDeviceModel currentdevice;

    public BluetoothDeviceModel getCurrentdevice() {
        return currentdevice;
    }

    public void setCurrentdevice(BluetoothDeviceModel currentdevice) {
        this.currentdevice = currentdevice;
    }

    /**
     * Parallel to colorValue: entry i of each array forms one pair, so both must keep the same
     * length and order.
     */
    private String color[] = new String[]{"深粉色", "红色", "紫罗兰色", "紫色", "蓝色", "深蓝色", "淡蓝色", "青色", "深青色", "绿色", "深绿色", "深红色", "棕色", "白色", "灰色", "黑色"};
    private int colorValue[] = new int[]{0xFFFF1493, 0xFFFF0000, 0xFFEE82EE, 0xFF800080, 0xFF0000FF, 0xFF00008B, 0xFF87CEFA, 0xFF00FFFF, 0xFF008B8B, 0xFF008000, 0xFF006400, 0xFF8B0000, 0xFFA52A2A, 0xFFFFFFFF, 0xFF808080, 0xFF000000};
    private List<LightSpeekModel> speeklist;

    public static LightManager getLightManager() {
        if (lightManager == null) {
            synchronized (LightManager.class) {
                if (lightManager == null) {
                    lightManager = new LightManager();
                }
            }
        }
        return lightManager;
    }

    /**
     * Returns the fixed value 0xffff rather than the GroupId field that setGroupId writes.
     */
    public int getGroupId() {
        return 0xffff;
    }

    public void setMeshDeviceList(SparseArray<MeshDevice> mate) {
        this.device = mate;
    }

    public void setMeshAddress(int MeshAddress) {
        this.MeshAddress = MeshAddress;
    }

    public void setGroupId(int GroupId) {
        this.GroupId = GroupId;
    }

    //根据颜色和亮度，等到合成颜色
    public int getColor(int color, float light) {
        // x is the missing share of brightness, and each channel moves that far toward 0 with
        // rounding; alpha is forced to 0xFF. Example: light 80 gives x 0.2, so red 200 becomes
        // (int)(200 - 40 + 0.5) = 160. Light 100 keeps the colour; light 0 gives black.
        float x = (100 - light) / 100;
        // red === start
        int red = Color.red(color);
        // Color.red of opaque black is 0, so each start value is 0 and the blend always heads to
        // black.
        int redStart = Color.red(0xFF000000);
        red = (int) (red + ((redStart - red) * x + 0.5));
        // green === start
        int green = Color.green(color);
        int greenStart = Color.green(0xFF000000);
        green = (int) (green + ((greenStart - green) * x + 0.5));
        // blue
        int blue = Color.blue(color);
        int blueStart = Color.blue(0xFF000000);
        blue = (int) (blue + ((blueStart - blue) * x + 0.5));
        return Color.argb(0xFF, red, green, blue);
    }

    //创建列表
    public List<LightSpeekModel> CreatList() {
        // Builds a fresh list on every call, replacing speeklist, with one model per color entry
        // in array order.
        this.speeklist = new ArrayList<>();
        for (int i = 0; i < color.length; i++) {
            LightSpeekModel model = new LightSpeekModel(color[i], colorValue[i]);
            speeklist.add(model);
        }
        return this.speeklist;
    }

    /**
     * Returns the value paired with colorname, building the list first if it is missing or empty.
     * Gives 0 for null or an unknown name; with duplicate names the last match wins because the
     * loop does not stop.
     */
    public int getRGB(String colorname) {
        if (colorname == null)
            return 0;
        int RGB = 0;
        if (this.speeklist == null || this.speeklist.size() <= 0) {
            CreatList();
        }
        for (LightSpeekModel model : this.speeklist) {
            if (colorname.equals(model.getColor())) {
                RGB = model.getColorvalue();
            }
        }
        return RGB;
    }

}
