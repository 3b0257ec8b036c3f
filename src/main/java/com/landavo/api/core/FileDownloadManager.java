/*
 * Downloads a file over HTTP GET on an AsyncTask and reports progress and the outcome to a
 * DownloadInterface callback. Headers come from a BccApiHeader through setHeader or
 * setHeaderForDriver, and the URL is built from API and operation names or passed in complete.
 * startDownload starts the task and schedules a watchdog Runnable on a Handler that cancels the
 * task, notifies the caller and deletes the partial file if the task still runs after the timeout.
 * The task writes the body to the given path, or to a text buffer for text/plain replies, and
 * compares the saved size with the expected length.
 */
package com.landavo.api.core;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Base64;

import com.landavo.api.client.BccApiClient;
import com.landavo.api.global.BaseHttpMethod;
import com.landavo.api.global.LibUtilities;
import com.landavo.api.ro.BccApiHeader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * ファイルダウンロード時の挙動を選りすぐりマネージする
 * 
 */
public class FileDownloadManager {

    /**
     * Read timeout of the download connection: 600000 ms, ten minutes.
     */
    private static final int SOCKET_TIMEOUT = 600000;
    private static final int CONNECTION_TIMEOUT = 1000 * 5;
    private static final String RESPONSE_MSG_HEADER_NAME = "Response-Status-Message";

    /**
     * Task of the latest startDownload; isDownloading, stopDownload and the watchdog inspect it.
     */
    private FileDownloadTask task;
    private DownloadInterface caller;
    private String baseUri;
    private HashMap<String, String> header;
    private HashMap<String, String> params;
    private StringBuilder resultSb;
    private String responseMsg;
    private String apiVersion;
    private String filePath;
    private long fileSize;
    /**
     * Watchdog delay in milliseconds; -1 selects the ten-minute default in startDownload.
     */
    private long timeout = -1;
    /**
     * Bound to the Looper of the constructing thread, so the watchdog runs on that thread and
     * construction needs a thread with a Looper.
     */
    private Handler stopHandler = new Handler();
    private Runnable stopRunnable = new Runnable() {

		@Override
		public void run() {
			// Acts only while the task is still running, so a finished download and its file are
			// left alone.
			if(task != null && task.getStatus().equals(AsyncTask.Status.RUNNING)){
				task.cancel(true);
				if(caller != null) {
					caller.abortDownload();
				}
				if (!LibUtilities.stringIsNullOrEmptyOrBlank(filePath)) {
					File file = new File(filePath);
					if ( file.exists() ) {
						file.delete();
					}
				}
			}
		}};

    public FileDownloadManager() {
    	this.header = new HashMap<String, String>();
    	this.params = new HashMap<String, String>();
        this.responseMsg = "";
        this.resultSb = new StringBuilder();
    }
    
    public FileDownloadManager(boolean production, DownloadInterface caller) {
    	this();
    	// The base URI is the string form of the chosen server option.
    	this.baseUri = (production ? BccApiClient.BccApiServerOption.PRODUCTION : BccApiClient.BccApiServerOption.TEST).toString();
    	this.caller = caller;
    }

    // full URL の作成
    private String constructUrl(String apiName, String operationName) throws UnsupportedEncodingException {
        // A slash goes between apiName and a non-empty operationName, none after apiName
        // otherwise; e.g. version "1", apiName "files", operation "get", params {id: 7} give
        // baseUri + "files/get?id=7".
        StringBuilder url = new StringBuilder();
        url.append(this.baseUri);

        // バージョン
        if (!"1".equals(this.apiVersion)) {
            // 1 以外の場合、URL にバージョン情報を付加
            url.append(this.apiVersion);
            url.append("/");
        }
        // API 名の付加
        url.append(apiName);

        // オペレーション名の付加
        if (operationName.length() > 0) {
        	url.append("/");
        	url.append(operationName);
        }
        // Parameters are skipped only when operationName equals the string form of POST; keys are
        // appended as given and only values are URL-encoded.
        if (!this.params.isEmpty() && !operationName.equals(BaseHttpMethod.POST.toString())) {
            String params = "?";
            for (String key : this.params.keySet()) {
        		String strParam = key + "=" + URLEncoder.encode(this.params.get(key), "UTF-8");
            	// The string starts as "?", so a length above 1 means a pair was already added and
            	// needs an '&' first.
            	if( params.length() > 1 ) {// not first param
                    params = params + "&";
            	}
                params = params + strParam;
            }
            url.append(params);
        }

        return url.toString();
    }

    // ヘッダを追加
    private void addHeader(String key, String value) {
        if (this.header.containsKey(key)) {
            this.header.remove(key);
        }
        this.header.put(key, value);
    }

    // API バージョンを設定
    private void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    /* ヘッダの設定 */
    public void setHeader(BccApiHeader header) {
    	// Each field becomes one header; addHeader replaces values left by an earlier call.
    	this.addHeader("AppKey", header.applicationKey);
    	this.addHeader("DeviceID", header.deviceId);
    	this.addHeader("IpAddress", header.ipAddress);
    	this.addHeader("AppVersion", header.appVersion);
    	this.addHeader("OsVersion", header.osVersion);
    	this.addHeader("PushID", header.notificationPushId);
    	this.addHeader("State", header.state);
    	this.addHeader("ApiVersion", header.apiVersion);
    	// Basic authentication: "username:password" is Base64-encoded without line breaks, e.g.
    	// "u:p" becomes "dTpw"; if UTF-8 is reported unsupported the platform default charset is
    	// used.
    	if(header.username.length() > 0){
    		String authKey = "";
    		try {
    			authKey = Base64.encodeToString((header.username+":"+header.password).getBytes("UTF-8"), Base64.NO_WRAP);
    		} catch (UnsupportedEncodingException e1) {
    			authKey = Base64.encodeToString((header.username+":"+header.password).getBytes(), Base64.NO_WRAP);
    		}
    		this.addHeader("Authorization", "Basic "+authKey);
    	}
    	// The version also decides whether constructUrl inserts a version segment.
    	this.setApiVersion(header.apiVersion);
    }

    /* ヘッダの設定 For Driver */
    public void setHeaderForDriver(BccApiHeader header) {
    	this.addHeader("AppKey", header.applicationKey);
    	this.addHeader("DeviceID", header.deviceId);
    	this.addHeader("IpAddress", header.ipAddress);
    	this.addHeader("AppVersion", header.appVersion);
    	this.addHeader("OsVersion", header.osVersion);
    	this.addHeader("PushID", header.notificationPushId);
    	this.addHeader("State", header.state);
    	this.addHeader("ApiVersion", header.apiVersion);
    	if(header.username.length() > 0){
    		String authKey = "";
    		try {
    			// The driver variant prefixes the credentials with dispatchSystemId, encoding
    			// "dispatchSystemId:username:password".
    			authKey = Base64.encodeToString((header.dispatchSystemId+":"+header.username+":"+header.password).getBytes("UTF-8"), Base64.NO_WRAP);
    		} catch (UnsupportedEncodingException e1) {
    			authKey = Base64.encodeToString((header.dispatchSystemId+":"+header.username+":"+header.password).getBytes(), Base64.NO_WRAP);
    		}
    		this.addHeader("Authorization", "Basic "+authKey);
    	}
    	this.setApiVersion(header.apiVersion);
    }
    
    public void setTimeOut(long timeout){
    	this.timeout = timeout;
    }
    
    public void startDownload(String apiName, String operationName, String filePath, long fileSize) throws UnsupportedEncodingException{
    	// The URL is built from the current state, so the header setter must run first for its
    	// version to apply.
    	this.startDownload(this.constructUrl(apiName, operationName), filePath, fileSize);
    }

    public void startDownload(String completeUri, String filePath, long fileSize){

    	this.fileSize = fileSize;
    	this.filePath = filePath;
    	// Clears the previous text result and message before the new task can write them.
    	this.resultSb.setLength(0);
    	this.responseMsg = "";

    	this.task = new FileDownloadTask();
        // Inside doInBackground data[0] is the URL and data[1] the destination path; an AsyncTask
        // runs only once, so each download gets a new one.
        this.task.execute(completeUri, filePath);
        // Schedules the watchdog; onPostExecute and stopDownload remove it.
        this.stopHandler.postDelayed(stopRunnable, (this.timeout == -1 ? 600000 : this.timeout));
    }

    public boolean isDownloading(){
        return (this.task != null && this.task.getStatus().equals(AsyncTask.Status.RUNNING));
    }
    
	public void stopDownload(){
        this.stopHandler.removeCallbacks(stopRunnable);
        
		// Cancels and deletes the partial file like the watchdog, but does not call abortDownload.
		if(this.task != null && this.task.getStatus().equals(AsyncTask.Status.RUNNING)){
			this.task.cancel(true);
			if(!LibUtilities.stringIsNullOrEmptyOrBlank(filePath)){
				java.io.File file = new java.io.File(filePath);
				if(file.exists()){
					file.delete();
				}
			}
		}
	}
	
    // ファイル取得は別タスクで実施
    private class FileDownloadTask extends AsyncTask<String, Integer, Boolean> {
        // ファイルダウンロード
        @Override
        protected Boolean doInBackground(String... data) {
        	// Tri-state: true for a saved file of the expected size, false on cancellation, size
        	// mismatch or a non-200 status, null after an IOException.
        	Boolean result = false;
            InputStream is = null;
            FileOutputStream fos = null;
            HttpURLConnection connection = null;
            
            try {
                URL url = new URL(data[0]);
                connection = (HttpURLConnection) url.openConnection();
            	
            	// HTTPメソッド指定
                connection.setRequestMethod("GET");
                connection.setUseCaches(false);
                connection.setConnectTimeout(CONNECTION_TIMEOUT);
                connection.setReadTimeout(SOCKET_TIMEOUT);
                // Headers from setHeader are applied after this and may replace Accept.
                connection.setRequestProperty("Accept", "*/*");

                // プロパティ設定
                for (String key : header.keySet()) {
                	connection.setRequestProperty(key, header.get(key));
                }

                connection.connect(); // HTTP接続を開始

                int responseCode = connection.getResponseCode();
                String contentType = connection.getContentType();
                // getContentLength returns -1 when the length is unknown; the fileSize given to
                // startDownload then stands in.
                long contentLength = connection.getContentLength();
                if(contentLength == -1){ // ContentLength が取得できない場合は、
                	contentLength = fileSize; // 事前に受け取ったファイルサイズを設定
                }

            	// 結果(ファイル)を保存
                byte[] byteArray = new byte[1024];
                switch (responseCode) {
	                case HttpURLConnection.HTTP_OK:
	                	File file = new File(data[1]);
	                	// Any existing file at the path is removed before writing.
	                	if(file.exists()) {
	                		file.delete();
	                	}
	                    is = connection.getInputStream();
	                    // A text/plain reply goes to resultSb instead of the file, decoded once
	                    // with the platform default charset.
	                    if("text/plain".equalsIgnoreCase(contentType)){ // 結果が text/plain で返された場合
	                    	ByteArrayOutputStream textBytes = new ByteArrayOutputStream();
	                    	while(true) {
	                        	int readSize = is.read(byteArray);
	                        	if (readSize <= 0) {
	                        		break;
	                        	}
	                        	textBytes.write(byteArray, 0, readSize);
	                        }
	                    	resultSb.append(new String(textBytes.toByteArray()));
	                    }else{
	                        fos = new FileOutputStream(file);
	                        int total = 0;
	                        while(true) {
	                        	int readLength = is.read(byteArray);
	                        	if(readLength == -1){
	                        		fos.close();
	                        		break;
	                        	}else{
		                            // Checked per chunk; after cancel, AsyncTask calls onCancelled
		                            // instead of onPostExecute, so this false reaches no callback
		                            // here.
		                            if (isCancelled()) {
		                            	fos.flush();
		                            	fos.close();
		                            	return false;
		                            }
		                            total += readLength;
		                            if (contentLength > 0){
		                                // The 100L factor makes the product a long so large totals
		                                // cannot overflow; e.g. 512 of 2048 bytes publishes 25.
		                                publishProgress((int) ((total * 100L) / contentLength));
		                            }
		                            fos.write(byteArray, 0, readLength);
	                        	}
	                        }
	                    }
	                    is.close();
	                    // 保存したファイルのサイズが想定と一致しなければ失敗
	                    if(file.length() == contentLength){
	                    	result = true;
	                    }else{
	                    	file.delete();
	                    }
	                    break;
	                case HttpURLConnection.HTTP_NO_CONTENT:
	                	// 204 and other statuses leave the result false and record the status
	                	// header, which may be null here.
	                	responseMsg = connection.getHeaderField(RESPONSE_MSG_HEADER_NAME);
	                	break;
	                default:
	                	responseMsg = connection.getHeaderField(RESPONSE_MSG_HEADER_NAME);
	                	break;
                }
            } catch(IOException e){
                e.printStackTrace();
                result = null;
            } finally {
                // Releases what the exception path left open; errors while closing are only
                // printed.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if( connection != null ){
                	connection.disconnect();
                }
            }
            return result;
        }

        protected void onProgressUpdate(Integer... progress) {
			if(caller != null) {
				// Forwards the percentage on the UI thread.
				caller.publishProgress(progress[0]);
			}
        }

        protected void onPostExecute(Boolean result) {
			if(caller != null) {
				// Runs on the UI thread only for a task that was not cancelled; null maps to
				// abortDownload and a Boolean to finishDownload.
				stopHandler.removeCallbacks(stopRunnable);
				if (result == null) {
					caller.abortDownload();
				} else {
					caller.finishDownload(result);
				}
			}
        }
    }

    // 結果を取得
    public String getResult() {
        // Holds the text/plain body of the last download; it stays empty when the body went to a
        // file.
        return this.resultSb.toString();
    }

    // HTTPリスポンスメッセージを取得
    public String getResponseMsg() {
        // May be null after a 204 or error reply that lacks the message header.
        return this.responseMsg;
    }

}
