/*
 * Keeps one shared LocalStorage wrapper bound to a game id and user id. getInstance reuses the
 * cached instance for the same pair; otherwise it destroys the old storage and builds and
 * initializes a new one. On every call it rebinds the given Context. The remaining methods pass
 * key-value operations straight to the current storage.
 */
package com.example.littleGame.utils;

import android.content.Context;
import android.text.TextUtils;

public class LocalStorageHelp {
	private static LocalStorageHelp _instance=null;
	private Context mContext;
	private String gameId;
	private String userId;
	private LocalStorage mLocalStorage;
	private LocalStorageHelp(Context con,String gameId,String userId){
		this.mContext = con;
		this.gameId=gameId;
		this.userId=userId;
		mLocalStorage = new LocalStorage(con,gameId,userId);
		mLocalStorage.init();
	}
	public static LocalStorageHelp getInstance(Context con,String gameId,String userId) {
		if(_instance == null) {
			_instance = new LocalStorageHelp(con,gameId,userId);
		}
		else if(!TextUtils.equals(_instance.gameId,gameId)||!TextUtils.equals(_instance.userId,userId)){
			_instance.mLocalStorage.destroy();
			_instance = null;
			_instance = new LocalStorageHelp(con,gameId,userId);
		}
		// The Context is refreshed even when the instance is reused, so the latest caller's
		// Context is held.
		_instance.mContext = con;
		_instance.mLocalStorage.setContext(con);
		return _instance;
	}
	
	
	
	  public void setItem(String key, String value){
		  mLocalStorage.setItem(key, value);
	  }

	  public String getItem(String key){
		  return mLocalStorage.getItem(key);
	  }

	  public void removeItem(String key){
		  mLocalStorage.removeItem(key);
	  }

	  public void clear(){
		  mLocalStorage.clear();
	  }

	  public String getKey(int i){
		  return mLocalStorage.getKey(i);
	  }

	  public int getLength(){
		  return mLocalStorage.getLength();
	  }
	  
	
	
}
