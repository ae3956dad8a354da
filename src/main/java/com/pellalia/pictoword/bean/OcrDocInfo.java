package com.pellalia.pictoword.bean;

import org.litepal.crud.LitePalSupport;

/**
 * One recognised document, stored with LitePal. docNum is the number in an automatic title
 * ("doc" + docNum), -1 once the user renames it.
 */
public class OcrDocInfo extends LitePalSupport {

    private long id;
    private long time;
    private String path;
    private String result;
    private String title;
    private int docNum;

    public long getID() {
        return id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getDocNum() {
        return docNum;
    }

    public void setDocNum(int docNum) {
        this.docNum = docNum;
    }
}
