package com.alvalix.connect;

/**
 * The backend endpoint and the actions some calls carry in their base URL. The server address is
 * the system property "connect.server" (ending in "?"), by default a server on this machine.
 */
public class Urlcollection {

    public static String url = System.getProperty("connect.server", "http://127.0.0.1:8080/api.php?");

    // Language sent by markGiftAsRecieved; FrontScreenActivity sets it to "english" or "Arabic".
    public static String lang = "english";

    public static String urlFollowUser = url + "action=followUser";
    public static String urlRateUser = url + "action=rateUser";
    public static String urlContestWithRadius = url + "action=contestWithRadius";
    public static String urlCreateGift = url + "action=createGift";
    public static String urlDeleteGifts = url + "action=deleteGifts";
    public static String urlGetGifts = url + "action=getGifts";
    public static String urlBuyerAllCoupon = url + "action=buyerAllCoupon";
    public static String urlBuyerCoupon = url + "action=buyerCoupon";
    public static String urlBuyerPurchaseCoupon = url + "action=buyerPurchaseCoupon";
    public static String urlBroadcastNotification = url + "action=addBroadCast";
    public static String urlDeleteBroadcast = url + "action=deleteBroadCast";
    public static String urlDeleteBroadCastInterval = url + "action=deleteBroadCastInterval";
}
