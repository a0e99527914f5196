/*
 * Plain serializable record for one file entry, holding its identity, name, size, type, location
 * strings and two client-side flags; every accessor reads or writes one field directly, with no
 * checks or conversion.
 */
package com.belterix.mydocument.model;

import java.io.Serializable;

public class NetWorkFile implements Serializable {
    private String filapath;
    private String id;
    private String fileName;
    /**
     * Size is a long with no unit or range enforced here, and it stays 0 until setFileSize is
     * called.
     */
    private long fileSize;
    private String fileType;
    private String scrq;// 上传日期
    private String fileUrl;
    private String xqrq;
    private boolean isDown;// 是否是下载完成的文件
    /**
     * Starts false, so a new entry is not shown until setShow(true) is called; isDown likewise
     * defaults to false.
     */
    private boolean isShow = false;

    public String getXqrq() {
        return xqrq;
    }

    public void setXqrq(String xqrq) {
        this.xqrq = xqrq;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean isShow) {
        this.isShow = isShow;
    }

    public boolean isDown() {
        return isDown;
    }

    public void setDown(boolean isDown) {
        this.isDown = isDown;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    /**
     * This accessor pair keeps the field's spelling, so by JavaBeans naming the property is
     * filapath, and name-based mapping must use that exact name.
     */
    public String getFilapath() {
        return filapath;
    }

    public void setFilapath(String filapath) {
        this.filapath = filapath;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getScrq() {
        return scrq;
    }

    public void setScrq(String scrq) {
        this.scrq = scrq;
    }
}
