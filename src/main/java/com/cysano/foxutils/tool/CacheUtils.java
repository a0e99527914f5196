/*
 * Saves and loads Serializable objects in app-private files, one file per name, and judges whether
 * each is stale from its modification time. isExistDataCache and isCacheDataFailure look only at
 * the file, readObject deserializes it, and saveObject rewrites it, which also renews its
 * timestamp. Read and write failures are printed and turned into null or false rather than thrown.
 */
package com.cysano.foxutils.tool;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 对象缓存：每个名字一个文件，放在应用的私有目录（context.getFilesDir()），用 Java 序列化读写
 */
public class CacheUtils {

	private Context context;
	private int cacheTime; // 缓存有效时长（毫秒）

	private CacheUtils(Context context, int cacheTime) {
		this.context = context;
		this.cacheTime = cacheTime;
	}

	public static CacheUtils newInstance(Context context, int cacheTime) {
		return new CacheUtils(context, cacheTime);
	}

	/**
	 * 是否存在这个名字的缓存文件
	 */
	public boolean isExistDataCache(String name) {
		return context.getFileStreamPath(name).exists();
	}

	/**
	 * 缓存是否已过期（文件比缓存有效时长旧）
	 */
	public boolean isCacheDataFailure(String name) {
		File file = context.getFileStreamPath(name);
		// File.lastModified is 0 for a missing file, so a name with no cache counts as expired;
		// e.g. cacheTime 60000 and a file written 90s ago give 90000 > 60000, expired.
		return System.currentTimeMillis() - file.lastModified() > cacheTime;
	}

	/**
	 * 读出缓存的对象，读不出时返回 null
	 */
	public Serializable readObject(String name) {
		try {
			FileInputStream fis = context.openFileInput(name);
			try {
				ObjectInputStream in = new ObjectInputStream(fis);
				// Any failure here, such as a missing file, an unknown class or corrupt data, is
				// caught below and yields null.
				return (Serializable) in.readObject();
			} finally {
				// Closing in finally releases the file even when deserialization throws.
				fis.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 保存对象到缓存，成功返回 true
	 */
	public boolean saveObject(Serializable ser, String name) {
		try {
			// MODE_PRIVATE replaces any earlier file of that name.
			ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(name, Context.MODE_PRIVATE));
			try {
				out.writeObject(ser);
			} finally {
				out.close();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

}
