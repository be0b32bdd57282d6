/*
 * Builds the device, process and server state that each detail test starts from. External storage
 * is mounted and the device set online before newProcess is called, and only then are the images,
 * APKs, cache file and JSON files written under served. The server starts after every file exists,
 * and ApiServerProtocol wraps it with the two JSON files so the API answers from them. Tests reach
 * the application, the served directory, the server's request log and the protocol's recorded
 * reports through the public fields, and must call stop to end the server.
 */
package com.vellafen.game.android.oxYouMi.core;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import com.vellafen.game.android.oxYouMi.core.util.DensityUtil;
import com.vellafen.game.android.oxYouMi.download4.TaskManager;
import com.vellafen.game.android.oxYouMi.remote.ApiClient;
import com.vellafen.game.android.oxYouMi.remote.ConfigClient;
import com.vellafen.game.android.oxYouMi.stubs.ApiServerProtocol;
import com.vellafen.game.android.oxYouMi.stubs.StandInServer;
import com.vellafen.game.android.oxYouMi.ui.detail.FloatView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static com.vellafen.game.android.oxYouMi.HostExample.apk;
import static com.vellafen.game.android.oxYouMi.HostExample.newProcess;
import static com.vellafen.game.android.oxYouMi.HostExample.online;
import static com.vellafen.game.android.oxYouMi.HostExample.solid;
import static com.vellafen.game.android.oxYouMi.HostExample.write;

/**
 * The detail part's world for the tests and HostExample: a device with storage, a fresh process,
 * and the stand-in serving two items (icon, two screenshots, float image, APK), one
 * recommendation and a cache file that names the cache path "items".
 */
public class DetailFixture {
	/**
	 * Item 1 carries two screenshots, reportMode 1 and a share URL; item 2 has no screenshots and
	 * clickAction 1. Each URL is a bare file name that matches a file written into served.
	 */
	public static final String ITEMS = "[{id:1,title:'Tower Run',name:'Tower Run',packageName:'com.example.tower',"
			+ "description:'Climb the tower floor by floor. Each floor hides a key, a trap and a door. Run, jump and slide past the guards, collect coins to buy boots and wings, and reach the roof before the sun sets. Seven towers wait, each taller than the last.',size:2048,secondInfo:'Action',thirdInfo:'1.0',reportMode:1,"
			+ "shareUrl:'http://share/1',iconUrl:'icon1.png',imageUrls:'shot1.png;shot2.png',floatImageUrl:'float1.png',"
			+ "apkUrl:'tower.apk',displaySeconds:3},{id:2,title:'Sea Quest',name:'Sea Quest',"
			+ "packageName:'com.example.sea',description:'Sail.',size:1024,iconUrl:'icon2.png',floatImageUrl:'float2.png',"
			+ "apkUrl:'sea.apk',clickAction:1,displaySeconds:3}]";
	/**
	 * The record reuses sea.apk, so no extra APK needs to be served for it.
	 */
	public static final String RECORDS = "[{id:3,title:'Sky Port',name:'Sky Port',packageName:'com.example.sky',"
			+ "description:'Fly.',iconUrl:'icon3.png',apkUrl:'sea.apk'}]";
	public final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Kept under the app cache directory, so the served files live in the test application's own
	 * storage.
	 */
	public final File served = new File(app.getCacheDir(), "served");
	public StandInServer server;
	public ApiServerProtocol api;

	public DetailFixture() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		online(true);
		newProcess(TaskManager.class, DownloadManager.class, ApiClient.class, ConfigClient.class, CacheManager.class, FloatWindow.class,
				FloatView.class, DownloadNotifier.class);
		DensityUtil.setLastUpdateTime(60);
		// colors and images share indexes, so each image gets its own color; for example i=0 gives
		// a red 72x72 icon1 and i=3 a magenta 240x320 shot1.
		int[] colors = { Color.RED, Color.BLUE, Color.GREEN, Color.MAGENTA, Color.CYAN, Color.YELLOW, Color.GRAY };
		String[] images = { "icon1", "icon2", "icon3", "shot1", "shot2", "float1", "float2" };
		for (int i = 0; i < images.length; i++) {
			png(new File(served, images[i] + ".png"), solid(i < 3 ? 72 : 240, i < 3 ? 72 : 320, colors[i]));
		}
		// Each APK declares the same package name as its item in ITEMS, which the package-added
		// test relies on.
		apk(served, "tower.apk", "com.example.tower", 40000);
		apk(served, "sea.apk", "com.example.sea", 40000);
		// Holds the cache path "items" that the first test reads back.
		write(new File(served, "cache.dat"), "items".getBytes());
		write(new File(served, "items.json"), ITEMS.getBytes());
		write(new File(served, "records.json"), RECORDS.getBytes());
		server = new StandInServer(served).start();
		api = new ApiServerProtocol(server, new File(served, "items.json"), new File(served, "records.json"));
	}

	static void png(File file, Bitmap bitmap) throws Exception {
		// Creates served on first use, since nothing else makes the directory before the images
		// are written.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality value of 100 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/**
	 * Must be called after each test so the next fixture starts a new server.
	 */
	public void stop() {
		server.stop();
	}
}
