package com.vellafen.game.android.oxYouMi.core;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.vellafen.game.android.oxYouMi.core.util.Constants;
import com.vellafen.game.android.oxYouMi.download4.TaskManager;
import com.vellafen.game.android.oxYouMi.remote.AppInfo;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The detail screen of the item in EXTRA_ITEM (AppInfo.serialize()). A tapped recommendation
 * opens its own panel over it; back closes the full-screen preview, then returns to the panel
 * before, then finishes.
 */
public class Jote extends Activity implements AdapterView.OnItemClickListener {
	private List views = new ArrayList();
	private List panels = new ArrayList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TaskManager.getInstance(this);
		AppInfo item = new AppInfo();
		try {
			item.fromJson(new JSONObject(getIntent().getStringExtra(Constants.EXTRA_ITEM)));
		} catch (Exception e) {
			finish();
			return;
		}
		open(item);
	}

	private void open(AppInfo item) {
		GamePanel panel = new GamePanel(this, item);
		panel.setItemClickListener(this);
		panels.add(panel);
		panel.showPanel();
	}

	/** Keeps the view shown, for back to return to. */
	public void pushView(View view) {
		views.add(view);
	}

	@Override
	public void onBackPressed() {
		if (((GamePanel) panels.get(panels.size() - 1)).hidePreview()) {
			return;
		}
		panels.remove(panels.size() - 1);
		views.remove(views.size() - 1);
		if (views.isEmpty()) {
			finish();
		} else {
			setContentView((View) views.get(views.size() - 1));
			NotificationDownloadListener.setProgressHandler(((GamePanel) panels.get(panels.size() - 1)).progressHandler);
		}
	}

	/** A recommendation of the grid. */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		open((AppInfo) parent.getItemAtPosition(position));
	}
}
