package com.valrerix.assistivetouch.config;

import android.content.Context;
import android.text.TextUtils;

import com.valrerix.assistivetouch.helper.DebugLog;
import com.valrerix.assistivetouch.helper.StringConcat;
import com.valrerix.assistivetouch.model.ConfigItem;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes ConfigItem entries in the app-private file expand.ini, one entry per line, with
 * fields joined by a fixed separator and tagged "[id]", "[name]" and "[resource]". saveItems
 * rewrites the whole file, getItems parses every line, and getItem stops at a given line index.
 * Read errors are printed and yield an empty list or a blank item, while write errors are logged.
 */
public final class ExpandConfigStore {

	private Context context;
	
	private final String expandFileName = "expand.ini";
	private final String separator = "--assistivetouch--";
	
	public ExpandConfigStore(Context context) {
		this.context = context;
	}

	public final ConfigItem getItem(int index) {
		ConfigItem configItem = new ConfigItem();
		try {
			FileInputStream inputStream = context.openFileInput(expandFileName);
			InputStreamReader reader = new InputStreamReader(inputStream);
			BufferedReader bufferedReader = new BufferedReader(reader);
			// Counts parsed lines from zero; lines skipped for being too short are not counted.
			int i = -1;
			while(true) {
				String line = bufferedReader.readLine();
				if(line == null) {
					break;
				}
				// Lines under 10 characters are skipped as too short to hold an entry.
				if(line.length() < 10) {
					continue;
				}
				// A line like "[id]3--assistivetouch--[name]home--assistivetouch--[resource]7"
				// splits into three tagged fields; the field order does not matter.
				String [] strings = line.split(separator);
				for(String string : strings) {
					if(string.startsWith("[name]")) {
						// Each substring length equals its tag length: 6 for "[name]", 10 for
						// "[resource]" and 4 for "[id]".
						String value = string.substring(6);
						configItem.setKey(value);
					} else if(string.startsWith("[resource]")){
						String value = string.substring(10);
						// Integer.valueOf throws on non-numeric text; the catch then returns
						// whatever fields were set so far.
						configItem.setResource(Integer.valueOf(value));
					} else if(string.startsWith("[id]")){
						String value = string.substring(4);
						configItem.setId(Integer.valueOf(value));
					}
				}
				// The one configItem is overwritten line by line, so an index past the last line
				// returns the last entry, and a field missing from the target line keeps an
				// earlier line's value.
				i++;
				if(i == index) {
					break;
				}
			}
			inputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return configItem;
	}

	public final List<ConfigItem> getItems() {
		List<ConfigItem> list = new ArrayList<ConfigItem>();
		try {
			FileInputStream inputStream = context.openFileInput(expandFileName);
			InputStreamReader reader = new InputStreamReader(inputStream);
			BufferedReader bufferedReader = new BufferedReader(reader);
			String line;
			while(true) {
				line = bufferedReader.readLine();
				if(line == null) {
					break;
				}
				if(line.length() < 10) {
					continue;
				}
				ConfigItem configItem = new ConfigItem();
				String [] strings = line.split(separator);
				for(String string : strings) {
					if(string.startsWith("[name]")) {
						String value = string.substring(6);
						configItem.setKey(value);
					} else if(string.startsWith("[resource]")){
						String value = string.substring(10);
						configItem.setResource(Integer.valueOf(value));
					} else if(string.startsWith("[id]")){
						String value = string.substring(4);
						configItem.setId(Integer.valueOf(value));
					}
				}
				// A number-format error on any line aborts the read, so the list holds only the
				// items parsed before that line.
				list.add(configItem);
			}
			inputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public final void saveItems(List<ConfigItem> configItems) {
		try {
			// MODE_PRIVATE replaces the file, so it ends up holding exactly the items written
			// below.
			FileOutputStream outputStream = context.openFileOutput(expandFileName, Context.MODE_PRIVATE);
			for (ConfigItem item : configItems) {
				if(item == null) {
					continue;
				}
				// Only items with an empty value are written; items that carry a value are left
				// out of the file.
				if(TextUtils.isEmpty(item.getValue())) {
					// Fields are written in the order id, name, resource; both parsers accept any
					// order.
					String line = StringConcat.concat("[id]", item.getId(), separator, "[name]", item.getKey(),
							separator, "[resource]", item.getResource(), "\n");
					DebugLog.logInfo("Config", line);
					outputStream.write(line.getBytes());
				}
			}
			outputStream.flush();
			outputStream.close();
		} catch (IOException e) {
			DebugLog.logError("Config", "for updating error");
		}
	}
}
