/*
 * Holds one receiver's name with an integer download state that defaults to 0 until set; no value
 * is validated or restricted to a range.
 */
package com.belterix.mydocument.model;

/**
 * 用户和是否下载标识组成的对象
 */
public class ReceiverInfo {
    private String name;
    private int downLoadState; // 下载状态

    public int getDownLoadState() {
        return downLoadState;
    }

    public void setDownLoadState(int downLoadState) {
        this.downLoadState = downLoadState;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
