/*
 * Connects a Cocos2d-x game's native code to a pluggable PlatformService on Android, with every
 * piece of state held in static fields. setup stores the activity, parses an XML config from
 * assets, starts an analytics SDK on the main thread and wires the given service into
 * PaymentManager. The game then calls apiCall with an integer action type and JSON text, and
 * apiCall routes it to the platform service, the Facebook or VK helpers, the push service or
 * device queries, returning a string at once. Later results go out through outputResponse, either
 * to an ActionListener or queued onto the GL thread through RRunnable into the native
 * apiResponseToGame. Most routing depends on the "platform" element of the parsed config, so setup
 * must run before any other call.
 */
package com.cyverex.gameapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.baidu.android.pushservice.PushManager;
import com.cyroza.engine.PTPlatform;
import com.cyverex.adapter.cocos2dx.RCocos2dxActivity;
import com.cyverex.androidvk.VKHelper;
import com.cyverex.facebook.FBHelper;
import com.cyverex.gameapi.util.ActionListener;
import com.cyverex.gameapi.util.RayMetaUtil;
import com.cyverex.gameapi.util.StoreItem;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class GameAPI
{
    /**
     * Set by setup and read by nearly every method. Only setup, onActivityResult and action 9999
     * test it for null; the lifecycle forwarders and most apiCall cases call it directly, so they
     * need setup to have run with a non-null service.
     */
    public static PlatformService platformAPI;

    /**
     * Read by onExit: while false, exit requests return "" and trigger no callback. Action 9006
     * sets it back to true; this class never sets it to false.
     */
    public static boolean checkIfCanClickRet = true;

    public static boolean tuType = false;


    /**
     * Manifest meta-data keys read through RayMetaUtil.getMetaValue on parent: the first supplies
     * the API key for PushManager.startWork, and the second must hold exactly "On" for
     * checkIfHasBDPushFunction to return true.
     */
    public static String BDPushKeyName = "BDPush_api_key";
    public static String BDPushPower = "BDPushPower";

    /**
     * Native entry point for asynchronous results; Java code reaches it only through apiResponse,
     * which runs it on the GL thread by way of RRunnable.
     */
    public static native void apiResponseToGame(int _actionType, String _data);

    /**
     * Synchronous call into the game that returns its answer as a string; the JSONObject overload
     * below turns null data into "" before calling it.
     */
    public static native String callApiWithRetToGame(int _actionType, String _data);

    /**
     * Synchronous request routed through the game's native code; sendSynRequestToServer wraps it
     * and replaces null data with "".
     */
    public static native String apiSendRequestToGame(int requestType, String url, String data);

    /**
     * Returns at once: the result is wrapped in an RRunnable and queued on the Cocos2d-x GL
     * surface, so the native callback runs on the GL thread and not on the caller's thread.
     */
    public static void apiResponse(int _actionType, String data)
    {
        RRunnable r = new RRunnable(_actionType, data);
        Cocos2dxGLSurfaceView.getInstance().queueEvent(r);
    }

    /**
     * Parsed by initConfig from assets. It stays null when neither config asset opens or parsing
     * fails, and getConfigData reads it with no null check.
     */
    private static Document config;

    /**
     * The activity given to setup; the source of assets, manifest meta-data, the content resolver
     * and system services, the context for push and the activity finished by action 9999.
     */
    static Activity parent = null;

    public static void setup(Activity _parent, PlatformService _platformAPI, ActionListener listener)
    {
        // parent must be assigned first because initConfig and initCyroza both read assets
        // through it. initConfig must also run before any platform-name lookup, since
        // getConfigData reads the parsed document.
        parent = _parent;
        initConfig();

        initCyroza();

        // Assigned only after config and analytics start. When the argument is null,
        // PaymentManager keeps its previous platform and neither setup nor setUpZhichi runs on the
        // service.
        platformAPI = _platformAPI;

        if (platformAPI != null)
        {
            // PaymentManager needs the service before any purchase, because purchase() goes
            // through PaymentManager and not straight to platformAPI.
            PaymentManager.instance().platform = platformAPI;
            platformAPI.setup(_parent, listener);
            platformAPI.setUpZhichi(_parent);
        }
    }

    /**
     * Stays false until the PTPlatform callback reports code 0. It is also set false on a missing
     * asset, a non-zero code or an exception. Because the callback arrives later on the main
     * thread, it can still be false just after setup returns.
     */
    public static boolean isPTrackerInit = false;

    /**
     * Starts the analytics SDK only when its config asset exists; the stream is opened purely as
     * an existence check and closed at once.
     */
    private static void initCyroza(){

        AssetManager am = parent.getAssets();
        try {
            // only probes that the tracker config asset exists
            am.open("CyroZaSDK.xml").close();
        } catch (Exception e) {
            Log.e("GameAPI", "CyroZaSDK.xml");
            isPTrackerInit = false;
            return;
        }
        // The init is posted to the main looper, so PTPlatform.init runs on the UI thread whatever
        // thread called setup, and setup does not wait for it.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                try{
                    PTPlatform.init(parent, new PTPlatform.PlatformInitCompleteCallback() {
                        @Override
                        public void onPlatformInitComplete(int code) {
                            // Code 0 means success; every other code is treated as a failed init.
                            switch (code) {
                                case 0: {
                                    isPTrackerInit = true;
                                    Log.d("CYROZA", "AnalyticspttrackSDK init success");
                                    break;
                                }
                                default: {
                                    isPTrackerInit = false;
                                    Log.e("CYROZA", "AnalyticspttrackSDK init fail");
                                    break;
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    // Covers exceptions thrown synchronously by PTPlatform.init itself; failures
                    // reported later arrive through the callback's default branch instead.
                    isPTrackerInit = false;
                    Log.w("GameAPI", "CyroZaSDK.xml not found,e:" + e.getMessage());
                }
            }
        });
    }

    /**
     * The lifecycle methods from here down pass straight through to platformAPI without a null
     * check; onGameDestory maps to destroy.
     */
    public static void onGameResume(){
        platformAPI.onGameResume();
    }

    public static void onGamePause(){
        platformAPI.onGamePause();
    }

    public static void onGameStart(){
        platformAPI.onGameStart();
    }

    public static void onGameRestart(){
        platformAPI.onGameRestart();
    }

    public static void onGameStop(){
        platformAPI.onGameStop();
    }

    public static void onGameDestory(){
        platformAPI.destroy();
    }

    public static void onGameNewIntent(Intent intent){
        platformAPI.onGameNewIntent(intent);
    }

    public static void onSaveInstanceState(Bundle outState){
        platformAPI.onSaveInstanceState(outState);
    }

    public static void onWindowFocusChanged(boolean hasFocus){
        platformAPI.onWindowFocusChanged(hasFocus);
    }

    public static void setCurrentAcitivity(Activity curActivity) {
        platformAPI.setCurrentActivity(curActivity);
    }

    /**
     * Parses dataJSON into a JSONObject, which is null for null or "" text and also null after a
     * parse error, which errorHandler reports with code 5. The listener is used only when it is an
     * ActionListener; otherwise it is null and later results go to the native callback. Actions
     * with no synchronous answer and unknown types return "".
     */
    public static String apiCall(int actionType, String dataJSON, Object listener)
    {
        // Read once per call from config; many branches below compare it against fixed platform
        // names, exactly and case-sensitively.
        String platformName = GameAPI.getPlatformName();
        JSONObject data = getObjectFromJSON(dataJSON);
        String ret = "";
        ActionListener aListener = null;
        if (listener instanceof ActionListener){
            aListener = (ActionListener)listener;
        }
        switch (actionType)
        {
            // Codes 13 and 30 both go to the same login path.
            case 13:
                ret = login(data, aListener);
                break;
            case 16:
                ret = checkPay(data, aListener);
                break;
            case 12:
                ret = consumePurchase(data);
                break;
            case 11:
                ret = purchase(data, aListener);
                break;
            case 18:
                ret = enterPlatform(data);
                break;
            // May end without reaching the platform service; see onExit for the 201 short path.
            case 14:
                ret = onExit(data,aListener);
                break;
            case 15:
                ret = onToolbar(data);
                break;
            case 30:
                ret = login(data, aListener);
                break;
            case 32:
                // The service's result is not returned; ret stays "".
                platformAPI.onServerLoginReturn(data);
                break;
            
            case 20:
                // Facebook login runs only on Facebook-enabled platforms, and never on
                // androidkunlunz even though it is in that list.
                if (GameAPI.checkIfHasFacebookFunction() && !platformName.equals("androidkunlunz")){
                    FBHelper.getInstance().loginUser();
                }
                break;
            case 21:
                if (GameAPI.checkIfHasFacebookFunction()){
                    FBHelper.getInstance().logout();
                }
                break;
            case 22:
                // Binding uses FBHelper with the callbackHandler int only on Facebook platforms
                // other than these three names; every other platform, Facebook-enabled or not,
                // goes to platformAPI.bindAccount, whose answer becomes ret.
                if (GameAPI.checkIfHasFacebookFunction()
                        && !platformName.equals("memoriki")
                        && !platformName.equals("efunandroidmemoriki")
                        && !platformName.equals("android360ausgoogle")){
                    FBHelper.getInstance().bindUser(data.optInt("callbackHandler"));
                }
                else{
                    ret = platformAPI.bindAccount(data, aListener);
                }
                break;
            case 23:
                // The VK and Facebook checks are independent, but the single VK platform,
                // androidzhongshouyouru, is not in the Facebook list, so for any one platform at
                // most one of the two blocks runs.
                if (GameAPI.checkIfHasVKFunction()){
                    VKHelper.getInstance().postFeed(data.optString("name"),
                            data.optString("caption"),
                            data.optString("description"),
                            data.optString("link"),
                            data.optString("picture"),
                            data.optInt("callbackHandler"));
                }
                if (GameAPI.checkIfHasFacebookFunction()){

                    // The two memoriki variants pass the whole JSON to the service, androidtuerqi
                    // passes the unpacked fields to the service's overload, and every other
                    // Facebook platform posts through FBHelper.
                    if (platformName.equals("memoriki")){
                        platformAPI.postFeed(data, aListener);
                    }
                    else if (platformName.equals("efunandroidmemoriki")){
                        platformAPI.postFeed(data, aListener);
                    }
                    else if (platformName.equals("androidtuerqi")){
                        platformAPI.postFeed(data.optString("name"),
                                data.optString("caption"),
                                data.optString("description"),
                                data.optString("link"),
                                data.optString("picture"),
                                data.optInt("callbackHandler"));
                    }else{
                        FBHelper.getInstance().postFeed(data.optString("name"),
                                data.optString("caption"),
                                data.optString("description"),
                                data.optString("link"),
                                data.optString("picture"),
                                data.optInt("callbackHandler"));
                    }
                }
                break;
            case 2005:
                {
                    // Runs only on Facebook-enabled platforms. memoriki gets the whole JSON; the
                    // efun group gets four string fields and a null object; the next two groups
                    // get four empty strings plus the JSON; any other platform uses FBHelper with
                    // null.
                    if (GameAPI.checkIfHasFacebookFunction()){
                        if (platformName.equals("memoriki")){
                            platformAPI.inviteFriend(data, aListener);
                        }
                        else if (platformName.equals("efunandroiddny")
                                || platformName.equals("efunandroidmemoriki")
                                || platformName.equals("efunandroid360")
                                || platformName.equals("efunandroidnm")
                                || platformName.equals("efunandroidnmopera")
                        ){
                            platformAPI.inviteFriend(data.optString("zoneid"),
                                    data.optString("gameid"),
                                    data.optString("pid"),
                                    data.optString("userlv"),
                                    null);
                        }
                        else if (platformName.equals("androidzhwxingma")
                                || platformName.equals("androidzhenhaowan")
                                || platformName.equals("androidnpko")
                                || platformName.equals("androidsevenga")
                                || platformName.equals("androidkunlun")
                                || platformName.equals("androidkunlunz")
                                || platformName.equals("androidkunlun1mobile")
                                || platformName.equals("androidlongzhong")
                                || platformName.equals("androidlongzhong2")
                                || platformName.equals("efunandroidtw")
                        ){
                            platformAPI.inviteFriend("", "", "", "", data);
                        }
                        else if (platformName.equals("androidzhongshouyouru")
                                || platformName.equals("androidzhongshouyouko")) {
                            platformAPI.inviteFriend("", "", "", "", data);
                        }
                        else {
                            FBHelper.getInstance().inviteFriend(null);
                        }
                    }
                }
                break;
            case 26:
                {
                    // As in case 23, the VK and Facebook blocks never both run for one platform.
                    // On the VK platform, androidzhongshouyouru, the request goes to the service
                    // instead of VKHelper.
                    if (GameAPI.checkIfHasVKFunction()){

                        if (platformName.equals("androidzhongshouyouru")){
                            platformAPI.getFriend(data);
                        }
                        else{
                            VKHelper.getInstance().getFriend(data);
                        }
                    }
                    if (GameAPI.checkIfHasFacebookFunction()){

                        FBHelper.getInstance().getFriend(data);
                    }
                }
                break;
            case 29:
                {
                    if (GameAPI.checkIfHasVKFunction()){

                        if (platformName.equals("androidzhongshouyouru")){
                            platformAPI.getMyInfo(data);
                        }
                        else{
                            VKHelper.getInstance().getFriend(data);
                        }
                    }
                    if (GameAPI.checkIfHasFacebookFunction()){

                        FBHelper.getInstance().getMyInfo(data);
                    }
                }
                break;
            // Logout and several actions below return nothing synchronously; ret stays "" and any
            // result comes from the service through outputResponse.
            case 27:
                platformAPI.logout(data, aListener);
                break;
            case 28:
                ret = platformAPI.contactGM(data, aListener);
                break;

            case 9024:
                ret = gameLoginCallback(data);
                break;
            case 9001:
                // Returns the raw "platform" config value, or "" when the element is missing.
                ret = platformName;
                break;
            case 9026:
                ret = getRayUserLvUp(data);
                break;
            case 9007:
                ret = getUserMobileInfo();
                break;
            case 9008:
                ret = getTestUserMobileInfo();
                break;
            case 9028:
                ret = getRayNoviceGuideStart();
                break;
            case 9029:
                ret = getRayNoviceGuideEnd();
                break;
            case 9030:
                // Returns the "rayencrypt" config value, defaulting to "0" when it is missing or
                // empty.
                ret = isEncryptRequest();
                break;
            case 9014:
                ret = platformAPI.getLanguage();
                break;
            case 9002:
                ret = platformAPI.getLocaleName();
                break;
            case 9027:
                // accepted, nothing to do
                break;
            case 24:
                platformAPI.updateUserInfo(data);
                break;
            case 9997:
                platformAPI.forceUpdateApp(data, aListener);
                break;

            // Binding needs the API key in manifest meta-data; see BPushStart for what happens
            // when it is absent.
            case 9500:
                System.out.println("apicall : ACTION_TYPE_BDPUSH_BIND");
                BPushStart();
                break;

            case 9501:
                BPushStop();
                System.out.println("apicall : ACTION_TYPE_BDPUSH_UNBIND");
                break;
            case 9019: {
                ret = platformAPI.getChannelID();
                break;
            }
            case 9560: {
                ret = getDeviceID();
                break;
            }
            case 9006: {
                // Turns exit handling back on after onExit was blocked by a false flag.
                checkIfCanClickRet = true;
                break;
            }
            case 9034: {
                platformAPI.quickLogin(data, aListener);
                break;
            }
            case 9033: {
                platformAPI.facebookLoginCallback(data);
                break;
            }
            case 9032: {
                platformAPI.quickLoginCallback(data);
                break;
            }
            case 9035: {
                platformAPI.bindAccount(data, aListener);
                break;
            }
            case 9009: {
                ret = platformAPI.openURLWithBrowser(data, aListener);
                break;
            }
            case 9036: {
                platformAPI.showOfferWall(data, aListener);
                break;
            }
            case 9037: {
                platformAPI.showCustomPanel(data, aListener);
                break;
            }
            case 9038: {
                platformAPI.showLine(data, aListener);
                break;
            }
            case 9018: {
                platformAPI.removeWebView();
                break;
            }
            case 25: {
                ret = platformAPI.antiAddict(data, aListener);
                break;
            }
            case 31: {
                platformAPI.loginWithMultiChannel(data, aListener);
                break;
            }
            case 9040: {
                platformAPI.showForum(data, aListener);
                break;
            }
            case 33: {
                platformAPI.googleLogin(data, aListener);
                break;
            }
            case 9012: {
                platformAPI.setLanguage(data, aListener);
                break;
            }
            case 9025: {
                ret = platformAPI.getCVersion();
                break;
            }
            case 9081: {
                ret = platformAPI.filterEmoji(data);
                break;
            }
            case 9079: {
                ret = platformAPI.getAndroidOSVersion(data, aListener);
                break;
            }
            case 34: {
                platformAPI.sendAchievement(data, aListener);
                break;
            }
            case 9020: {
                ret = platformAPI.openUrlInApp(data, aListener);
                break;
            }
            case 9021: {
                ret = getAndroidID();
                break;
            }
            case 9022: {
                platformAPI.showFloatBall(data);
                break;
            }
            case 9031: {
                platformAPI.showLoginCallback(data);
                break;
            }
            // Tears down in order: the platform service is destroyed first, then the activity
            // finishes and the process is killed, so the service gets its chance to release before
            // the process ends.
            case 9999: {
                if (platformAPI != null) {
                    platformAPI.destroy();
                }
                parent.finish();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
                break;
            }
            case 9023: {
                // Chooses the live or test load path from the "iftest" field; see getLoadPath.
                ret = getLoadPath(data);
                break;
            }
            case 9082: {
                ret = platformAPI.getLoadEnd(data);
                break;
            }
            case 9011: {
                // Reads a manifest meta-data entry whose key and value type both come from the
                // request JSON.
                String metaKey = data.optString("key");
                String valueType = data.optString("valuetype");
                ret = RayMetaUtil.getMetaValue(parent, metaKey, valueType);
                break;
            }
            case 9511:{
                platformAPI.onSettingWindowOpen();
                break;
            }
            case 9512:{
                platformAPI.onSettingWindowClose();
                break;
            }
            case 9041: {
                // Actions 9041, 9043 and 9044 all reach the same customAction, and the action type
                // is not passed on, so the service can tell them apart only from the data; 9043
                // and 9044 log the request first.
                ret = platformAPI.customAction(data, aListener);
                break;
            }
            case 9043: {
                Log.d("GameAPI", data.toString());
                ret = platformAPI.customAction(data, aListener);
                break;
            }
            case 9044: {
                Log.d("GameAPI", data.toString());
                ret = platformAPI.customAction(data, aListener);
                break;
            }


            default:
            	// Unknown action types are only printed; ret stays "" and no response is sent.
            	System.out.println("error,no this action type :" + actionType);
                break;
        }
        return ret;
    }

    /**
     * The activity must be an RCocos2dxActivity whenever Facebook or VK is enabled, or the casts
     * throw. memoriki is excluded from FBHelper init even though it is a Facebook platform.
     */
    public static void initCustomFunctions(Bundle savedInstanceState, Activity activity){
        String platformName = GameAPI.getPlatformName();
        if (checkIfHasFacebookFunction() && !platformName.equals("memoriki")){
            FBHelper.getInstance().init(savedInstanceState, (RCocos2dxActivity)activity);
        }
        if (GameAPI.checkIfHasVKFunction()){
            VKHelper.getInstance().init(savedInstanceState, (RCocos2dxActivity)activity);

        }
        checkIfHasBDPushFunction();
    }

    /**
     * True only when the meta-data value equals "On" exactly; null, "on" or any other text gives
     * false.
     */
    public static boolean checkIfHasBDPushFunction(){
        String BDPushPowerString = RayMetaUtil.getMetaValue(parent, BDPushPower, "string");
        if (BDPushPowerString != null && BDPushPowerString.equals("On")){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Starts push only when the manifest key is non-null and non-empty; otherwise it logs an error
     * and does nothing else.
     */
    public static void BPushStart(){
        String BDPushApiKeyString = RayMetaUtil.getMetaValue(parent, BDPushKeyName, "string");
        if (BDPushApiKeyString != null && !"".equals(BDPushApiKeyString)){
            
            PushManager.startWork(parent,0,BDPushApiKeyString);
        }
        else{
            Log.e("GameApi", "BDPush_api_key is empty,please add BDPush_api_key in your androidmanifest");
        }
    }

    public static void BPushStop(){
        
        PushManager.stopWork(parent);
    }

    /**
     * Unlike the lifecycle forwarders, this one tolerates a missing service and then drops the
     * result.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent intent){
        if (platformAPI != null){
            platformAPI.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * A listener takes precedence and receives the JSONObject itself, even when it is null.
     * Without a listener the JSON is sent as text through apiResponse, and null becomes "".
     */
    public static void outputResponse(int actionType, JSONObject retData, ActionListener listener){
        if (listener != null){
            listener.callback(actionType, retData);
        }
        else if (retData != null){
            GameAPI.apiResponse(actionType, retData.toString());
        }
        else{
            GameAPI.apiResponse(actionType, "");
        }
    }

    public static void outputResponse(int actionType, String retData){
        if (retData != null){
            GameAPI.apiResponse(actionType, retData);
        }
        else{
            GameAPI.apiResponse(actionType, "");
        }
    }

    /**
     * Blocks on the native call and returns its answer unchanged; null data is sent as "".
     */
    public static String sendSynRequestToServer(int requestType, String url, String dataJSON){
        if (dataJSON == null){
            dataJSON = "";
        }
        String ret = GameAPI.apiSendRequestToGame(requestType, url, dataJSON);
        return ret;
    }

    public static String callApiWithRetToGame(int actionType, JSONObject dataJSON){
        String data;
        if (dataJSON == null){
            data = "";
        }
        else{
            data = dataJSON.toString();
        }
        String ret = callApiWithRetToGame(actionType, data);
        return ret;
    }

    /**
     * Builds {"code":type,"message":extra} and sends it to the native side as action 10 with no
     * listener; putOpt leaves "message" out when extra is null. For example, errorHandler(2,
     * "config.xml not found!") queues apiResponse(10, "{\"code\":2,\"message\":\"config.xml not
     * found!\"}").
     */
    public static void errorHandler(int type, String extra)
    {
        JSONObject obj = new JSONObject();
        try
        {
            obj.putOpt("code", type);
            obj.putOpt("message", extra);
        }
        catch (JSONException ex)
        {
        }
        GameAPI.outputResponse(10, obj, null);
    }

    /**
     * "data" is left out when it is null or an empty string: formatCppData(0, "") gives
     * {"code":0}, while formatCppData(1, someObject) gives {"code":1,"data":someObject}. On a JSON
     * error it reports code 5 and still returns what was built.
     */
    public static JSONObject formatCppData(int code, Object data)
    {
        JSONObject obj = new JSONObject();
        try
        {
            obj.putOpt("code", code);
            if (data != null && !(data instanceof String && ((String) data).isEmpty()))
            {
                obj.putOpt("data", data);
            }
        }
        catch (JSONException ex)
        {
            errorHandler(5, "Format json data error!");
        }
        return obj;
    }

    /**
     * Uses the text of the first child of the first element with that tag, or "" when there is no
     * such element. One leading quote is removed, then one trailing quote, but only if it is the
     * first quote left: "googleplay" in quotes becomes googleplay, yet a"b" after the leading
     * strip keeps its end quote. Each found value is printed.
     */
    public static String getConfigData(String key)
    {
        NodeList nl = config.getElementsByTagName(key);
        String value;
        if (nl.getLength() <= 0)
        {
            value = "";
        }
        else
        {
            value = nl.item(0).getFirstChild().getNodeValue();
            if (value.indexOf("\"") == 0)
            {
                value = value.substring(1, value.length());
            }
            if (value.indexOf("\"") == value.length() - 1)
            {
                value = value.substring(0, value.length() - 1);
            }
            System.out.println(value);
        }
        return value;
    }

    public static PlatformService getPlatformService()
    {
        return platformAPI;
    }

    //===========================================
    //private method begin
    //these function are only can called by GameAPI
    //===========================================

    private static String purchase(JSONObject data, ActionListener listener)
    {
        // Wraps the request in a StoreItem and buys through PaymentManager, which uses the
        // platform assigned in setup.
        StoreItem item = new StoreItem(data);
        String ret = PaymentManager.instance().purchase(item, listener);
        return ret;
    }

    private static String login(JSONObject data, ActionListener listener)
    {
        String ret = platformAPI.login(data, listener);
        return ret;
    }

    private static String gameLoginCallback(JSONObject data)
    {
        return platformAPI.gameLoginCallback(data);
    }

    private static String consumePurchase(JSONObject data)
    {
        return platformAPI.consumePurchase(data);
    }

    private static String onExit(JSONObject data, ActionListener callback)
    {
        // While exit is blocked, the request returns "" and the callback is never called.
        if (!checkIfCanClickRet) {
            return "";
        }

        // When PaymentManager handles the exit itself, the callback, if there is one, gets code
        // 201 as action 14, and the platform service is not asked; with no callback nothing is
        // reported.
        if (PaymentManager.instance().onExit())
        {
            if (callback != null)
            {
                JSONObject obj = new JSONObject();
                try
                {
                    obj.put("code", 201);
                }
                catch (JSONException ex)
                {
                }
                callback.callback(14, obj);
            }
            return "";
        }
        String ret = platformAPI.onExit(data, callback);
        return ret;
    }

    private static String onToolbar(JSONObject data)
    {
        return platformAPI.onOperateToolbar(data);
    }

    private static String checkPay(JSONObject data, ActionListener listener)
    {
        return platformAPI.checkPay(data, listener);
    }

    private static String enterPlatform(JSONObject data)
    {
        return platformAPI.enterPlatform(data);
    }

    /**
     * Returns null for null or empty text and also after a parse error, so callers get null data
     * either way; only the parse error is reported, as code 5 with an empty message.
     */
    private static JSONObject getObjectFromJSON(String str)
    {
        JSONObject data = null;
        if (str == null || str.equals(""))
        {
            return data;
        }
        try
        {
            data = new JSONObject(str);
        }
        catch (JSONException ex)
        {
            errorHandler(5, "");
        }
        return data;
    }

    private static void initConfig()
    {
        // Tries rjoyconfig.xml first and falls back to config.xml. When neither opens, it reports
        // code 2 and returns, leaving config null.
        AssetManager am = parent.getAssets();
        InputStream is = null;
        try
        {
            is = am.open("rjoyconfig.xml");
        }
        catch (IOException ex)
        {
            try
            {
                is = am.open("config.xml");
            }
            catch (IOException ex1)
            {
                errorHandler(2, "config.xml not found!");
                return;
            }
        }

        // Parse failures are reported as code 2 with different messages and leave config as it
        // was.
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            config = builder.parse(is);
        }
        catch (IOException ex)
        {
            errorHandler(2, "config.xml not found!");
        }
        catch (SAXException ex)
        {
            errorHandler(2, "config.xml is not a correct xml!");
        }
        catch (ParserConfigurationException ex)
        {
            errorHandler(2, "config.xml error!");
        }
        finally
        {
            try
            {
                // is is non-null here, because both open failures returned before this block.
                is.close();
            }
            catch (IOException ex)
            {
            }
        }
    }

    /**
     * Joins brand, model and OS release with ";!;", for example "B;!;M;!;13". Returns "Unknown" if
     * reading the build fields throws.
     */
    private static String getUserMobileInfo() {
        String deviceInfo = "Unknown";
        try {
            String type = Build.BRAND;
            String mobile = Build.MODEL;
            String osVersion = Build.VERSION.RELEASE;

            deviceInfo = type + ";!;" + mobile + ";!;" + osVersion;
        } catch (Exception e){

        } catch (Error er) {
        }
        return deviceInfo;
    }

    /**
     * Returns the fixed fallback text when the lookup throws; parent must already be set.
     */
    private static String getAndroidID() {
        String androidID = "Not get AndroidID";
        try {
            androidID = android.provider.Settings.Secure.getString(parent.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        } catch (Exception e){

        } catch (Error er) {

        }
        return androidID;
    }

    /**
     * iftest 0 reads "rayloadpath" and 1 reads "rayloadpathtest"; any other number or a missing
     * key returns "", and the JSON error is printed.
     */
    private static String getLoadPath(JSONObject data) {
        try {
            int iftest = data.getInt("iftest");
            if (iftest == 0) {
                return getConfigData("rayloadpath");
            }
            else if (iftest == 1) {
                return getConfigData("rayloadpathtest");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    private static String isEncryptRequest() {
        String isEncrypt = getConfigData("rayencrypt");
        if (isEncrypt == null || isEncrypt.equals("")) {
            System.out.println("=============isEncrypt=" + isEncrypt + " ==============");
            isEncrypt = "0";
        }
        return isEncrypt;
    }

    private static String getRayUserLvUp(JSONObject data){
        return platformAPI.getRayUserLvUp(data);
    }

    private static String getRayNoviceGuideStart(){
        return platformAPI.getRayNoviceGuideStart();
    }

    private static String getRayNoviceGuideEnd(){
        return platformAPI.getRayNoviceGuideEnd();
    }

    /**
     * Joins brand, model and major.minor with "__" and then removes every space. For example,
     * brand "X", model "Y Z" and release "8.1.0" give "X__YZ__8.1", while a one-part release such
     * as "14" is kept whole.
     */
    private static String getTestUserMobileInfo() {
        String deviceInfo = "Unknown";
        try {
            String type = Build.BRAND;
            String mobile = Build.MODEL;
            String osVersion = Build.VERSION.RELEASE;
            String osVersionName = osVersion;

            // keep only major.minor of the OS version
            String[] tmp = osVersion.split("\\.");
            if (tmp != null && tmp.length > 1) {
                osVersionName = tmp[0] + "." + tmp[1];
            }
            deviceInfo = type + "__" + mobile + "__" + osVersionName;
            deviceInfo = deviceInfo.replace(" ", "");
        } catch (Exception e) {

        } catch (Error er) {
        }
        return deviceInfo;
    }


    /**
     * True only for the platform names listed here, compared exactly; any other value, including
     * "" from a missing config element, gives false.
     */
    public static boolean checkIfHasFacebookFunction(){
        String platformName = GameAPI.getPlatformName();
        if (platformName.equals("googleplay") || platformName.equals("memoriki") || platformName.equals("efunandroidtw") ||
                platformName.equals("efunandroiddny") || platformName.equals("androidsevenga") ||
                platformName.equals("androidkunlun") || platformName.equals("androidlongzhong") ||
                platformName.equals("androidlongzhong2") || platformName.equals("efunandroidmemoriki") ||
                platformName.equals("efunandroid360") || platformName.equals("efunandroidnm") ||
                platformName.equals("efunandroidnmopera") ||
                platformName.equals("androidzhongshouyouko") || platformName.equals("android360ausgoogle") ||
                platformName.equals("androidkunlun1mobile") ||
                platformName.equals("androidarab") || platformName.equals("androidfeiliutw") || platformName.equals("androidfltwmycard") ||
                platformName.equals("androidom2") || platformName.equals("androidkunlunz") || platformName.equals("androidzhenhaowan") ||
                platformName.equals("androidnpko") || platformName.equals("androidfeiliude") || platformName.equals("androidzhwxingma") ||
                platformName.equals("androidfeiliutw3") || platformName.equals("androidtuerqi") ||
        	platformName.equals("efunandroidhuashuo") || platformName.equals("androidyuenan") ||
        	platformName.equals("androidyuenan2") || platformName.equals("androidklfy")  ){
        	return true;
        }else{
        	return false;
        }
    }

    public static boolean checkIfHasVKFunction(){
        String platformName = GameAPI.getPlatformName();
        // androidzhongshouyouru is the only platform with VK enabled.
        if (platformName.equals("androidzhongshouyouru")){
        	return true;
        }else{
        	return false;
        }
    }

    /**
     * Prefers "sdk_name" from config and falls back to "platform" when that is missing or empty.
     */
    public static String getSDKName() {
        String sdkName = getConfigData("sdk_name");
        if(sdkName == null || sdkName.equals("")){
            sdkName = getConfigData("platform");
        }
        return sdkName;
    }

    public static String getPlatformName(){
        String platform = getConfigData("platform");
        return platform;
    }

    /**
     * Needs parent set by setup, since the telephony service is fetched through it.
     */
    public static String getDeviceID() {

        String deviceid="";
        try {
            // Any exception leaves the result as "".
            TelephonyManager phoneMgr = (TelephonyManager)parent.getSystemService(Context.TELEPHONY_SERVICE);
            deviceid= phoneMgr.getDeviceId();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceid;
    }

    //end of private methods

    public static class RRunnable implements Runnable
    {
        /**
         * Copied from apiResponse's arguments and passed unchanged to the native callback when the
         * GL thread runs this.
         */
        public int _actionType;
        public String _dataJSON;

        public RRunnable(int actionType, String dataJSON)
        {
            _actionType = actionType;
            _dataJSON = dataJSON;
        }

        /**
         * Errors thrown by the native call are caught and printed, so a failing callback does not
         * propagate out of the GL thread's event.
         */
        @Override
        public void run()
        {
            try
            {
                GameAPI.apiResponseToGame(_actionType, _dataJSON);
            }
            catch (Error e)
            {
                System.out.println("~~~~~~~~~~~~~~" + e.getMessage());
            }
        }
    }
}
