/*
 * Tests JsonParser on short JSON with one-letter keys. parseArray fills AdInfo from the array
 * under "b" and leaves defaults for missing keys. It returns null when that key is missing or an
 * element is not an object. parseObject reads StatusInfo from "d" and returns null on malformed
 * text. The last test checks that a DeviceInfo survives toJson and fromJson.
 */
package com.vellafen.game.android.oxYouMi.model;

import android.Manifest;
import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JsonParserTest {

	@Test
	public void adsReachTheNamedFieldsWithTheirDefaults() {
		// From this input, "c" fills position, "b" title, "d" package, "f" apkUrl and "g" iconUrl,
		// while the top-level "d" status yields no ad.
		AdInfo[] ads = (AdInfo[]) JsonParser.parseArray(AdInfo.class,
				"{\"b\":[{\"c\":7,\"b\":\"Game\",\"d\":\"com.example\",\"f\":\"http://h/g.apk\",\"g\":\"http://h/i.png\"},{\"b\":\"Other\"}],"
						+ "\"d\":{\"a\":0,\"b\":\"ok\"}}");
		assertEquals(2, ads.length);
		assertEquals(7, ads[0].position);
		assertEquals("Game", ads[0].title);
		assertEquals("com.example", ads[0].packageName);
		assertEquals("http://h/g.apk", ads[0].apkUrl);
		assertEquals("http://h/i.png", ads[0].iconUrl);
		// The second ad has only "b", so position defaults to -1, apkUrl to null and
		// thirteenthValue to true.
		assertEquals(-1, ads[1].position);
		assertNull(ads[1].apkUrl);
		assertEquals(true, ads[1].thirteenthValue);
	}

	@Test
	public void missingKeysAndBadElementsGiveNull() {
		assertNull(JsonParser.parseArray(AdInfo.class, "{\"d\":{\"a\":0}}"));
		// One non-object element (2) makes the whole result null rather than a one-element array.
		assertNull(JsonParser.parseArray(AdInfo.class, "{\"b\":[{\"c\":1},2]}"));
		// An empty array gives a zero-length array, not null.
		assertEquals(0, JsonParser.parseArray(AdInfo.class, "{\"b\":[]}").length);
		assertNull(JsonParser.parseObject(StatusInfo.class, "{\"b\":[]}"));
		assertNull(JsonParser.parseObject(StatusInfo.class, "{"));
		assertNull(JsonParser.parseObject(StatusInfo.class, "x"));
		StatusInfo status = (StatusInfo) JsonParser.parseObject(StatusInfo.class, "{\"d\":{\"b\":\"refused\"}}");
		// Without "a" the code defaults to -1, and toString prints code and message in brackets.
		assertEquals("[-1,refused]", status.toString());
	}

	@Test
	public void deviceDescriptionRoundTrips() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		DeviceInfo device = new DeviceInfo(app);
		device.report = "1,3;2,3";
		device.address = "1.00000,2.00000";
		device.screenWidth = 1234;
		device.deviceDetail = "phone";
		device.preferredNetwork = 2;
		DeviceInfo back = new DeviceInfo(app);
		// The JSON goes through text and back, so the round trip covers serialisation as well as
		// the object.
		back.fromJson(new JSONObject(device.toJson().toString()));
		assertEquals("1,3;2,3", back.report);
		assertEquals(1234, back.screenWidth);
		assertEquals("1.00000,2.00000", back.address);
		// The test never assigns platform, so the expected 3 comes from DeviceInfo itself and must
		// survive the round trip.
		assertEquals(3, back.platform);
		assertEquals("phone", back.deviceDetail);
		assertEquals(2, back.preferredNetwork);
	}
}
