package com.belterix.model;

/**
 * 群资料接口中的群信息（GroupInfo.groupInfo）
 */
public class GroupMessageInfo {
}
