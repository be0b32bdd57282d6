/*
 * Handles taps on the detail panel by the Integer tag on the view: 1 is the main action, 2 shows a
 * toast with the item name, 3 opens a share chooser with the name and share URL, and 4 loads
 * recommendations. Other tags do nothing. Every clickable view must carry an Integer tag, since
 * the tag is cast and unboxed.
 */
package com.vellafen.game.android.oxYouMi.core;

import android.view.View;
import android.widget.Toast;

import com.vellafen.game.android.oxYouMi.remote.AdManager;
import com.vellafen.game.android.oxYouMi.remote.StateReporter;
import com.vellafen.game.android.oxYouMi.core.util.Constants;
import com.vellafen.game.android.oxYouMi.core.util.DensityUtil;

import java.io.File;

class PanelClickListener implements View.OnClickListener {

	final GamePanel panel;
	
	PanelClickListener(GamePanel panel) {
		this.panel = panel;
	}
	
	@Override
	public void onClick(View v) {
		int i = ((Integer)v.getTag()).intValue();
		switch (i) {
		case 1:
			boolean installed = panel.gameItem.installed;
			boolean downloaded = panel.gameItem.downloaded;
			// An installed item launches; a downloaded one installs the apk from the same file
			// path that updateStatus checks; otherwise a download starts and the label changes to
			// downloading.
			if (installed) {
				// 启动
				DensityUtil.launchApp(panel.activity,
						panel.gameItem.packageName);
			} else if (downloaded) {
				// 安装
				File apk = DensityUtil.getFile(
						panel.activity,
						DensityUtil.getPackageFileName(panel.gameItem), panel.gameItem.id);
				DensityUtil.installApk(panel.activity,
						apk.getAbsolutePath(), panel.gameItem.packageName);
			} else {
				DensityUtil.startDownload(panel.activity,
						panel.gameItem);
				panel.panel.setActionText(Constants.LABEL_DOWNLOADING
						+ Constants.LABEL_DOWNLOADING_SUFFIX);
				// With reportMode 1, reportState 2 is saved on the item and a state report is
				// sent; any other mode reports through AdManager with code 1.
				if (panel.gameItem.reportMode == 1) {
					panel.gameItem.reportState = 2;
					DensityUtil.saveItem(
							panel.activity, panel.gameItem);

					new StateReporter().report(panel.activity);
				} else {
					AdManager.getInstance().report(panel.activity, panel.gameItem.id, 1);
				}
			}
			break;
		case 2:
			Toast.makeText(panel.activity,
					Constants.TOAST_PREFIX + panel.gameItem.name + Constants.TOAST_SUFFIX,
					Toast.LENGTH_SHORT).show();
			break;
		case 3:
			String msg = Constants.SHARE_TEXT_PREFIX
					+ panel.gameItem.name + Constants.SHARE_TEXT_MIDDLE
					+ panel.gameItem.shareUrl;
			panel.activity.startActivity(panel
					.buildShareIntent(msg));
			break;
		case 4:
			panel.loadRecommendations();
		}
	}

}
