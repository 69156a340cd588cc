/*
 * Connects GameAPI's PlatformService hooks to the SuperPlatform SDK. setup reads AppID, SignKey
 * and PacketID from app metadata, getLoadEnd starts SDK init one second later, and login goes to
 * the SDK only after init has succeeded. Role details stored by gameLoginCallback and
 * getRayUserLvUp (zone, role id, name, level) are shared fields that every collect-data report
 * reads. logoutControl is cleared by the SDK's account-switch callbacks and set again by
 * gameLoginCallback, and it decides whether logout opens the SDK's switch-account flow. Each
 * lifecycle hook calls the matching SDK method before delegating to the superclass.
 */
package com.dorvovio.hjqx.ewan.huawei;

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

	// 易玩SDK初始化参数
	private String appId;
	private String signKey;
	private String packetId;

	/**
	 * No shown code reassigns this field, so getChannelID returns an empty string.
	 */
	private String ChannelID = "";

	private String zoneID;
	private String zoneName;
	private String roleID;
	private String roleName;
	private int roleLevel = 0;
	private Boolean ifFirstSetUp = false;
	/**
	 * Set to true only by the init success callback; until then login reports failure at once.
	 */
	private Boolean initFlag = false;
	/**
	 * True by default and after gameLoginCallback; the SDK's account-switch callbacks set it to
	 * false, and while it is false logout does nothing.
	 */
	private Boolean logoutControl = true;

	/**
	 * 原生服务：易玩服务
	 */
	public AndroidYiWanService() {

	}

	@Override
	public String getPlatformPrefix() {
		return "EW_";
	}

	@Override
	public String getChannelID() {
		return this.ChannelID;
	}

	@Override
	public void setup(Activity _parent, ActionListener listener) {
		super.parent = _parent;
		super.initListener = listener;
		// currentAct is captured once here and every later SDK call uses it, so setup must run
		// first; getAppMetaData reads from it and therefore comes after this assignment.
		super.currentAct = this.getCurrentActivity();
		getAppMetaData();
		SuperPlatform.getInstance().onCreate(currentAct);

	}

	@Override
	public String getLoadEnd(JSONObject data) {
		// One-shot timer: initSDK runs 1000 ms later on the timer thread, and the task cancels its
		// own timer so that thread ends; getLoadEnd returns without waiting for init.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				timer.cancel();
				initSDK();
			}
		}, 1000);
		return super.getLoadEnd(data);
	}

	public void initSDK() {
		InitInfo initInfo = new InitInfo();
		initInfo.setAppId(appId);
		initInfo.setSignKey(signKey);
		initInfo.setPacketid(packetId);
		// Debug mode is fixed at 1 whatever BuildConfig.DEBUG holds.
		initInfo.setDebugMode(1);

		SuperPlatform.getInstance().init(currentAct, initInfo,
				new SuperInitListener() {
					@Override
					public void onSuccess() {
						// Success is reported with no data; a failure leaves initFlag false, so
						// every later login call fails immediately.
						GameAPI.outputResponse(19, null,
								initListener);
						initFlag = true;
					}

					// 初始化失败
					@Override
					public void onFail(String err) {
						GameAPI.outputResponse(19, formatCppData(1, err),
								initListener);
					}

				});
	}

	@Override
	public String login(JSONObject param, ActionListener listener) {
		super.loginListener = listener;
		System.out.println("login data :" + param);
		if (initFlag) {
			SuperPlatform.getInstance().login(currentAct,
					new SuperLoginListener() {
						@Override
						public void onSwitchAccountSuccess(SuperLogin login) { // 账号切换成功
							// After a 500 ms delay, code 9010 is posted on the UI thread with no
							// listener, and logoutControl is cleared so logout stays inert until
							// gameLoginCallback runs again.
							final Timer timer = new Timer();
							timer.schedule(new TimerTask() { // 计时器，模拟异步返回结果的情况:
								public void run() {
									timer.cancel();
									currentAct.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// 切换账号成功时游戏应重新打开登录界面或进入游戏到角色选择界面
											GameAPI.outputResponse(9010, null);
										}
									});
								}
							}, 500);
							logoutControl = false;
						}

						@Override
						public void onNoticeGameToSwitchAccount() { // 通知游戏中心切换账号
							final Timer timer = new Timer();
							timer.schedule(new TimerTask() { // 计时器，模拟异步返回结果的情况:
								public void run() {
									timer.cancel();
									currentAct.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// 切换账号成功时游戏应重新打开登录界面或进入游戏到角色选择界面
											GameAPI.outputResponse(9010, null);
										}
									});
								}
							}, 500);
							logoutControl = false;
						}

						@Override
						public void onLoginSuccess(SuperLogin login) { // 用户登录成功
							// 用户登录后通过getToken()取得的Token不能直接用于自身的验证，该Token用于与游戏服务器进行校验验证
							// 务必将其登陆后返回的内容上报游戏服务器服务器端验证后才可登陆到游戏

							String openId = login.getOpenid();
							String token = login.getToken();
							String name = login.getUsername();

							// Packs token, openId and username with the fixed values "4" and 1 and
							// this service's prefix, then wraps the result with status 0.
							JSONObject loginData = formatDataLoginData(token, openId, name, "", "" , "4" , 1, getPlatformPrefix() ,"", "", "");
							JSONObject result = formatCppData(0, loginData);
							GameAPI.outputResponse(13, result, loginListener);
						}

						@Override
						public void onLoginFail(String reason) { // 登陆失败
							// Failure and cancel send the same status-1 result with no data, so
							// the caller cannot tell them apart.
							JSONObject result = formatCppData(1, null);
							GameAPI.outputResponse(13, result, loginListener);
						}

						@Override
						public void onLoginCancel() { // 取消登录
							JSONObject result = formatCppData(1, null);
							GameAPI.outputResponse(13, result, loginListener);
						}
					});
		} else {
			JSONObject result = formatCppData(1, null);
			GameAPI.outputResponse(13, result, loginListener);
		}
		// Returns at once; the actual login result arrives later through loginListener.
		return super.login(param, listener);
	}

	// 采集角色数据
	private void createRoleCollectData() {
		// 角色ID:roleID角色名称:roleName
		CollectInfo collectInfoRCreate = new CollectInfo(
				SuperCollectRoleData
						.getCollectRoleDataType(SuperCollectRoleData.createRole),
				zoneID, zoneName, roleID, roleName, roleLevel, "");
		// The role fields come from gameLoginCallback; if that has not run yet, they are null and
		// the level is 0.
		SuperPlatform.getInstance().collectData(currentAct,
				collectInfoRCreate);
	}

	private void roleUpdateCollectData() {
		// 角色ID:roleID角色名称:roleName
		CollectInfo collectInfoRUp = new CollectInfo(
				SuperCollectRoleData
						.getCollectRoleDataType(SuperCollectRoleData.lvUpRole),
				zoneID, zoneName, roleID, roleName, roleLevel, "");
		SuperPlatform.getInstance().collectData(currentAct,
				collectInfoRUp);
	}

	private void roleExitCollectData() {
		// 角色ID:roleID角色名称:roleName
		CollectInfo collectInfoREx = new CollectInfo(SuperCollectRoleData
				.getCollectRoleDataType(SuperCollectRoleData.exitRole),
				zoneID, zoneName, roleID, roleName, roleLevel, "");
		SuperPlatform.getInstance().collectData(currentAct,
				collectInfoREx);
	}

	public void userLoginCollectData() {
		// 角色ID:roleID角色名称:roleName
				CollectInfo collectInfoRUp = new CollectInfo(SuperCollectRoleData.getCollectRoleDataType(SuperCollectRoleData.loginRole) ,zoneID ,zoneName ,roleID
						,roleName ,roleLevel ,"");
				SuperPlatform.getInstance().collectData(currentAct,collectInfoRUp);
	}

	@Override
	public String getRayNoviceGuideEnd() {
		// Role creation is reported when the novice guide finishes.
		createRoleCollectData();
		return super.getRayNoviceGuideEnd();
	}

	// 调用支付
	private String customInfo;
	@Override
	public String purchase(StoreItem item, ActionListener listener) {
		// Stored in a field that each purchase overwrites.
		customInfo = formatDataCustomInfo(item);

		final PayInfo payinfo = new PayInfo();
		// With GameAPI.tuType set, a total of 6.0 becomes 600.0 before the cast to float.
		payinfo.setPrice((float) getTotalPrice(item));
		payinfo.setServerId(item.getZoneID());

		payinfo.setProductName("金币");
		// Integer.valueOf throws NumberFormatException if the gold number is not numeric.
		payinfo.setProductNumber(Integer.valueOf(item.getGoldNum()));
		payinfo.setCutsomInfo(customInfo);
		// The SDK pay call is posted to the UI thread, and its callbacks are empty, so purchase
		// returns "" without reporting any payment outcome.
		this.getCurrentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SuperPlatform.getInstance().pay(currentAct, payinfo,
						new SuperPayListener() {
					@Override
					// 支付完成后
					public void onComplete() {
						// 充值一般会有一定的延迟，建议游戏在支付完成后查询服务器充值结果。
					}

					// 支付失败
					@Override
					public void onFail(String msg) {
						// 支付失败后也建议通知下服务器，以备后续统计游戏相关信息（如果需要）
					}

					// 用户取消支付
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
		// The role-exit report goes out before SDK exit and onDestroy; exceptions from those two
		// are swallowed, so destroy returns normally.
		this.roleExitCollectData();
		try {
			SuperPlatform.getInstance().exit(currentAct);
			SuperPlatform.getInstance().onDestroy(currentAct);
		} catch (Exception e) {

		}
	}

	@Override
	public String logout(JSONObject param, ActionListener listener) {
		// The switch-account flow runs only when logoutControl is true and the SDK reports that
		// switching is available; otherwise logout only returns "".
		if (logoutControl) {
			currentAct.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (SuperPlatform.getInstance().isHasSwitchAccount()) {
						SuperPlatform.getInstance().switchAccount(
								getCurrentActivity());
					}
				}
			});
		}
		return "";
	}

	public void getAppMetaData() {
		// All three values are kept as strings; the second argument is the type hint passed to
		// RayMetaUtil.
		this.appId = RayMetaUtil.getMetaValue(this.currentAct, "AppID", "int");
		this.signKey = RayMetaUtil.getMetaValue(this.currentAct, "SignKey",
				"string");
		this.packetId = RayMetaUtil.getMetaValue(this.currentAct, "PacketID",
				"int");
	}

	@Override
	public String onGameResume() {
		// Each lifecycle hook forwards to the SDK first, then returns the superclass result.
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
	public String onExit(JSONObject info, ActionListener listener) {
		// SDK logout decides the exit path: on game exit it runs destroy, finishes both activities
		// and kills the process; otherwise it sends code 9998 with no data or listener.
		SuperPlatform.getInstance().logout(currentAct,new SuperLogoutListener() {
			@Override
			//游戏已退出
			public void onGameExit() {
				destroy();
				parent.finish();
				if (currentAct != null) {
					currentAct.finish();
				}
				// 结束当前进程
				android.os.Process.killProcess(android.os.Process.myPid());
			}
			//游戏弹出退出框
			public void onGamePopExitDialog() {
				System.out.println("onNo3rdExiterProvide");
				GameAPI.outputResponse(9998, null, null);
			}
		});
		return "";
	}
	@Override
	public String forceUpdateApp(JSONObject version, ActionListener listener) {

		String url = version.optString("updateUrl");
		// A missing or empty updateUrl falls back to a market details URI built from this app's
		// package name.
		if (url.equals("")) {
			String packageName = parent.getPackageName();
			url = "market://details?id=" + packageName;
		}

		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		this.getCurrentActivity().startActivity(intent);
		return "";
	}

	@Override
	public double getTotalPrice(StoreItem item) {
		// tuType multiplies the item total by 100, for example 6.0 becomes 600.0; otherwise the
		// total is returned unchanged.
		return GameAPI.tuType ? (item.getTotalPrice() * 100):item.getTotalPrice();
    }
	
	@Override
	public String gameLoginCallback(JSONObject userinfo) {
		this.roleName = userinfo.optString("username");
		// userlv must be a numeric string; a missing key yields "" and Integer.valueOf throws.
		this.roleLevel = Integer.valueOf(userinfo.optString("userlv"));
		this.zoneID = userinfo.optString("zoneid");
		this.roleID = userinfo.optString("gameid");
		this.zoneName = userinfo.optString("zonename");
		this.userLoginCollectData();
		// Re-enables logout after an account switch had cleared it.
		this.logoutControl = true;
		System.out.println("login data:" + userinfo );
		return "";

	}

	@Override
	public String getRayUserLvUp(JSONObject param) {
		this.roleLevel = Integer.valueOf(param.optString("userlv"));
		this.roleUpdateCollectData();
		return super.getRayUserLvUp(param);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The SDK sees activity results before the superclass does.
		SuperPlatform.getInstance().onActivityResult(requestCode, resultCode,
				data);
		super.onActivityResult(requestCode, resultCode, data);
	}
}
