package com.vellafen.game.android.oxYouMi.sdk.cache;

/**
 * Constants of the side icon and the side panel; the settings' names are those of sdk.util.
 */
public class Constants extends com.vellafen.game.android.oxYouMi.sdk.util.Constants {
	/** Each ad's files lie in ROOT_DIR + its position on the storage card. */
	public static final String ROOT_DIR = "oxyoumi/ad";
	public static final String ICON_DIR = "icon";
	public static final String ICON_EXTENSION = ".png";
	public static final String DOWNLOADED_TEXT = "Downloading";
	public static final String PANEL_MESSAGE = "Close bar?";
	public static final String CONFIRM_BUTTON_TEXT = "Yes";
	public static final String CANCEL_BUTTON_TEXT = "No";
}
