/*
 * Holds one user's profile together with the credentials of a separate camera account. It can be
 * built empty, from three identifying values, or by copying every field of a locally stored
 * UserInfo. It implements Serializable, and since every field is an int or a String, nothing else
 * has to be serializable for it to be written whole. Getters and setters pass values through
 * unchanged.
 */
package com.cyvelin.smartlife.model;

import com.cyvelin.smartlife.greendao.model.UserInfo;

import java.io.Serializable;

/**
 * 用户模型: the logged-in user or a family member, with the camera account it uses.
 */
public class UserModel implements Serializable {

    /**
     * uid is the numeric id, and username and qrId are two further identifiers; the three-argument
     * constructor sets all three together.
     */
    private int uid;
    private String username;
    private String qrId;
    private String email;
    private String sex;
    private String head;
    private String name;
    /**
     * The camera_* fields and session1/session2 belong to the camera account, not to this app's
     * own login. They stay null unless they are set or copied from UserInfo.
     */
    private String camera_userid;
    private String camera_verify1;
    private String camera_verify2;
    private String session1;
    private String session2;
    private String ip;

    public UserModel() {
    }

    /**
     * Only uid, username and qrId are filled in; email, sex, head, name, the camera fields, both
     * sessions and ip stay null.
     */
    public UserModel(int uid, String username, String qrId) {
        this.uid = uid;
        this.username = username;
        this.qrId = qrId;
    }

    /**
     * Built from the user saved in the local database.
     */
    public UserModel(UserInfo info) {
        // A null info throws NullPointerException at this first getter call. Each of the thirteen
        // fields is read from info once, so changes made to info later do not reach this object.
        this.uid = info.getUid();
        this.username = info.getUsername();
        this.qrId = info.getQrId();
        this.email = info.getEmail();
        this.sex = info.getSex();
        this.head = info.getHead();
        this.name = info.getName();
        this.camera_userid = info.getCamera_userid();
        this.camera_verify1 = info.getCamera_verify1();
        this.camera_verify2 = info.getCamera_verify2();
        this.session1 = info.getSession1();
        this.session2 = info.getSession2();
        this.ip = info.getIp();
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getQrId() {
        return qrId;
    }

    public void setQrId(String qrId) {
        this.qrId = qrId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCamera_userid() {
        return camera_userid;
    }

    public void setCamera_userid(String camera_userid) {
        this.camera_userid = camera_userid;
    }

    public String getCamera_verify1() {
        return camera_verify1;
    }

    public void setCamera_verify1(String camera_verify1) {
        this.camera_verify1 = camera_verify1;
    }

    public String getCamera_verify2() {
        return camera_verify2;
    }

    public void setCamera_verify2(String camera_verify2) {
        this.camera_verify2 = camera_verify2;
    }

    public String getSession1() {
        return session1;
    }

    public void setSession1(String session1) {
        this.session1 = session1;
    }

    public String getSession2() {
        return session2;
    }

    public void setSession2(String session2) {
        this.session2 = session2;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }
}
