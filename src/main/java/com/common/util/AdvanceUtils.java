/*
 * Finds a last known device location, then on a background thread asks a public geocoding web
 * service for a readable address and posts it to the caller's Handler as a MSG_LOCATION message.
 * It also shows a toast built from a custom layout. MswGetLocation stores the fix and the handler
 * in instance fields, and the worker thread reads them only when it runs. A second call on the
 * same instance therefore replaces what an unfinished lookup will read.
 */
package com.common.util;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fennoro.mashangwan.MsgDefine;
import com.fennoro.mashangwan.R;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AdvanceUtils {
	
	private Location location;
	private String provider;
	private Handler location_handler;
	
	/**
	 * Returns true only when a cached fix exists and the geocoding thread has been started; the
	 * address itself arrives later through the handler, not in the return value. GPS is chosen
	 * over network when both are enabled. With neither enabled it returns false and sends no
	 * message.
	 */
	public boolean MswGetLocation(Handler handler, Context context){
		boolean bRet = false;
		LocationManager locationManager;
		
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);  
 
		List<String> providers = locationManager.getProviders(true);
		if(providers.contains(LocationManager.GPS_PROVIDER)) {  
        	provider = LocationManager.GPS_PROVIDER;
        }else if(providers.contains(LocationManager.NETWORK_PROVIDER)){  
        	provider = LocationManager.NETWORK_PROVIDER;  
        }else {  
        	return bRet;
        }  
		
		// getLastKnownLocation does not request a fresh fix, so it can return null on a device
		// that has not located recently; in that case the method returns false and no message is
		// ever posted.
		location = locationManager.getLastKnownLocation(provider); 
		
		if (location!=null) {
			getGeoCoding(handler);
			bRet = true;
		}
		return bRet;
	}
	
	/**
	 * The URL is built from the stored fix: latitude 31.2 and longitude 121.5 give
	 * "latlng=31.2,121.5&sensor=false". The Accept-Language header asks for Chinese address text.
	 */
	private void getGeoCoding(Handler handler){   
  
        location_handler = handler;
		new Thread(new Runnable(){
           
		public void run() {
			try{
			   StringBuilder url = new StringBuilder();
			   url.append("http://maps.google.cn/maps/api/geocode/json?latlng=");
			   url.append(location.getLatitude()).append(",");
			   url.append(location.getLongitude());
			   url.append("&sensor=false");
               
			   // 获得http Client请求
			   HttpClient httpClient = new DefaultHttpClient();
			   // Get请求
			   HttpGet httpGet = new HttpGet(url.toString());
			   // 设置头信息
			   httpGet.addHeader("Accept-Language", "zh-CN");
			   // 提交请求
			   HttpResponse response = httpClient.execute(httpGet);
			   // 判断是否请求成功
			   if (response.getStatusLine().getStatusCode() == 200) {
                   
			    // 获得响应信息
			    String result = EntityUtils.toString(
			      response.getEntity(), "utf-8");
			    // 获得JSON对象
			    JSONObject jsonObject = new JSONObject(result);
			    // 获取results节点
			    JSONArray resultArray = jsonObject.getJSONArray("results");
			    // Only the first result's formatted_address is posted. A non-200 status or an
			    // empty results array posts nothing, so the handler cannot count on a reply.
			    if (resultArray.length() > 0) {
			    	// 获得数组中的第一个对象
			    	JSONObject subObject = resultArray.getJSONObject(0);
                    // 获得格式化以后的位置
			    	String address = subObject.getString("formatted_address");
						Message m = new Message();
						m.what = MsgDefine.MSG_LOCATION;
						m.obj = address;
						location_handler.sendMessage(m);
			    } 
			   }
			}catch(Exception e){
				    // Any failure (network, bad JSON, missing key) posts MSG_LOCATION with the
				    // literal text "null" rather than a null object, so receivers must compare
				    // against that string.
				    Message m = new Message();
					m.what = MsgDefine.MSG_LOCATION;
					m.obj = "null";
					location_handler.sendMessage(m);
			}
		}
       }).start();
	}
	
	/**
	 * Inflates the custom layout on every call and shows the text at the bottom centre, 180 pixels
	 * up from the edge, for the short duration.
	 */
	public void mswToast(Activity activity, String strTxt){
		LayoutInflater inflater = activity.getLayoutInflater();
        View toastLayout = inflater.inflate(R.layout.toast_layout, null);
        Toast toast = new Toast(activity);
        TextView txt = (TextView)toastLayout.findViewById(R.id.toast_tv);
        txt.setText(strTxt);
        toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 180);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toastLayout);
        toast.show();
	}
}
