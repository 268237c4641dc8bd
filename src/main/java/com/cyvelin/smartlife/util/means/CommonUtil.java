/*
 * Probes the camera by opening the default one and releasing it at once, reporting false if open
 * throws or returns null.
 */
package com.cyvelin.smartlife.util.means;

import android.hardware.Camera;

/**
 * 工具为类，不需要构造函数
 */


public class CommonUtil {

    /**
     * 是否能请求到相机
     * @return
     */
    public static boolean isCameraCanUse(){
        boolean canUse=true;
        Camera mCamera=null;
        try{
            mCamera=Camera.open();
            canUse=mCamera!=null;
        }catch(Exception e){
            canUse=false;
        }
        if(canUse && mCamera!=null){
            mCamera.release();
            mCamera=null;
        }
        return canUse;
    }

}
