/*
 * Describes one page of received files with a stored page number and a total page count; values
 * are kept as given, so nothing checks that storePage stays within totalPages or that files is
 * non-null.
 */
package com.belterix.mydocument.model;

import java.util.List;

public class ReceiveInfo {
    private int storePage;
    private int totalPages;
    private List<ReceiveFile> files;

    public int getStorePage() {
        return storePage;
    }

    public void setStorePage(int storePage) {
        this.storePage = storePage;
    }

    public List<ReceiveFile> getFiles() {
        return files;
    }

    public void setFiles(List<ReceiveFile> files) {
        this.files = files;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

}
