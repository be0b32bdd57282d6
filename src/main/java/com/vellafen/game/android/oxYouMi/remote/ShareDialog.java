package com.vellafen.game.android.oxYouMi.remote;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

import com.vellafen.game.android.oxYouMi.core.util.Constants;

import java.util.HashMap;

/**
 * Loads the recommendations for an item from the config server on a thread of its own, and hands
 * them to its callback on the main thread.
 */
public class ShareDialog extends Dialog implements Runnable {
	private AppInfo item;
	private ItemCallback callback;

	public ShareDialog(Activity activity) {
		super(activity);
	}

	public void setItem(AppInfo item) {
		this.item = item;
	}

	/** Starts the load; the callback hears of it only when records came back. */
	public void setCallback(ItemCallback callback) {
		this.callback = callback;
		new Thread(this).start();
	}

	@Override
	public void run() {
		HashMap result = ConfigClient.getInstance(getContext()).fetchConfig(Constants.RECOMMEND_KEY, item.packageName);
		ItemRecord[] records = result == null ? null : (ItemRecord[]) result.get(ItemRecord.class.getName());
		if (records != null) {
			new Handler(Looper.getMainLooper()).post(new ItemsDelivery(this, records));
		}
	}

	static class ItemsDelivery implements Runnable {
		final ShareDialog owner;
		final ItemRecord[] records;

		ItemsDelivery(ShareDialog owner, ItemRecord[] records) {
			this.owner = owner;
			this.records = records;
		}

		@Override
		public void run() {
			owner.callback.onItemsLoaded(records);
		}
	}
}
