/*
 * Sends form and file requests to the blog endpoint in baseURL and returns the replies as text.
 * postResponse and getResponse wrap post and httpGet, turning a null response or a failed body
 * read into an empty string. The HttpClient-based methods get a client from
 * MySSLSocketFactory.createMyHttpClient on every call. postToURL instead writes a multipart body
 * by hand over HttpURLConnection, sending file parts first and text fields after them. It then
 * reads the reply through the static getResponse and readStream pair.
 */
package com.fenrono.app.android.bloghelper;

import android.content.Context;
import android.util.Log;

import com.fenrono.app.android.MySSLSocketFactory;
import com.fenrono.app.android.unit.AppLog;
import com.fenrono.app.android.unit.Configure;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HttpTool {

	private static boolean BYPASS_HTTPS = true, NOCERT = true;
	/**
	 * Timeouts are in milliseconds, so 60*1000 is 60 seconds; postToURL passes CONNECTION_TIMEOUT
	 * to setConnectTimeout.
	 */
	private static int CONNECTION_TIMEOUT = 60*1000, SOCKET_TIMEOUT   = 60*1000;
	private static boolean ENABLE_GZIP = true;
	/**
	 * httpGet(String) appends its argument to this address, while post and postToURL send to it
	 * unchanged; the two-argument httpGet does not use it.
	 */
	private String baseURL = Configure.API_URL + "/andyblog.php";

    /**
     * Only the status code is logged, so the body of an error reply is returned the same way as a
     * success; callers cannot tell a failure from an empty body, since both give "".
     */
    protected String postResponse(ArrayList<NameValuePair> nvps)
    {
    	HttpResponse response = post(nvps);
		if (response == null)
		{
			return "";
		}
		AppLog.d("### CODE " + response.getStatusLine().getStatusCode());
		try
		{
    		return EntityUtils.toString(response.getEntity());
		}
		catch (IOException e2)
		{
    		AppLog.d(e2.getMessage());
			return "";
		}
    }    

    /**
     * Works like postResponse but with a GET through httpGet(url); the body is returned whatever
     * the status.
     */
    protected String getResponse(String url)
    {
    	HttpResponse response = httpGet(url);
		if (response == null)
		{
			return "";
		}
		response.getStatusLine().getStatusCode();
		try
		{
    		return EntityUtils.toString(response.getEntity());
		}
		catch (IOException e2)
		{
			return "";
		}
    }

    /**
     * The argument is joined straight onto baseURL, so it must carry its own separator, e.g.
     * "?id=5" gives baseURL + "?id=5". Returns null on IOException, which getResponse maps to "".
     */
    protected HttpResponse httpGet(String url)
    { 
    	HttpResponse result = null;
		try
		{
			HttpClient httpClient = MySSLSocketFactory.createMyHttpClient();
			HttpGet get = new HttpGet(baseURL + url);
			AppLog.d("## " + baseURL + url);
			result = httpClient.execute(get);
			AppLog.d("## response");
			System.out.println(result);
		}
		catch (IOException e1)
		{			
			e1.printStackTrace();
		}
    	return result;
    }
    protected HttpResponse httpGet(String latest_increment_id, String url)
    { 
    	HttpResponse result = null;
		try
		{
			HttpClient httpClient = MySSLSocketFactory.createMyHttpClient();
			HttpGet get = new HttpGet(url + latest_increment_id);
			AppLog.d("## Host: " + Configure.HOST.replace("https://", "").replace("http://", ""));
			get.addHeader("host", Configure.HOST.replace("https://", "").replace("http://", ""));
			AppLog.d("## " + url + latest_increment_id);
			result = httpClient.execute(get);
			AppLog.d("## response ");
			AppLog.d("## " + result.getStatusLine());
		}
		catch (IOException e1)
		{
			AppLog.d("## final http Get error : " + e1.getMessage());
			e1.printStackTrace();
		}
		catch (Exception e)
		{
			AppLog.d("## final http Get error : " + e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			AppLog.d("## final http Get error");
			
		}
    	return result;
    }
    /**
     * The pairs are URL-encoded as a UTF-8 form body and posted to baseURL; returns null when the
     * request throws IOException.
     */
    protected HttpResponse post(ArrayList<NameValuePair> nvps)
    { 		
    	HttpResponse result = null;
    	HttpClient httpClient = null;
		HttpPost httppost = null;
		try
		{
			httpClient = MySSLSocketFactory.createMyHttpClient();
			httppost = new HttpPost(baseURL);
			AppLog.d(baseURL);
			
			httppost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
			System.out.println("httppost:" + nvps.toString());
			result = httpClient.execute(httppost);	
		}
		catch (IOException e1)
		{
			AppLog.d(e1.getMessage());
			e1.printStackTrace();
		}
    	return result;
    }
    
    /**
     * Each part starts with "--" plus this marker, and the body ends with "--*****--"; part
     * content that contains this sequence would be read as a part break.
     */
    final static String BOUNDARY = "*****";
    /**
     * filePath maps a form field name to a local file path, and each entry becomes an image/jpeg
     * part. One text part per name-value pair follows, then the closing marker. Returns the reply
     * text, or "" when it cannot be read. IOExceptions from connecting or from opening a file
     * reach the caller. Both collections are iterated, so neither may be null.
     */
    public String postToURL(Context context, List<NameValuePair> nameValuePairs, HashMap<String, String> filePath) throws IOException
	{
    	
		HttpURLConnection connection = null;
		OutputStream os = null;
		ByteArrayOutputStream response = null;
		InputStream is = null;
		try
		{
			URL url = new URL(baseURL);
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(CONNECTION_TIMEOUT);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "multipart/form-data;boundary="+ BOUNDARY);
			
			// Writes are buffered; the flush before getResponse pushes the remaining bytes out
			// before the reply is read.
			os = new BufferedOutputStream(connection.getOutputStream());
			
			for (String key : filePath.keySet())
			{
			    os.write((("--" + BOUNDARY) + "\r\n").getBytes());
				// The filename sent to the server is the full local path exactly as passed in.
				os.write(
						("Content-Disposition: form-data; name=\"" 
								+ key 
								+ "\";filename=\""
								+ filePath.get(key) + "\"\r\n")
				        .getBytes());
				os.write((("Content-Type: image/jpeg") + "\r\n" + "\r\n").getBytes());
				Log.d("TEST", "Uploading path: " + filePath.get(key));
				File file = new File(filePath.get(key)); 
				is = new FileInputStream(file);
				// The whole file is loaded into one byte array sized from file.length() before it
				// is sent.
				int fileLen = (int) file.length();
				byte[] bytes = new byte[fileLen];
				is.read(bytes);
				is.close();
				int iUploadedSize = 0;
				int bufferSize = 1024;
				
				// write the file contents in chunks of bufferSize bytes
				while(iUploadedSize < fileLen)
				{
					// Example with fileLen 2500: the loop writes 1024 bytes at 0, 1024 at 1024 and
					// 452 at 2048; iUploadedSize then reaches 3072, which ends the loop.
					if(fileLen - iUploadedSize >= bufferSize)
					{
						os.write(bytes, iUploadedSize, bufferSize);
					} else
					{
						os.write(bytes, iUploadedSize, fileLen - iUploadedSize);
					}
					iUploadedSize += bufferSize;
				}
				os.write("\r\n".getBytes());
			}

			for (NameValuePair nvp : nameValuePairs)
			{
				os.write(("--" + BOUNDARY + "\r\n").getBytes());
				os.write(("Content-Disposition: form-data; name=\"" + nvp.getName() + "\"\r\n\r\n").getBytes());
				// The value is encoded with the platform default charset.
				os.write(nvp.getValue().getBytes());
				os.write("\r\n".getBytes());

			}
			os.write(("--" + BOUNDARY + "--" + "\r\n").getBytes());
			os.flush();
			response = getResponse(connection);
			// readStream gives null when reading fails, and that case is returned as "".
			String result = response != null ? response.toString() : null;
			if (result != null)
			{
				return result;
			} else
			{
				return "";
			}
		}
		finally
		{
			if (os != null)
			{
				os.close();
			}
			if (is != null)
			{
				is.close();
			}
			if (response != null)
			{
				response.close();
			}
			
		}
	}
    
    /**
     * Copies the stream one byte at a time until read returns -1. Any exception discards the bytes
     * read so far and returns null. The input is not closed here; getResponse closes it.
     */
    protected static ByteArrayOutputStream readStream(InputStream input) 
	{
		try
		{
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            for (int i = input.read(); i != -1; i = input.read())
            {
                bo.write(i);
            }
            return  bo;
		} catch (Exception e)
		{
			// a stream that cannot be read yields null
		}
        return null;
	}
	
	/* Reads the response body, using the error stream for response codes of 400 and above */
    protected static ByteArrayOutputStream getResponse(HttpURLConnection connection) throws IOException
    {
        InputStream is = null;
    	try
    	{
    		
            if (connection.getResponseCode() >= 400) 
            {
                is = new BufferedInputStream(connection.getErrorStream());
            } 
            else 
            {
                is = new BufferedInputStream(connection.getInputStream());
            }
            // The finally block closes whichever stream was chosen, after readStream has drained
            // it.
            return readStream(is);
    	}
    	finally
    	{
    		if (is != null)
    			is.close();
    	}
    }
}
