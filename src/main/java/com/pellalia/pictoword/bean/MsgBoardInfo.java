package com.pellalia.pictoword.bean;

/**
 * One message board message or one piece of the user's feedback, parsed by fastjson.
 */
public class MsgBoardInfo {

    private int recID;
    private String content;
    // milliseconds since the epoch
    private long addTime;

    public int getRecID() {
        return recID;
    }

    public void setRecID(int recID) {
        this.recID = recID;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }
}
