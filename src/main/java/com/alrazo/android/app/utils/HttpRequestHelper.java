/*
 * Performs blocking HTTP calls with HttpURLConnection: a multipart file upload, a GET and a JSON
 * POST. Each call reads the whole response body into a String through readStream. ApplyHeaders
 * copies caller headers onto the connection before anything is sent. Exceptions raised inside each
 * request are caught, printed and returned as null.
 */
package com.alrazo.android.app.utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class HttpRequestHelper {
	/**
	 * 10,000 ms, used as both the connect and read timeout in requestGet and requestPost.
	 */
	private final static int defaultTimeout = 10 * 1000;
	private final static String twoHyphens = "--";
    /**
     * Multipart delimiter. Each part line is prefixed with twoHyphens, and the closing delimiter
     * also ends with twoHyphens.
     */
    private final static String boundary =  "*****AtomyBoundary";
    private final static String lineEnd ="\r\n";
	
	/**
	 * Sends one file as a single form-data part named parameterName. The body is the opening
	 * delimiter, a Content-Disposition line, a blank line, the file bytes, CRLF and the closing
	 * delimiter. The declared IOException comes from closing the streams in finally.
	 */
	public static String uploadMultipart(String targetUrl, String parameterName, File file, Map<String, String> headers) throws IOException {
		FileInputStream fileIs = null;
		DataOutputStream outStream = null;
		HttpURLConnection urlConn = null;
		try {
			URL url = new URL(targetUrl);
			urlConn = (HttpURLConnection) url.openConnection();
			
			ApplyHeaders(urlConn, headers);
			
			// These fixed properties are set after ApplyHeaders, so they replace any caller header
			// with the same name.
			urlConn.setUseCaches(false);    	
	        urlConn.setDoOutput(true);
	        urlConn.setDoInput(true);
	                
	        urlConn.setRequestMethod("POST");
	        urlConn.setRequestProperty("Cache-Control", "no-cache"); 
	        urlConn.setRequestProperty("Connection", "Keep-Alive");
	        urlConn.setRequestProperty("Content-Type","multipart/form-data;boundary="+boundary);    
	    	
	     	outStream = new DataOutputStream(urlConn.getOutputStream());
			outStream.writeBytes(twoHyphens + boundary + lineEnd);    	
			
 			outStream.writeBytes("Content-Disposition: form-data; name=\"" + parameterName + "\"; filename=\"" + file.getName() + "\"" + lineEnd);
	        outStream.writeBytes(lineEnd);
	                
	        fileIs = new FileInputStream(file.getPath());
	        
	    	int maxBufferSize = 1024;
	        // Copies in chunks of at most 1024 bytes, each sized by what the stream reports as
	        // available; the loop ends on the first read that returns zero or less.
	        int bufferSize = Math.min(fileIs.available(), maxBufferSize);
	    	byte[] buffer = new byte[bufferSize];
	    	
	    	int bytesRead = fileIs.read(buffer, 0, bufferSize); 
	    	while(bytesRead > 0)
	    	{
	    		outStream.write(buffer, 0, bytesRead);
	    		bufferSize = Math.min(fileIs.available(), maxBufferSize);
	    		bytesRead = fileIs.read(buffer, 0, bufferSize);
	    	}

	    	outStream.writeBytes(lineEnd);
	    	outStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
	    	outStream.flush();
		    
	    	// getInputStream completes the request and throws for error statuses. That exception
	    	// lands in the catch, and the method returns null.
	    	return readStream(urlConn.getInputStream());
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		finally {
            if (fileIs != null) fileIs.close();
            if (outStream != null) outStream.close();
            if (urlConn != null) urlConn.disconnect();
		}
		
		return null;
	}
	
	public static String requestGet(String targetUrl) {
		return requestGet(targetUrl, null);
	}
	
	public static String requestGet(String targetUrl, Map<String, String> headers) {
		HttpURLConnection conn = null;
		try {
			URL url = new URL(targetUrl);
			conn = (HttpURLConnection) url.openConnection();
			
			conn.setRequestMethod("GET");
			ApplyHeaders(conn, headers);
			conn.setUseCaches(false);
			conn.setAllowUserInteraction(false);
			conn.setConnectTimeout(defaultTimeout);
			conn.setReadTimeout(defaultTimeout); 
			conn.connect();
			
			return readStream(conn.getInputStream());
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		finally {
			if(conn != null) {
				try { 
					conn.disconnect();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		
		return null;
	}
	
	/**
	 * A null map is skipped, and setRequestProperty replaces any earlier value for the same key.
	 */
	private static void ApplyHeaders(HttpURLConnection urlConn, Map<String, String> headers) {
		if(headers != null) {
			Set<String> keys = headers.keySet();
			if(keys != null) {
				for(String key : keys) {
					urlConn.setRequestProperty(key, headers.get(key));
				}
			}
		}
	}
	
	/**
	 * Joins lines with their terminators dropped, so a body of "a\nb" becomes "ab". An IOException
	 * mid-read returns what was read so far, and closing the reader also closes the underlying
	 * stream.
	 */
	private static String readStream(InputStream is) {
		StringBuffer b = new StringBuffer();
		BufferedReader reader = null;
		InputStreamReader inputStreamReader = null;
		try {
			String line = "";
  			inputStreamReader = new InputStreamReader(is);
			reader = new BufferedReader(inputStreamReader);
			while( (line = reader.readLine() ) != null){
				b.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			if(inputStreamReader != null) {
				try {
					inputStreamReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return b.toString();
	}
	
	/**
	 * params must be non-null. The body is params.toString() in the platform default charset.
	 * Fixed-length streaming sets Content-Length to its byte count, so exactly those bytes must be
	 * written. No Content-Type is set apart from any in headers.
	 */
	public static String requestPost(String targetUrl, JSONObject params, Map<String, String> headers) {
		DataOutputStream output = null;
		HttpURLConnection conn = null;
		try {
			URL url = new URL(targetUrl);
			conn = (HttpURLConnection) url.openConnection();
			
			ApplyHeaders(conn, headers);
			
			conn.setRequestMethod("POST");
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setConnectTimeout(defaultTimeout);
			conn.setReadTimeout(defaultTimeout);
			byte[] jsonData = params.toString().getBytes();
			conn.setUseCaches(false);
			conn.setFixedLengthStreamingMode(jsonData.length);
			conn.connect();
			
			output = new DataOutputStream(conn.getOutputStream());
			output.write(jsonData);
			output.flush();

			return readStream(conn.getInputStream());
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		finally {
			if(output != null) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			if(conn != null) {
				conn.disconnect();
			}
		}
		
		return null;
	}
}
