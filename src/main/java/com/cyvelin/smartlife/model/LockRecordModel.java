/*
 * Carries one lock-record entry as seven strings: the lock it belongs to (id, mac and name), a
 * uuid, the family it is shared in, the record text and its time. Values go in and out unchanged
 * through getters and setters.
 */
package com.cyvelin.smartlife.model;
/**
 * 门锁记录: one opening of a door lock, with the text shown for it.
 */
public class LockRecordModel {

    private String lock_id;
    private String uuid;
    private String lock_mac;
    private String lock_name;
    private String family_id;
    /**
     * record and time are kept as raw text; nothing in this class parses them or checks their
     * format.
     */
    private String record;
    private String time;

    public String getLock_id() {
        return lock_id;
    }

    public void setLock_id(String lock_id) {
        this.lock_id = lock_id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getLock_mac() {
        return lock_mac;
    }

    public void setLock_mac(String lock_mac) {
        this.lock_mac = lock_mac;
    }

    public String getLock_name() {
        return lock_name;
    }

    public void setLock_name(String lock_name) {
        this.lock_name = lock_name;
    }

    public String getFamily_id() {
        return family_id;
    }

    public void setFamily_id(String family_id) {
        this.family_id = family_id;
    }

    public String getRecord() {
        return record;
    }

    public void setRecord(String record) {
        this.record = record;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
