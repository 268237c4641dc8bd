/*
 * Plain mutable holder for an update's version code and name, the APK URL and three directory path
 * strings.
 */
package com.cyvelin.smartlife.model;

/**
 * 版本比较，安装实体类
 */
public class InstallMessageModel {
    /**
     * Kept as a float, so versions compare as decimal numbers: 1.10 counts as lower than 1.9, and
     * values such as 1.1 are not stored exactly.
     */
    private float versionCode ;
    private String apkUrl;
    private String versionName;
    /**
     * The three directories are independent strings, and nothing here joins or creates them.
     */
    private String mainDir;
    private String downloadDir;
    private String fileDir;

    public float getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(float versionCode) {
        this.versionCode = versionCode;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getMainDir() {
        return mainDir;
    }

    public void setMainDir(String mainDir) {
        this.mainDir = mainDir;
    }

    public String getDownloadDir() {
        return downloadDir;
    }

    public void setDownloadDir(String downloadDir) {
        this.downloadDir = downloadDir;
    }

    public String getFileDir() {
        return fileDir;
    }

    public void setFileDir(String fileDir) {
        this.fileDir = fileDir;
    }

}
