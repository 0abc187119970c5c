/*
 * Builds every backend address from one root that is read at call time, so all page and file URLs
 * change together when the root changes.
 */
package com.norvilia.withme.app.config;

/**
 * Addresses of the backend. The base address comes from the system property "withme.server"
 * (default http://127.0.0.1:8080) and is read on every call, so a test can point it elsewhere.
 */
public class UrlConfig {

    public static String getApiRoot() {
        String server = System.getProperty("withme.server", "http://127.0.0.1:8080");
        return server.endsWith("/") ? server : server + "/";
    }

    /**
     * Uploaded files are served back under this prefix; the file key follows it.
     */
    public static String getStaticUrl() {
        return getApiRoot() + "static/";
    }

    public static String getUserInfoUrl() {
        return getApiRoot() + "page/user_info";
    }

    public static String getQrcodeUrl() {
        return getApiRoot() + "page/qrcode";
    }

    public static String getInviteCodeUrl() {
        return getApiRoot() + "page/invite_code";
    }

    public static String getHelpUrl() {
        return getApiRoot() + "page/help";
    }

    public static String getAngelUpdateUrl() {
        return getApiRoot() + "page/angel_update";
    }
}
