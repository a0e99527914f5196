package com.belterix.util.xutils.http.client.multipart.content;

/**
 * 多段请求中一段内容的描述（ContentBody 的父接口）
 */
public interface ContentDescriptor {
}
