/*
 * Resolves relative paths against the external storage root, then creates, checks, deletes and
 * writes files and directories there. The root is held in a static field that only the constructor
 * assigns, so formatPath and the methods built on it, including the static deleteFile, need a
 * FileUtils to have been constructed first. write2SDFromInput copies a stream into a ".temp"
 * sibling and then moves it onto the final name. getImageDrawable reads such a file back as a
 * drawable.
 */
package com.belterix.util;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SD卡文件操作工具
 */
public class FileUtils
{
	private static String	SDCardRoot;

	public FileUtils()
	{
		// The trailing separator lets formatPath prefix a relative path directly, so "img" becomes
		// the root followed by "img".
		SDCardRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
	}

	public String getSDCardRoot()
	{
		return SDCardRoot;
	}

	/**
	 * 创建文件在SD卡上 *
	 */
	public File createFileInSDCard(String fileName, String dir) throws IOException
	{
		dir = formatPath(dir);
		File file = new File(dir + File.separator + fileName);
		file.createNewFile();
		return file;
	}

	/**
	 * 创建目录 *
	 */
	public File creatSDDir(String dir)
	{
		dir = formatPath(dir);
		File dirFile = new File(dir + File.separator);
		dirFile.mkdirs();
		return dirFile;
	}

	/**
	 * Adds the root only when the path does not already contain it, so a path that was already
	 * formatted, or was built from getSDCardRoot, passes through unchanged.
	 */
	private static String formatPath(String dir)
	{
		if (!dir.contains(SDCardRoot))
			dir = SDCardRoot + dir;
		return dir;
	}

	/**
	 * 过滤文件，是否存在以某字符串结尾的文件
	 * @param filter
	 */
	public boolean filterFileExist(String path, final String filter)
	{
		path = formatPath(path);
		File file = new File(path + File.separator);
		boolean isHave = false;
		// A missing path or a plain file gives false without listing anything.
		if (file.exists() && file.isDirectory())
		{
			String[] names = file.list(new FilenameFilter()
			{
				@Override
				public boolean accept(File dir, String filename)
				{
					return filename.endsWith(filter);
				}
			});
			if (names.length > 0)
				isHave = true;
		}
		return isHave;
	}

	/**
	 * 判断文件是否存在 *
	 */
	public boolean isFileExist(String fileName, String path)
	{
		path = formatPath(path);
		File file = new File(path + File.separator + fileName);
		return file.exists();
	}

	/**
	 * 删除SD卡上的文件 *
	 */
	public void delete(String fileName, String path)
	{
		path = formatPath(path);
		File file = new File(path + File.separator + fileName);
		file.delete();
	}

	public static void deleteFile(String filePath)
	{
		filePath = formatPath(filePath);
		File file = new File(filePath);
		if (file != null && file.exists())
			file.delete();
	}

	/**
	 * 写入SD卡 *
	 */
	public synchronized File write2SDFromInput(String path, String fileName, InputStream input)
	{
		OutputStream output = null;
		File newfile = null;
		// Data goes into a file named fileName plus ".temp" first, so the final name only appears
		// after the whole stream has been copied.
		String fileNameTemp = fileName + ".temp";
		File tempFile = null;
		try
		{
			creatSDDir(path);
			tempFile = createFileInSDCard(fileNameTemp, path);
			output = new FileOutputStream(tempFile);
			byte[] buffer = new byte[4 * 1024];
			while (true)
			{
				int temp = input.read(buffer);
				if (temp == -1)
				{
					break;
				}
				output.write(buffer, 0, temp);
			}
			output.flush();
			// The target is created as an empty file before the temp file is renamed onto it.
			newfile = createFileInSDCard(fileName, path);
			tempFile.renameTo(newfile);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (output != null)
			{
				try
				{
					output.close();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		// This is null when any step up to creating the target throws; the exception is only
		// printed.
		return newfile;
	}

	/**
	 * 关闭输入流
	 */
	public void closeInputStream(InputStream inputStream)
	{
		if (inputStream != null)
		{
			try
			{
				inputStream.close();
			}
			catch (IOException e)
			{
				Log.e("error", "close failed");
				e.printStackTrace();
			}
		}
	}

	/**
	 * 根据本地文件名称 返回一个图片Drawable
	 */
	public Drawable getImageDrawable(String _imgPath, String fileName)
	{
		Drawable drawable = null;
		if (this.isFileExist(fileName, _imgPath))
		{
			InputStream in = null;
			try
			{
				in = new FileInputStream(new File(formatPath(_imgPath) + File.separator + fileName));
				drawable = BitmapDrawable.createFromStream(in, "img");
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
				LogManager.e("FileUtils", "FileNotFoundException");
			}
			finally
			{
				closeInputStream(in);
			}
		}
		return drawable;
	}
	/**
	 * 截取文件名的扩展名
	 */
	public static String getExt(String fileName)
	{
		String ext = "";
		// Splits at the last dot, so "a.tar.GZ" gives "gz" and a name with no dot gives an empty
		// string.
		int pointIndex = fileName.lastIndexOf(".");
		if(pointIndex > -1)
		{
			ext = fileName.substring(pointIndex + 1).toLowerCase();
		}
		return ext;
	}
}
