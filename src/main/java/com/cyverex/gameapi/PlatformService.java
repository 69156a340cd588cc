/*
 * Serves as the base for platform adapters: every hook except setup and purchase returns a
 * default, mostly an empty string, so a subclass overrides only the calls its platform needs. The
 * Sobot customer-service support is built in. setUpZhichi reads an app key from the manifest
 * meta-data, sets zhichi_support and registers an unread-count receiver. customAction then opens
 * the chat or reports unread messages, and destroy tears both down. The remaining helpers build
 * the JSON payloads and the order custom-info string sent to the game, and map the device locale
 * to a language code. Methods that call parent need that field set beforehand; currentAct is
 * optional and falls back to parent.
 */
package com.cyverex.gameapi;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.cyroza.engine.PTPlatform;
import com.cyroza.engine.controller.PTController;
import com.cyroza.manager.AnalyticsManager;
import com.cyverex.facebook.FBHelper;
import com.cyverex.gameapi.module.RWebView;
import com.cyverex.gameapi.module.ShareSobotReceiver;
import com.cyverex.gameapi.util.ActionListener;
import com.cyverex.gameapi.util.StoreItem;
import com.sobot.chat.SobotApi;
import com.sobot.chat.api.model.Information;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * 平台统一接口
 * 平台通过重写这些接口接入，未重写时返回默认值
 */
public abstract class PlatformService {
    /**
     * Listener slots are public and nothing in this class reads or assigns them; they are left for
     * subclasses and callers to fill and invoke.
     */
    public ActionListener initListener;
    public ActionListener loginListener;
    public ActionListener purchaseListener;
    public ActionListener exitListener;
    public ActionListener checkPayListener;
    /**
     * Many methods here dereference parent without a null check (customAction, openURLWithBrowser,
     * the chat calls), so it must be assigned before they run; destroy alone tests it for null.
     */
    protected Activity parent;
    /**
     * Stays null until setCurrentActivity is called; getCurrentActivity then falls back to parent,
     * but gameLoginCallback reads this field directly.
     */
    protected Activity currentAct = null;

    /**
     * <p/>
     * 智齿客服
     */
    private String zhichi_appkey;
    /**
     * Defaults to false, so the chat and unread-count actions refuse to work until setUpZhichi has
     * found a non-empty app key.
     */
    private boolean zhichi_support;
    /**
     * Non-null only while the receiver is registered; setUpZhichi and destroy test it so
     * registration and unregistration each happen at most once.
     */
    private ShareSobotReceiver sobotReceiver;

    /**
     * 初始化智齿客服参数
     *
     * @param parent
     */

    public void setUpZhichi(Activity parent) {


        // Any failure below, including a null metaData bundle when the manifest declares no
        // meta-data, is caught and printed, which leaves zhichi_support at its previous value.
        try {
            ApplicationInfo applicationInfo = parent.getPackageManager().getApplicationInfo(
                    parent.getPackageName(), PackageManager.GET_META_DATA);
            // The key is kept for startZhiChiCustomerService, which copies it into each chat
            // Information object.
            zhichi_appkey = applicationInfo.metaData.getString("zhichi_appkey");

            // An absent or empty key turns the whole Sobot integration off; none of the SDK calls
            // below are made in that case.
            if (TextUtils.isEmpty(zhichi_appkey)) {


                System.out.println("zhichi_appkey == null");

                zhichi_support = false;
            } else {

                zhichi_support = true;

                // The two drawable ids come from this package's R class, so those resources must
                // exist in the app or notifications fail to resolve their icons.
                SobotApi.setNotificationFlag(parent, true, R.drawable.zhichi_small_icon, R.drawable.zhichi_icon);

                // sdk初始化-需要在主应用程序进行初始化设置，自控件的activity不要做初始化设置
                SobotApi.initSobotChannel(parent);

                IntentFilter filter = new IntentFilter();
                filter.addAction("sobot_unreadCountBrocast");
                // The receiver is registered once, on the activity passed in, and listens only for
                // the action added above. destroy unregisters it.
                if (sobotReceiver == null) {
                    sobotReceiver = new ShareSobotReceiver();
                    parent.registerReceiver(sobotReceiver, filter);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 初始化参数setup
     */
    abstract public void setup(Activity parent, ActionListener listener);

    /**
     * 购买接口purchase
     */
    abstract public String purchase(StoreItem product, ActionListener listener);

    /**
     * 全局退出接口,释放所有资源
     */
    public void destroy() {
        // A null parent skips cleanup entirely, and any exception from the SDK or from
        // unregistering is swallowed, so destroy never throws.
        if (null != parent) {
            try {
                if (!this.zhichi_support) {

                    Log.e("PlatformService", "zhichi unsupport");

                } else {

                    // Teardown runs only when setUpZhichi enabled support; otherwise the SDK was
                    // never initialised and only an error log is written.
                    SobotApi.disSobotChannel(parent);
                    SobotApi.exitSobotChat(parent);
                    // Nulling the field after unregistering lets a second destroy call skip the
                    // unregister, which would otherwise throw for a receiver that is no longer
                    // registered.
                    if (sobotReceiver != null) {
                        parent.unregisterReceiver(sobotReceiver);
                        sobotReceiver = null;
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * 返回平台前缀
     *
     * @return
     */
    public String getPlatformPrefix() {
        return "";
    }

    /**
     * Activity结果回调
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * 自定义平台操作
     *
     * @param data
     * @param listener
     *
     * @return
     */
    public String customAction(final JSONObject data, final ActionListener listener) {
        Log.w("PlatformService", "customAction data:" + data);

        try {

            String action = data.optString("action");
            // If "parms" is missing, optJSONObject returns null and this line throws; the outer
            // catch then makes the whole call return "".
            String value = data.optJSONObject("parms").optString("value");

            Log.w("PlatformService", "value:" + data);

            if ("customAction".equals(action)) {

                // Spaces are stripped from the joined model and release, e.g. model "AB 12" and
                // release "13" give "AB12_13".
                if ("getDeviceType".equals(value)) {//获取设备名称
                    return (android.os.Build.MODEL + "_" + android.os.Build.VERSION.RELEASE).replace(" ", "");
                }

                // Both outcomes of this check return "", so the console line is its only visible
                // effect; any other value also falls through to the empty result.
                if ("helpshift".equals(value)) {//判断helpshift配置是否正确

                    ApplicationInfo applicationInfo = parent.getPackageManager().getApplicationInfo(
                            parent.getPackageName(), PackageManager.GET_META_DATA);
                    String helpshift = applicationInfo.metaData.getString("helpshift_api_key");

                    if (TextUtils.isEmpty(helpshift)) {

                        System.out.println("helpshift_api_key == null");
                        return "";
                    }
                }

                return "";

            } else if ("startZhiChiCustomerService".equals(action)) {

                // 客服对话视图 入口

                try {

                    // A failed or skipped setUpZhichi leaves support off, so the chat is not
                    // opened and the caller just gets "".
                    if (!this.zhichi_support) {

                        Log.e("PlatformService", "zhichi unsupport");
                        return "";
                    }

                    // getString throws when userId or nickName is absent; the inner catch then
                    // skips opening the chat and the action still returns "".
                    String userId = data.optJSONObject("parms").getString("userId");
                    String nickName = data.optJSONObject("parms").getString("nickName");

                    // 构造聊天参数
                    Information info = new Information();
                    info.setAppkey(zhichi_appkey);
                    // 设置用户id
                    info.setUid(userId);
                    // 设置用户昵称
                    info.setUname(nickName);

                    // 显示电话
                    info.setShowPhoneTv(true);

                    info.setArtificialIntelligence(false);


                    // The avatar is set only when "avatarUrl" is non-empty, since optString yields
                    // "" for a missing key.
                    if (!TextUtils.isEmpty(data.optJSONObject("parms").optString("avatarUrl"))) {
                        // 设置用户头像
                        info.setFace(data.optJSONObject("parms").optString("avatarUrl"));
                    }

                    info.setInitModeType(-1);

                    // 启动智齿聊天窗口
                    SobotApi.startSobotChat(this.parent, info);

                } catch (Exception e) {

                }

                // The chat opens asynchronously; the game receives "" whether or not it opened.
                return "";

            } else if ("getZhiChiUnreadMessageNum".equals(action)) {

                try {

                    if (!this.zhichi_support) {

                        Log.e("PlatformService", "zhichi unsupport");
                        return "0";
                    }
                    Log.d("zhichi", "unReadMessageNum:" + SobotApi.getUnreadMsg(this.parent));
                    // Counts of zero or below are reported as "0", positive counts as their
                    // decimal text, e.g. 3 gives "3"; an SDK exception makes the result ""
                    // instead.
                    return (SobotApi.getUnreadMsg(this.parent) > 0) ? (SobotApi.getUnreadMsg(this.parent) + "") : "0";

                } catch (Exception e) {

                    return "";
                }

            } else {

                // Unknown action names are not errors; they simply return "".
                return "";
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only when the outer try throws, for example when "parms" is missing.
        return "";
    }

    /**
     * <p/>
     * 验证充值情况
     *
     * @param userName
     */
    public String checkPay(String userName) {
        return "";
    }

    public String checkPay(final JSONObject product, final ActionListener listener) {
        return "";
    }

    /**
     * 防沉迷查询接口
     */
    public String antiAddict(final JSONObject inputPackage, final ActionListener listener) {

        return "";
    }

    /**
     * 强制更新应用
     */
    public String forceUpdateApp(final JSONObject data, final ActionListener listener) {

        return "";
    }

    /**
     * 根据服务器传递过来的状态，来返回给客户端
     */
    public String purchaseCallback(final int actionType, final JSONObject data) {

        return "";
    }

    /**
     * 获取玩家平台UID
     */

    public String getUID() {
        return "";
    }

    /**
     * 获取支付地址
     */
    public String getPaymentURL() {
        return "";
    }

    /**
     * <p/>
     * 客户端绑定RAY平台账号
     */
    public String bindAccount(final JSONObject data, final ActionListener listener) {

        return "";
    }

    /**
     * @param _parent
     */

    public void attachBaseContext(final Activity _parent) {

    }

    /**
     * 用户登录
     */
    public String login(final JSONObject data, final ActionListener listener) {
        return "";
    }

    /**
     * 用户登出
     */
    public String logout(final JSONObject data, final ActionListener listener) {
        return "";
    }

    /**
     * 退出游戏SDK
     */

    public String onExit(final JSONObject data, final ActionListener listener) {
        // Unlike the other defaults, this forwards response code 9998 to the game with no data and
        // returns null instead of "".
        GameAPI.outputResponse(9998, null, null);

        return null;
    }

    /**
     * 打开论坛
     */
    public String showForum(final JSONObject data, final ActionListener listener) {

        return "";
    }

    /**
     * 邀请好友
     */
    public String inviteFriend(final JSONObject data, final ActionListener listener) {
        return "";
    }

    /**
     * 显示LINE空间
     */
    public String showLine(final JSONObject data, final ActionListener listener) {
        return "";
    }

    /**
     * 操作工具栏
     */
    public String onOperateToolbar(final JSONObject data) {
        return "";
    }

    /**
     * 联系客服
     */
    public String contactGM(final JSONObject data, final ActionListener listener) {
        return "";
    }

    /**
     * 显示自定义面板
     */
    public String showCustomPanel(final JSONObject data, final ActionListener listener) {

        return "";
    }

    /**
     * 打开分享界面
     */
    public String postFeed(final JSONObject data, final ActionListener listener) {

        return "";
    }

    public void postFeed(final String name, final String caption, final String desc,
                         final String link, final String imgURL, final int callBackActionType) {

    }

    public void getMyInfo(final JSONObject parms) {

    }

    public void getFriend(final JSONObject parms) {

    }

    /**
     * 关闭设置窗口
     */
    public void onSettingWindowClose() {

    }

    /**
     * 打开设置窗口
     */
    public void onSettingWindowOpen() {

    }

    /**
     * 登录接口---（多渠道接口）
     */
    public String loginWithMultiChannel(final JSONObject data, final
    ActionListener listener) {

        return "";
    }

    /**
     * 登录给到客户端---（多渠道接口）
     */
    public String onServerLoginReturn(final JSONObject data) {

        return "";
    }

    /**
     * 消耗多余游戏币
     */

    public String consumePurchase(JSONObject object) {

        return "";
    }

    /**
     * google play获取
     */

    public String googleLogin(final JSONObject data, final ActionListener listener) {
        return "";
    }

    /**
     * Ray语言选择设置
     */
    public void setLanguage(JSONObject data, final ActionListener listener) {

    }

    /**
     * 显示积分墙
     */
    public String showOfferWall(JSONObject data, ActionListener listener) {

        return "";
    }

    /**
     * 发送成就
     */
    public String sendAchievement(JSONObject data, ActionListener listener) {
        return "";
    }

    /**
     * 玩家自己自定义接口
     */
    public void kocustomAction() {
    }

    /**
     * 窗口焦点变化
     */
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    /**
     * 游戏接入SDK后暂停
     */
    public String onGamePause() {
        return "";
    }

    /**
     * 游戏接入SDK后恢复
     */
    public String onGameResume() {
        return "";
    }

    /**
     * 游戏启动
     */
    public String onGameStart() {
        return "";
    }

    /**
     * 游戏停止
     */
    public String onGameStop() {
        return "";
    }

    /**
     * 游戏重新启动
     */
    public String onGameRestart() {
        return "";
    }

    /**
     * 游戏收到新的Intent
     */
    public String onGameNewIntent(Intent intent) {
        return "";
    }

    /**
     * 保存实例状态
     */
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * 获取C版本号
     */
    public String getCVersion() {

        // A missing or empty config entry falls back to "1", so callers always receive a non-empty
        // version string.
        String ver = GameAPI.getConfigData("raycversion");

        if (ver == null || ver.equals("")) {
            System.out.println("=============cversion is " + ver + " ==============");
            ver = "1";
        }

        return ver;
    }


    /**
     * 显示登录窗口
     */
    public String showLoginCallback(JSONObject data) {
        return "";
    }

    /**
     * 快速登录
     */
    public String quickLoginCallback(JSONObject data) {
        return "";
    }

    /**
     * facebook登录
     */
    public String facebookLoginCallback(JSONObject data) {
        return "";
    }

    /**
     * 悬浮球
     */
    public String showFloatBall(JSONObject data) {
        return "";
    }

    /**
     * 快速登录
     */
    public String quickLogin(final JSONObject data, final ActionListener listener) {
        return "";
    }

    /**
     * 进入平台
     */
    public String enterPlatform(final JSONObject data) {
        return "";
    }

    /**
     * 用户更新信息--角色更换/用户切换/等用户信息更新
     */
    public void updateUserInfo(final JSONObject data) {

    }

    /**
     * 构造市场统计数据
     */
    public JSONObject getMarketActionType(String type, String success, String uid, String pid, String uname,
                                          String pname, String zoneid, String ulv, String viplv, String price,
                                          String productid, String productname, String goldnum, String extra) {

        // putOpt skips null values, so any null argument leaves its key out of the object instead
        // of storing a JSON null.
        JSONObject data = null;

        try {

            data = new JSONObject();
            data.putOpt("type", type);
            data.putOpt("success", success);
            data.putOpt("uid", uid);
            data.putOpt("pid", pid);
            data.putOpt("uname", uname);
            data.putOpt("pname", pname);
            data.putOpt("zoneid", zoneid);
            data.putOpt("ulv", ulv);
            data.putOpt("viplv", viplv);
            data.putOpt("price", price);
            data.putOpt("productid", productid);
            data.putOpt("productname", productname);
            data.putOpt("goldnum", goldnum);
            data.putOpt("extra", extra);

        } catch (Exception e) {

        }

        // The object is created before any put, so even if a put throws, the partly filled object
        // is returned rather than null.
        return data;
    }

    /**
     * 游戏登录给平台
     */
    public String gameLoginCallback(JSONObject data) {

        try {
            // Until the tracker is initialised, the login is not reported at all and "" is
            // returned.
            if (!GameAPI.isPTrackerInit) {
                Log.w("GamepApi-gameLoginCallback", "isPTrackerInit = false");
                return "";
            }

            String username = data.optString("username");
            String zoneid = data.optString("zoneid");
            String gameid = data.optString("gameid");
            String pid = data.optString("pid");
            String regdate = data.optString("regdate");


            AnalyticsManager.GameUserInfo userInfo = new AnalyticsManager.GameUserInfo();
            userInfo.gameUserName = username;
            userInfo.gameUserId = gameid;
            userInfo.serverId = zoneid;
            userInfo.userId = pid;

            // Without a registration date a long toast is shown on the UI thread and registTime
            // stays unset, but the user is still reported. currentAct must be non-null here, or
            // the exception path below runs instead.
            if (TextUtils.isEmpty(regdate)) {

                currentAct.runOnUiThread(new Runnable() {
                    public void run() {

                        Toast.makeText(parent, "请更新libcocos2dlua.so文件", Toast.LENGTH_LONG).show();
                    }
                });

            } else {

                userInfo.registTime = regdate;
            }

            // The channel id comes from the engine controller's app id, not from getChannelID.
            userInfo.channelId = PTController.getInstance().getAppId();

            PTPlatform.getInstance().getAnalyticsManager().analyticsUser(0, userInfo);

            Log.d("CYROZA", userInfo.toString());

        } catch (Exception e) {

            // Any failure, including a null currentAct or an analytics error, only logs the input
            // JSON; the method still returns "".
            Log.e("CYROZA", data.toString());
        }

        return "";
    }

    /**
     * 角色升级
     */

    public String getRayUserLvUp(JSONObject data) {


        return "";
    }


    /**
     * ray读进度条记录
     */
    public String getLoadEnd(JSONObject parm) {

        return "";
    }


    /**
     * ray----新手引导开始时的记录
     */
    public String getRayNoviceGuideStart() {
        return "";
    }

    /**
     * 新手引导结束的记录
     */
    public String getRayNoviceGuideEnd() {
        return "";
    }


    public String callApiWithRetToGame(int type, JSONObject parms) {
        // Delegates straight to GameAPI; a subclass can override this to intercept calls that
        // return a value to the game.
        return GameAPI.callApiWithRetToGame(type, parms);
    }

    /**
     * 取得渠道ID
     */
    public String getChannelID() {
        return "";
    }


    /**
     * ray-----邀请好友
     */
    public void inviteFriend(final String zoneid, final String gameid,
                             final String pid, final String usrlv, final JSONObject parms) {

        try {


            // Without Facebook support nothing is shown and no response reaches the game.
            if (GameAPI.checkIfHasFacebookFunction()) {

                FBHelper.getInstance().showSocialView(parms, new ActionListener() {

                    public void callback(final int actionType, final JSONObject out) {

                        // 9015 is forwarded as {"code":0} with no data, 9016 as
                        // {"code":0,"data":out}; other action types from the social view are
                        // ignored.
                        if (actionType == 9015) {

                            // 不带数据回调给游戏
                            JSONObject data = formatCppData(0, null);
                            GameAPI.outputResponse(9015, data, null);


                        } else if (actionType == 9016) { // 带上返回的数据回调给游戏

                            JSONObject data = formatCppData(0, out);

                            GameAPI.outputResponse(9016, data, null);

                        }
                    }

                });
            }


        } catch (Exception e) {

        }

    }

    /**
     * <p/>
     * 关闭 面板
     */

    public void removeWebView() {

        try {

            if (GameAPI.checkIfHasFacebookFunction()) {

                FBHelper.getInstance().removeWebView();
            }

        } catch (Exception e) {

        }

    }


    /**
     * ray--登录后返回平台数据
     */
    public JSONObject formatDataLoginData(String token, String pid, String nickname,
                                          String loginTime, String sign, String userType, int ifsendtoserver, String pidPre,
                                          String ext1, String ext2,
                                          String ext3) {

        // putOpt skips null arguments, so for example a null nickname omits that key; the int flag
        // is always present.
        JSONObject outputData = new JSONObject();

        try {

            outputData.putOpt("token", token);
            outputData.putOpt("pid", pid);
            outputData.putOpt("nickname", nickname);
            outputData.putOpt("loginTime", loginTime);
            outputData.putOpt("sign", sign);
            outputData.putOpt("userType", userType);
            outputData.putOpt("ifsendtoserver", ifsendtoserver);// 表示服务器接入状态
            outputData.putOpt("pidPre", pidPre);// 用户平台标识
            outputData.putOpt("ext1", ext1);// 备用
            outputData.putOpt("ext2", ext2);// 备用
            outputData.putOpt("ext3", ext3);// 备用

        } catch (JSONException ex) {
            ex.printStackTrace();
            // A JSON failure makes the result null, so callers must handle a null login payload.
            outputData = null;
        }
        return outputData;
    }

    /**
     * ray---获取支付信息和总的价格
     */
    public double getTotalPrice(final StoreItem product) {

        // A null product throws here; no default price is substituted.
        return product.getTotalPrice();
    }

    /**
     * ray---获取orderinfo的customInfo
     */
    public String formatDataCustomInfo(final StoreItem product) {

        // Substituting the literal "" lets the identity check below match whenever itemIndex is
        // empty, because Java string literals are interned.
        String _itemIndex = product.itemIndex().isEmpty() ? "" : product.itemIndex();

        if (_itemIndex == "") {


            // The index falls back to the last "_"-separated part of the product id, e.g.
            // "pack_gold_3" gives "3"; an id with no underscore is used whole.
            String[] str = product.getID().split("_");

            _itemIndex = str[str.length - 1];
        }

        String paymentType = "and";

        // Only a third-pay flag of exactly "1" marks the order "3th"; anything else, including
        // null, keeps "and".
        if ("1".equals(product.getThirdPay())) {

            paymentType = "3th";
        }

        // Eleven fields are joined with "_" in a fixed order, e.g. game 10, zone 2, "and", level
        // 30, VIP 1, timestamp T, UID U, index 3, tu flag 0, price 6.0 and the default empty
        // channel give "10_2_and_30_1_T_U_3_0_6.0_". The receiving side splits on position, so the
        // order must not change.
        StringBuilder sb = new StringBuilder();

        sb.append(product.getGameID());
        sb.append("_");
        sb.append(product.getZoneID());
        sb.append("_");
        sb.append(paymentType);
        sb.append("_");
        sb.append(product.getUserLv());
        sb.append("_");
        sb.append(product.getUserVIPLv());
        sb.append("_");
        sb.append(product.getServerTimestamp());
        sb.append("_");
        sb.append(product.getPlatformUID());
        sb.append("_");
        sb.append(_itemIndex);
        sb.append("_");
        sb.append(GameAPI.tuType ? "1" : "0");
        sb.append("_");
        sb.append(product.getTotalPrice());
        sb.append("_");
        // The base channel id is "", which leaves the string ending in an underscore unless a
        // subclass overrides getChannelID.
        sb.append(getChannelID());

        return sb.toString();
    }

    /**
     * 用浏览器打开链接
     */
    public String openURLWithBrowser(final JSONObject data, final ActionListener listener) {

        // optString yields "" for a missing key, so a request without "url" opens nothing.
        String url = data.optString("url");

        if (!url.isEmpty()) {
            Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            parent.startActivity(it);
        }

        // Returns null in both cases, unlike most defaults here, which return "".
        return null;
    }

    /**
     * 设置当前的activity
     */
    public void setCurrentActivity(Activity _currentAct) {
        currentAct = _currentAct;
    }

    /**
     * 获取当前的activity
     */
    public Activity getCurrentActivity() {


        // Falls back to parent whenever no current activity was set, so callers get null only when
        // both are null.
        if (currentAct != null)
            return currentAct;
        else
            return parent;
    }

    /**
     * 打开webview
     */
    public String openUrlInApp(final JSONObject data, final ActionListener listener) {

        // The runnable reads this request's url and flag later on the UI thread. Only showclose
        // equal to 1 shows the close button; a missing or other value hides it.
        final String url = data.optString("url");
        final boolean showClose = data.optInt("showclose") == 1;

        // Only the thread hop uses this local; the runnable calls getCurrentActivity again when it
        // runs, so the view attaches to whatever activity is current at that moment.
        Activity currentAct = getCurrentActivity();

        currentAct.runOnUiThread(new Runnable() {
            public void run() {

                // The wide viewport and overview mode settings make pages render at their full
                // layout width, scaled down to fit the view.
                RWebView webview = new RWebView(getCurrentActivity(), null);
                webview.getSettings().setUseWideViewPort(true);
                webview.getSettings().setLoadWithOverviewMode(true);

                webview.setCloseBtnVisible(showClose);
                webview.loadUrl(url);
            }
        });

        // Returns before the page loads; the game is not told when the view opens or closes.
        return "";
    }

    /**
     * ray获取包名
     */
    public String getPackageName() {

        String pkgName = "";
        PackageInfo packageInfo;
        try {
            // Asks the package manager for the activity's own package, so the lookup should
            // succeed; if NameNotFoundException is thrown anyway, the stack trace is printed and
            // "" is returned.
            packageInfo = getCurrentActivity().getPackageManager().getPackageInfo(
                    getCurrentActivity().getPackageName(), 0);
            pkgName = packageInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pkgName;
    }

    public JSONObject formatCppData(final int errCode, final Object _data) {

        JSONObject result = new JSONObject();
        try {

            // "code" is always written; "data" is added only for a non-null value that is not an
            // empty String.
            result.putOpt("code", errCode);

            // Null and empty-string data both leave "data" out, so formatCppData(0, null) and
            // formatCppData(0, "") both give {"code":0}.
            if (_data == null) {

            } else if (_data instanceof String && ((String) _data).isEmpty()) {

            } else {

                result.putOpt("data", _data);
            }

        } catch (JSONException e) {

            // A JSON error is reported through GameAPI with code 5, and the possibly incomplete
            // object is still returned.
            GameAPI.errorHandler(5, "Format json data error!");
        }

        return result;
    }

    /**
     * 客户端请求本机语言
     */
    public String getLocaleName() {


        // The result is language and country joined by "_", e.g. "en_US"; a locale with no country
        // gives "en_".
        StringBuilder builder = new StringBuilder();


        builder.append(Locale.getDefault().getLanguage());

        builder.append("_");
        builder.append(Locale.getDefault().getCountry());

        return builder.toString();
    }

    /**
     * 获取应用的语言
     */
    public String getLanguage() {

        // Locale.toString gives forms such as "zh_CN" or "en_US"; a bare language such as "zh"
        // without a country matches none of the prefixes below and falls through to "en".
        String _locale = Locale.getDefault().toString();

        if (_locale.startsWith("zh_")) {

            // Only the exact strings "zh_TW" and "zh_HK" give traditional Chinese; every other
            // "zh_" value, including one carrying a script or variant suffix, gives simplified.
            if (_locale.equals("zh_TW") || _locale.equals("zh_HK")) {
                // 繁体中文
                return "zh-Hant";
            } else {
                // 简体中文
                return "zh-Hans";
            }
        } else if (_locale.equals("in_ID")) {

            // 印尼语
            return "id";

        } else if (_locale.startsWith("th_")) {

            // 泰语
            return "th";

        } else if (_locale.startsWith("en_")) {

            // 英语
            return "en";

        } else if (_locale.startsWith("de_")) {

            // 德语
            return "de";

        } else if (_locale.startsWith("ru_")) {

            // 俄语
            return "ru";

        } else if (_locale.startsWith("ko_")) {

            // 韩语
            return "ko";

        } else if (_locale.startsWith("es_")) {

            // 西班牙语
            return "es";

        } else if (_locale.startsWith("tr_")) {

            // 土耳其语
            return "tr";

        } else if (_locale.startsWith("pt_")) {

            // 葡萄牙语
            return "pt";
        } else if (_locale.startsWith("fr_")) {

            // 法国
            return "fr";
        }

        // 默认英语
        return "en";
    }


    public static String stat_func() {
        return "";
    }

    /**
     * 获取Android系统版本号
     */
    public String getAndroidOSVersion(JSONObject json, ActionListener listener) {

        // Both arguments are ignored; the API level is returned as decimal text, e.g. 33 gives
        // "33".
        int versionInt = android.os.Build.VERSION.SDK_INT;

        System.out.println("versionInt--->" + versionInt);
        return versionInt + "";
    }

    /**
     * 判断字符串是否包含Emoji表情
     */
    private static boolean containsEmoji(String source) {

        // Null and empty input both count as containing no emoji, so filterEmoji returns them
        // unchanged.
        if (source == null || source.length() == 0) {
            return false;
        }

        int len = source.length();

        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);

            // A char counts as emoji when it lies outside the allowed ranges: tab, line feed,
            // carriage return, 0x20 to 0xD7FF and 0xE000 to 0xFFFD. Each half of a surrogate pair
            // (0xD800 to 0xDFFF) therefore counts, as do other control characters and 0xFFFE and
            // 0xFFFF.
            if (isEmojiCharacter(codePoint)) {//该字符是Emoji表情
                return true;
            }
        }
        return false;
    }

    /**
     * 判断字符是否为Emoji表情
     */
    private static boolean isEmojiCharacter(char codePoint) {

        // 不在正常字符范围内即视为Emoji表情
        return !(codePoint == 0x0 || codePoint == 0x9 || codePoint == 0xA || codePoint == 0xD ||
                (codePoint >= 0x20 && codePoint <= 0xD7FF) ||
                (codePoint >= 0xE000 && codePoint <= 0xFFFD) ||
                (codePoint >= 0x10000 && codePoint <= 0x10FFFF));
    }

    /**
     * 过滤表情
     */
    public String filterEmoji(JSONObject json) {

        // A missing "parms" object makes this line throw a NullPointerException, which is not
        // caught here; a missing "value" gives "" and is returned unchanged.
        String source = json.optJSONObject("parms").optString("value");

        if (containsEmoji(source)) {
            // The builder is created lazily on the first kept char, so its staying null means no
            // char was kept.
            StringBuilder buf = null;
            int len = source.length();
            System.out.println("changdu," + len);

            for (int i = 0; i < len; i++) {
                char codePoint = source.charAt(i);

                // Chars are tested one at a time, so a supplementary character, stored as two
                // surrogate halves, is dropped as two chars, e.g. "a" followed by a surrogate pair
                // gives "a".
                if (!isEmojiCharacter(codePoint)) { // 非Emoji字符则保留
                    if (buf == null) {
                        buf = new StringBuilder(source.length());
                    }
                    System.out.println("fei_emoji======");
                    buf.append(codePoint);

                } else {

                    System.out.println("emoji=====");
                }
            }

            if (buf == null) {

                // When every char was filtered out, the result is null rather than "", so callers
                // must handle null.
                return null;

            } else {

                // A buffer holding every char means nothing was removed, so the original string is
                // returned without building a new one.
                if (buf.length() == len) {//这里的意义在于尽可能少的toString，因为会重新生成字符串

                    return source;

                } else {

                    return buf.toString();
                }
            }
        } else {
            // Text with no emoji is returned as is, without copying.
            return source;
        }
    }


}
