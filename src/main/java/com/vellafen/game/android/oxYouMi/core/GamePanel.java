/*
 * Builds and drives the detail screen for one item. The constructor starts the icon and screenshot
 * downloads, fills the DetailView, schedules a recommendation load 400 ms later, registers for
 * progress and package events and sets the action label from the install and download state.
 * Images return through ImageHandler by position, progress through ProgressHandler and button taps
 * through PanelClickListener, all of which read the package-visible fields activity, gameItem and
 * panel. The installed and downloaded flags that updateStatus sets decide what the main button
 * does.
 */
package com.vellafen.game.android.oxYouMi.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.vellafen.game.android.oxYouMi.download4.DownloadTask2;
import com.vellafen.game.android.oxYouMi.download4.TaskManager;
import com.vellafen.game.android.oxYouMi.remote.AppInfo;
import com.vellafen.game.android.oxYouMi.remote.ItemCallback;
import com.vellafen.game.android.oxYouMi.remote.ItemRecord;
import com.vellafen.game.android.oxYouMi.remote.ShareDialog;
import com.vellafen.game.android.oxYouMi.ui.detail.DetailView;
import com.vellafen.game.android.oxYouMi.core.util.Constants;
import com.vellafen.game.android.oxYouMi.core.util.DensityUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GamePanel implements ItemCallback, PackageListener {

	Activity activity;
	AppInfo gameItem;
	private int itemCount;

	public DetailView panel;

	/**
	 * Given to NotificationDownloadListener as its progress target, so progress for this item can
	 * update the action label.
	 */
	Handler progressHandler = new ProgressHandler(this);
	private Handler imageHandler = new ImageHandler(this);
	private View.OnClickListener clickListener = new PanelClickListener(this);
 
	public GamePanel(Activity activity_, AppInfo item) {
		activity = activity_;
		gameItem = item;
		this.panel = new DetailView(activity_);
		
		// Downloads start before bindPanelOptions because downloadAssets sets itemCount, which
		// sizes the placeholders.
		downloadAssets(gameItem);

		bindPanelOptions();
		// Posted on imageHandler, so the recommendation load runs 400 ms after construction on
		// that handler's thread.
		imageHandler.postDelayed(new LoadRecommendationsRunnable(this), 400);
		NotificationDownloadListener.setProgressHandler(progressHandler);

		SystemEventReceiver.addListener(this);
		updateStatus();
	}

	/**
	 * The icon task gets tag -1 and screenshot i gets tag i, mirroring the positions ImageHandler
	 * handles. For example, "a;b;c" gives three tasks tagged 0, 1 and 2 and an itemCount of 3;
	 * when split returns null, itemCount stays 0 and no screenshots load.
	 */
	private void downloadAssets(AppInfo item) {
		NotificationDownloadListener listener = new NotificationDownloadListener(
				activity, item, imageHandler);
		DownloadTask2 iconTask = new DownloadTask2(item.iconUrl,
				DensityUtil.getFile(activity, Constants.ICON_FILE, item.id)
						, 0);
		iconTask.setTag(-1);
		NetUtils.startOrAttach(activity, iconTask, listener);
		String[] images = DensityUtil.split(item.imageUrls, ";");
		if (images != null) {
			itemCount = images.length;
		}
		for (int i = 0; i < itemCount; i++) {
			DownloadTask2 t = new DownloadTask2(images[i],
					DensityUtil.getFile(activity, i + Constants.SCREENSHOT_FILE, item.id), 0);
			
			t.setTag(i);
			NetUtils.startOrAttach(activity, t, listener);
		}
	}

	/**
	 * Checks three things in order: the installed package, then the apk on disk, then a task whose
	 * file name matches. State 2 shows the downloading label and state 5 the failed label; any
	 * other state, no matching task or no TaskManager leaves the label unchanged.
	 */
	private void updateStatus() {
		if (DensityUtil.isInstalled(activity, gameItem.packageName)) {
			gameItem.installed = true;
			panel.setActionText(Constants.LABEL_INSTALLED);
		} else {
			String packageName = DensityUtil
					.getPackageFileName(gameItem);
			File apk = DensityUtil.getFile(activity,
					packageName, gameItem.id);
			if (apk.exists()) {
				gameItem.downloaded = true;
				panel.setActionText(Constants.LABEL_DOWNLOADED);
			} else if (TaskManager.getInstance() != null) {
				List<DownloadTask2> downloadList = TaskManager.getInstance()
						.getTasks();
				for (DownloadTask2 t : downloadList) {
					if (t.getFile() != null
							&& t.getFile().getName().equals(packageName)) {
						if (t.getState() == 2) {
							gameItem.downloading = true;
							panel.setActionText(Constants.LABEL_DOWNLOADING + "...");
							return;
						}
						if (t.getState() == 5) {
							panel.setActionText(Constants.LABEL_FAILED);
							return;
						}
					}
				}
			}
		}

	}

	/**
	 * Creates a ShareDialog for this item with this object as its ItemCallback, so results come
	 * back through onItemsLoaded, and shows the loading state meanwhile.
	 */
	final void loadRecommendations() {
		boolean status = (0 != 0) && !((ShareDialog) null).isShowing();
		if (status) {
			return;
		}
		ShareDialog dialog = new ShareDialog(activity);
		dialog.setItem(gameItem);
		dialog.setCallback(GamePanel.this);
		panel.showLoading();
	}

	private void bindPanelOptions() {
		panel.setDescription(gameItem.description);
		panel.setTitle(gameItem.title);
		panel.setNameText(gameItem.name);
		panel.ignoreThirdInfo(gameItem.ignoreThird);
		panel.ignoreFirstInfo(gameItem.ignoreFirst);
		panel.showPlaceholders(itemCount);
		panel.setThirdInfo(gameItem.thirdInfo);
		panel.setSecondInfo(gameItem.secondInfo);
		panel.setSizeText(gameItem.size);

		panel.setClickListener(clickListener);
	}

	/**
	 * The activity is cast to Jote, so this only works when that activity hosts the panel.
	 */
	public void showPanel() {
		activity.setContentView(panel);
		((Jote) activity).pushView(panel);
	}

 
	/**
	 * Wraps the send intent in a chooser so the user picks the target app.
	 */
	Intent buildShareIntent(String msg) {
		Intent it = new Intent(Intent.ACTION_SEND);
		it.setType(Constants.SHARE_MIME_TYPE);
		it.putExtra(Intent.EXTRA_TEXT, msg);
		it.putExtra(Intent.EXTRA_SUBJECT, Constants.SHARE_SUBJECT);
		return Intent.createChooser(it, Constants.SHARE_CHOOSER_TITLE);
	}

	public void setItemClickListener(AdapterView.OnItemClickListener listener) {
		panel.setItemClickListener(listener);
	}

	/**
	 * Reacts only to the shown item, and posts the work to imageHandler so it runs on that
	 * handler's thread.
	 */
	@Override
	public void onPackageChanged(AppInfo item) {
		if (item.id == gameItem.id) {
			imageHandler.post(new PackageAddedRunnable(this));
		}
	}

	/**
	 * Converts each record into a grid item. The grid is shown only when at least one item exists,
	 * so an empty array leaves the panel as it was.
	 */
	@Override
	public void onItemsLoaded(ItemRecord[] items) {
		List showItems = new ArrayList();
		for (ItemRecord i : items) {
			showItems.add(DensityUtil.toGridItem(i));
		}
		if (panel != null && showItems != null && showItems.size() != 0) {
			panel.setGridItems(showItems);
			panel.showGrid();
		}
	}

	public boolean hidePreview() {
		return panel.hidePreview();
	}
}
