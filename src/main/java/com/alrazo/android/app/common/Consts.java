package com.alrazo.android.app.common;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The site's addresses. The domain fields start at the default site and are switched at run time
 * by the splash (bundled config) and by the office code; every URL is built from them on each call:
 * scheme and domain, then the region, then the section path.
 */
public class Consts {
    public static String ALRAZO_DOMAIN_ORIGIN = "m.alrazo.example";
    /**
     * Built once from the default origin. SET_URL_ALRAZO_DOMAIN_ORIGIN does not rebuild these two,
     * so each has its own setter.
     */
    public static String URL_ALRAZO_DOMAIN = "http://" + ALRAZO_DOMAIN_ORIGIN;
    public static String URL_SECURE_ALRAZO_DOMAIN = "https://" + ALRAZO_DOMAIN_ORIGIN;

    public static final String ALRAZO_TICKET_PACKAGE = "com.alrazo.android.ticket";

    public static void SET_URL_ALRAZO_DOMAIN_ORIGIN(String domain) {
        ALRAZO_DOMAIN_ORIGIN = domain;
    }

    public static void SET_URL_ALRAZO_DOMAIN(String domain) {
        URL_ALRAZO_DOMAIN = "http://" + domain;
    }

    /**
     * The standard port (443) or none is left out of the URL, so it matches the pages' own URLs.
     */
    public static void SET_URL_SECURE_ALRAZO_DOMAIN(String domain, String sslPort) {
        boolean standardPort = sslPort == null || sslPort.isEmpty() || "443".equals(sslPort);
        URL_SECURE_ALRAZO_DOMAIN = "https://" + domain + (standardPort ? "" : ":" + sslPort);
    }

    /**
     * The bare domain with its trailing slash.
     */
    public static String URL_ALRAZO_DOMAIN() {
        return URL_ALRAZO_DOMAIN + "/";
    }

    public static String URL_ALRAZO_DOMAIN(String region) {
        return URL_ALRAZO_DOMAIN + "/" + region;
    }

    public static String URL_ALRAZO_SHOP(String region) {
        return URL_ALRAZO_DOMAIN(region) + "/shop";
    }

    /**
     * Secure URLs carry no region segment, only the secure domain with its port if one is set.
     */
    public static String URL_SECURE_ALRAZO_SHOP() {
        return URL_SECURE_ALRAZO_DOMAIN + "/shop";
    }

    public static String URL_ALRAZO_OFFICE(String region) {
        return URL_ALRAZO_DOMAIN(region) + "/office";
    }

    public static String URL_SECURE_ALRAZO_OFFICE() {
        return URL_SECURE_ALRAZO_DOMAIN + "/office";
    }

    public static String URL_ALRAZO_OFFICE_TREE(String region) {
        return URL_ALRAZO_OFFICE(region) + "/tree";
    }

    public static String URL_ALRAZO_OFFICE_SPONSOR(String region) {
        return URL_ALRAZO_OFFICE(region) + "/sponsor";
    }

    public static String URL_ALRAZO_OFFICE_LOWER_SALES(String region) {
        return URL_ALRAZO_OFFICE(region) + "/lower-sales";
    }

    public static String URL_ALRAZO_OFFICE_SCHEDULE(String region) {
        return URL_ALRAZO_OFFICE(region) + "/schedule";
    }

    public static String URL_ALRAZO_SALES_ORDERS(String region) {
        return URL_ALRAZO_SHOP(region) + "/orders";
    }

    public static String URL_ALRAZO_SALES_DELIVERIES(String region) {
        return URL_ALRAZO_SHOP(region) + "/deliveries";
    }

    public static String URL_ALRAZO_SALES_CART(String region) {
        return URL_ALRAZO_SHOP(region) + "/cart";
    }

    /**
     * Always plain http, from URL_ALRAZO_DOMAIN, so a change to the secure domain does not move
     * it.
     */
    public static String URL_RESOURCE_VERSION() {
        return URL_ALRAZO_DOMAIN + "/resource/version";
    }

    public static String URL_RESOURCE_CONFIG() {
        return URL_ALRAZO_DOMAIN + "/resource/config";
    }

    /**
     * Uploads use the secure domain and keep a non-standard port.
     */
    public static String URL_UPLOAD_FILE() {
        return URL_SECURE_ALRAZO_DOMAIN + "/upload";
    }

    /**
     * Whether a package of this name is among the installed ones.
     */
    public static boolean getPackageListCheck(String packageName, PackageManager packageManager) {
        // Flag 0 asks for no extra package details, since only the names are compared.
        for (PackageInfo packageInfo : packageManager.getInstalledPackages(0)) {
            if (packageInfo.packageName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }
}
