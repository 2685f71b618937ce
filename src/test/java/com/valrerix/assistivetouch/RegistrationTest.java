/*
 * Checks device registration against a local RegistrationServer, how RegistrationClient builds its
 * JSON request from stored preferences and the IMEI, and how it stores values from a reply. The
 * stored ids live in the default shared preferences under "did_key" and "deviceid_key". The tests
 * edit these directly to set up each case and read them back through DeviceInfo.
 */
package com.valrerix.assistivetouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.valrerix.assistivetouch.helper.DeviceInfo;
import com.valrerix.assistivetouch.helper.RegistrationClient;
import com.valrerix.assistivetouch.helper.UserConfig;
import com.valrerix.assistivetouch.server.RegistrationServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ConnectException;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

	private Application app;

	@Before
	public void setUp() {
		app = Device.phone();
	}

	/**
	 * Sets the IMEI reported by the shadow telephony manager; null stands for a phone that reports
	 * none.
	 */
	private void setImei(String imei) {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
	}

	@Test
	public void updateRegistersAndALaterUpdateSendsTheStoredDid() throws Exception {
		RegistrationServer server = RegistrationServer.start();
		try {
			// The server URL is read from UserConfig; the test without a URL shows that nothing is
			// sent.
			UserConfig.saveConfigValue("server_url", server.url(), app);
			setImei("111");
			new DeviceInfo(app).update();
			// A first registration must yield a positive did and a positive devices id.
			long did = DeviceInfo.getDid(app);
			long devicesId = DeviceInfo.getDeviceCode(app);
			assertTrue(did > 0);
			assertTrue(devicesId > 0);

			// Another phone registers first, so a request without the did would get a new one.
			PreferenceManager.getDefaultSharedPreferences(app).edit().remove("did_key").commit();
			setImei("222");
			new DeviceInfo(app).update();
			long otherDid = DeviceInfo.getDid(app);
			assertTrue(otherDid != did);
			// Putting the first did back while reporting a new IMEI must bring back the first did
			// and devices id, so the server matches on the did rather than the IMEI.
			PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("did_key", did).commit();
			setImei("333");
			new DeviceInfo(app).update();
			assertEquals(did, DeviceInfo.getDid(app));
			assertEquals(devicesId, DeviceInfo.getDeviceCode(app));
		} finally {
			server.stop();
		}
	}

	@Test
	public void withoutAUrlNothingIsSent() throws Exception {
		// load() on its own records the first launch time and leaves the did at -1.
		new DeviceInfo(app).load();
		assertTrue(DeviceInfo.getFirstLaunchTime(app) > 0);
		assertEquals(-1, DeviceInfo.getDid(app));
		try {
			// With no server URL stored, buildRequest throws ConnectException instead of building
			// a request.
			new RegistrationClient(app).buildRequest();
			fail();
		} catch (ConnectException expected) {
		}
	}

	@Test
	public void theRequestCarriesTheDidOrTheIdentityAndAPositiveDevicesId() throws Exception {
		UserConfig.saveConfigValue("server_url", "http://127.0.0.1:1/register", app);
		// A missing IMEI is sent as an empty string, and with no stored ids neither did nor
		// devices_id appears.
		setImei(null);
		JSONObject first = new RegistrationClient(app).buildRequest();
		assertEquals("", first.getString("imei"));
		assertFalse(first.has("did"));
		assertFalse(first.has("devices_id"));
		assertTrue(first.getJSONObject("device").getString("info").length() > 0);

		// Once both ids are stored, the request carries them and leaves the IMEI out.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("did_key", 7).putLong("deviceid_key", 305).commit();
		JSONObject later = new RegistrationClient(app).buildRequest();
		assertEquals(7, later.getLong("did"));
		assertEquals(305, later.getLong("devices_id"));
		assertFalse(later.has("imei"));
	}

	@Test
	public void theReplyStoresAPositiveDidAndAnyDevicesId() throws Exception {
		RegistrationClient client = new RegistrationClient(app);
		// A did of 0 is ignored and stays at -1, while a devices_id of 0 is still stored.
		client.parseResponse("{\"code\":1,\"did\":0,\"devices\":{\"devices_id\":0}}");
		assertEquals(1, client.getCode());
		assertEquals(-1, DeviceInfo.getDid(app));
		assertEquals(0, DeviceInfo.getDeviceCode(app));

		// A reply without the devices object changes only the did and leaves the stored devices id
		// at 0.
		client.parseResponse("{\"code\":1,\"did\":9}");
		assertEquals(9, DeviceInfo.getDid(app));
		assertEquals(0, DeviceInfo.getDeviceCode(app));
		try {
			// Text that is not JSON makes parseResponse throw JSONException.
			client.parseResponse("not json");
			fail();
		} catch (JSONException expected) {
		}
	}
}
