/*
 * Covers the root helpers against the su shell that Device fakes, and the expand.ini format read
 * by ExpandConfigStore. Device.suLog() records each command passed to su, so each test compares it
 * with the exact list of commands it expects. The config test writes items through the store, then
 * writes a raw file by hand to check how lines and fields are parsed.
 */
package com.valrerix.assistivetouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.valrerix.assistivetouch.config.ExpandConfigStore;
import com.valrerix.assistivetouch.helper.RootUtils;
import com.valrerix.assistivetouch.model.ConfigItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RootAndConfigTest {

	private Application app;

	@Before
	public void setUp() {
		app = Device.phone();
	}

	@Test
	public void remountFindsTheSystemMountAndRemountsItWritable() throws Exception {
		// A result of 1 means the remount went through; the type and device come from the faked
		// mount listing, are saved in "mount_data" and are used in the command.
		assertEquals(1, RootUtils.remountSystem(app));
		assertEquals("ext4", app.getSharedPreferences("mount_data", 0).getString("FSTYPE", ""));
		assertEquals("/dev/block/mmcblk0p9", app.getSharedPreferences("mount_data", 0).getString("DEV", ""));
		assertEquals(Arrays.asList("mount -o remount,rw -t ext4 /dev/block/mmcblk0p9 /system"), Device.suLog());
	}

	@Test
	public void aMountListingThatFailsLeavesThePlainRemount() throws Exception {
		// When the listing command fails, the remount falls back to the bare form without a type
		// or device.
		Device.failSu("^mount$");
		assertEquals(1, RootUtils.remountSystem(app));
		assertEquals(Arrays.asList("mount", "mount -o remount,rw /system"), Device.suLog());
	}

	@Test
	public void remountOnAPhoneWithoutRootGivesTwo() throws Exception {
		Device.denyRoot();
		// Without root, both helpers return 2 and no command reaches su.
		assertEquals(2, RootUtils.remountSystem(app));
		assertEquals(2, RootUtils.setPackageEnabled(true, "com.a", "com.a.Boot"));
		assertEquals(0, Device.suLog().size());
	}

	private static ConfigItem item(String key, int code, String value) {
		ConfigItem item = new ConfigItem();
		item.setKey(key);
		item.setId(code);
		// The resource is derived from the code, for example code 6 gives 106, so the test can
		// tell which item came back.
		item.setResource(100 + code);
		item.setValue(value);
		return item;
	}

	@Test
	public void expandIniKeepsFunctionRowsOnlyAndReadsFieldsInAnyOrder() throws Exception {
		ExpandConfigStore store = new ExpandConfigStore(app);
		// Items with code 0 and null entries are not kept, and an empty value is read back as
		// null.
		store.saveItems(Arrays.asList(item("Home", 9, null), item("wu", 0, "text"), null, item("Torch", 6, "")));
		List<ConfigItem> items = store.getItems();
		assertEquals(2, items.size());
		assertEquals("Torch", items.get(1).getKey());
		assertEquals(106, items.get(1).getResource().intValue());
		assertNull(items.get(1).getValue());

		FileOutputStream out = app.openFileOutput("expand.ini", 0);
		// Each line holds "[field]value" pairs joined by "--assistivetouch--", in any order; a
		// line without that shape, such as "short", yields no item.
		out.write("[resource]7--assistivetouch--[name]Back key--assistivetouch--[id]4\nshort\n[id]3--assistivetouch--[name]Lock\n".getBytes());
		out.close();
		assertEquals("Back key", store.getItem(0).getKey());
		assertEquals(7, store.getItem(0).getResource().intValue());
		assertEquals("Lock", store.getItem(1).getKey());
		// Past the end the last line's fields stand, on top of the earlier ones.
		ConfigItem past = store.getItem(5);
		// getItem(5) is past the two items: id 3 comes from the Lock line, and resource 7 is left
		// over from the Back key line.
		assertEquals(3, past.getId().intValue());
		assertEquals(7, past.getResource().intValue());
	}
}
