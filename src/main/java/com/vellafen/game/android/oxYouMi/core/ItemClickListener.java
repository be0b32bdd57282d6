/*
 * Receives the AppInfo that GalleryAdapter.onClick looks up for the clicked row.
 */
package com.vellafen.game.android.oxYouMi.core;

import com.vellafen.game.android.oxYouMi.remote.AppInfo;

public interface ItemClickListener {

	void onItemClick(AppInfo info);

}
