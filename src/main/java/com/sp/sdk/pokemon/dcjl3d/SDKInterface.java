/*
 * Static bridge between Unity and VGoSdk. Unity calls these methods, and SDK results return
 * through UnitySendMessage to SDKListener as strings of the form code|json, using 0 for success
 * and 99 for failure. Init must run first, from MainActivity.onCreate, because it stores the
 * activity in the static context field that Login, init and Exit use. When initialization
 * succeeds, the account-change listener is registered and the float ball is hidden. When it fails,
 * the float view is closed.
 */
package com.sp.sdk.pokemon.dcjl3d;

import android.Manifest;
import android.content.Context;
import android.util.Log;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.unity3d.player.UnityPlayer;
import com.velbevo.VGoSdk;
import com.velbevo.listener.NewListener;

import java.util.Locale;

import org.json.JSONObject;

public class SDKInterface
{
	//region 成员变量

	//自定义-START
	static MainActivity context;
	private static Context mContext;
	//VGO START
	public static class GameRoleInfo{
		public String accountid;
		public String serverid;
		public String servername;
		public String rolename;
		public String rolelv;
		public String rolevip;
		public String gold;
		public String diamond;
		public String profession;
	}
	private static EditText edt_amount;
	private static String token;
	private static RadioGroup rg;
	private static String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

	private static String Clientid= "YOUR_CLIENT_ID";
	private static String appKey = "YOUR_APP_KEY";

	private static String gameID="YOUR_GAME_ID";
	//VGO END

	//endregion
	//region API
	static public void Init(MainActivity contextActivity)
	{
		context=contextActivity;

		init(Clientid, gameID, R.drawable.vgo_float, R.drawable.vgo_float_bg, 0xff6178F5);
	}
	private static void init(final String APPID, final String gameID, final int iconFloat, final int bgFloat, final int color)
	{
		// Drawables load through context, so it must already be set. The locale is fixed at zh-CN.
		VGoSdk.getInstance().init(context, APPID, color, context.getResources().getDrawable(iconFloat), context.getResources().getDrawable(bgFloat), "zh-CN", new NewListener() {
			@Override
			public void onSuccess(String json) {
				// Account-change tracking starts only after the SDK reports that initialization
				// succeeded.
				SetChangeListener();

				DisableFloatBall();
			}

			@Override
			public void onFail(String json) {
				CloseFloat();
			}
		});

	}
	public static void Login(boolean anonymous)
	{
		context.Login(anonymous);
		VGoSdk.getInstance().login(new NewListener() {
			@Override
			public void onSuccess(String json) {
				// For example, the SDK result abc becomes 0|{"authorization_code":"abc"} for
				// SDKListener.LoginCallback.
				JSONObject ret = new JSONObject();
				try {
					ret.put("authorization_code", json);
					String s = ret.toString();
					UnityPlayer.UnitySendMessage("SDKListener", "LoginCallback", "0|" +s);
				}catch (Exception e)
				{
					Log.e("Unity", e.toString());
				}

			}

			@Override
			public void onFail(String json) {
				JSONObject ret = new JSONObject();
				try {
					// Failure text goes under the key data instead, with code 99.
					ret.put("data", json);
					String s = ret.toString();
					UnityPlayer.UnitySendMessage("SDKListener", "LoginCallback", "99|" +s);
				}catch (Exception e)
				{
					Log.e("Unity", e.toString());
				}
			}
		});
	}
	public static void AddDevice(int deviceid)
	{
		VGoSdk.getInstance().addDevice(deviceid);
		Log.e("Unity", "AddDevice");
	}
	public static void onUserLogin(int userid, String email)
	{
		VGoSdk.getInstance().onUserLogin(userid, email);
		Log.e("Unity", "onUserLogin");
	}
	public static void SetChangeListener()
	{
		VGoSdk.getInstance().setChangeListener(new NewListener() {
			@Override
			public void onSuccess(String json) {
				// Only a successful account change reaches Unity. A failure posts an empty task to
				// the UI thread and sends nothing.
				JSONObject ret = new JSONObject();
				try {
					ret.put("data", json);
					String s = ret.toString();
					UnityPlayer.UnitySendMessage("SDKListener", "ChangeUserCallback", "0|" +s);
				}catch (Exception e)
				{
					Log.e("Unity", e.toString());
				}
			}

			@Override
			public void onFail(String json) {
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {


					}
				});
			}
		});
	}
	public static void Logout()
	{
		VGoSdk.getInstance().sdkLogout();
		// The listener is registered after sdkLogout is called. Success is reported to Unity with
		// code 0 and failure with code 99.
		VGoSdk.getInstance().setLogoutListener(new NewListener() {
			@Override
			public void onSuccess(String json) {
				JSONObject ret = new JSONObject();
				try {
					ret.put("data", json);
					String s = ret.toString();
					UnityPlayer.UnitySendMessage("SDKListener", "LogoutCallback", "0|" +s);
				}catch (Exception e)
				{
					Log.e("Unity", e.toString());
				}
			}

			@Override
			public void onFail(String json) {
				JSONObject ret = new JSONObject();
				try {
					ret.put("data", json);
					String s = ret.toString();
					UnityPlayer.UnitySendMessage("SDKListener", "LogoutCallback", "99|" +s);
				}catch (Exception e)
				{
					Log.e("Unity", e.toString());
				}
			}
		});

	}
	public static void SetRoleInfo(int serverid,String serverName,long roleid)
	{
		// roleid is passed as its decimal string, while serverid stays an int.
		VGoSdk.getInstance().setGameInfo(serverid, serverName, Long.toString(roleid));
		Log.e("Unity", "SetRoleInfo");
	}
	/**
	 * optString turns missing keys into empty strings, so null comes back only when data does not
	 * parse as a JSON object. For example, {"serverid":3} gives serverid "3" and every other field
	 * empty.
	 */
	static GameRoleInfo ParseRoleInfo(String data)
	{
		GameRoleInfo roleInfo = new GameRoleInfo();
		try {
			JSONObject json = new JSONObject(data);
			roleInfo.accountid = json.optString("accountid");
			roleInfo.serverid = json.optString("serverid");
			roleInfo.servername = json.optString("servername");
			roleInfo.rolename = json.optString("rolename");
			roleInfo.rolelv = json.optString("rolelv");
			roleInfo.rolevip = json.optString("rolevip");
			roleInfo.gold = json.optString("gold");
			roleInfo.diamond = json.optString("diamond");
			roleInfo.profession = json.optString("profession");
		}catch (Exception e)
		{
			Log.e("Unity", "SetRoleInfo,json failed" + e);
			return null;
		}
		return roleInfo;
	}
	public static void UpdateRoleInfo(String data)
	{
	}
	/**
	 * Runs on a new thread for each call, each with its own payJson, so calls that overlap keep
	 * their own orders.
	 */
	public static void Pay(final String data)
	{
		new Thread(){
			@Override
			public void run() {
				super.run();

				try
				{
					// Absent serial, amount or ext2 keys reach the SDK as empty strings. A payload
					// that fails to parse is only logged.
					final JSONObject payJson = new JSONObject(data);
					Log.i("Unity","serial:"+ payJson.optString("serial"));
					Log.i("Unity","amount:"+ payJson.optString("amount"));
					Log.i("Unity","ext2:"+ payJson.optString("ext2"));
					VGoSdk.getInstance().pay(payJson.optString("serial"),payJson.optString("amount"),payJson.optString("ext2"), new NewListener() {
						@Override
						public void onSuccess(String json) {
						}



						@Override
						public void onFail(String json) {
						}
					});
				} catch (Exception e)
				{
					Log.i("Unity", e.toString());
				}
			}
		}.start();


	}
	public static void Exit()
	{
		VGoSdk.getInstance().onShowExit(context, new NewListener() {
			@Override
			public void onSuccess(String json) {
				// The process exits only when the success text contains this fixed string. Any
				// other success text, or a failure, leaves the game running.
				if(json.contains("退出游戏")){
					System.exit(0);
				}
			}

			@Override
			public void onFail(String json) {
			}
		});
	}
	public static void ShowFloat()
	{
		VGoSdk.getInstance().showFloat();
	}
	public static void CloseFloat()

	{
		VGoSdk.getInstance().closeFloat();
	}
	/**
	 * The SDK takes the float ball flag as the string "1" to show it or "0" to hide it.
	 */
	public static void EnableFloatBall()
	{
		VGoSdk.getInstance().setShowFloatBall("1");
	}
	public static void DisableFloatBall()
	{
		VGoSdk.getInstance().setShowFloatBall("0");
	}
	//endregion
	public static String GetCountry()
	{
		// Both helpers read the default locale. Its country can be empty, so GetCountry may return
		// an empty string.
		return Locale.getDefault().getCountry();
	}
	public static String GetLanguage()
	{
		return Locale.getDefault().getLanguage();
	}
}
