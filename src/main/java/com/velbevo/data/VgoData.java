package com.velbevo.data;

/**
 * @说明: SDK运行时数据
 */
public class VgoData {
    //AppsFlyer dev key
    public static String APPFlyKey = "YOUR_APPSFLYER_DEV_KEY";

    public static String clientId;
    public static String language;
    /**
     * The signed-in account: set by login and by an account change in the user centre, cleared by
     * logout.
     */
    public static String account;

    // The role last given to setGameInfo, sent with each order.
    public static String serverId;
    public static String roleId;
}
