package com.norvezo.chiji.bean;

/**
 * One skin of the grid, as read from the shipped skin list.
 */
public class SkinDetail {
	public long skinId;
	public String skinName;
	public String authorName;
	public long size;
	public String zipUrl;
	public String imageUrl;

	public SkinDetail(long skinId, String skinName, String authorName,
			long size, String zipUrl, String imageUrl) {
		this.skinId = skinId;
		this.skinName = skinName;
		this.authorName = authorName;
		this.size = size;
		this.zipUrl = zipUrl;
		this.imageUrl = imageUrl;
	}
}
