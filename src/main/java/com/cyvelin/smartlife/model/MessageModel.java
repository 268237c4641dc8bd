package com.cyvelin.smartlife.model;
/**
 * 家庭消息: an invitation to a family (sent or received) or a removal from one; status -1 refused,
 * 1 agreed.
 */
public class MessageModel {

    private String id;
    private String familyid;
    private String familyname;
    private String user_number;
    private String user_name;
    /** 0 an unanswered invitation; a removal message is never answered, so it keeps 2 (only deletable). */
    private int status = 2;
    private String time;
    private String message;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFamilyid() {
        return familyid;
    }

    public void setFamilyid(String familyid) {
        this.familyid = familyid;
    }

    public String getFamilyname() {
        return familyname;
    }

    public void setFamilyname(String familyname) {
        this.familyname = familyname;
    }

    public String getUser_number() {
        return user_number;
    }

    public void setUser_number(String user_number) {
        this.user_number = user_number;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
