/*
 * Connects the game's PlatformService calls to the SuperPlatform SDK and reports results through
 * GameAPI.outputResponse codes. Calls must come in a fixed order: setup reads the manifest
 * metadata and calls the SDK's onCreate, getLoadEnd starts initSDK after a one-second delay, and
 * only a successful init sets initFlag, which login needs. gameLoginCallback and getRayUserLvUp
 * store the role fields that the four collect-data methods send to the SDK. An account switch
 * clears logoutControl so that logout does nothing until gameLoginCallback sets it again. The
 * lifecycle hooks and onActivityResult pass the event to the SDK before the superclass.
 */
package com.cyverex.android.tank;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import cn.mibetia.supersdk.open.CollectInfo;
import cn.mibetia.supersdk.open.InitInfo;
import cn.mibetia.supersdk.open.PayInfo;
import cn.mibetia.supersdk.open.SuperCollectRoleData;
import cn.mibetia.supersdk.open.SuperInitListener;
import cn.mibetia.supersdk.open.SuperLogin;
import cn.mibetia.supersdk.open.SuperLoginListener;
import cn.mibetia.supersdk.open.SuperLogoutListener;
import cn.mibetia.supersdk.open.SuperPayListener;
import cn.mibetia.supersdk.open.SuperPlatform;

import com.cyverex.gameapi.GameAPI;
import com.cyverex.gameapi.PlatformService;
import com.cyverex.gameapi.util.ActionListener;
import com.cyverex.gameapi.util.RayMetaUtil;
import com.cyverex.gameapi.util.StoreItem;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AndroidYiWanService extends PlatformService {
    private String appId;
    private String packetId;
    private String signKey;
    private String ChannelID;
	private Boolean ifFirstSetUp = false;
	/**
	 * Only the init onSuccess callback sets this. If it is still false, login reports failure at
	 * once and never calls the SDK.
	 */
	private Boolean initFlag = false;
	private String customInfo;
	/**
	 * The role fields are filled by gameLoginCallback and read by the collect-data methods. Before
	 * the first login callback the strings are null and the level is 0.
	 */
	private String zoneID;
	private String roleID;
	private String roleName;
	private int roleLevel;
	private String zoneName;
	/**
	 * Starts true, so logout can switch accounts before the first switch event.
	 */
	private Boolean logoutControl = true;
	

	@Override
	public String getPlatformPrefix() {
		return "EW_";
	}

	@Override
	public String getChannelID() {
		return ChannelID;
	}

	@Override
	public void setup(Activity _parent, ActionListener listener) {
		parent = _parent;
		initListener = listener;
		currentAct = getCurrentActivity();
		getAppMetaData();	
		SuperPlatform.getInstance().onCreate(currentAct);
	}

	@Override
	public String getLoadEnd(JSONObject data) {

		// Timer runs the task on its own background thread, so initSDK runs off the UI thread.
		// Cancelling inside run ends that thread after one run. This method returns the superclass
		// result without waiting for init.
		Timer t = new Timer();
		TimerTask task = new TimerTask() {			
			@Override
			public void run() {	
				t.cancel();
				initSDK();
			}
		};
		t.schedule(task, 1000);
		return super.getLoadEnd(data);
	}

	public void initSDK() {
		
		InitInfo info = new InitInfo();
		info.setAppId(appId);
		info.setSignKey(signKey);
		info.setPacketid(packetId);
		info.setDebugMode(1);

		SuperPlatform.getInstance().init(currentAct, info,
				new SuperInitListener() {
					@Override
					public void onSuccess() {
						// Success sends 19 with no data. Failure sends 19 with status 1 and the
						// SDK's error text.
						GameAPI.outputResponse(19, null, initListener);
						initFlag = true;
					}

					@Override
					public void onFail(String err) {
						GameAPI.outputResponse(19, formatCppData(1, err), initListener);
					}
				});
	}

	@Override
	public String login(JSONObject data, ActionListener listener) {

		loginListener = listener;
	     System.out.println("login data :"+data);
		
		// When init has not succeeded, failure goes out on loginListener before this method
		// returns. Both paths end by returning super.login.
		if(initFlag){
			SuperPlatform.getInstance().login(currentAct, new SuperLoginListener() {	
				@Override
				public void onSwitchAccountSuccess(SuperLogin switchData) {
					// This waits 500 ms on a Timer thread, then posts the response to the UI
					// thread. Clearing logoutControl makes logout a no-op until gameLoginCallback
					// sets it again.
					final Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							timer.cancel();
							currentAct.runOnUiThread(new Runnable(){
                                @Override
                                public void run() {
                        			GameAPI.outputResponse(9010, null);
                                }
                            });
						}
					}, 500);
					
					    logoutControl = false;
				}
				
				@Override
				public void onNoticeGameToSwitchAccount() {
					// Handled the same way as onSwitchAccountSuccess: response 9010 goes out 500
					// ms later on the UI thread, and logout is disabled.
					final Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							timer.cancel();
							currentAct.runOnUiThread(new Runnable(){
                                @Override
                                public void run() {
                        			GameAPI.outputResponse(9010, null);
                                }
                            });
						}
					}, 500);
					
                        logoutControl = false;
				}	
				
				@Override
				public void onLoginSuccess(SuperLogin loginData) {

					String userId = loginData.getOpenid();
					String token = loginData.getToken();
					String userName = loginData.getUsername();
					
					// The token, openid and username come from the SDK. The other arguments are
					// fixed values.
					JSONObject formatData = formatDataLoginData( token,userId,userName,"","","4",1,getPlatformPrefix(),"","","");
					GameAPI.outputResponse(13, formatCppData(0,formatData), loginListener);
					
					}

				@Override
				public void onLoginFail(String loginFailData) {
					
							
					// Failure and cancel both send status 1 with no data, so the game receives the
					// same response for each.
					JSONObject formatData = formatCppData(1,null);
					GameAPI.outputResponse(13, formatData, loginListener);

				}


				@Override
				public void onLoginCancel() {
			
					JSONObject formatData = formatCppData(1,null);
					GameAPI.outputResponse(13, formatData, loginListener);

				}
			});
		}else{	
		
			JSONObject formatData = formatCppData(1,null);
			GameAPI.outputResponse(13, formatData, loginListener);
			
		}
		
		return super.login(data, listener);
		
		
	}
	
	/**
	 * The four collect-data methods differ only in the data-type constant. Each sends the role
	 * fields as they stand when it is called.
	 */
	private void createRoleCollectData(){
		CollectInfo collectInfo = new CollectInfo(SuperCollectRoleData.getCollectRoleDataType(SuperCollectRoleData.createRole),
				zoneID, zoneName, roleID, roleName, roleLevel, "");

		SuperPlatform.getInstance().collectData(currentAct, collectInfo);
	}
	
	private void roleUpdateCollectData(){
		CollectInfo collectInfo = new CollectInfo(SuperCollectRoleData.getCollectRoleDataType(SuperCollectRoleData.lvUpRole),
				zoneID, zoneName, roleID, roleName, roleLevel, "");

		SuperPlatform.getInstance().collectData(currentAct, collectInfo);
	}
	
	private void roleExitCollectData(){
		CollectInfo collectInfo = new CollectInfo(SuperCollectRoleData.getCollectRoleDataType(SuperCollectRoleData.exitRole),
				zoneID, zoneName, roleID, roleName, roleLevel, "");

		SuperPlatform.getInstance().collectData(currentAct, collectInfo);
	}
	
	public void userLoginCollectData(){
		CollectInfo collectInfo = new CollectInfo(SuperCollectRoleData.getCollectRoleDataType(SuperCollectRoleData.loginRole),
				zoneID, zoneName, roleID, roleName, roleLevel, "");

		SuperPlatform.getInstance().collectData(currentAct, collectInfo);
	}
	
	@Override
	public String getRayNoviceGuideEnd() {
		// Role-creation data is reported when the novice guide ends, then the superclass result is
		// returned.
		createRoleCollectData();
		return super.getRayNoviceGuideEnd();
	}
	
	@Override
	public String purchase(final StoreItem item, ActionListener listener) {
		
		// The custom info is kept in a field and passed to the SDK through setCutsomInfo.
		customInfo = formatDataCustomInfo(item);
	
		final PayInfo payinfo = new PayInfo();
		// A total of 6.0 becomes 600.0f when GameAPI.tuType is true, and 6.0f when it is false.
		payinfo.setPrice((float) getTotalPrice(item));  
		payinfo.setServerId(item.getZoneID());
		payinfo.setProductName("金币");
		payinfo.setProductNumber(Integer.valueOf(item.getGoldNum()));
		payinfo.setCutsomInfo(customInfo);

		// The pay call is posted to the UI thread, so purchase returns "" before payment starts.
		getCurrentActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				
				SuperPlatform.getInstance().pay(currentAct, payinfo, new SuperPayListener() {
					
					@Override
					public void onFail(String failMsg) {
									
					}
					
					@Override
					public void onComplete() {
						
					}
					
					@Override
					public void onCancel() {
						
					}
				});
				}

		});
		
		
		return "";
	}

	@Override
	public void destroy() {
		// Role-exit data is sent before the SDK exits. Exceptions from exit or onDestroy are
		// caught and ignored, so destroy does not throw from those two calls.
		roleExitCollectData();
		try{
			SuperPlatform.getInstance().exit(currentAct);
			SuperPlatform.getInstance().onDestroy(currentAct);
			
		}catch(Exception e){
			
		}
		

	}
	
	@Override
	public String logout(JSONObject data, ActionListener listener) {
        
		// The account switch happens only while logoutControl is true and the SDK reports it has a
		// switch-account feature. Both checks run on the UI thread.
		if(logoutControl){	
           currentAct.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(SuperPlatform.getInstance().isHasSwitchAccount()){						
				          SuperPlatform.getInstance().switchAccount(getCurrentActivity());                                  			
					}			
					
				}});	
			}
		// Returns "" whether or not a switch was started.
		return "";
	}
	
	public void getAppMetaData() {

		// The type hints "int" and "string" are passed to RayMetaUtil, and all three values are
		// stored as Strings.
		appId = RayMetaUtil.getMetaValue(currentAct, "AppID", "int");
		signKey = RayMetaUtil.getMetaValue(currentAct, "SignKey", "string");
		packetId = RayMetaUtil.getMetaValue(currentAct, "PacketID", "int");

	}
	
	@Override
	public String onGameResume() {	
        SuperPlatform.getInstance().onResume(currentAct);
	    return super.onGameResume();
	}

	@Override
	public String onGamePause() {
		
		SuperPlatform.getInstance().onPause(currentAct);
	    return super.onGamePause();
	}
	
	@Override
	public String onGameStart() {

		SuperPlatform.getInstance().onStart(currentAct);
	    return super.onGameStart();
	}
	
	@Override
	public String onGameRestart() {

		SuperPlatform.getInstance().onRestart(currentAct);
	    return super.onGameRestart();
	}
	
	
	@Override
	public String onGameStop() {

		SuperPlatform.getInstance().onStop(currentAct);
	    return super.onGameStop();
	}
	
	@Override
	public String onGameNewIntent(Intent intent) {

		SuperPlatform.getInstance().onNewIntent(currentAct, intent);
	    return super.onGameNewIntent(intent);
	}
	
	@Override
	public String onExit(JSONObject data, ActionListener listener) {
		

		// The outcome arrives through the SDK listener. This method itself only returns "".
		SuperPlatform.getInstance().logout(currentAct, new SuperLogoutListener() {
			
			@Override
			public void onGamePopExitDialog() {
				System.out.println("onNo3rdExiterProvide");
	    		// When the SDK chooses the game's own dialog, the game gets response 9998 and
	    		// nothing is closed here.
	    		GameAPI.outputResponse(9998, null, null);
				}

			@Override
			public void onGameExit() {
			
				// Order matters here: destroy runs first, then both activities finish, then the
				// process is killed. currentAct is null-checked but parent is not.
				destroy();
				parent.finish();
				if(currentAct!=null){
					currentAct.finish();
				}
				android.os.Process.killProcess(android.os.Process.myPid());
							
			}
		});
		
		
		
		return "";
	}

	@Override
	public String forceUpdateApp(JSONObject data, ActionListener listener) {

		String updateUrl = data.optString("updateUrl");

		if (updateUrl.equals("")) {

			String packageName = parent.getPackageName();
			updateUrl = "market://details?id=" + packageName;

		}

		Uri uri = Uri.parse(updateUrl);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		getCurrentActivity().startActivity(intent);

		return "";
	}
	
	
	@Override
	public double getTotalPrice(StoreItem item) {
		// When tuType is true, the price is scaled by 100. For example, 6.0 becomes 600.0.
		if(GameAPI.tuType)
			return item.getTotalPrice()*100;
        else
		    return item.getTotalPrice();
	}

	@Override
	public String gameLoginCallback(JSONObject data) {
		roleName = data.optString("username");
		// Integer.valueOf throws NumberFormatException when userlv is missing, because optString
		// then returns "", or when userlv is not an integer.
		roleLevel = Integer.valueOf(data.optString("userlv"));
		zoneID = data.optString("zoneid");
		roleID = data.optString("gameid");
		zoneName =data.optString("zonename");		
		userLoginCollectData();		
		// Turns logout back on after an account switch cleared it.
		logoutControl = true;
	    System.out.println("login data:"+data);
		return "";
	}
	
	@Override
	public String getRayUserLvUp(JSONObject data) {
		// Only the level changes here. The zone and role identity stay as gameLoginCallback set
		// them.
		roleLevel = Integer.valueOf(data.optString("userlv"));
		roleUpdateCollectData();
		return super.getRayUserLvUp(data);
	}
	

	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent data) {
		// The SDK gets the result before the superclass does.
		SuperPlatform.getInstance().onActivityResult(requestCode, responseCode, data);
		super.onActivityResult(requestCode, responseCode, data);
	}

}
