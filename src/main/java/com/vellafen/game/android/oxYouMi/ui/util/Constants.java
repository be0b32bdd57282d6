/*
 * Fixed text labels and one hex colour string for the detail screen; other classes read them, so a
 * change here changes the shown text.
 */
package com.vellafen.game.android.oxYouMi.ui.util;

/**
 * Labels and colour of the detail screen.
 */
public class Constants {
	public static final String THEME_COLOR = "#31c7ce";
	public static final String LABEL_FIRST_INFO = "Name";
	public static final String LABEL_SECOND_INFO = "Genre";
	public static final String LABEL_THIRD_INFO = "Version";
	/**
	 * HostExample's screens test finds the size field by looking for a TextView whose text
	 * contains this label.
	 */
	public static final String LABEL_SIZE = "Size";
	public static final String LABEL_DESCRIPTION = "Description";
	public static final String LABEL_GRID = "You may also like";
	public static final String LABEL_ACTION = "Download";
}
