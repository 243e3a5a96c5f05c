/*
 * Bridges JavaScript calls into a ServiceListener: start and end requests, the current song's name
 * and picture, and the play state. A flag makes repeated StartService calls reach createService
 * once until EndService clears it. Payloads are cast to JSONObject and read by key, so a missing
 * key throws JSONException to the caller.
 */
package com.example.littleGame.utils;

import android.content.Context;
import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceApi {

	Context mContext;
	private boolean isStartServices = false;
	private ServiceListener listener = null;

	public ServiceApi(Context mContext,ServiceListener listener) {
		this.mContext = mContext;
		this.listener = listener;
	}

	
	/**
	 * 开启服务
	 * 
	 */
	@JavascriptInterface
	public void StartService(Object object) throws JSONException {
		// The flag is set even when no listener exists, so later starts stay ignored until
		// EndService.
		if (!isStartServices) {
			if (null != listener) {
				listener.createService();
			}
			isStartServices = true;
		}
	}
	//传送歌名图片
	@JavascriptInterface
	public void SendSongsName(Object object) throws JSONException {
		if (null != listener) {
			// Any payload that is not a JSONObject fails here with ClassCastException.
			JSONObject s = (JSONObject) object;
			String name = s.getString("name");
			String pic = s.getString("pic");
			listener.sendSongName(name,pic);
		}
	}
	//传送播放状态
		@JavascriptInterface
		public void SendPlayStatus(Object object) throws JSONException {
			if (null != listener) {
				JSONObject s = (JSONObject) object;
				Boolean state = s.getBoolean("state");
				listener.sendSongState(state);
			}
		}
		
		/**
		 * 
		 * 结束時調用
		 */
	@JavascriptInterface
	public void EndService(Object object) throws JSONException {
		if (null != listener) {
			listener.endService();
		}
		// Cleared whether or not a listener exists, so the next StartService calls createService
		// again.
		isStartServices = false;
	}



	public interface ServiceListener {
		/**
		 * 回调创建服务
		 */
		public void createService();
		
		
		/**
		 * 传递组件送的歌
		 */
		public void sendSongName(String name,String pic);
		
		
		/**
		 * 传递播放状态
		 */
		public void sendSongState(Boolean state);


		/**
		 * 结束
		 */
		public void endService();
	}

}
