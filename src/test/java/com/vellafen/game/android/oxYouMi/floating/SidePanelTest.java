/*
 * Robolectric tests of the side bar's panel and its floating icon. Clicking the icon starts
 * SettingsActivity, whose list shows the fixture's three ads and a partial download, with their
 * icons loaded in the background. The spin button requests the ads again while online, and opens
 * the wireless settings while offline. The SideBarFixture rule prepares storage, permissions,
 * cleared statics and the local ad server before each test.
 */
package com.vellafen.game.android.oxYouMi.floating;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.vellafen.game.android.oxYouMi.HostExample;
import com.vellafen.game.android.oxYouMi.sdk.SettingsActivity;
import com.vellafen.game.android.oxYouMi.sdk.SideBarFixture;
import com.vellafen.game.android.oxYouMi.sdk.cache.Constants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SidePanelTest {
	@Rule
	public SideBarFixture f = new SideBarFixture();

	@Test
	public void theIconOpensThePanelWithTheAdsAndTheirIcons() throws Exception {
		f.showIcon();
		// This leaves a 100-byte partial APK and its RecordStore row for ad position 2, so the
		// second row (child 1) is expected to show DOWNLOADED_TEXT instead of its title.
		f.storePartial(2, 100);
		f.icon().performClick();
		Intent open = shadowOf(f.app).getNextStartedActivity();
		assertEquals(1, open.getIntExtra("l", 0));
		// The activity is built from the very intent the click started, so it receives the extra
		// "l" checked above.
		SettingsActivity panel = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
		final ListView list = (ListView) HostExample.find(panel.getWindow().getDecorView(), ListView.class, null);
		// Icons arrive asynchronously, so waitFor runs the main looper for up to 30 s until the
		// third row holds a bitmap of the third ad's blue.
		assertTrue(SideBarFixture.waitFor(() -> ((ViewHolder) list.getChildAt(2)).iconView.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) ((ViewHolder) list.getChildAt(2)).iconView.getDrawable()).getBitmap().getPixel(1, 1) == 0xff0000ff));
		assertEquals("Game red", ((ViewHolder) list.getChildAt(0)).titleView.getText());
		assertEquals(Constants.DOWNLOADED_TEXT, ((ViewHolder) list.getChildAt(1)).titleView.getText());

		// Clearing the recorded requests makes the later count of "/ads" requests measure only the
		// spin, not the request made by showIcon.
		f.server.received.clear();
		final SidePanel sidePanel = (SidePanel) HostExample.find(panel.getWindow().getDecorView(), SidePanel.class, null);
		// The static adapter is kept so the wait below can tell when the spin has replaced it.
		final AppListAdapter before = SidePanel.listAdapter;
		// The spin button is found as the third child of the list's parent, so reordering that
		// layout breaks this lookup.
		View spin = ((ViewGroup) list.getParent()).getChildAt(2);
		spin.performClick();
		assertTrue(sidePanel.repeatSpin);
		// repeatSpin goes true on the click and must return to false once the new adapter is set;
		// the new list has 3 rows.
		assertTrue(SideBarFixture.waitFor(() -> SidePanel.listAdapter != before && !sidePanel.repeatSpin));
		assertEquals(1, f.server.receivedOn("/ads").size());
		assertEquals(3, list.getAdapter().getCount());
		HostExample.online(false);
		// Offline, the spin opens the wireless settings and sends nothing, so the "/ads" count
		// stays at 1.
		spin.performClick();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(f.app).getNextStartedActivity().getAction());
		assertEquals(1, f.server.receivedOn("/ads").size());
	}

	@Test
	public void aHiddenIconShowsAgain() {
		FloatWindowManager icon = new FloatWindowManager(f.app, null, 1);
		icon.show();
		icon.hide();
		// f.icon() only finds a window whose view is VISIBLE, so this checks that show after hide
		// makes the window visible again.
		icon.show();
		assertNotNull(f.icon());
	}
}
