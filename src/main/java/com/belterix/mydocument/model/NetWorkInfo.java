/*
 * Describes one page of a listing: a page count plus the files and folders on that page, with both
 * lists created lazily so the getters never return null.
 */
package com.belterix.mydocument.model;

import java.util.ArrayList;
import java.util.List;

public class NetWorkInfo {
    private int pageCount;
    private List<NetWorkFile> fileList;
    private List<NetWorkFileFolder> folderList;

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public List<NetWorkFile> getFileList() {
        // Lazy creation also means a list set to null is replaced by a fresh empty list on the
        // next read.
        if (fileList == null) {
            fileList = new ArrayList<NetWorkFile>();
        }
        return fileList;
    }

    public void setFileList(List<NetWorkFile> fileList) {
        this.fileList = fileList;
    }

    public List<NetWorkFileFolder> getFolderList() {
        if (folderList == null) {
            folderList = new ArrayList<NetWorkFileFolder>();
        }
        return folderList;
    }

    public void setFolderList(List<NetWorkFileFolder> folderList) {
        this.folderList = folderList;
    }

}
