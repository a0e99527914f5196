/*
 * Helpers for the external storage root. They report whether it is mounted, return its path with a
 * trailing separator, and put that root in front of relative paths.
 */
package com.cysano.foxutils.tool;

import android.os.Environment;

import com.cysano.foxutils.data.StringUtils;

import java.io.File;

/**
 * SD卡相关的辅助类
 */
public class SdCardUtils {

    /**
     * 判断SDCard是否存在
     *
     * @return 是否存在SDCard
     */
    public static boolean isSdCardExist() {
        return Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }

    /**
     * 获取SD卡路径
     *
     * @return SD卡路径
     */
    public static String getSdCardPath() {
        return isSdCardExist() ? Environment.getExternalStorageDirectory().toString() + File.separator : null;
    }

    public static String foarmatSdCardPath(String filePath) {
        String rootPath = getSdCardPath();
        // A path that already starts with the root is returned unchanged. Otherwise the root is
        // put in front, so "music/a.mp3" becomes root + "music/a.mp3".
        return filePath.startsWith(rootPath) ? filePath : StringUtils.concat(new Object[]{rootPath, filePath});
    }

}
