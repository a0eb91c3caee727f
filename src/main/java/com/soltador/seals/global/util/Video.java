/*
 * Holds one video entry: its menu title and thumbnail for the list, plus detail-page texts, image,
 * duration and the video link. Image names are stripped of their extension so they can serve as
 * drawable names.
 */
package com.soltador.seals.global.util;

import java.io.Serializable;

public class Video implements SkfListItem, Serializable {
	private static final long serialVersionUID = 1L;

	private String menuImage = "";
	private String menuTitle = "";
	
	private String detailImage = "";
	private String detailTitle = "";
	private String detailHeaderTitle = "";
	private String detailText = "";
	private String detailDuration = "";
	/**
	 * Kept exactly as given; cutFileExtension is applied only to the two image names.
	 */
	private String videoLink = "";
	
	public Video(String menuImage, String menuTitle, String detailImage, String detailTitle,
			String detailHeaderTitle, String detailText, String detailDuration, String videoLink) {
		this.menuImage = cutFileExtension(menuImage);
		this.menuTitle = menuTitle;
		
		this.detailImage = cutFileExtension(detailImage);
		this.detailTitle = detailTitle;
		this.detailHeaderTitle = detailHeaderTitle;
		this.detailText = detailText;
		this.detailDuration = detailDuration;
		this.videoLink = videoLink;
	}
	
	private String cutFileExtension(String filename) {
		// Only these four lowercase extensions are cut, each by exactly four characters:
		// "intro.mp4" becomes "intro", while "intro.webm" is left as is.
		if (filename.endsWith(".m4v") || filename.endsWith(".mp4") || filename.endsWith(".jpg") || filename.endsWith(".png")) {
			return filename.substring(0, filename.length()-4);
		} else {
			return filename;
		}
	}
	
	public String getMenuImage() {return this.menuImage;}
	public String getMenuTitle() {return this.menuTitle;}
	public String getDetailImage() {return this.detailImage;}
	public String getDetailTitle() {return this.detailTitle;}
	public String getDetailHeaderTitle() {return this.detailHeaderTitle;}
	public String getDetailText() {return this.detailText;}
	public String getDetailDuration() {return this.detailDuration;}
	public String getVideoLink() {return this.videoLink;}
}
