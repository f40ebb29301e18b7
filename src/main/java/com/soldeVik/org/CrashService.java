/*
 * Runs as a background service that polls once per second for a running process named exactly
 * com.soldeVik.org. When that process is gone, it dumps the log buffer. If the dump has content,
 * it appends device, version and player-level details, appends the text to a timestamped file in
 * the app's files directory, and uploads that file in a multipart POST on a new thread. The
 * polling Runnable, doInBackground, readFile, writeFile and post form a single path that runs once
 * per service start, after which the service stops itself. The activity sets spId before it starts
 * the service.
 */
package com.soldeVik.org;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EncodingUtils;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

public class CrashService extends Service {
	

	static public boolean isCrashed = true;// 游戏是否异常退出
	/**
	 * Written into each report as the spId line; the activity overwrites it before starting the
	 * service, so D only applies if that assignment has not run.
	 */
	static public String spId = "D";
	static String versionName = "";
	/**
	 * Matched with equals in checkMainAppIsActive, so a process whose name adds anything to this
	 * string, such as a colon suffix, does not count as the app running.
	 */
	static String packagePath = "com.soldeVik.org";
	/**
	 * Name of a file in the app's private files directory; readFile puts its whole content into
	 * the report as playerLevel, or an empty string if it cannot be read.
	 */
	static String playerLevelRecordFileName = "playerLevelRecord";
	static String postReceiverUrl = "https://crash-reports.example/file_receiver.php";
	static public String TAG = "test";

	 String log;
	 Process process;
	 /**
	  * Polling interval in milliseconds: 1*1000 gives one check per second.
	  */
	 int delay = 1*1000;
	 /**
	  * Created with no looper argument while the service is constructed, so it binds to that
	  * thread's looper and mTasks runs there.
	  */
	 Handler handler = new Handler(); 

	public CrashService() {
		Log.d("test", "CrashService()");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate() {
		Log.d("test", "服务启动成功。。。。。。。。。。");
		
	    // Only the first poll is scheduled here; each later poll is reposted by mTasks itself, so
	    // one chain of checks runs per onCreate.
	    handler.postDelayed(mTasks, delay);
	}
	
	// 轮询主程序进程，进程结束后上报日志
	private Runnable mTasks = new Runnable() {  
        @SuppressLint("NewApi")
		public void run() {  
        	android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
        	// While the process is found, the task reposts itself and returns; the report is built
        	// only on the first poll that does not find it.
        	if(CrashService.this.checkMainAppIsActive()){
        		Log.d(TAG, "main app still running");
	            handler.postDelayed(this, delay);  
        	}
        	else{
        		Log.d(TAG, "main app finished");
        		try {
					// Runs on the handler's thread, so the log read and file write below block
					// that thread; only the upload moves to another thread.
					doInBackground();
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
        		Log.e("test","stop service");
        		// Nothing reposts mTasks on this branch, so stopping here ends the polling after a
        		// single report attempt.
        		CrashService.this.stopSelf();
        		Log.d(TAG, "service stop self and exit thread");  
        	}
        }  
    }; 

	protected Void doInBackground(Void... params) throws JSONException {

		try {
			// send log to server
			List<String> cmds = new ArrayList<String>();
			cmds.add("sh");
			cmds.add("-c");
			// -d dumps the current buffer and exits; the filter keeps lines tagged DEBUG at Info
			// priority or higher and silences every other tag with *:S.
			cmds.add("logcat -d DEBUG:I *:S");

			Process logProcess = new ProcessBuilder(cmds).start();

			StringBuilder sb = new StringBuilder();

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					logProcess.getInputStream()));

			String line;
			// Reads until the logcat process closes its output, which with -d happens once the
			// buffer has been written out.
			while ((line = reader.readLine()) != null) {
				sb.append(line);
				sb.append('\n');
			}
			reader.close();
			logProcess.destroy();

			Log.e("test", sb.toString());

			Log.e("test", "sb.capacity(): " + sb.capacity());

			// The activity clears the log buffer at startup, so this dump covers only the current
			// run; a dump of 90 characters or fewer produces no file and no upload.
			if (sb.length() > 90) {// 不log只有header没内容的情况
				// make crash report
				String filePath;

				// 设备信息
				sb.append(android.os.Build.MANUFACTURER + "\n");
				sb.append(android.os.Build.MODEL + "\n");
				sb.append(android.os.Build.VERSION.RELEASE + "\n");
				// densityDpi is the display's density value, for example 240 on an hdpi screen.
				int dpi = this.getResources().getDisplayMetrics().densityDpi;
				sb.append("densityDpi: " + dpi + "\n");

				// 版本标识信息
				sb.append("spId: " + spId + "\n");
				PackageInfo pi = null;
				try {
					pi = getPackageManager().getPackageInfo(getPackageName(), 0);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				sb.append("versionCode: " + pi.versionCode + "\n");
				// Also stored in the static field because it forms part of the report file name
				// below.
				versionName = pi.versionName;
				sb.append("versionName: " + versionName + "\n");

				// 收集游戏等级
				String playerLevel = readFile(playerLevelRecordFileName);
				sb.append("playerLevel: " + playerLevel + "\n");

				// 设备id
				TelephonyManager telephonyManager = (TelephonyManager) this
						.getSystemService(Context.TELEPHONY_SERVICE);
				sb.append("imei: " + telephonyManager.getDeviceId() + "\n");
				
				// write crashReport to file in app files dir
				SimpleDateFormat sDateFormat = new SimpleDateFormat(
						"yyyyMMddHHmmss");
				// yyyyMMddHHmmss gives 14 digits at one-second resolution, so with versionName 1.2
				// the name is crashReport-1.2- followed by those digits. Two reports in the same
				// second share one file, because writeFile appends.
				String date = sDateFormat.format(new Date());
				String fileName = "crashReport-" + versionName + "-" + date;
				writeFile(fileName, sb.toString());
				
				// Rebuilds the absolute path of the file that writeFile created through
				// openFileOutput, which lives under getFilesDir().
				filePath = getFilesDir().toString() + "/" + fileName;
				
				File file = new File(filePath);
				long fileLength = file.length();
				Log.e(TAG,"fileLength :" +fileLength);
				
				// The upload runs on its own thread, while stopSelf is called as soon as
				// doInBackground returns, so the upload can still be running after the service has
				// stopped.
				new Thread(new Runnable() {
				    public void run() {
						try {
							post(filePath); 
						} catch (ParseException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
				    }
				  }).start();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Reads the file in one call, with a buffer sized by available(). Any exception, including a
	 * missing file, is printed and yields an empty string, so the declared IOException never
	 * reaches the caller.
	 */
	public String readFile(String fileName) throws IOException {
		String res = "";
		try {
			FileInputStream fin = openFileInput(fileName);
			int length = fin.available();

			byte[] buffer = new byte[length];
			fin.read(buffer);
			// Decodes the raw bytes as UTF-8.
			res = EncodingUtils.getString(buffer, "UTF-8");
			fin.close();
		}

		catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * MODE_APPEND adds to an existing file in the private files directory instead of replacing it,
	 * and creates the file if absent. getBytes() uses the platform default charset, and any
	 * exception is printed and swallowed.
	 */
	public void writeFile(String fileName, String writestr) throws IOException {
		try {
			FileOutputStream fout = openFileOutput(fileName,
					Context.MODE_APPEND);
			byte[] bytes = writestr.getBytes();

			fout.write(bytes);
			fout.close();
		}

		catch (Exception e) {
			e.printStackTrace();
		}
	}
	// 判断游戏是否存活
	@SuppressLint("NewApi")
	public boolean checkMainAppIsActive()  
	{  
	         // Walks the running-process list from ActivityManager and returns true on the first
	         // entry whose name equals packagePath; false if none does.
	         ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);  
	         List<RunningAppProcessInfo> runningProcesses = activityManager.getRunningAppProcesses(); 
	         Iterator<RunningAppProcessInfo> iter = runningProcesses.iterator();  
	         while (iter.hasNext())  
	         {
	             RunningAppProcessInfo processInfo = iter.next();  
	             if (processInfo.processName.equals(packagePath)) {  
	            	 Log.e("test","service is running");
	                 return true;  
	             }  
	         }
		return false;  
	}
	
	/**
	 * Sends the file as the single multipart part named file to postReceiverUrl and logs the
	 * trimmed response body if there is one. execute blocks until the response arrives, which is
	 * why doInBackground calls this from a separate thread.
	 */
	public void post(String pathToOurFile) throws ParseException, IOException
	{
		File textFile = new File(pathToOurFile);
		Log.v(TAG, "textFile: " + textFile);
		Log.v(TAG, "postURL: " + postReceiverUrl);
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(postReceiverUrl);
		 
		FileBody fileBody = new FileBody(textFile);
		 
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		reqEntity.addPart("file", fileBody);
		
		httpPost.setEntity(reqEntity);
		HttpResponse response = httpClient.execute(httpPost);
		HttpEntity resEntity = response.getEntity();
		
		if(resEntity != null)
		{
			String responseStr=EntityUtils.toString(resEntity).trim();
			Log.v(TAG, "Response: " + responseStr);
		}
	}
	

}
