/*
 * Runs shell commands through the su binary and turns their results into small integer codes, with
 * helpers built on that to switch app components on or off and to remount /system read-write. Each
 * command starts su through execWithEnv, writes the command followed by "echo $?" and "exit" to
 * its stdin, then polls isProcessAlive until exit or a timeout. runCommandExitCode reduces the
 * outcome to -1, 0, 1 or 2, while runCommandOutput returns "exitValue---stderr---stdout", which
 * doRemountSystem splits on "---". remountSystem turns the adb_enabled setting on around the
 * remount and restores it afterwards.
 */
package com.valrerix.assistivetouch.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Map;

public final class RootUtils {
	/**
	 * Probed in this order by findSuBinary; the first path that exists is used.
	 */
	private static String[] suPaths = {
			"/system/bin/su",
			"/data/bin/su",
			"/system/xbin/su" };
	/**
	 * Probed in this order by findBusybox; the first path that exists is used.
	 */
	private static String[] busyboxPaths ={
			"/system/bin/busybox",
			"/data/bin/busybox",
			"/system/xbin/busybox" };
	
	/**
	 * Runs "pm enable|disable 'package/class'" through the su shell, trying the next pm form while
	 * one fails (2), and returns the last runCommandExitCode code: 1 on success, 2 on failure or
	 * denial, -1 on timeout, 0 when the shell could not start.
	 */
	public static int setPackageEnabled(boolean enabled,String packageName,String className)
	{
		// Each row is a format string with three %s slots (enable or disable, package, class) and
		// an optional second element, an environment entry handed to execWithEnv.
		String[][] pmCommands = new String[][] {
				{"pm %s '%s/%s'"},
				{"sh /system/bin/pm %s '%s/%s'"},
				{"app_process /system/bin com.android.commands.pm.Pm %s '%s/%s'", "CLASSPATH=/system/framework/pm.jar"},
				{"/system/bin/app_process /system/bin com.android.commands.pm.Pm %s '%s/%s'", "CLASSPATH=/system/framework/pm.jar"}
		};
		
		// Would stay 0 only if the array were empty; otherwise it holds the result of the last
		// form tried.
		int resultCode = 0;
		
		for (String[] commands : pmCommands) {
			String finalCommand = String.format(commands[0], enabled ? "enable" : "disable", packageName,className);
			String[] finalEnv = null;
			if (commands.length > 1) {
				finalEnv = new String[]{ commands[1] };
			}
			
			resultCode = runCommandExitCode(finalCommand, finalEnv, 25000);
			// Only 2 moves on to the next form; 1, -1 and 0 stop at once, so a timeout or a shell
			// that could not start is not retried with the other forms.
			if (resultCode != 2) break;
			
		}
		
		return resultCode;
	}
	
	/**
	 * Builds a complete "KEY=value" array because Runtime.exec with an environment array replaces
	 * the environment instead of adding to it; without copying System.getenv the su process would
	 * lose PATH and every other variable. Extra entries come after the inherited ones, so a
	 * duplicate key such as CLASSPATH appears twice in the array.
	 */
	private static Process execWithEnv( final String command, final String[] extraEnv ) throws IOException{
		final Map<String,String> environment = System.getenv();
		// Sized exactly, so the counter i ends at the array length after both loops.
		final int environmentSize = environment.size() + ( extraEnv == null ? 0 : extraEnv.length );
		final String[] finalEnvironment = new String[ environmentSize ];
		int i = 0;

		for (final Map.Entry<String, String> var : environment.entrySet())
			finalEnvironment[i++] = var.getKey() + "=" + var.getValue();
		if (extraEnv != null)
			for (final String entry : extraEnv)
				finalEnvironment[i++] = entry;
		
		return Runtime.getRuntime().exec( command, finalEnvironment );
	}
	
	/**
	 * Falls back to the bare name "su" and leaves resolving it to exec.
	 */
	private static String findSuBinary(){
		for (final String path : suPaths){
			if (new File(path).exists())
				return path;
		}
		return "su";
	}
	
	/**
	 * Decodes as UTF-8 and keeps reading until read returns -1; a read of 0 chars appends nothing
	 * but does not end the loop.
	 */
	private static String readStream(final InputStream stream) throws IOException{
		final char[] buffer = new char[0x10000];
		StringBuilder out = new StringBuilder();
		Reader in = new InputStreamReader(stream, "UTF-8");
		int read;
		do{
			read = in.read(buffer, 0, buffer.length);
			if (read>0){
				out.append(buffer, 0, read);
			}
		}while(read>=0);
		
		return out.toString();

	}
	/**
	 * Returns the first line containing the substring, or null when no line matches or reading
	 * fails; the reader and its stream are closed in every case.
	 */
	private static String findLineContaining(final InputStream stream, final String what){
		String result = null;
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(stream), 1024);
			String line = null;
			while ((line=reader.readLine())!=null){
				if (line.contains(what)){					
					result = line;
					break;
				}
			}			
		} catch (IOException e) {
			e.printStackTrace();			
		}finally{
			if (reader!=null){
				try {
					reader.close();
				} catch (IOException e) {}
			}
		}
		
		return result;
			
	}
	
	/**
	 * Returns "exitValue---stderr---stdout", the literal "time out" once the timeout passes, or
	 * null after an I/O or interrupt failure; a null timeout waits with no limit. stdout ends with
	 * the status printed by "echo $?".
	 */
	private static String runCommandOutput(final String shellCommand, final Integer timeout)
	{
		Process process = null;
		String result = null;
		DataOutputStream dos = null;
		
		try
		{
			process = execWithEnv( findSuBinary(), null );
			dos = new DataOutputStream(process.getOutputStream());

			dos.writeBytes(shellCommand + "\n");
			// The echo puts the command's own status on stdout, because the trailing exit makes
			// the shell's exit value that of the echo rather than of the command.
			dos.writeBytes("echo $?\n");
			// Without exit the shell would keep waiting on stdin and never end, so the polling
			// loop would always run into the timeout.
			dos.writeBytes("exit\n");
			dos.flush();
			
			if( timeout != null ){
				// Polls every 300 ms; with 25000 ms the loop gives up after about 84 checks.
				final long finishTime = System.currentTimeMillis() + timeout;
				while (true) {
					Thread.sleep( 300 );
					if( !isProcessAlive(process) )
						break;
					// On timeout the finally block still closes stdin and destroys the process.
					if( System.currentTimeMillis() > finishTime )
						return "time out";
				}
			}else{
				process.waitFor();
			}
			
			result = 
				process.exitValue() + "---" +
				readStream(process.getErrorStream()) + "---" +
				readStream(process.getInputStream());
			
		}catch( final FileNotFoundException e ){
			e.printStackTrace();
		}catch( final IOException e ){
			e.printStackTrace();
		}catch( final InterruptedException e ){
			e.printStackTrace();
		}finally{
			if( dos != null ){
				try {
					dos.close();
				} catch (IOException e) {
					// A failure to close stdin is rethrown unchecked and replaces any value
					// returned from the try block.
					throw new RuntimeException( e );
				}
			}
			if( process!=null ) process.destroy();
		}
		return result;
	}

	/**
	 * Returns -1 on timeout, 2 on a non-zero exit code, a failed command or a permission denial,
	 * 1 otherwise, and 0 when the shell could not be run.
	 */
	private static int runCommandExitCode(final String shellCommand, final String[] extraEnv, final Integer timeout)
	{
		Process process = null;
		DataOutputStream dos = null;
		try
		{                        			
			// extraEnv is how setPackageEnabled passes CLASSPATH to the app_process forms.
			process = execWithEnv( findSuBinary(), extraEnv );
			dos = new DataOutputStream(process.getOutputStream());
			dos.writeBytes(shellCommand + "\n");
			dos.writeBytes("echo $?\n");
			dos.writeBytes("exit\n");
			dos.flush();
			
			if( timeout != null ){
				final long finishTime = System.currentTimeMillis() + timeout;
				while (true) {
					Thread.sleep( 300 );
					if( !isProcessAlive(process) )
						break;
					if( System.currentTimeMillis() > finishTime )
						return -1;
				}
			}else{
				process.waitFor();
			}
			
			// A non-zero su exit, for example when root is refused, counts as failure before any
			// output is read.
			if( process.exitValue() != 0 )
				return 2;
			
			final String stdErr = readStream( process.getErrorStream() );
			// The last stdout line is the command's own status from "echo $?".
			final String[] stdOut = readStream( process.getInputStream() ).trim().split("\n");
			// Example: a failed pm leaves "...\n1", so the last line "1" gives 2; an empty stdout
			// splits into one empty element and also gives 2.
			if( !"0".equals( stdOut[stdOut.length - 1].trim() ) )
				return 2;
			// readStream never returns null, so only the "Permission denied" check decides between
			// 1 and 2.
			if( stdErr == null || stdErr.indexOf("Permission denied") < 0 ){
				return 1;
			}
			
			return 2;
		}catch( final FileNotFoundException e ){
			// Any failure to start su or to talk to it maps to 0, which keeps it apart from a
			// failed command (2).
			return 0;
		}catch( final IOException e ){
			return 0;
		}catch( final InterruptedException e ){
			return 0;
		}finally{
			if( dos != null ){
				try {
					dos.close();
				} catch (IOException e) {
					throw new RuntimeException( e );
				}
			}
			if (process!=null) process.destroy();
		}
	}
	
	/**
	 * Prints and swallows an interruption, so callers cannot tell whether the full delay passed.
	 */
	public static void sleepQuietly( final long time ){
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the ADB enabled setting and returns whether the write succeeded.
	 */
	public static boolean setAdbEnabled(final ContentResolver cr, final boolean enabled){
		return Settings.Secure.putInt(cr, "adb_enabled", enabled ? 1 : 0);
	}
	
	/**
	 * exitValue throws IllegalThreadStateException while the process is still running, so reaching
	 * the next line means it has ended.
	 */
	private static boolean isProcessAlive(final Process process){
		boolean alive = true;
		try{
			process.exitValue();
			alive = false;
		}catch( IllegalThreadStateException e ){}
		return alive;
	}
	
	/**
	 * Returns the first path that exists, or the bare "busybox" that doRemountSystem treats as not
	 * found.
	 */
	private static String findBusybox(){
		for (String path : busyboxPaths) {
			if( new File(path).exists() )
				return path;
		}
		return "busybox";
	}
	
	/**
	 * Tries the first hard-coded superuser-manager package, tries the second only if the first is
	 * not installed, and starts the launch intent of the one found; nothing happens when neither
	 * is installed. Exceptions from startActivity, such as one caused by a null launch intent, are
	 * printed and swallowed.
	 */
	public static void launchSuperuserApp( final Context ctx ){
		ApplicationInfo appInfo = null;
		try{
			appInfo = ctx.getPackageManager().getApplicationInfo("com.noshufou.android.su", 0);
		}catch( PackageManager.NameNotFoundException e ){
			e.printStackTrace();
		}
		String packageName = null;
		if( appInfo == null ){
			try{
				appInfo = ctx.getPackageManager().getApplicationInfo("com.miui.uac", 0);
			}catch( PackageManager.NameNotFoundException e ){
				e.printStackTrace();
			}
			if( appInfo != null )
				packageName = "com.miui.uac";
		}else{
			packageName = "com.noshufou.android.su";
		}
		
		if( packageName != null )
		try{
			ctx.startActivity( ctx.getPackageManager().getLaunchIntentForPackage(packageName) );
		}catch( Exception e ){
			e.printStackTrace();
		}
	}
	
	/**
	 * Compared with whole space-separated tokens of the /system mount line; the first token equal
	 * to any of these names is kept.
	 */
	private final static String[] fsTypes = new String[]{ "yaffs2", "ext3", "rfs", "ext4" }; 
	
	/**
	 * Returns 1 on success, 2 on failure or denial, and -1 on timeout or after five attempts that
	 * all loop again. The device and filesystem type are cached in the "mount_data" preferences,
	 * so the mount table is parsed only while both are still empty.
	 */
	private static int doRemountSystem( final Context context ){
		final SharedPreferences prefs = context.getSharedPreferences( "mount_data", 0 );
		String fsType = prefs.getString("FSTYPE", "");
		String fsDev = prefs.getString("DEV", "");
		
		// If only one of the two was stored earlier, parsing is skipped and the generic remount
		// command is chosen further down.
		if( "".equals(fsType) && "".equals(fsDev) ){
			
			final String mountInfo = runCommandOutput("mount", 25000);
			if( mountInfo != null && !"time out".equals(mountInfo) ){
				final String[] mountInfoRes = mountInfo.split("---");
				if( mountInfoRes != null ){
					if( !"0".equals(mountInfoRes[0].trim()) )
						return 2;
					if( mountInfoRes[1].indexOf("Permission denied")>=0 )
						return 2;
					
					// Takes the first stdout line containing "/system"; for example
					// "/dev/block/mtdblock3 /system yaffs2 ro 0 0" yields device
					// /dev/block/mtdblock3 and type yaffs2.
					final ByteArrayInputStream bais = new ByteArrayInputStream( mountInfoRes[2].getBytes() );
					final String systemMount = findLineContaining( bais, "/system" );
					
					final String[] systemMountComponents = systemMount == null ? null : systemMount.split(" ");
					if( systemMountComponents != null ) {
						for (int i = 0; i < systemMountComponents.length; i++) {
							// Each token containing "/dev/" overwrites fsDev, so the last such
							// token on the line is the one kept and stored.
							if( systemMountComponents[i].contains("/dev/") ){
								fsDev = systemMountComponents[i];
								prefs.edit().putString("DEV", fsDev).commit();
							}
							if( "".equals(fsType) )
							for (int j = 0; j < fsTypes.length; j++) {
								if( fsTypes[j].equals(systemMountComponents[i]) ){
									fsType = fsTypes[j];
									prefs.edit().putString("FSTYPE", fsType).commit();
									break;
								}
							}
						}
					}
					
				}
			}			
		}
		
		// A found busybox path becomes a prefix such as "/system/xbin/busybox "; the bare fallback
		// name means the plain mount command is used.
		String suCommandPrefix = findBusybox();
		if( "busybox".equals( suCommandPrefix ) ){
			suCommandPrefix = "";
		}
		else {
			suCommandPrefix+=" ";
		}
		
		final String baseCommand = suCommandPrefix+"mount -o remount,rw /system";
		// Example: cached type ext4 and device /dev/block/x give "mount -o remount,rw -t ext4
		// /dev/block/x /system", with any busybox prefix in front.
		final String remountCommand = !"".equals(fsType) && !"".equals(fsDev) ? 
			String.format( suCommandPrefix+"mount -o remount,rw -t %1$s %2$s /system", fsType, fsDev ) : 
			baseCommand;
		
		// Another attempt is made only when the result is null or stdout is not exactly "0"; a
		// timeout, a non-zero exit or a "0" stdout returns at once.
		for (int i = 0; i < 5; i++) {
			
			final String result = runCommandOutput( remountCommand, 25000 );
			if( result != null ){
				if( "time out".equals(result) )
					return -1;
				final String[] mountRes = result.split("---");
				if( mountRes == null )
					continue;
				if( !"0".equals(mountRes[0].trim()) )
					return 2;
				// Requires the trimmed stdout to be exactly "0", the status echoed after the mount
				// command.
				if( "0".equals(mountRes[2].trim()) )
					return mountRes[1].indexOf("Permission denied")>=0 ? 2 : 1;
			}
			
		}
		return -1;
	}
	
	/**
	 * Returns doRemountSystem's code and throws RuntimeException when adb_enabled is not set at
	 * all. If adb was off and turning it on succeeded, waits 1 s before the remount; the finally
	 * block turns it off again and waits 5 s even when the remount throws.
	 */
	public static int remountSystem( final Context context ){
		final ContentResolver cr = context.getContentResolver();
		boolean isAdbEnabled;
		
		try {
			isAdbEnabled = Settings.Secure.getInt(cr, "adb_enabled") == 1;
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}

		boolean shouldDisableAdb = false;

		if( !isAdbEnabled ){
			if( setAdbEnabled(cr, true) ){
				shouldDisableAdb = true;
				sleepQuietly( 1000 );
			}
		}

		try {
			return doRemountSystem( context );
		} finally {
			if( shouldDisableAdb ){
				setAdbEnabled(cr, false);
				sleepQuietly( 5000 );
			}
		}
	}
	
}
