/*
 * Pairs a free-text remark with the list of receivers and their download states; unlike the
 * listing lists, this getter returns null until a list is set.
 */
package com.belterix.mydocument.model;

import java.util.List;

public class ReceiveDetail {
    private String remark;
    private List<ReceiverInfo> receivePersonList;

    public List<ReceiverInfo> getReceivePersonList() {
        return receivePersonList;
    }

    public void setReceivePersonList(List<ReceiverInfo> receivePersonList) {
        this.receivePersonList = receivePersonList;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

}
