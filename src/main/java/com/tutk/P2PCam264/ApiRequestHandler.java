/*
 * Turns four message codes into HTTP calls to the API at apiClient.baseUrl, and runs them on the
 * looper the caller supplies. Codes 0 to 2 send GET requests with every parameter in the query
 * string, and msg.obj carries the token for code 0 or the camera uid for codes 1 and 2. Code 3
 * posts a JSON sync body that lists uids read from the local camera database. Exceptions are
 * caught per request, so the sender gets nothing back from this handler.
 */
package com.tutk.P2PCam264;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

final class ApiRequestHandler extends Handler {
	
	/**
	 * Supplies the base URL, app id, device udid, HTTP client and response handler that the
	 * requests use.
	 */
	final ApiClient apiClient;
	
	ApiRequestHandler(ApiClient apiClient, Looper looper) {
		super(looper);
		this.apiClient = apiClient;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		String url;
		HttpGet req;
		
		// msg.what selects the request, and the default branch ignores any other value.
		switch (msg.what) {
		case 0:	// single register
			// Registers the token from msg.obj with this app and device, adding the language from
			// ApiClient.getLanguage().
			url = apiClient.baseUrl.buildUpon()
					.appendQueryParameter("cmd", "reg_client")
					.appendQueryParameter("token", (String)msg.obj)
					.appendQueryParameter("appid", apiClient.appId)
					.appendQueryParameter("udid", apiClient.deviceInfo.getUdid())
					.appendQueryParameter("os", "android")
					.appendQueryParameter("lang", ApiClient.getLanguage())
					.toString();
			req = new HttpGet(url);
			req.addHeader("Content-Type", "application/x-www-form-urlencoded");
			
			try { apiClient.httpClient.execute(req, apiClient.responseHandler); }
			catch (Exception e) { /*do nothing*/ }
			
			break;
			
		case 1:	// register by uid
			// Maps one camera uid to this device, with interval sent as the literal "0".
			url = apiClient.baseUrl.buildUpon()
					.appendQueryParameter("cmd", "reg_mapping")
					.appendQueryParameter("uid", (String)msg.obj)
					.appendQueryParameter("appid", apiClient.appId)
					.appendQueryParameter("udid", apiClient.deviceInfo.getUdid())
					.appendQueryParameter("os", "android")
					.appendQueryParameter("interval", "0")
					.toString();
			req = new HttpGet(url);
			req.addHeader("Content-Type", "application/x-www-form-urlencoded");
			
			try { apiClient.httpClient.execute(req, apiClient.responseHandler); }
			catch (Exception e) { /*do nothing*/ }
			
			break;
			
		case 2: // unregister by uid
			// Removes the uid mapping, using the registration parameters without interval.
			url = apiClient.baseUrl.buildUpon()
					.appendQueryParameter("cmd", "unreg_mapping")
					.appendQueryParameter("uid", (String)msg.obj)
					.appendQueryParameter("appid", apiClient.appId)
					.appendQueryParameter("udid", apiClient.deviceInfo.getUdid())
					.appendQueryParameter("os", "android")
					.toString();
			req = new HttpGet(url);
			req.addHeader("Content-Type", "application/x-www-form-urlencoded");
			
			try { apiClient.httpClient.execute(req, apiClient.responseHandler); }
			catch (Exception e) { /*do nothing*/ }
			
			break;
			
		case 3: // sync all
			String token = (String)msg.obj;
			// Unlike the other cases, sync posts a JSON body to the bare base URL and does not go
			// through apiClient.responseHandler.
			HttpPost post = new HttpPost(apiClient.baseUrl.toString());
			post.addHeader("Content-Type", "application/json");
			
			try {
				JSONObject content = new JSONObject();
	        	content.put("cmd", "sync");
	        	content.put("udid", apiClient.deviceInfo.getUdid());
	        	content.put("token", token);
	        	content.put("appid", apiClient.appId);
	        	content.put("os", "android");
	        	
	        	JSONArray uids = new JSONArray();
	        	CameraDbHelper dbHelper = new CameraDbHelper(apiClient.deviceInfo);
	        	SQLiteDatabase db = dbHelper.getDatabase();
	        	// The orderBy argument carries a LIMIT clause, so at most 10 rows come back in _id
	        	// order; column 1 is dev_uid.
	        	Cursor cursor = db.query("device", new String[]{"_id", "dev_uid"}, null, null, null, null, "_id LIMIT 10");
	        	while (cursor.moveToNext()) {
	        		JSONObject uid = new JSONObject();
	        		uid.put("uid", cursor.getString(1));
	        		// Each uid entry gets interval 0, the same value the reg_mapping request
	        		// sends.
	        		uid.put("interval", 0);
	        		uids.put(uid);
	        	}
	        	cursor.close();
	        	db.close();
	        	content.put("map", uids);
	        	
	        	post.setEntity(new StringEntity(content.toString()));
	        	HttpResponse res = apiClient.httpClient.execute(post);
	        	// Reads the whole response body so the entity is consumed; the text itself is not
	        	// used.
	        	EntityUtils.toString(res.getEntity());
				
			} catch (Exception e) { /*do nothing*/ }
			
			break;

		default: break;	
		} // switch end
	}

}
