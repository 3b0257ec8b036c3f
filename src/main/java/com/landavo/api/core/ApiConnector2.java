/*
 * Builds and sends one HTTP request per call and keeps the outcome in the instance. Callers first
 * set headers, parameters, a JSON body or a file, content types, version and timeouts through the
 * setters, then invoke call. call adds Content-Type and Accept headers, builds the URL, writes a
 * body for POST and PUT, and reads a 2xx response into a buffer. It returns the status code, while
 * getResult and getResponseMsg expose the body text and the status message header afterwards.
 * Headers and parameters persist between calls on the same instance.
 */
package com.landavo.api.core;

import android.util.Log;

import com.landavo.api.global.BaseContentType;
import com.landavo.api.global.BaseHttpMethod;
import com.landavo.api.global.LibUtilities;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * API の Call 処理部
 */
public class ApiConnector2 {

    private static final int SOCKET_TIMEOUT = 1000 * 30;
    /**
     * Connect timeout in milliseconds (5 s) that call applies only when no value was given through
     * setConnectTimeOut.
     */
    private static final int CONNECTION_TIMEOUT = 1000 * 5;
    /**
     * Name of the response header whose value call stores as the status message; an absent header
     * yields an empty string.
     */
    private static final String RESPONSE_MSG_HEADER_NAME = "Response-Status-Message";
    
    /**
     * Multipart framing: each part starts with TWO_HYPHENS + BOUNDARY + LINE_END and the body ends
     * with TWO_HYPHENS + BOUNDARY + TWO_HYPHENS, so BOUNDARY must match the value sent in the
     * multipart Content-Type header.
     */
    private final String LINE_END = "\r\n";
    private final String TWO_HYPHENS = "--";
    private final String BOUNDARY = "*****";

    private String baseUri;
    /**
     * Request headers keyed by name; addHeader replaces an existing value, so each name is sent
     * once.
     */
    private HashMap<String, String> header;
    /**
     * Sent in the query string for methods other than POST and PUT, and in the body for POST or
     * PUT with the DEFAULT or MULTIPART request type.
     */
    private HashMap<String, String> params;
    /**
     * Optional JSON bodies, written only for POST or PUT when the request content type is JSON.
     */
    private JSONObject jsonObject;
    private JSONArray jsonArray;
    /**
     * File part for multipart uploads; it is sent only when fileName is not blank and
     * fileContentType is not null.
     */
    private byte[] fileContentBytes;
    private String fileName;
    private String fileContentType;

    private BaseContentType requestContentType;
    private BaseContentType responseContentType;

    /**
     * Holds the decoded body of the last 2xx response; call clears it first, so it stays empty
     * after a non-2xx reply.
     */
    private StringBuilder resultSb;
    private String responseMsg;
    /**
     * URL version segment: the value "1" adds nothing, any other value is inserted right after
     * baseUri followed by a slash.
     */
    private String apiVersion;
    
    private int connectTimeout = -1; // 接続ウェイトタイムアウト（-1時は指定なし）
    private int readTimeOut = -1;    // リードタイムアウト（-1時は指定なし）

    public ApiConnector2(String baseUri) {
    	this.baseUri = baseUri;
        resultSb = new StringBuilder();
        responseMsg = "";
        header = new HashMap<String, String>();
        params = new HashMap<String, String>();
        jsonObject = null;
        jsonArray = null;
        apiVersion = "1"; // default version
    }

    // UTF-8 エンコードしたパラメータ文字列の作成
    private String getParamsDataString() throws UnsupportedEncodingException {
        // Joins every parameter as key=value with '&', both sides URL-encoded in UTF-8, e.g. {q:
        // "a b"} gives "q=a+b". HashMap iteration order is not defined, so the order of pairs can
        // vary; an empty map yields an empty string.
        StringBuilder result = new StringBuilder("");
        boolean first = true;
        for (String key : params.keySet()) {
            if (first) {
                first = false;
            } else {
                result.append("&");
            }
            result.append(URLEncoder.encode(key, "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(params.get(key), "UTF-8"));
        }
        return result.toString();
    }

    // full URL の作成
    private String constructUrl(BaseHttpMethod method, String apiName, String operationName) throws UnsupportedEncodingException {
        // Example: baseUri "B/", version "2", apiName "user", operation "list", params {id: 5} and
        // GET give "B/2/user/list?id=5"; with version "1" the result is "B/user/list?id=5". No
        // slash is added after baseUri, so it must end with one.
        StringBuilder url = new StringBuilder();
        url.append(this.baseUri);

        // バージョン
        if (!"1".equals(this.apiVersion)) {
            // 1 以外の場合、URL にバージョン情報を付加
            url.append(this.apiVersion);
            url.append("/");
        }
        // API 名の付加
        if (apiName.length() > 0) {
            url.append(apiName);
            url.append("/");
        }
        // オペレーション名の付加
        if (operationName.length() > 0) {
            url.append(operationName);
        }
        // パラメータの付加(POST / PUT 以外の場合)
        if (!params.isEmpty() && method != BaseHttpMethod.POST && method != BaseHttpMethod.PUT) {
            String paramStr = getParamsDataString();
            if (!LibUtilities.stringIsNullOrEmptyOrBlank(paramStr)) {
                url.append("?");
                url.append(paramStr);
            }
        }

        return url.toString();
    }

    // multi part パラメータの生成
    private String getMultiFormDataString(String key, String value) {
        // One text part: boundary line, Content-Disposition naming the field, a blank line, then
        // the value followed by CRLF.
        StringBuilder param = new StringBuilder();
        param.append(TWO_HYPHENS).append(BOUNDARY).append(LINE_END);
        param.append("Content-Disposition: form-data; name=\"" + key + "\"").append(LINE_END);
        param.append(LINE_END);
        param.append(value).append(LINE_END);
        return param.toString();
    }

    // ヘッダにコンテントタイプを付加
    private void addContentTypeToHeader() {
        // A null request type adds no Content-Type, leaving any value set earlier through
        // addHeader in place.
        if (requestContentType != null) {
            switch (requestContentType) {
            case JSON:
                this.addHeader("Content-Type", "application/json");
                break;
            case XML:
                this.addHeader("Content-Type", "application/xml");
                break;
            case MULTIPART:
                this.addHeader("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
                break;
            case DEFAULT:
                this.addHeader("Content-Type", "application/x-www-form-urlencoded");
                break;
            }
        }
        // MULTIPART has no case here, so it adds no Accept header, and a null type leaves Accept
        // as it was.
        if (responseContentType != null) {
            switch (responseContentType) {
            case JSON:
                this.addHeader("Accept", "application/json");
                break;
            case XML:
                this.addHeader("Accept", "application/xml");
                break;
            case DEFAULT:
                this.addHeader("Accept", "*/*");
                break;
            }
        }
    }

    // ヘッダを追加
    public void addHeader(String key, String value) {
        if (this.header.containsKey(key)) {
            this.header.remove(key);
        }
        this.header.put(key, value);
    }
    
    // URLパラメータを追加
    public void addParam(String key, String value) {
        if (this.params.containsKey(key)) {
            this.params.remove(key);
        }
        this.params.put(key, value);
    }	

    // URLパラメータを追加
    public void addParam(String key, int value) {
        this.addParam(key, Integer.toString(value));
    }
    
    // URLパラメータを追加
    public void addParam(String key, long value) {
        this.addParam(key, Long.toString(value));
    }

    // URLパラメータを追加
    public void addParam(String key, double value) {
        this.addParam(key, Double.toString(value));
    }
    
    // URLパラメータを追加
    public void addParam(String key, Object value) {
        // Relies on value.toString(), so a null value throws NullPointerException.
        this.addParam(key, value.toString());
    }
    
    // API バージョンを設定
    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    // JSONObject をサーバにおくるボディとして指定
    public void setJSONObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    // JSONArray をサーバにおくるボディとして指定
    public void setJSONArray(JSONArray jsonArray) {
        this.jsonArray = jsonArray;
    }

    // アップロードファイルを指定
    public void setFile(String fileName, byte[] fileContentBytes, String fileContentType) {
        this.fileName = fileName;
        this.fileContentBytes = fileContentBytes;
        this.fileContentType = fileContentType;
    }

    // リクエスト Content Type を指定
    public void setRequestContentType(BaseContentType requestContentType) {
        this.requestContentType = requestContentType;
    }

    // レスポンスContent Type を指定
    public void setResponseContentType(BaseContentType responseContentType) {
        this.responseContentType = responseContentType;
    }

    // 結果を取得
    public String getResult() {
        return resultSb.toString();
    }

    // HTTPリスポンスメッセージを取得
    public String getResponseMsg() {
        return responseMsg;
    }

    // 呼び出し時のコード発行
    private void curlDump(HttpURLConnection connection, BaseHttpMethod method,  String apiName, String operationName) throws UnsupportedEncodingException {

        // Builds a curl command equivalent to the request and writes it to the log; it reuses
        // constructUrl and the header map, so it matches what call would send for the same state.
        StringBuffer sb = new StringBuffer();
        sb.append("curl -v");
        sb.append(" -X "+method+" \""+this.constructUrl(method, apiName, operationName)+"\"");
        // ヘッダ情報を追加
        for (String key : this.header.keySet()) {
            if (key != null) {
            	sb.append(" -H \""+key+": " + this.header.get(key)+"\"");
            }
        }
        // リクエストボディーを付加
        if((method == BaseHttpMethod.POST || method == BaseHttpMethod.PUT) && requestContentType == BaseContentType.JSON){
            // JSONObject をリクエスト・ボディーに追加
            if(this.jsonObject != null){
    	        String jsonString = this.jsonObject.toString();
    	        // Backslashes are escaped before quotes so the quote escaping is not itself
    	        // doubled; the JSON then fits inside a double-quoted --data argument.
    	        jsonString = jsonString.replace("\\", "\\\\");
    	        jsonString = jsonString.replace("\"", "\\\"");
                sb.append(" --data \""+jsonString+"\"");
            }
            // JSONArray をリクエスト・ボディーに追加
            if(this.jsonArray != null){
                String jsonString = this.jsonArray.toString();
                jsonString = jsonString.replace("\\", "\\\\");
                jsonString = jsonString.replace("\"", "\\\"");
                sb.append(" --data \""+jsonString+"\"");
            }
        }

        Log.i("ZZZZZ", sb.toString());
    }
    // Wrap : 呼び出しのラッパー
    public int call(BaseHttpMethod method, String apiName, String operationName) throws IOException {

    	// Clearing first keeps an earlier body out of this result; the content-type headers are
    	// added on every call and overwrite earlier values of the same names.
    	this.resultSb.setLength(0); // 結果を保存する StringBuilder をクリア
    	this.addContentTypeToHeader(); // リクエスト時の ContentType をヘッダーに付与

        OutputStreamWriter wr = null;
        InputStream is = null;
        int result = 0;
        HttpURLConnection connection = null;
        
        try {
            String uri = this.constructUrl(method, apiName, operationName);
            URL url = new URL(uri);
            connection = (HttpURLConnection) url.openConnection();

            // connectTimeOut や readTimeOut を指定した場合は設定
            if( this.connectTimeout != -1) {
            	connection.setConnectTimeout(this.connectTimeout);
        	}
            if( this.readTimeOut != -1) {
                connection.setReadTimeout(this.readTimeOut);
            }
            
            // HTTPメソッド指定
            connection.setRequestMethod(method.toString());
            
            // POST または PUT の場合、リクエストボディーの出力を有効化
            if(method == BaseHttpMethod.POST || method == BaseHttpMethod.PUT) {
            	// Must be enabled before getOutputStream is requested for the body below.
            	connection.setDoOutput(true);
            }
            
            connection.setUseCaches(false);
            // The default 5 second connect timeout applies only when no value was set through
            // setConnectTimeOut.
            if (this.connectTimeout == -1) {
                connection.setConnectTimeout(CONNECTION_TIMEOUT);
            }

            // プロパティ設定
            for (String key : header.keySet()) {
            	connection.setRequestProperty(key, header.get(key));
            }

            // POST または PUT 時の JSONボディ設定
            if ((method == BaseHttpMethod.POST || method == BaseHttpMethod.PUT)) {
                // JSON Body設定
                if (requestContentType == BaseContentType.JSON) {

                	if (jsonObject != null) { // JSONObject が設定されていれば設定
                        wr = new OutputStreamWriter(connection.getOutputStream(), "utf-8");
                        wr.write(jsonObject.toString());
                        wr.flush();
                        wr.close();
                    }
                	
                    if (jsonArray != null) { // JSONArray が設定されていれば設定
                        wr = new OutputStreamWriter(connection.getOutputStream(), "utf-8");
                        wr.write(jsonArray.toString());
                        wr.flush();
                        wr.close();
                    }
                }
                // MULTIPART Body設定
                else if (requestContentType == BaseContentType.MULTIPART) {
                	
                	DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
                	for (String key : params.keySet()) {
                		dos.write(this.getMultiFormDataString(key, params.get(key)).getBytes("UTF-8"));
                	}

                	// The file part gets its own boundary line only when a file is set.
                	if(!LibUtilities.stringIsNullOrEmptyOrBlank(fileName) && fileContentType != null) {
                	    dos.writeBytes(TWO_HYPHENS + BOUNDARY + LINE_END);
    					dos.writeBytes("Content-Disposition: form-data; name=\"userfile\";");
    					dos.write(("filename=\""+fileName+"\"").getBytes("UTF-8"));
    					dos.writeBytes(LINE_END);
    					dos.writeBytes("Content-Type: "+fileContentType);
    					dos.writeBytes(LINE_END);
    					dos.writeBytes("Content-Transfer-Encoding: binary");
    					dos.writeBytes(LINE_END);
    					dos.writeBytes(LINE_END);
    					dos.write(this.fileContentBytes);
    					dos.writeBytes(LINE_END);
                    }

                    dos.writeBytes(TWO_HYPHENS + BOUNDARY + TWO_HYPHENS + LINE_END);
                    dos.flush();
                    dos.close();
                }
                // デフォルトBody設定 (デフォルト "URL Encode & key-value")
                else if (requestContentType == BaseContentType.DEFAULT) {
                    DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
                    dos.writeBytes(this.getParamsDataString());
                    dos.flush();
                    dos.close();
                }
            }

            connection.connect(); // HTTP接続を開始

            // getResponseCode sends the request if needed and blocks until the status line
            // arrives; an IOException propagates to the caller after the finally block runs.
            int responseCode = connection.getResponseCode();
            this.responseMsg = connection.getHeaderField(RESPONSE_MSG_HEADER_NAME);
            if(this.responseMsg == null){
            	this.responseMsg = "";
            }

            // The returned value is the HTTP status, e.g. a 404 returns 404 with an empty result,
            // since non-2xx bodies are not read.
            result = responseCode;
            // 2xx の場合のみ結果を読み込む
            if (responseCode >= 200 && responseCode <= 299) {
            	
            	// 結果(Literal値)を StringBuilder に読み込み
                is = connection.getInputStream();
                byte[] byteArray = new byte[1024];
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                while(true) {
                	int readSize = is.read(byteArray);
                	// read returns -1 at end of stream, and 0 only for a zero-length buffer, so <=
                	// 0 ends the loop.
                	if (readSize <= 0) {
                		break;
                	}
                	// Bytes are collected first and decoded once with the platform default
                	// charset, so multibyte characters across chunk boundaries stay intact.
                	bos.write(byteArray, 0, readSize);
                }
                this.resultSb.append(new String(bos.toByteArray()));
            }
        } finally {
            // Runs on success and on exceptions, releasing the stream and connection; close errors
            // are only printed so they do not replace an earlier exception.
            try {
                if (is != null) {
                    is.close();
                }
                if( connection != null ){
                	connection.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
    
    /*
     * 接続タイムアウト時間の設定
     */
    public void setConnectTimeOut(int timeOut) {
    	// Milliseconds; -1 restores the CONNECTION_TIMEOUT default on the next call.
    	this.connectTimeout = timeOut;
    }

    /*
     * 読み込みタイムアウト時間の設定
     */
    public void setReadTimeOut(int timeOut) {
    	// Milliseconds; -1 leaves the read timeout at the connection default.
    	this.readTimeOut = timeOut;
    }

}
