/*
 * Tests the side bar end to end against the fixture's local ad server. startDisplay starts the Tb
 * service and shows the icon at the given height with the three served ads. Missing storage or app
 * id instead only shows a toast. Ads are requested at most once in twelve hours unless forced.
 * Dragging saves the icon position and a width change resets it. A long press offers to close the
 * bar, and a report the server refuses is kept and sent with the next one.
 */
package com.vellafen.game.android.oxYouMi.sdk;

import android.os.Environment;
import android.view.View;
import android.widget.Button;

import com.vellafen.game.android.oxYouMi.HostExample;
import com.vellafen.game.android.oxYouMi.floating.ChoicePanel;
import com.vellafen.game.android.oxYouMi.floating.FloatWindowManager;
import com.vellafen.game.android.oxYouMi.model.AdInfo;
import com.vellafen.game.android.oxYouMi.sdk.util.AppInfo;
import com.vellafen.game.android.oxYouMi.sdk.util.Constants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SideBarTest {
	@Rule
	public SideBarFixture f = new SideBarFixture();

	@Test
	public void startDisplayShowsTheServersAdsAtTheSavedPosition() throws Exception {
		f.showIcon();
		// The window y is counted from the centre, so the 300 passed to startDisplay becomes 300 -
		// 235 = 65.
		assertEquals(300 - 470 / 2, f.iconY());
		AdInfo ad = (AdInfo) FloatWindowManager.dataList.get(2);
		assertEquals("Game blue", ad.title);
		assertEquals(f.server.url("game3.apk"), ad.apkUrl);
		// The device description's "q" field carries the host app's package name.
		assertEquals(f.app.getPackageName(), f.protocol.devices.get(0).getString("q"));
		assertEquals(1, f.server.receivedOn("/ads").size());
	}

	@Test
	public void withoutStorageOrAppIdOnlyAToast() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		ConfigManager.getInstance(f.app).startDisplay(0, 300);
		assertEquals(Constants.MSG_NO_SDCARD, ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// init with empty strings leaves no app id; neither failure starts a service or sends a
		// request.
		ConfigManager.getInstance(f.app).init("", "");
		ConfigManager.getInstance(f.app).startDisplay(0, 300);
		assertEquals(Constants.MSG_NO_APP_ID, ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(f.app).peekNextStartedService());
		assertTrue(f.server.received.isEmpty());
	}

	@Test
	public void adsAreAskedForOnceInTwelveHours() {
		assertEquals(3, AppInfo.loadAdList(f.app, false).size());
		// The second load within twelve hours is answered from the cache, so only one request
		// reaches the server.
		assertEquals(3, AppInfo.loadAdList(f.app, false).size());
		assertEquals(1, f.server.receivedOn("/ads").size());
		// Moving the last request time back exactly 43200000 ms (twelve hours) makes the next load
		// ask again; passing true forces a request regardless.
		AppInfo.saveRequestTime(System.currentTimeMillis() - 43200000L, f.app);
		AppInfo.loadAdList(f.app, false);
		assertEquals(2, f.server.receivedOn("/ads").size());
		AppInfo.loadAdList(f.app, true);
		assertEquals(3, f.server.receivedOn("/ads").size());
	}

	@Test
	public void draggingSavesThePositionAndAWidthChangeResetsIt() throws Exception {
		f.showIcon();
		final View icon = f.icon();
		SideBarFixture.drag(icon, 300, 200);
		assertArrayEquals(new int[] { 0, 200 }, AppInfo.getPosition(f.app));
		// Switching to landscape recreates the icon window, so the wait looks for a new icon view;
		// the saved position becomes {0, 160} and the window y 0.
		RuntimeEnvironment.setQualifiers("+land");
		SideBarFixture.waitFor(() -> f.icon() != null && f.icon() != icon);
		assertArrayEquals(new int[] { 0, 160 }, AppInfo.getPosition(f.app));
		assertEquals(0, f.iconY());
	}

	@Test
	public void longPressOffersToCloseTheSideBar() throws Exception {
		ServiceController<Tb> tb = f.showIcon();
		// The long press holds for over a second of real time; it hides the icon and shows a
		// ChoicePanel.
		SideBarFixture.longPress(f.icon(), 300);
		assertNull(f.icon());
		// The button found with index 2 brings the icon back and closes the panel; the one with
		// index 1 stops Tb.
		HostExample.find(f.window(ChoicePanel.class), Button.class, 2).performClick();
		assertNotNull(f.icon());
		assertNull(f.window(ChoicePanel.class));
		SideBarFixture.longPress(f.icon(), 300);
		HostExample.find(f.window(ChoicePanel.class), Button.class, 1).performClick();
		assertEquals(Tb.class.getName(), shadowOf(f.app).getNextStoppedService().getComponent().getClassName());
		tb.destroy();
		// After Tb is destroyed, the looper runs 3 s so that both windows are removed.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
		assertNull(f.icon());
		assertNull(f.window(ChoicePanel.class));
	}

	@Test
	public void aRefusedReportIsSentWithTheNext() throws Exception {
		// With reportCode 1 the server refuses report "1,3", which then stays under
		// KEY_PENDING_REPORT.
		f.protocol.reportCode = 1;
		ActionReporter.getInstance().report(f.app, 3, 1);
		assertTrue(SideBarFixture.waitFor(() -> AppInfo.getPreferences(f.app).contains(Constants.KEY_PENDING_REPORT)));
		f.protocol.reportCode = 0;
		ActionReporter.getInstance().report(f.app, 3, 2);
		// The next report joins the pending one with ";" as "1,3;2,3"; once accepted, the next
		// sends only "2,4" and the pending report is empty.
		assertTrue(SideBarFixture.waitFor(() -> f.protocol.reports.contains("1,3;2,3")));
		ActionReporter.getInstance().report(f.app, 4, 2);
		assertTrue(SideBarFixture.waitFor(() -> f.protocol.reports.contains("2,4")));
		assertEquals("", AppInfo.getPendingReport(f.app));
	}
}
