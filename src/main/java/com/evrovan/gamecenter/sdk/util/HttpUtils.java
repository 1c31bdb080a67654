/*
 * Provides static HTTP helpers for a UTF-8, cookie-aware client: GET and form POST requests, a
 * multipart image upload, MD5 hex hashing, and case-insensitive regex replacement. The GET and
 * POST helpers all follow the same path. Each builds an Apache request, adds the Cookie header
 * when one is given, and runs it through HttpManager.execute. On status 200 it reads the body as
 * UTF-8, strips every line break through eregiReplace, and returns the text either as a String or
 * wrapped in a stream. Any other status, and any exception, ends in an IOException.
 */
package com.evrovan.gamecenter.sdk.util;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;

public class HttpUtils {
	
	private static final String HTTP_UTILS = "HttpUtils";

	//get请求函数
	public static final byte GET_METHOD = 2;

	//post请求函数
	public static final byte POST_METHOD = 1;

	//写入cookie
	public static final String COOKIE = "Cookie";
	
	/**
	 * Regex alternation that matches CRLF, lone CR or lone LF. Because "\r\n" is tried first,
	 * "a\r\nb" becomes "ab" in one replacement rather than two.
	 */
	public static final String STR_RETURN_SPACE = "(\r\n|\r|\n|\n\r)";
	
	/**
	 * strFrom is a regex, not a literal. The "(?i)" prefix makes the match case-insensitive, and
	 * strTo may use group references such as $1 because replaceAll interprets it.
	 */
	public static String eregiReplace(String strFrom, String strTo, String strTarget){
        String strPattern = "(?i)"+strFrom;
        Pattern p = Pattern.compile(strPattern);   
        Matcher m = p.matcher(strTarget);
        // When nothing matches, the caller gets back the same strTarget instance unchanged.
        if (m.find()) {
            return m.replaceAll(strTo);
        } else {
            return strTarget;
        }
    }
	
	/**
	 * Returns 32 lowercase hex characters, two for each of the 16 digest bytes, or null if the
	 * digest cannot be computed.
	 */
	public static String getMD5(byte[] source) {
		String s = null;
		char hexDigits[] = { // 用来将字节转换成 16 进制表示的字符
		'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(source);
			byte tmp[] = md.digest(); // MD5 的计算结果是一个 128 位的长整数，
										// 用字节表示就是 16 个字节
			char str[] = new char[16 * 2]; // 每个字节用 16 进制表示的话，使用两个字符，
											// 所以表示成 16 进制需要 32 个字符
			int k = 0; // 表示转换结果中对应的字符位置
			for (int i = 0; i < 16; i++) { // 从第一个字节开始，对 MD5 的每一个字节
											// 转换成 16 进制字符的转换
				byte byte0 = tmp[i]; // 取第 i 个字节
				// A byte is sign-extended when promoted to int, so 0xA3 becomes 0xFFFFFFA3. Then
				// >>> 4 gives 0x0FFFFFFA, and & 0xf (applied after the shift) gives 10, which maps
				// to 'a'. The low nibble 3 maps to '3', so the byte renders as "a3".
				str[k++] = hexDigits[byte0 >>> 4 & 0xf]; // 取字节中高 4 位的数字转换,
															// >>>
															// 为逻辑右移，将符号位一起右移
				str[k++] = hexDigits[byte0 & 0xf]; // 取字节中低 4 位的数字转换
			}
			s = new String(str); // 换后的结果转换为字符串

		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}


	//图片上传
	public static InputStream uploadImageFile(String uploadUrl,
			List<NameValuePair> params, 
			InputStream inputStream,
			String formName,
			String filename,
			String cookieString) throws IOException {
		// Uses the fixed boundary "*****" for callers that don't supply one.
		String boundary = "*****";
		return uploadImageFile(uploadUrl,params,inputStream,formName,filename,cookieString,boundary);
	}
	// 图片上传
	public static InputStream uploadImageFile(String uploadUrl,
			List<NameValuePair> params, 
			InputStream inputStream,
			String formName,
			String filename,
			String cookieString,
			String boundary) throws IOException {
		// Writes the multipart body by hand. There is an opening delimiter, then one part per form
		// parameter, then the file part, then the closing delimiter, with every line ending in
		// CRLF.
		String end = "\r\n";
		String twoHyphens = "--";
		URL url = new URL(uploadUrl);
		HttpURLConnection con = (HttpURLConnection) url.openConnection();

		/* 允许Input、Output，不使用Cache */
		con.setDoInput(true);
		con.setDoOutput(true);
		con.setUseCaches(false);
		/* 设置传送的method=POST */
		con.setRequestMethod("POST");
		
		/* 设置编码 */
		con.setRequestProperty("charset", "UTF-8");
		con.setRequestProperty("cookie", cookieString);

		/* 设置header */ 
		con.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);
		try {
			/* 设置DataOutputStream */
			DataOutputStream ds = new DataOutputStream(con.getOutputStream());
			// The body must begin with "--" plus the boundary before the first part header.
			ds.writeBytes(twoHyphens + boundary+ end);
		
			/*以键值对方式提交自定义参数*/
			for (NameValuePair nvp : params) {
				// Iterates params directly, so params must be non-null, though it may be empty.
				// Values are sent as UTF-8 bytes, but names are written with writeBytes, which
				// keeps only the low byte of each char.
				ds.writeBytes("Content-Disposition: form-data; name=\""+nvp.getName()+"\""+ end + end);
				ds.write(nvp.getValue().getBytes("UTF-8"));
				// The delimiter that closes one parameter part also opens the next part, or the
				// file part after the last parameter.
				ds.writeBytes(end + twoHyphens + boundary+ end);
			}
		
			/*以二进制方式写入要上传的图片*/
			ds.writeBytes("Content-Disposition: form-data; " + 
			                "name=\""+formName+"\";"+ 
			                "filename=\""+filename+"\"" + end);
			// The file part is always labelled image/pjpeg, whatever the actual content is.
			ds.writeBytes("Content-Type: image/pjpeg" + end + end);
			int bufferSize = 1024;
			byte[] buffer = new byte[bufferSize];
			int length = -1;
			// Copies the caller's stream in 1 KB chunks until read returns -1.
			while ((length = inputStream.read(buffer)) != -1) {
				ds.write(buffer, 0, length);
			}
		
			/* close streams */
			ds.writeBytes(end);
			// The trailing "--" after the boundary marks the end of the multipart body.
			ds.writeBytes(twoHyphens + boundary + twoHyphens + end);

			// This method closes the caller's inputStream on both success and failure, so the
			// caller must not reuse it.
			inputStream.close();
			ds.flush();
			ds.close();

			// Returns the server's response stream. The caller reads and closes it, and the
			// connection stays open for that read.
			return con.getInputStream();
		} catch (IOException e) {
			// On any I/O failure, closes the caller's stream and drops the connection before
			// rethrowing the original exception.
			inputStream.close();
			con.disconnect();
			throw e;
		}

	}

	//post请求主函数
	public static InputStream post(String url,
			List<NameValuePair> params,
			String cookieString) throws IOException {
		// Form-encodes params as UTF-8, returns the 200 response body without line breaks as a
		// UTF-8 byte stream, and otherwise throws.
		try {
			HttpPost httpRequest = new HttpPost(url);
			//sevletCookie
			if(cookieString != null)
			{
				httpRequest.setHeader(COOKIE, cookieString);	
			}
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = HttpManager.execute(httpRequest);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			Log.i("url", url);
			Log.i("XmlUtils.getPageInputStream", "statusCode:" + statusCode);

			// Only exactly 200 counts as success. Redirects or 204 end in the error branch.
			if (statusCode == HttpStatus.SC_OK) {
				String result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
				Log.i("url", url);
				result = eregiReplace(STR_RETURN_SPACE,"",result);
				return new ByteArrayInputStream(result.getBytes("UTF-8"));
			} else {
				String result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
				Log.i("result", result);
				throw new IOException("连接出错");
			}
		} catch (Exception e) {
			Log.w(HTTP_UTILS, e.toString());
			// The catch also swallows the IOException thrown for non-200 statuses, so callers
			// always see a new IOException with the same message and without the original cause.
			throw new IOException("连接出错");
		}
	}
	/**
	 * Does the same as post but returns the cleaned body as a String, with no re-encoding to
	 * bytes.
	 */
	public static String httpPost(String url,
			List<NameValuePair> params,
			String cookieString) throws IOException {
		try {
			HttpPost httpRequest = new HttpPost(url);
			//sevletCookie
			if(cookieString != null)
			{
				httpRequest.setHeader(COOKIE, cookieString);	
			}
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = HttpManager.execute(httpRequest);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			Log.i("url", url);
			Log.i("XmlUtils.getPageInputStream", "statusCode:" + statusCode);

			if (statusCode == HttpStatus.SC_OK) {
				String result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
				Log.i("url", url);
				return eregiReplace(STR_RETURN_SPACE,"",result);
			} else {
				String result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
				Log.i("result", result);
				throw new IOException("连接出错");
			}
		} catch (Exception e) {
			Log.w(HTTP_UTILS, e.toString());
			throw new IOException("连接出错");
		}
	}

	//get请求主函数
	public static String httpGet(String url,
			String cookieString) throws IOException {
		// Plain GET with an optional cookie. It returns the body with line breaks removed.
		try {
			HttpGet httpRequest = new HttpGet(url);	
			//sevletCookie
			if(cookieString != null)
			{
				httpRequest.setHeader(COOKIE, cookieString);	
			}
			HttpResponse httpResponse = HttpManager.execute(httpRequest);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			Log.d(HTTP_UTILS, "url:" + url);
			Log.d(HTTP_UTILS, "statusCode:" + statusCode);
			if (statusCode == HttpStatus.SC_OK) {
				String result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
				result = eregiReplace(STR_RETURN_SPACE,"",result);
				// Response headers are only logged and do not affect the result.
				Header[] headers = httpResponse.getAllHeaders();
				for(Header header:headers)
				{
					Log.i(HTTP_UTILS, "header:" + header.toString());
				}
				return result;
			} else {
				String result = EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
				Log.i(HTTP_UTILS, result);
				throw new IOException("连接出错");
			}
			
		} catch (Exception e) {
			Log.w(HTTP_UTILS, e.toString());
			throw new IOException("连接出错");
		}
	}
	public static InputStream get(String url,
			String cookieString) throws IOException {
		// GET variant that returns the cleaned body as a UTF-8 byte stream.
		try {
			HttpGet httpRequest = new HttpGet(url);	
			//sevletCookie
			if(cookieString != null)
			{
				httpRequest.setHeader(COOKIE, cookieString);	
			}
			HttpResponse httpResponse = HttpManager.execute(httpRequest);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			Log.d(HTTP_UTILS, "url:" + url);
			Log.d(HTTP_UTILS, "statusCode:" + statusCode);
			if (statusCode == HttpStatus.SC_OK) {
				String result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
				result = eregiReplace(STR_RETURN_SPACE,"",result);
				return new ByteArrayInputStream(result.getBytes("UTF-8"));
			} else {
				// Unlike httpGet, the error body is not read or logged here.
				throw new IOException("连接出错");
			}
		} catch (Exception e) {
			Log.w(HTTP_UTILS, e.toString());
			throw new IOException("连接出错");
		}
	}
	
	public static InputStream get(String url) throws IOException {
		// Sends the request with no Cookie header.
		return get(url, null);
	}
	
}
