/*
 * Connects a Cocos2d-x game activity to the Facebook Android SDK session API. Most public calls
 * post a Message to a Handler that init installs on the activity. The Handler then either runs a
 * Graph request or dialog at once or, when no session is open, stores a pending action in
 * fbActionType and starts a login. The shared SessionStatusCallback resumes that stored action
 * once the session reports an opened state. Results go back to the game as JSON through GameAPI
 * with numeric response codes. init must run before any other method, since it sets the activity,
 * the active session and the Handler the rest depends on.
 */
package com.cyverex.facebook;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.cyverex.adapter.cocos2dx.RCocos2dxActivity;
import com.cyverex.gameapi.GameAPI;
import com.cyverex.gameapi.module.RWebView;
import com.cyverex.gameapi.util.ActionListener;
import com.cyverex.gameapi.util.RActivityDelegate;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FBHelper implements RActivityDelegate {
	/**
	 * Values held in fbActionType that decide what the status callback does once a session opens.
	 * FB_ACTION_TYPE_REQUEST_FRIEND marks a pending user_friends permission request, not a login.
	 */
	public static final int FB_ACTION_TYPE_LOGIN = 1;
	public static final int FB_ACTION_TYPE_BIND_USER = 2;
	public static final int FB_ACTION_TYPE_LOGIN_AND_POST_FEED = 3;
	public static final int FB_ACTION_TYPE_LOGIN_AND_GET_FRIEND = 4;
	public static final int FB_ACTION_TYPE_LOGIN_AND_GET_MYINFO = 5;
	public static final int FB_ACTION_TYPE_LOGIN_AND_SHOW_SOCIAL_VIEW = 6;
	public static final int FB_ACTION_TYPE_REQUEST_FRIEND = 7;
	

	/**
	 * Handler message code used by postFeed. The other Handler codes start at 10, so the switch in
	 * initHandler keeps them apart.
	 */
	public static final int FB_HANDLER_MESSAGE_TYPE_POST_FEED = 1;

	/**
	 * 0 matches no case in the status callback, so a session that opens before any action is
	 * requested does nothing. Each new request overwrites it, so only the latest pending action
	 * resumes.
	 */
	private int fbActionType = 0;
	/**
	 * Graph "fields" strings stored by getFriend and getMyInfo when they are called, and read
	 * later when the Handler runs the request; the default picture is shared by both.
	 */
	private String fbParms_getfriend = "";
	private String fbParms_getmyinfo = "";
	private String fbParms_defaultpic = "";
	/**
	 * Set from the Graph user name, but only in the login and bind flows.
	 */
	public static String FBusername = "";
	private static String USERID = "";
	/**
	 * Stays -1 until postFeed or bindUser sets it; the feed and bind responses echo this value
	 * back to the game.
	 */
	private static int _callbackHandler = -1;
	private static String _accessToken = "";

	/**
	 * Assigned only in init when no active session existed; every other method reads
	 * Session.getActiveSession() instead.
	 */
	Session activeSession;

	/**
	 * Publish permission checked before a Graph feed post.
	 */
	private static final List<String> PERMISSIONS = Arrays
			.asList("publish_actions");
	private static final List<String> PERMISSIONS_FRIEND = Arrays.asList("user_friends");
	private static final List<String> PERMISSIONS_EMAIL = Arrays.asList("email");
	String FILENAME = "AndroidSSO_data";

	/* singleton */
	private static FBHelper _instance = null;

	private boolean pendingPublishReauthorization = false;

	/**
	 * get the platform prefix according to the package name
	 */
	public final static String getPlatformPrefix() {
		// Needs init to have run first, because _loginActivity is null until then. Gives "FB" for
		// one specific package name and "" for any other package.
		FBHelper fb = getInstance();
		String prefix = "";
		if (fb._loginActivity.getPackageName().equals(
				"com.rayjoy.android.googleplay.worldwar")) {
			prefix = "FB";
		}
		return prefix;
	}
	
	private RCocos2dxActivity _loginActivity = null;

	/**
	 * Also registers this object as the activity's delegate, so the activity's lifecycle and
	 * result callbacks reach the overrides below.
	 */
	public void init(Bundle savedInstanceState, RCocos2dxActivity loginActivity) {
		_loginActivity = loginActivity;
		_loginActivity.rActivityDelegate = this;

		// If a session is already active, nothing is restored or created and activeSession stays
		// null; initHandler still runs in both cases.
		Session session = Session.getActiveSession();
		if (session == null) {
			if (savedInstanceState != null) {
				// Restores a session saved by onSaveInstanceState, wiring statusCallback into it.
				session = Session.restoreSession(_loginActivity, null,
						statusCallback, savedInstanceState);
			}
			if (session == null) {
				// Fallback when there was no saved state or restoring failed.
				session = new Session(_loginActivity);
			}

			Session.setActiveSession(session);
			activeSession = Session.getActiveSession();

		}

		initHandler();
	}

	public static FBHelper getInstance() {
		if (_instance == null) {
			_instance = new FBHelper();
		}
		return _instance;
	}

	// -- Public interfaces
	public void postFeed(String name, String caption, String description,
			String link, String picture, int callbackHandler) {
		// The arguments travel in a Bundle to the Handler, which stores callbackHandler and then
		// calls publishFeedDialog on the Handler's thread.
		Message msg = new Message();
		msg.what = FB_HANDLER_MESSAGE_TYPE_POST_FEED;

		Bundle data = new Bundle();

		data.putString("name", name);
		data.putString("caption", caption);
		data.putString("description", description);
		data.putString("link", link);
		data.putString("picture", picture);
		data.putInt("callbackHandler", callbackHandler);

		msg.setData(data);
		this._loginActivity.handler.sendMessage(msg);
	}
	
	/**
	 * 打开邀请好友窗口
	 * @param data 数据对象。null 表示显示全部好友，uids 为逗号分隔的 appRequest 用户列表 message 发送给生人的消息
	 */
	public void inviteFriend(JSONObject data) {
		// Both "message" and "uids" are required. optString yields "" for a missing key, so if
		// either is absent the call returns silently and the game gets no response.
		if (data != null) {
			String message = data.optString("message");
			if (message.isEmpty()) {
				return;
			}
			String uids = data.optString("uids");
			if (uids.isEmpty()) {
				return;
			}
			
			Bundle params = new Bundle();
		    params.putString("message", message);
		    params.putString("to", uids);
		    // The dialog is built and shown on the UI thread, whichever thread the call comes from.
		    _loginActivity.runOnUiThread(new Runnable() {
		    	@Override
		    	public void run() {
				    Session activeSession = Session.openActiveSessionFromCache(_loginActivity);
				    // Without a cached token nothing is shown, and the active session stays.
				    if (activeSession == null) {
				    	return;
				    }
				    Session.setActiveSession(activeSession);
				    // The "to" parameter preselects the recipients listed in uids.
				    WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(_loginActivity,
				            Session.getActiveSession(),
				            params))
				            .setOnCompleteListener(new WebDialog.OnCompleteListener() {

				                @Override
				                public void onComplete(Bundle values,
				                    FacebookException error) {
				                    if (error == null) {
				                    	// collect the ids of the invited users ("to[0]", "to[1]", ...)
				                    	final Set<String> keys = values.keySet();
				                    	JSONArray uids = new JSONArray();
				                    	for (String key : keys) {
				                    		// Keeps keys that start with "to": "to[0]" and "to[1]"
				                    		// are collected, while "request" gives 0 and is
				                    		// skipped.
				                    		int pos = key.indexOf("to");
				                    		if (pos == 0) {
				                    			uids.put(values.getString(key));
				                    		}
				                    	}
				                    	// If nothing was sent to anyone, the game gets no
				                    	// response.
				                    	if (uids.length() > 0) {
				                    		JSONObject outputData = new JSONObject();
				                        	try {
				                        		outputData.putOpt("code", 0);
				                        		JSONObject obj = new JSONObject();
				                        		obj.putOpt("result","0");
				                        		obj.putOpt("uid",uids);
				                        		outputData.putOpt("data",obj);
				                        	} catch (JSONException e) {}
				                        	// Code 9017 with
				                        	// {"code":0,"data":{"result":"0","uid":[ids]}}.
				                        	GameAPI.outputResponse(9017, outputData,null);
				                    	}
				                    } else {
				                        if (error instanceof FacebookOperationCanceledException) {
				                            System.out.println("User clicked the x button");
				                        } else {
				                        	System.out.println("network error");
				                        }
				                    }
				                }

				            })
				            .build();
				    requestsDialog.show();
		    	}
		    });
			
		} else {
			// With no data, the general requests dialog is opened with no preselected recipients.
			_loginActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					sendRequestDialog();
				}
			});
		}
	}
	
	/**
	 * Unlike inviteFriend, this needs a session that is already open and does not reopen one from
	 * the cache; otherwise no dialog appears.
	 */
	private void sendRequestDialog() {
	    Bundle params = new Bundle();
	    params.putString("message", "HAVE FUN");

	    Session session = Session.getActiveSession(); 
	    if (session == null || !session.isOpened()) {
        	return;
        }
        
	    WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(_loginActivity,
	            Session.getActiveSession(),
	            params))
	            .setOnCompleteListener(new WebDialog.OnCompleteListener() {

	                @Override
	                public void onComplete(Bundle values,
	                    FacebookException error) {
	                    // Errors and cancellation produce no response to the game.
	                    if (error != null) {
	                        if (error instanceof FacebookOperationCanceledException) {
	                            
	                        } else {
	                            
	                        }
	                } else {
	                    // Success is recognised by the "request" id in the result. Recipients are
	                    // not collected here, so "uid" is always an empty array.
	                    final String requestId = values.getString("request");
	                    if (requestId != null) {
	                    	JSONObject outputData = new JSONObject();
	                    	try {
	                    		outputData.putOpt("code", 0);
	                    		JSONObject obj = new JSONObject();
	                    		obj.putOpt("result","0");
	                    		obj.putOpt("uid",new JSONArray());
	                    		outputData.putOpt("data",obj);
	                    	} catch (JSONException e) {}
	                    	GameAPI.outputResponse(9017, outputData,null);
	                    }
	                }   
	            }

	        })
	        .build();
	    requestsDialog.show();
	}

	/**
	 * The Handler drops connect messages that come within 3000 ms of the last accepted one.
	 */
	public void loginUser() {
		Message msg = new Message();
		msg.what = HANDLER_CONNECT;
		this._loginActivity.handler.sendMessage(msg);
	}

	public void logout()
	{
		Message msg = new Message();
		msg.what = HANDLER_DISCONNECT;
		this._loginActivity.handler.sendMessage(msg);
	}
	
	/**
	 * The Handler reads callbackHandler back from the Bundle and passes it to bindUser2.
	 */
	public void bindUser(int callbackHandler)
	{
		Message msg = new Message();
		msg.what = HANDLER_BINDUSER;
		Bundle bd = new Bundle();
		bd.putInt("callbackHandler", callbackHandler);
		msg.setData(bd);
		this._loginActivity.handler.sendMessage(msg);
	}
	
	/**
	 * parms must not be null. A missing "defaultIcon" gives "", which later selects the built-in
	 * fallback picture for GIF avatars.
	 */
	public void getFriend(JSONObject parms) {
		fbParms_getfriend = parms.optString("fields");
		fbParms_defaultpic = parms.has("defaultIcon") ? parms.optString("defaultIcon") : "";
		if ( fbParms_defaultpic == null ) {
			fbParms_defaultpic = "";
		}
		// With an open session the list is fetched at once; otherwise the Handler logs in first
		// and the status callback fetches it afterwards.
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			Message msg = new Message();
			msg.what = HANDLER_GETFRIEND;
			this._loginActivity.handler.sendMessage(msg);
		} else {
			Message msg = new Message();
			msg.what = HANDLER_CONNECT_AND_GET_FRIEND;
			this._loginActivity.handler.sendMessage(msg);
		}
	}
	
	/**
	 * Same routing as getFriend, but for the user's own profile through getMyInfo2.
	 */
	public void getMyInfo(JSONObject parms) {
		fbParms_getmyinfo = parms.optString("fields");
		fbParms_defaultpic = parms.has("defaultIcon") ? parms.optString("defaultIcon") : "";
		if ( fbParms_defaultpic == null ) {
			fbParms_defaultpic = "";
		}
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			Message msg = new Message();
			msg.what = HANDLER_GETMYINFO;
			this._loginActivity.handler.sendMessage(msg);
		} else {
			Message msg = new Message();
			msg.what = HANDLER_CONNECT_AND_GET_MYINFO;
			this._loginActivity.handler.sendMessage(msg);
		}
	}
	
	/* 
	 * show the social view like dialog 
	 * params: url of the request and extra post parameters
	 * 
	 * */

	private RWebView socialView;
	/**
	 * Kept in fields so doShowSocialView can still use them when it runs later, after a login.
	 */
	private JSONObject socialViewData;
	private ActionListener socialViewCallback;
	public void showSocialView(JSONObject params,ActionListener callback) {
		
		socialViewData = params;
		socialViewCallback = callback;
		
		// A session that cannot be opened from the cached token triggers a login with the
		// social-view action pending.
		Session activeSession = Session.openActiveSessionFromCache(_loginActivity);
		if ( activeSession == null ) {
			Message msg = new Message();
			msg.what = HANDLER_CONNECT_AND_SHOW_SOCIAL_VIEW;
			this._loginActivity.handler.sendMessage(msg);
		}
		else {
			doShowSocialView();
		}
	}
	
	/**
	 * Any exception from destroy is swallowed, and the reference is kept rather than cleared.
	 */
	public void removeWebView() {
		if ( socialView != null ) {
			try {
				socialView.destroy();
			} catch (Exception e) {}
		}
		
	}

	/* return friend data */
	private void returnFriendDataToGame(String response) {
		// Friend data goes back under response code 26: a JSON array, or "{}" on failure.
		GameAPI.outputResponse(26, response);
	}
	
	/* return my info data */
	private void returnMyInfoDataToGame(String response) {
		// Profile data goes back under response code 29: one JSON object, or "{}" on failure.
		GameAPI.outputResponse(29, response);
	}
	
	/* helper functions */
	private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
	    for (String string : subset) {
	        if (!superset.contains(string)) {
	            return false;
	        }
	    }
	    return true;
	}
	
	// ------ Private Functions
	private void publishFeedDialog(String name, String caption,
			String description, String link, String picture) {

		// Stored in a field so doPublishFeed can read it after an asynchronous login completes.
		feedBundle = new Bundle();

		feedBundle.putString("name", name);
		feedBundle.putString("caption", caption);
		feedBundle.putString("description", description);
		feedBundle.putString("link", link);
		feedBundle.putString("picture", picture);

		Session activeSession = Session.openActiveSessionFromCache(_loginActivity);
		if ( activeSession == null ) {
			Message msg = new Message();
			msg.what = HANDLER_CONNECT_AND_SEND_FEED;
			this._loginActivity.handler.sendMessage(msg);
		}
		else {
			doPublishFeed();
		}
	}
	
	/**
	 * A session that is neither opened nor closed, such as a new or restored one, is opened in
	 * place with read access. Otherwise openActiveSession builds a new session and may show login
	 * UI, since the flag is true. No explicit permissions are asked here.
	 */
	private void loginFB() {
		Session session = Session.getActiveSession();
		if (session != null) {
			if (!session.isOpened() && !session.isClosed()) {
				session.openForRead(new Session.OpenRequest(_loginActivity)
						.setCallback(statusCallback));
			} else {
				Session.openActiveSession(_loginActivity, true, statusCallback);
			}
		}
	}

	private Bundle feedBundle;
	
	/**
	 * Reopens the session from the cache and makes it active before building the dialog. The feed
	 * content comes from feedBundle, which must have been filled by publishFeedDialog.
	 */
	private void doPublishFeed() {
		Session activeSession = Session.openActiveSessionFromCache(_loginActivity);
		Session.setActiveSession(activeSession);
		WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(_loginActivity,
				Session.getActiveSession(), feedBundle))
				.setOnCompleteListener(new WebDialog.OnCompleteListener() {

					@Override
					public void onComplete(Bundle values,
							FacebookException error) {

						if (error == null) {
							// The Handler binds to the thread running onComplete and sends code 23
							// after 100 ms. With _callbackHandler 5 the message is
							// {"success":1,"callbackHandler":5}.
							Handler mHandler = new Handler();
							mHandler.postDelayed(new Runnable() {

								@Override
								public void run() {
									String message = "{\"success\":1" + ",\"callbackHandler\":" + _callbackHandler + "}";
									
									GameAPI.apiResponse(23, message);
								}
							}, 100);

						} else {
							// Cancellation and errors are only printed; the game gets no code 23
							// response for them.
							if (error instanceof FacebookOperationCanceledException) {
								System.out.println("User clicked the x button");
							} else {
								System.out.println("network error");
							}
						}
					}
				})
				.setTheme(
						_loginActivity.getResources().getIdentifier("RayAppBaseTheme",
								"style", _loginActivity.getPackageName()))
				.build();
		feedDialog.show();
	}

	// ----private functions
	private static final int HANDLER_CONNECT = 10;
	private static final int HANDLER_DISCONNECT = 11;
	private static final int HANDLER_BINDUSER = 12;

	private static final int HANDLER_GETFRIEND = 13;
	private static final int HANDLER_CONNECT_AND_SEND_FEED = 14;
	private static final int HANDLER_GETMYINFO = 15;
	private static final int HANDLER_CONNECT_AND_GET_FRIEND = 16;
	private static final int HANDLER_CONNECT_AND_GET_MYINFO = 17;
	private static final int HANDLER_CONNECT_AND_GET_FRIEND_EXEC = 18;
	private static final int HANDLER_CONNECT_AND_GET_MYINFO_EXEC = 19;
	private static final int HANDLER_SHOW_SOCIAL_VIEW = 20;
	private static final int HANDLER_CONNECT_AND_SHOW_SOCIAL_VIEW = 21;
	
	
	/**
	 * Time in ms of the last accepted connect request, used only by HANDLER_CONNECT.
	 */
	private long lastConnectMillis;
	private void initHandler() {
		// A Handler built without a Looper binds to the calling thread, so init must run on a
		// thread that has one. All queued requests then run there in order.
		_loginActivity.handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case FB_HANDLER_MESSAGE_TYPE_POST_FEED: {
					Bundle param = msg.getData();
					String name = param.getString("name");
					String caption = param.getString("caption");
					String description = param.getString("description");
					String link = param.getString("link");
					String picture = param.getString("picture");
					int callbackHandler = param.getInt("callbackHandler");
					
					// Stored before the feed starts so a later response, even after a login,
					// carries this caller's id.
					_callbackHandler = callbackHandler;
					
					publishFeedDialog(name, caption, description, link, picture);
					break;
				}
				case HANDLER_CONNECT: {
					long now = System.currentTimeMillis();
					// Repeated connect requests within 3000 ms are dropped. lastConnectMillis
					// starts at 0, so the first request always passes.
					if (now - lastConnectMillis > 3000) {
						lastConnectMillis = now;
						loginUser2();
					}

					break;
				}
				case HANDLER_DISCONNECT:
				{
					logout2();
					break;
				}
				case HANDLER_BINDUSER:
				{
					int callbackHandler = msg.getData().getInt("callbackHandler");
					bindUser2(callbackHandler);
					break;
				}
				case HANDLER_GETFRIEND:
				{
					// Uses the fields stored by the most recent getFriend call, which may have
					// replaced the ones set when this message was sent.
					getFriend2(fbParms_getfriend);
					
					break;
				}
				// Each connect-and-* case records what to do after login, then starts the login.
				// The status callback finishes the job.
				case HANDLER_CONNECT_AND_SEND_FEED: {
					fbActionType = FB_ACTION_TYPE_LOGIN_AND_POST_FEED;
					loginFB();
					break;
				}
				case HANDLER_GETMYINFO:
				{
					getMyInfo2(fbParms_getmyinfo);
					
					break;
				}
				case HANDLER_CONNECT_AND_GET_FRIEND:
				{
					fbActionType = FB_ACTION_TYPE_LOGIN_AND_GET_FRIEND;
					loginFB();
					break;
				}
				case HANDLER_CONNECT_AND_GET_MYINFO:
				{
					fbActionType = FB_ACTION_TYPE_LOGIN_AND_GET_MYINFO;
					loginFB();
					break;
				}
				case HANDLER_SHOW_SOCIAL_VIEW:{
					doShowSocialView();
					break;
				}
				case HANDLER_CONNECT_AND_SHOW_SOCIAL_VIEW: {
					fbActionType = FB_ACTION_TYPE_LOGIN_AND_SHOW_SOCIAL_VIEW;
					loginFB();
					break;
				}
				default:
					break;
				}
			}
		};
	}
	
	/**
	 * A missing or empty "url" shows nothing, and the stored callback is never used. This needs an
	 * active session, since its access token is read on the UI thread.
	 */
	private void doShowSocialView() {
		if (!socialViewData.optString("url").isEmpty()) {
			_loginActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					String url = socialViewData.optString("url");
					// Builds the POST body, keys and values URL-encoded. Example: {"a":"1","b":"x y"}
					// gives "accessToken=<token>&a=1&b=x%20y", with pairs in JSONObject key order.
					String param = "accessToken="+Session.getActiveSession().getAccessToken();
					JSONObject obj = socialViewData.optJSONObject("param");
					if (obj != null) {
						@SuppressWarnings("rawtypes")
						Iterator it = obj.keys();
						while (it.hasNext()) {
							String key = (String) it.next();
							String value = obj.optString(key);
							param += "&" + Uri.encode(key)+"="+Uri.encode(value);
						}
					}
					
					// Each call creates a new RWebView and replaces the field, so removeWebView
					// only reaches the latest one.
					socialView = new RWebView(_loginActivity, socialViewCallback);
					socialView.setCloseBtnVisible(false);
					socialView.postUrl(url, EncodingUtils.getBytes(param, "base64"));
					
				}
			});   
		}
	}
	
	/**
	 * Posts straight to me/feed through the Graph API. When publish_actions is missing it only
	 * asks for it and returns, without posting or responding.
	 */
	private void publishUserGraphAPI(String name, String caption,
			String description, String link, String picture, int callbackHandler) {

		// Prepares a Looper on threads that have none before the SDK calls below.
		if (Looper.myLooper() == null) {
			Looper.prepare();
		}

		Session session = Session.getActiveSession();
		if (session != null) {
			List<String> permissions = session.getPermissions();
			if (!isSubsetOf(PERMISSIONS, permissions)) {
				pendingPublishReauthorization = true;
				Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
						_loginActivity, PERMISSIONS);
				session.requestNewPublishPermissions(newPermissionsRequest);
				return;
			}

			Bundle postParams = new Bundle();
			postParams.putString("name", name);
			postParams.putString("caption", caption);
			postParams.putString("description", description);
			postParams.putString("link", link);
			postParams.putString("picture", picture);

			Request.Callback callback = new Request.Callback() {
				public void onCompleted(Response response) {
					JSONObject graphResponse = response.getGraphObject()
							.getInnerJSONObject();
					System.out
							.print("YYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYY");
					try {
						graphResponse.getString("id");
					} catch (JSONException e) {

					}

					response.getError();
				}
			};

			Request request = new Request(session, "me/feed", postParams,
					HttpMethod.POST, callback);
			
			RequestAsyncTask task = new RequestAsyncTask(request);
			task.execute();
			
			// Code 23 is sent as soon as the task starts, without waiting for the post's result.
			String message = "{\"success\":1" + ",\"callbackHandler\":" + callbackHandler + "}";
			GameAPI.apiResponse(23, message);
		}
	}

	// -------------------------------------------------
	private void loginUser2() {
		// Login asks for email permission because the login branch of the status callback reads
		// the "email" field.
		fbActionType = FB_ACTION_TYPE_LOGIN;
		Session session = Session.getActiveSession();
		if (session != null) {
			if (!session.isOpened() && !session.isClosed()) {
				session.openForRead(new Session.OpenRequest(_loginActivity).setPermissions(PERMISSIONS_EMAIL).setCallback(statusCallback));
			} else {
				Session.openActiveSession(_loginActivity, true, statusCallback);
			}
		}
	}
	
	/**
	 * The callback id is stored before the login, so the code 22 response from the status callback
	 * can echo it.
	 */
	private void bindUser2(int callbackHandler) {
		
		fbActionType = FB_ACTION_TYPE_BIND_USER;
		_callbackHandler = callbackHandler;
		
		Session session = Session.getActiveSession();
		if (session != null) {
			if (!session.isOpened() && !session.isClosed()) {
				session.openForRead(new Session.OpenRequest(_loginActivity).setCallback(statusCallback));
			} else {
				Session.openActiveSession(_loginActivity, true, statusCallback);
			}
		}
	}

	/**
	 * Clears the cached token, so later openActiveSessionFromCache calls fail until the user logs
	 * in again. Nothing is reported to the game.
	 */
	private void logout2() {
		Session session = Session.getActiveSession();
		if (session != null) {
			if ( !session.isClosed() ) {
				session.closeAndClearTokenInformation();
			}
			
		}
	}
	
	/**
	 * Needs an active session; with none the game gets "{}" at once. The friend list is fetched
	 * asynchronously from me/friends.
	 */
	public void getFriend2(String fields) {
		Session session = Session.getActiveSession();
		if (session != null) {

			List<String> permissions = session.getPermissions();
	        // user_friends is requested through the publish-permission call. After the grant, the
	        // status callback asks for the friend list again.
	        if (!isSubsetOf(PERMISSIONS_FRIEND, permissions)) {
	        	fbActionType = FB_ACTION_TYPE_REQUEST_FRIEND;
	        	pendingPublishReauthorization = true;
	        	Session.NewPermissionsRequest newPermissionsRequest = new Session
	                .NewPermissionsRequest(_loginActivity, PERMISSIONS_FRIEND);
	        	session.requestNewPublishPermissions(newPermissionsRequest);
		        return;
	        }
			
			Bundle params = new Bundle();
			params.putString("fields", fields);

			Request.Callback callback = new Request.Callback() {
				public void onCompleted(Response response) {
					try {
						JSONObject graphResponse = response.getGraphObject().getInnerJSONObject();
						JSONArray ja = graphResponse.optJSONArray("data");
						String ret ="";
						// A failed request or any parse failure, including a missing "data" array
						// or "picture" object, goes to the catch below, and the game gets "{}".
						for (int i=0; i<ja.length(); i++){
							JSONObject item = ja.getJSONObject(i);
							String picurl = item.getJSONObject("picture").getJSONObject("data").getString("url");
							if (picurl != null && !picurl.equals("")) {
				        		// Picture URLs are switched from https to http, and GIF avatars
				        		// are replaced below.
				        		picurl = picurl.replace("https://", "http://");
				        		// Matches a trailing .gif/.GIF or one before a query: "a.gif?v=1"
				        		// gives indexOf > 0, so that picture is swapped for defaultIcon,
				        		// or for the built-in URL when defaultIcon is "".
				        		if (picurl.endsWith(".gif") || picurl.endsWith(".GIF") || picurl.indexOf(".gif?") > 0 || picurl.indexOf(".GIF?") > 0) {
				        			if (fbParms_defaultpic.equals("")) {
				        				picurl = "http://fbcdn-profile-a.akamaihd.net/hprofile-ak-frc1/t1.0-1/c178.0.604.604/s50x50/252231_1002029915278_1941483569_n.jpg";
				        			} else {
				        				picurl = fbParms_defaultpic;
				        			}
				        		}
							}
							// ret == "" compares references and holds only while ret is still the
							// starting literal, so a comma goes before every item after the first.
							// The name is escaped with quote, while the id and picture are
							// inserted as they are.
							ret += (ret == ""? "" : ",") + "{\"name\":" + JSONObject.quote(item.getString("name")) + ",\"id\":\""+item.getString("id") + "\",\"picture\":\""+picurl + "\"}";
						}
						
						// No friends gives "[]"; two give
						// [{"name":...,"id":...,"picture":...},{...}].
						ret = "[" + ret + "]";
						returnFriendDataToGame(ret);
									
					} catch (Exception e) {
						returnFriendDataToGame("{}");
					}
					
				}
			};

			
			Request request = new Request(session, "me/friends", params, HttpMethod.GET, callback);
			RequestAsyncTask task = new RequestAsyncTask(request);
			task.execute();
		}
		else {
			returnFriendDataToGame("{}");
		}
	}
	
	/**
	 * Unlike getFriend2, no permission is checked before the request to "me".
	 */
	public void getMyInfo2(String fields) {
		Session session = Session.getActiveSession();
		if (session != null) {
			Bundle params = new Bundle();
			params.putString("fields", fields);

			Request.Callback callback = new Request.Callback() {
				public void onCompleted(Response response) {
					try {
						JSONObject myInfo = response.getGraphObject().getInnerJSONObject();
						String picurl = myInfo.getJSONObject("picture").getJSONObject("data").getString("url");
						if ( picurl != null ) {
			        		picurl = picurl.replace("https://", "http://");
						}
						if (picurl.endsWith(".gif") || picurl.endsWith(".GIF") || picurl.indexOf(".gif?") > 0 || picurl.indexOf(".GIF?") > 0) {
		        			if (fbParms_defaultpic.equals("")) {
		        				picurl = "http://fbcdn-profile-a.akamaihd.net/hprofile-ak-frc1/t1.0-1/c178.0.604.604/s50x50/252231_1002029915278_1941483569_n.jpg";
		        			} else {
		        				picurl = fbParms_defaultpic;
		        			}
		        		}
						
						// The game receives {"name":"...","id":"...","picture":"..."}, with the
						// name escaped by quote.
						returnMyInfoDataToGame("{\"name\":"+JSONObject.quote(myInfo.getString("name")) + ",\"id\":\""+myInfo.getString("id") + "\",\"picture\":\""+picurl + "\"}");
						
					} catch (Exception e) {
						// a failed request or an answer without name, id or picture
						returnMyInfoDataToGame("{}");
					}
					
				}
			};
			Request request = new Request(session, "me", params, HttpMethod.GET, callback);
			RequestAsyncTask task = new RequestAsyncTask(request);
			task.execute();
		}
		else
		{
			returnMyInfoDataToGame("{}");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

	}

	@Override
	public void onStart() {
		// Assumes an active session exists, which init ensures; otherwise this throws a
		// NullPointerException.
		Session.getActiveSession().addCallback(statusCallback);
	}

	@Override
	public void onResume() {

	}

	@Override
	public void onStop() {
		Session.getActiveSession().removeCallback(statusCallback);
	}

	@Override
	public void onDestroy() {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwarding the result lets the SDK finish login and permission dialogs, which then fire
		// statusCallback.
		Session.getActiveSession().onActivityResult(_loginActivity,
				requestCode, resultCode, data);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Session session = Session.getActiveSession();
		// Saves the session into outState so a later init can restore it.
		Session.saveSession(session, outState);
	}

	// -----------------
	// private helper class
	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(final Session session, SessionState state,
				Exception exception) {

			if (state.isOpened()) {
				switch (fbActionType) {
					case FB_ACTION_TYPE_LOGIN:{
						// make request to the /me API
						Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
							@Override
							public void onCompleted(GraphUser user, Response response) {
								if (user != null) {
									USERID = String.valueOf(user.getId());
									
									String useremail = "";
									try {
										JSONObject jsonObject = user.getInnerJSONObject();
										// A missing email raises JSONException, so useremail stays
										// "".
										useremail = jsonObject.getString("email");
									} catch ( JSONException e ) {
										e.printStackTrace();
									}
									
									if (USERID != "" && USERID != null) {
										FBusername = user.getName();
										
										_accessToken = response.getRequest().getSession().getAccessToken();
										
										// The login data is sent to the game under response code
										// 13, with the prefix from getPlatformPrefix and the email
										// if one was found.
										JSONObject outputData = GameAPI.platformAPI.formatDataLoginData(_accessToken, USERID,"", "", "", "4", 0,getPlatformPrefix(), USERID,useremail,"");
										JSONObject responseData = GameAPI.platformAPI.formatCppData(0,outputData);
										
										GameAPI.outputResponse(13, responseData,null);
										
									}
								}
							}
						});
						
						// add request fields
						Bundle parameters = request.getParameters();
						
						parameters.putString("fields", "email");
						
						request.setParameters(parameters);
						
						request.executeAsync();

					}
					break;
				case FB_ACTION_TYPE_BIND_USER:
				{
					Request newMeRequest = Request.newMeRequest(session, new Request.GraphUserCallback() {
						@Override
						public void onCompleted(GraphUser user, Response response) {
							if (user != null) {
								USERID = String.valueOf(user.getId());
								if (USERID != "" && USERID != null) {
									FBusername = user.getName();
									
									// From here on USERID holds the prefixed id, for example "FB"
									// + id in the one package where the prefix applies.
									USERID = getPlatformPrefix()+USERID;
									
									_accessToken = response.getRequest().getSession().getAccessToken();
									
									// Code 22, e.g.
									// {"userid":"FB123","username":"Ann","accesstoken":"...","callbackHandler":2}.
									GameAPI.apiResponse(22, "{\"userid\":\""+ USERID + "\",\"username\":"+ JSONObject.quote(FBusername)+ ",\"accesstoken\":\""+ _accessToken+ "\",\"callbackHandler\":"+_callbackHandler+"}");
									
								}
							}
						}
					});
					
					newMeRequest.executeAsync();
				}
					break;
				case FB_ACTION_TYPE_LOGIN_AND_POST_FEED:{
					// make request to the /me API
					Request.newMeRequest(session,new Request.GraphUserCallback() {
						// callback after Graph API response with user object
						@Override
						public void onCompleted(GraphUser user, Response response) {
							if (user != null) {
								USERID = String.valueOf(user.getId());
								if (USERID != "" && USERID != null) {
									// Publishes the feedBundle that publishFeedDialog stored
									// before the login.
									doPublishFeed();
								}
							}
						}
					}).executeAsync();

				}	
					break;
				case FB_ACTION_TYPE_REQUEST_FRIEND:
				{
					// After the user_friends request: the friend list once it is granted, else "{}",
					// so a refusal does not ask again.
					if (isSubsetOf(PERMISSIONS_FRIEND, session.getPermissions())) {
						Message msg = new Message();
						msg.what = HANDLER_GETFRIEND;
						_loginActivity.handler.sendMessage(msg);
					} else {
						returnFriendDataToGame("{}");
					}
				}
					break;
				case FB_ACTION_TYPE_LOGIN_AND_GET_FRIEND:
				{

					// The message is sent from a new thread, but the Handler still runs
					// HANDLER_GETFRIEND on its own looper.
					Thread th = new Thread(){
						public void run() {
							super.run();
							Message msg = new Message();
							msg.what = HANDLER_GETFRIEND;
							_loginActivity.handler.sendMessage(msg);
							
						};
					};
					th.start();
				}
					
					break;
				case FB_ACTION_TYPE_LOGIN_AND_GET_MYINFO:
				{
					// Asks the Handler to run getMyInfo2 with the stored fields now that the
					// session is open.
					Message msg = new Message();
					msg.what = HANDLER_GETMYINFO;
					_loginActivity.handler.sendMessage(msg);
				}
					
					break;
				case FB_ACTION_TYPE_LOGIN_AND_SHOW_SOCIAL_VIEW:
				{
					// Asks the Handler to show the view with the socialViewData stored by
					// showSocialView.
					Message msg = new Message();
					msg.what = HANDLER_SHOW_SOCIAL_VIEW;
					_loginActivity.handler.sendMessage(msg);
				}
					
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * One instance is shared by every session open, by the restore in init, and by the register
	 * and unregister calls in onStart and onStop.
	 */
	private SessionStatusCallback statusCallback = new SessionStatusCallback();

}
