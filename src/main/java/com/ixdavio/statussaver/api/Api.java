/*
 * Holds backend endpoint URLs: a settings endpoint built from a shared base, and a separate
 * gallery endpoint.
 */
package com.ixdavio.statussaver.api;

public class Api {
    private static String api = "http://wallpapers.appbackend.example/api/restapi/";

    public static String get_ads_settings = api + "settings";

    public static String get_gallery = "http://media.appbackend.example/creatify/videostatus/api/index/index/key/getvideos/securekey/YOUR_SECURE_KEY";

}
