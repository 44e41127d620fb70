/*
 * Wraps AppsFlyer event reporting in a lazily created singleton. initAF registers the app key with
 * a conversion listener that only logs attribution data, then starts tracking. initSDK stores the
 * context that every later event and UID lookup passes to AppsFlyer, so it must run before any of
 * them. Each public event method builds a small value map and hands it, with a fixed event name,
 * to the private trackEvent. It catches and prints any exception, so reporting does not throw to
 * the caller. Purchase events carry price, revenue, currency and order id; role events carry
 * account, level, role and server ids.
 */
package com.velbevo.afly;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

/**
 * @说明: AppsFlyerEvent上报
 */
public class AFlySDK {
    /**
     * Set only by initSDK when it is given a non-null context, and null until then. trackEvent,
     * getAppsFlyerUID and getAdvertisingId all read it.
     */
    Context mContext;
    private static AFlySDK instance;

    private AFlySDK() {

    }

    /**
     * The instance is created on the first call without any locking, so first calls made at the
     * same moment from different threads could each build one. Later calls return the stored
     * instance.
     */
    public static AFlySDK getInstance() {
        if (null == instance) {
            instance = new AFlySDK();
        }
        return instance;
    }

    /**
     * 初始化信息
     */
    public void initSDK(Context context) {
        String tag = "AppsFlyer_4.9.0";
        Log.d(tag, "initSDK");
        try {
            // A null context leaves any previously stored context in place and only logs a failure
            // message.
            if (null != context) {
                mContext = context;
            } else {
                Log.d(tag, "initSDK Fail");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * AppsFlyer初始化
     */
    public void initAF(Context context, String appKey) {
        String tag = "AppsFlyer_4.9.0";
        // Each listener callback only writes the received attribution keys and values, or the
        // error message, to the log. Nothing here keeps them.
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                for (String attrName : conversionData.keySet()) {
                    Log.e(tag, "attribute: " + attrName + " = " + conversionData.get(attrName));
                }

            }

            @Override
            public void onInstallConversionFailure(String errorMessage) {
                Log.d(tag, "error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                for (String attrName : conversionData.keySet()) {
                    Log.d(tag, "attribute: " + attrName + " = " + conversionData.get(attrName));
                }
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.d(tag, "error onAttributionFailure : " + errorMessage);
            }
        };
        // The key and listener are registered before tracking starts, and debug logging is
        // switched on only after tracking has begun.
        AppsFlyerLib.getInstance().init(appKey, conversionListener, context);
        // The context is cast to Application, so the caller must pass an Application instance or a
        // ClassCastException is thrown here.
        AppsFlyerLib.getInstance().startTracking((Application) context); //is use to finalize
        // the installation when the user starts the app for the first time. If you don't execute startTracking and the INSTALL event will not be sent.
        AppsFlyerLib.getInstance().setDebugLog(true);
    }

    /**
     * 添加Appsflyer_ID获取方法
     */
    public String getAppsFlyerUID() {
        // Uses the context stored by initSDK, not the one passed to initAF.
        return AppsFlyerLib.getInstance().getAppsFlyerUID(mContext);
    }

    /**
     * 添加advertising_id获取方法
     */
    public String getAdvertisingId(){
        try {
            // Any exception from the lookup is printed and turned into an empty string, so callers
            // get "" rather than an error when the id can't be read.
            return AIdClient.getGoogleAdId(mContext);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     *账号关联
     */
    public void setCustomerUserId(String uid) {
        // Ties later events from this device to the game's own account id.
        AppsFlyerLib.getInstance().setCustomerUserId(uid);
    }

    /**
     * 启动APP事件
     */
    public void StartAPPEventTract() {
        try {
            // Lifecycle events like this one send an empty value map, so only the event name
            // carries information.
            Map<String, Object> eventValue = new HashMap<String, Object>();
            trackEvent("StartAPP", eventValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始进入游戏事件
     */
    public void StartGameEventTract() {
        try {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            trackEvent("StartGame", eventValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始下载资源事件
     */
    public void StartDownLoadEventTract() {
        try {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            trackEvent("StartDownLoad", eventValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载资源完成事件
     */
    public void EndDownLoadEventTract() {
        try {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            trackEvent("EndDownLoad", eventValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始解压资源事件
     */
    public void StartZipEventTract() {
        try {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            trackEvent("StartZip", eventValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解压资源完成事件
     */
    public void EndZipEventTract() {
        try {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            trackEvent("EndZip", eventValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 资源加载完事件
     */
    public void LoadCompletedEventTract() {
        try {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            trackEvent("Loading_completed", eventValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 注册事件
     */
    public void RegisterEventTract() {
        try {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            trackEvent("af_complete_registration", eventValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 用户留存事件
     */
    public void UserKeepEventTract(String mark) {
        try {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            // The mark is used twice, as the keep_days value and as the event-name suffix. For
            // example, mark "7" sends event "user_keep_7" with keep_days "7".
            eventValue.put("keep_days", mark);
            trackEvent("user_keep_" + mark, eventValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 点击支付按钮事件
     */
    public void ClickPayEventTract() {
        try {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            trackEvent("InitiateCheckOut", eventValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加入联盟事件
     */
    public void JoinAllianceEventTract() {
        try {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            trackEvent("Contact", eventValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 在线时长事件
     */
    public void OnLineTimeEventTract() {
        try {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            trackEvent("Online Time", eventValue);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 游戏内支付成功
     */
    public void PaySuccessEventTract(String afPrice, String orderId, String currency) {
        try {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            // The same price string is sent as both af_price and af_revenue, so the reported
            // revenue always equals the item price.
            eventValue.put("af_price", afPrice); // 购买的道具价格(本地货币)，必须为数字
            eventValue.put("af_revenue", afPrice); // 购买获得的实际收入，必须为数字
            eventValue.put("af_currency", currency); // 货币缩写(USD,EUR,JPY)
            eventValue.put("af_order_id", orderId); // 订单ID
            trackEvent("af_purchase", eventValue);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ------------------------------------------------------开始业务打点------------------------------------------------------
     */

    /**
     * 首充事件
     */
    public void FirstPayEventTract(String price, String orderId) {
        try {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            // The first-charge events fix the currency to "USD", while PaySuccessEventTract takes
            // the currency as an argument.
            eventValue.put("af_price", price);
            eventValue.put("af_revenue", price);
            eventValue.put("af_currency", "USD");
            eventValue.put("af_order_id", orderId);
            trackEvent("First_Charge", eventValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 首冲月卡事件
     */
    public void FirstPayMonthCardEventTract(String price, String orderId) {
        try {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("af_price", price);
            eventValue.put("af_revenue", price);
            eventValue.put("af_currency", "USD");
            eventValue.put("af_order_id", orderId);
            trackEvent("First_Buy_MonthCard", eventValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 首冲超值卡事件
     */
    public void FirstPaySuperCardEventTract(String price, String orderId) {
        try {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("af_price", price);
            eventValue.put("af_revenue", price);
            eventValue.put("af_currency", "USD");
            eventValue.put("af_order_id", orderId);
            // All three first-purchase events send identical value maps and differ only in the
            // event name.
            trackEvent("First_Buy_SuperMacy", eventValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 升级事件 --角色等级
     */
    public void LevelUpEventTract(String finalLevel, String userId, String serverId, String roleId, String roleName) {
        try {
            Map<String, Object> eventValueLevel = new HashMap<String, Object>();
            // Role events send these five string values. LevelUpEventTract and CreateRoleSuc build
            // the same map and differ only in the event name.
            eventValueLevel.put("af_customer_user_id", userId); // 用户在游戏内的账号ID，用以跟AppsFlyer里的用户账号ID做关联
            eventValueLevel.put("roleLevel", finalLevel); // 参数key和value对，记录用户等级
            eventValueLevel.put("roleID", roleId); // 参数key和value对，记录角色ID
            eventValueLevel.put("roleName", roleName); // 参数key和value对，记录角色名称
            eventValueLevel.put("serverID", serverId); // 参数key和value对，记录角色游戏服务器ID
            trackEvent("af_level_achieved", eventValueLevel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 新角色创建成功事件
     */
    public void CreateRoleSuc(String finalLevel, String userId, String serverId, String roleId, String roleName) {
        try {
            Map<String, Object> eventValueLevel = new HashMap<String, Object>();
            eventValueLevel.put("af_customer_user_id", userId); // 用户在游戏内的账号ID，用以跟AppsFlyer里的用户账号ID做关联
            eventValueLevel.put("roleLevel", finalLevel); // 参数key和value对，记录用户等级
            eventValueLevel.put("roleID", roleId); // 参数key和value对，记录角色ID
            eventValueLevel.put("roleName", roleName); // 参数key和value对，记录角色名称
            eventValueLevel.put("serverID", serverId); // 参数key和value对，记录角色游戏服务器ID
            trackEvent("CreateRole", eventValueLevel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 分享成功事件
     */
    public void ShareSuccess() {
        try {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            // The share channel is always reported as "Facebook", whatever channel was actually
            // used.
            eventValue.put("af_description", "Facebook"); // 写入facebook如果是其他渠道分享这里分享渠道Strings格式
            trackEvent("af_share", eventValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 首次玩游戏5分钟
     */
    public void PlayGame5Min() {
        try {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            trackEvent("Play5Min", eventValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始新手引导
     */
    public void GameUserStartTutorial() {
        try {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            trackEvent("StartTutorial", eventValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 完成新手引导
     */
    public void CompleteTutorialEventTract() {
        try {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            trackEvent("af_tutorial_completion", eventValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * VIP等级事件
     */
    public void VipLevelEventTract(int vipLevel) {
        try {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            // The level is stored as an Integer value and also appended to the event name. For
            // example, level 3 sends event "VipLevel3" with VipLevel 3.
            eventValue.put("VipLevel",vipLevel);
            trackEvent("VipLevel"+vipLevel, eventValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ------------------------------------------------------结束业务打点------------------------------------------------------
     */

    //自定义事件，传入事件名称及值的对应MAP
    public void CustomEventTract(String eventName, Map<String, Object> eventValue) {
        // Passes the caller's event name and map straight to trackEvent. Any exception is printed
        // rather than thrown.
        try {
            trackEvent(eventName, eventValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Every event passes through here with the context stored by initSDK. If initSDK has not
     * stored one, mContext is null when it is passed to AppsFlyer.
     */
    private void trackEvent(String eventName, Map<String, Object> eventValue) {
        AppsFlyerLib.getInstance().trackEvent(mContext, eventName, eventValue);

    }


}
