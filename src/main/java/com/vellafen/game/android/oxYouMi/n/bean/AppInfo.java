package com.vellafen.game.android.oxYouMi.n.bean;

/**
 * An app in the host's list, as DownloadHelper.handleItemClick reads it: appTitle holds the
 * download URL, appIconUrl the package name, appSize the download id, appDescription the text
 * kept with the download.
 */
public class AppInfo {
	public String appTitle;

	public String appIconUrl;

	public int appSize;

	public String appDescription;
}
