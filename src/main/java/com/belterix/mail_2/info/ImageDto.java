/*
 * Describes one photo in the album picker: original and thumbnail paths, a size kept as text, and
 * a selected flag.
 */
package com.belterix.mail_2.info;

/**
 * 相册中的一张图片
 */
public class ImageDto {

	private String imagePath;// 原图路径
	private String thumbnailPath;// 缩略图路径
	private String imageSize;// 图片大小(字节)
	/**
	 * The only mutable field; the paths and the size are fixed at construction.
	 */
	private boolean selected = false;

	public ImageDto(String imagePath, String thumbnailPath, String imageSize) {
		this.imagePath = imagePath;
		this.thumbnailPath = thumbnailPath;
		this.imageSize = imageSize;
	}

	public String getImagePath() {
		return imagePath;
	}

	public String getThumbnailPath() {
		return thumbnailPath;
	}

	public String getImageSize() {
		return imageSize;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

}
