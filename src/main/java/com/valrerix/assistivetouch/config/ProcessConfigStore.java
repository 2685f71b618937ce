package com.valrerix.assistivetouch.config;

import android.content.Context;
import android.text.TextUtils;

import com.valrerix.assistivetouch.helper.DebugLog;
import com.valrerix.assistivetouch.helper.StringConcat;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the white list of process names in the app-private file process.ini, one name per line.
 * getProcessNames reads every line, while addProcess and removeProcess read the list, change it
 * and rewrite the whole file; saveProcessNames writes a given list as is. Empty names are never
 * written.
 */
public final class ProcessConfigStore {
	private Context context;
	
	private final String fileName = "process.ini";
	
	public ProcessConfigStore(Context context) {
		this.context = context;
		
	}

	/**
	 * A missing or unreadable file gives an empty list; empty lines come back as empty strings.
	 */
	public final List<String> getProcessNames() {
		List<String> list = new ArrayList<String>();
		try {
			FileInputStream inputStream = context.openFileInput(fileName);
			InputStreamReader reader = new InputStreamReader(inputStream);
			BufferedReader bufferedReader = new BufferedReader(reader);
			String line;
			while(true) {
				line = bufferedReader.readLine();
				if(line == null) {
					break;
				}
				list.add(line);
			}
			inputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public final void addProcess(String name) {
		List<String> names = getProcessNames();
		// Duplicates are not checked, so adding a name that is already present stores it twice.
		names.add(name);
		try {
			// MODE_PRIVATE replaces the file before the full list is written back.
			FileOutputStream outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			for (String processName : names) {
				if(!TextUtils.isEmpty(processName)) {
					String line = StringConcat.concat(processName, "\n");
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
	
    public final void saveProcessNames(List<String> processNames ) {
        try {
            FileOutputStream outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            for (String processName : processNames) {
            	// Empty or null names are dropped, so saving a list with blanks writes fewer lines
            	// than it holds.
            	if(!TextUtils.isEmpty(processName)) {
					String line = StringConcat.concat(processName, "\n");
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

	public final void removeProcess(String processName) {
		List<String> processNames = getProcessNames();
		// List.remove drops only the first equal entry; a name stored twice leaves one copy
		// behind.
		processNames.remove(processName);
		try {
			FileOutputStream outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			for (String name : processNames) {
				// Empty lines read back from the file are dropped on rewrite.
				if(!TextUtils.isEmpty(name) ) {
					String line = StringConcat.concat(name, "\n");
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
