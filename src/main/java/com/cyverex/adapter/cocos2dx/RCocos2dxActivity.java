/*
 * An Activity built on Cocos2dxActivity that calls the superclass first in each lifecycle, focus
 * and size callback and then passes the event to the matching static GameAPI hook. Activity
 * results and saved state go first to the optional rActivityDelegate and then to GameAPI. The Back
 * key goes to the game through GameAPI.apiCall and is not handled by the default code. The
 * onMarket methods have empty bodies, so they do nothing unless a subclass overrides them.
 */
package com.cyverex.adapter.cocos2dx;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.cyverex.gameapi.GameAPI;
import com.cyverex.gameapi.util.RActivityDelegate;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;

public class RCocos2dxActivity extends Cocos2dxActivity {
	public Handler handler;
	public RActivityDelegate rActivityDelegate;
	/**
	 * Set when a delayed post is queued in onResume and cleared when that post runs, so at most
	 * one is pending at a time.
	 */
	private boolean isEffect = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onPause() {
		super.onPause();
		GameAPI.onGamePause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		GameAPI.onGameRestart();
	}

	@Override
	public void onStart() {
		super.onStart();
		GameAPI.onGameStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		GameAPI.onGameStop();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		GameAPI.onGameNewIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		GameAPI.onGameResume();

		// With no arguments, Handler binds to the calling thread's Looper, so the delayed runnable
		// runs on the thread that called onResume.
		Handler resumeHandler = new Handler();

		// Two resumes 1000 ms apart queue a single 9003 response, because the second resume finds
		// isEffect still true and skips the post.
		if (isEffect == false) {
			isEffect = true;
			resumeHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					
					GameAPI.outputResponse(9003, null, null);
					isEffect = false;
				}
			}, 3000);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The field stays null until some other code assigns it, and it gets the result before
		// GameAPI does.
		if(rActivityDelegate!=null){
			rActivityDelegate.onActivityResult(requestCode, resultCode, data);
		}
		GameAPI.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(rActivityDelegate!=null){
			rActivityDelegate.onSaveInstanceState(outState);
		}
		GameAPI.onSaveInstanceState(outState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Returning true consumes Back, so the superclass never sees it, and the game receives
			// apiCall 14 with an empty string.
			GameAPI.apiCall(14, "", null);
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onSizeChanged_R() {

		super.onSizeChanged_R();

		// Response 9996 is sent after the superclass has handled the change, with no data and no
		// listener.
		GameAPI.outputResponse(9996, null, null);

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		GameAPI.onWindowFocusChanged(hasFocus);
	}
	//初始化
	public void onMarketSDKInit(JSONObject data){
		
	}
	//启动
	public void onMarketForLaunch(JSONObject data){
		
	}
	//登陆
	public void onMarketForLogin(JSONObject data){
		
	}
	//绑定
	public void onMarketForBind(JSONObject data){
		
	}
	//注册
	public void onMarketForRegist(JSONObject data){
		
	}
	//支付
	public void onMarketForPayment(JSONObject data){
		
	}
	//支付成功
	public void onMarketForPaymentSuccess(JSONObject data){
		
	}
	//创建role
	public void onMarketForCreateRole(JSONObject json){}
	//设置账号
	public void onMarketSetAccount(JSONObject json){}
	

}
