/*
 * Binds a list of AdInfo entries to rows that each show an icon and a title. getView reuses the
 * row object kept in a recycled view's tag. It takes the icon from a cached file on external
 * storage, or asks ImageLoader to fetch one when AppInfo.getNetworkInfo returns non-null. The
 * title comes from RecordStore's download records. When SettingsActivity.useInstalledApps is set,
 * the installed app's label and icon from PackageManager replace both.
 */
package com.vellafen.game.android.oxYouMi.floating;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.vellafen.game.android.oxYouMi.sdk.SettingsActivity;
import com.vellafen.game.android.oxYouMi.sdk.cache.AppInfo;
import com.vellafen.game.android.oxYouMi.sdk.cache.Constants;
import com.vellafen.game.android.oxYouMi.sdk.cache.DisplayUtils;
import com.vellafen.game.android.oxYouMi.sdk.cache.ImageUtils;
import com.vellafen.game.android.oxYouMi.download.ImageLoader;
import com.vellafen.game.android.oxYouMi.download.RecordStore;
import com.vellafen.game.android.oxYouMi.download.SegmentThread;
import com.vellafen.game.android.oxYouMi.model.AdInfo;

import java.io.File;
import java.util.List;

public class AppListAdapter extends BaseAdapter {

	private List items;
	private Context context;
	/**
	 * Passed to every ImageLoader request this adapter starts for an icon file that is not cached
	 * yet.
	 */
	Handler iconHandler = new IconHandler(this);
	/**
	 * Holds the row bound by the most recent getView call; it is reassigned on every call, so it
	 * only has meaning inside getView.
	 */
	private ViewHolder viewHolder;

	public AppListAdapter(Context context, List itemList) {

		this.context = context;
		this.items = itemList;
		// Refreshing is only marked when no APK downloads are queued or running.
		if (ImageLoader.loadingUrls.size() == 0)
			AppInfo.setRefreshing(context, true);

	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain list positions, so they do not stay attached to an item if the list
		// changes.
		return position;
	}

	@Override
	public View getView(final int position, View contentView, ViewGroup parent) {

		// Every element of items must be an AdInfo, or this cast throws.
		AdInfo info = (AdInfo) items.get(position);
		// A null view means a fresh row; the holder is its own tag, so the else branch gets back
		// the same object when the row is recycled.
		if (contentView == null) {
			viewHolder = new ViewHolder(this, context);
			viewHolder.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) contentView.getTag();

		// Registers this row's title view under the APK URL; a recycled row leaves its old entry
		// and adds one for the URL it now shows.
		SegmentThread.titleViews.put(info.apkUrl,
				viewHolder.titleView);

		// The system default icon is what the row shows whenever no cached icon file can be read
		// at this moment.
		Drawable iconDrawable = context.getResources().getDrawable(
				android.R.drawable.sym_def_app_icon);
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// The cache path joins ROOT_DIR, the ad's position, a slash, ICON_DIR and
			// ICON_EXTENSION, so the position number alone tells icon files apart.
			String filePath = Environment.getExternalStorageDirectory() +"/"+
					Constants.ROOT_DIR+  info.position +"/"+
					Constants.ICON_DIR + Constants.ICON_EXTENSION;
			if (new File(filePath).exists())
				iconDrawable = ImageUtils.loadDrawable(context, filePath);
			else {
				// With getNetworkInfo returning null no fetch starts and the row keeps the default
				// icon.
				if (AppInfo.getNetworkInfo(context) != null)
					new ImageLoader().loadImage(info.iconUrl, info.position,
							iconHandler);
			}
		}
		viewHolder.iconView.setImageDrawable(iconDrawable);
		// Rows whose APK URL has a record show the downloaded text instead of the title.
		if (RecordStore.containsRecord(info.apkUrl))
			viewHolder.titleView
					.setText(Constants.DOWNLOADED_TEXT);
		else
			viewHolder.titleView.setText(info.title);

		try {
			// Any lookup failure, such as the package in packageName not being installed, is
			// swallowed and leaves the row as set above.
			if (SettingsActivity.useInstalledApps) {
				PackageManager packageManager = context.getPackageManager();
				ApplicationInfo appInfo = packageManager.getApplicationInfo(
						info.packageName, PackageManager.GET_META_DATA);
				String appName = packageManager.getApplicationLabel(appInfo).toString();

				// The icon cast assumes a BitmapDrawable; if it throws, the title and icon updates
				// below are skipped too, since both run after it.
				Bitmap appIcon = DisplayUtils.scaleBitmap(
						((BitmapDrawable) packageManager.getApplicationIcon(info.packageName))
								.getBitmap(), context, 50, 50);
				viewHolder.titleView.setText(appName);
				viewHolder.iconView.setImageBitmap(appIcon);

			}
		} catch (Exception e) {
		}
		// The holder itself is returned as the row view.
		return viewHolder;
	}

}
