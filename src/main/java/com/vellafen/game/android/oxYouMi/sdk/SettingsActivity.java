package com.vellafen.game.android.oxYouMi.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.vellafen.game.android.oxYouMi.download.DownloadStarter;
import com.vellafen.game.android.oxYouMi.floating.FloatWindowManager;
import com.vellafen.game.android.oxYouMi.floating.SidePanel;
import com.vellafen.game.android.oxYouMi.model.AdInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The side panel, opened by the side icon on its side (extra "l"): the ads of
 * FloatWindowManager.dataList; tapping one downloads it, the spin button reloads the list, a tap
 * beside the strip closes the panel.
 */
public class SettingsActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
    /** When set, the list shows the installed apps' labels and icons in place of the ads' own. */
    public static boolean useInstalledApps = false;
    SidePanel panel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.panel = new SidePanel(this, getIntent().getIntExtra("l", 1), new PanelHandler(this));
        this.panel.setItemClickListener(this);
        this.panel.setOnClickListener(this);
        showList(FloatWindowManager.dataList);
        setContentView(this.panel);
    }

    void showList(List list) {
        this.panel.setItems(this, list == null ? new ArrayList() : list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AdInfo ad = (AdInfo) parent.getItemAtPosition(position);
        DownloadStarter.startDownload(ad.apkUrl, getApplicationContext(), 1, ad.packageName, ad.position, ad.title);
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    /**
     * Message 2 drops the side icon's window, so that the next tick shows the icon again.
     */
    @Override
    protected void onDestroy() {
        AdController.messageHandler.sendEmptyMessage(2);
        super.onDestroy();
    }
}
