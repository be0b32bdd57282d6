/*
 * Tests CoverGallery and NoScrollGridView inside a 480x300 Activity. The gallery must show the
 * given Bitmap objects themselves, and one can be swapped in place. It draws one indicator per
 * item along its bottom, the selected one in the second bitmap. A fling moves the selection by
 * exactly one, and a grid inside a ScrollView takes the full height of all its rows. Each test
 * starts from three solid 200x200 bitmaps in red, green and blue.
 */
package com.vellafen.game.android.oxYouMi.gallery;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ScrollView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import static com.vellafen.game.android.oxYouMi.HostExample.fling;
import static com.vellafen.game.android.oxYouMi.HostExample.idle;
import static com.vellafen.game.android.oxYouMi.HostExample.solid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoverGalleryTest {
	private Activity host;
	private CoverGallery gallery;
	private List items;

	@Before
	public void showGallery() {
		host = Robolectric.buildActivity(Activity.class).setup().get();
		gallery = new CoverGallery(host, 200);
		items = new ArrayList();
		items.add(solid(200, 200, Color.RED));
		items.add(solid(200, 200, Color.GREEN));
		items.add(solid(200, 200, Color.BLUE));
		gallery.setItems(items);
		// Gray is the expected colour of unselected indicators and black that of the selected one.
		gallery.setBitmaps(solid(20, 20, Color.GRAY), solid(20, 20, Color.BLACK));
		host.setContentView(gallery, new ViewGroup.LayoutParams(480, 300));
		idle();
	}

	private Bitmap shown(int position) {
		// Children are indexed from the first visible position, so position 1 with first visible 0
		// is child 1; an off-screen position gives a null child and the test fails.
		View child = gallery.getChildAt(position - gallery.getFirstVisiblePosition());
		return ((BitmapDrawable) ((ImageView) child).getDrawable()).getBitmap();
	}

	@Test
	public void showsTheGivenBitmapsAndReplacesOne() {
		// assertSame needs the very objects passed to setItems, not copies.
		assertSame(items.get(0), shown(0));
		assertSame(items.get(1), shown(1));
		Bitmap yellow = solid(200, 200, Color.YELLOW);
		gallery.setItemBitmap(yellow, 1);
		idle();
		assertSame(yellow, shown(1));
		// Replacing one bitmap must keep the item count at 3.
		assertEquals(3, gallery.getCount());
	}

	@Test
	public void drawsOneIndicatorPerItemWithTheSelectedOneMarked() {
		gallery.setSelection(1);
		idle();
		Bitmap screen = Bitmap.createBitmap(480, 300, Bitmap.Config.ARGB_8888);
		// The white background makes any pixel outside an indicator read as white.
		screen.eraseColor(Color.WHITE);
		gallery.draw(new Canvas(screen));
		// (480 - 3 * 20 - 2 * 10) / 2 = 200 for the first, then every 30; top = 300 - 20 - 10
		assertEquals(Color.GRAY, screen.getPixel(205, 275));
		// x 235 lies in the second indicator (230 to 250), the selected item after
		// setSelection(1), so it is black.
		assertEquals(Color.BLACK, screen.getPixel(235, 275));
		assertEquals(Color.GRAY, screen.getPixel(265, 275));
		// The third indicator ends at 280, so x 295 stays white, which shows that no fourth
		// indicator is drawn.
		assertEquals(Color.WHITE, screen.getPixel(295, 275));
	}

	@Test
	public void aFlingMovesExactlyOneItem() {
		// A drag from x 460 to 20 moves forward one item, even though the swipe spans most of the
		// width; the reverse drag moves back one.
		fling(gallery, 460, 20);
		assertEquals(1, gallery.getSelectedItemPosition());
		fling(gallery, 460, 20);
		assertEquals(2, gallery.getSelectedItemPosition());
		fling(gallery, 20, 460);
		assertEquals(1, gallery.getSelectedItemPosition());
	}

	@Test
	public void aGridInAScrollingParentMeasuresAllItsRows() {
		NoScrollGridView grid = new NoScrollGridView(host);
		grid.setNumColumns(2);
		List labels = new ArrayList();
		for (int i = 0; i < 10; i++) {
			labels.add("item " + i);
		}
		grid.setAdapter(new ArrayAdapter(host, android.R.layout.simple_list_item_1, labels) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Every cell is a fixed 100x50 View, so row heights are known exactly.
				View view = new View(host);
				view.setLayoutParams(new ViewGroup.LayoutParams(100, 50));
				return view;
			}
		});
		ScrollView scroll = new ScrollView(host);
		scroll.addView(grid);
		host.setContentView(scroll, new ViewGroup.LayoutParams(200, 100));
		idle();
		// Ten items in 2 columns make 5 rows of 50, so the grid is 250 high even though its
		// ScrollView is only 100.
		assertEquals(250, grid.getHeight());
	}
}
