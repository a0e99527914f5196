/*
 * Describes one mail attachment, either read from the server with an id and path, or built locally
 * from a name and size.
 */
package com.belterix.mail_2.info;

import java.io.Serializable;

/**
 * 邮件附件
 */
public class AttachmentFile implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;// 附件id
	private String fileName;// 文件名
	private String filePath;// 服务器上的路径(下载用)
	private int fileSize;// 文件大小(字节)
	/**
	 * Not transient, so Gson writes it along with the other fields when a mail turns its
	 * attachments into JSON.
	 */
	private boolean del;// 是否处于删除状态(写信界面)

	public AttachmentFile() {
		super();
	}

	/**
	 * Builds an entry for a local file: id and filePath stay null.
	 */
	public AttachmentFile(String fileName, int fileSize) {
		this.fileName = fileName;
		this.fileSize = fileSize;
	}

	public String getId() {
		return id;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public int getFileSize() {
		return fileSize;
	}

	public boolean isDel() {
		return del;
	}

	public void setDel(boolean del) {
		this.del = del;
	}

}
