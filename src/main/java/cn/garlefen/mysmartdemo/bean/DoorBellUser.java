/*
 * Holds the doorbell account. Its server fields are filled from the login answer, while account
 * and password are set separately and read by DoorBellControlCenter.login. Being Serializable, the
 * user and its device list can travel in intents.
 */
package cn.garlefen.mysmartdemo.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The doorbell account, from the "user" object of the login answer; account and password are the
 * ones the login was made with.
 */
public class DoorBellUser implements Serializable {
    private int id;
    private String user_id;
    private int device_count;
    private List<DoorBellBean> userDevices;
    private String account;
    private String password;

    public int getId() {
        return id;
    }

    public String getUser_id() {
        return user_id;
    }

    public int getDevice_count() {
        return device_count;
    }

    /**
     * Never returns null. A missing device list is replaced by an empty one kept in the field, so
     * later calls return that same list and changes to it stick.
     */
    public List<DoorBellBean> getUserDevices() {
        if (userDevices == null) {
            userDevices = new ArrayList<>();
        }
        return userDevices;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public String toString() {
        // password is left out of the string.
        return "DoorBellUser{id=" + id + ", user_id='" + user_id + "', device_count=" + device_count
                + ", userDevices=" + userDevices + ", account='" + account + "'}";
    }
}
