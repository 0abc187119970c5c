/*
 * Lists every backend call by its relative path and sends one through execute. execute joins
 * UrlConfig's root to the path and hands the URL, the form params and a callback to the shared
 * HttpClient. Because the root is read on every call, a changed server address applies from the
 * next request on. The grouping comments only order the constants; the path is the only thing that
 * differs between them.
 */
package com.norvilia.withme.http;

import com.norvilia.withme.app.config.UrlConfig;

/**
 * The backend's requests, each with its path under UrlConfig.getApiRoot(). All are sent as form
 * POSTs through HttpClient; the reply is {status, msg, data}, read by ResponseCallback.
 */
public enum HTTP_REQUEST {
    // account
    USER_LOGIN("user/login"),
    USER_LOGOUT("user/logout"),
    USER_UPDATE("user/update"),
    THIRD_PARTY_LOGIN("third_party/login"),
    THIRD_PARTY_BIND_MOBILE("third_party/bind_mobile"),
    BIND_THIRD("bind/third"),
    UNBIND_THIRD("unbind/third"),
    QUERY_THIRDS("query/thirds"),
    WEIXIN_GET_TOKEN("weixin/get_token"),
    WEIXIN_GET_USERINFO("weixin/get_userinfo"),
    SECURITY_CODE_GENERATE("security_code/generate"),
    CODE_VERIFY("code/verify"),
    MOBILE_VERIFY("mobile/verify"),
    MOBILE_CHANGE("mobile/change"),
    MOBILE_PASSWORD_SETTING_STATUS("mobile/password_setting_status"),
    PASSWORD_VERIFY("password/verify"),
    PSW_UPDATE("psw/update"),
    /**
     * Its reply is the JSON that PublicPrefs.setCountryCode caches.
     */
    NATION_RETRIEVE("nation/retrieve"),
    VERSION_UPDATE_DETECT("version/update_detect"),
    TOKEN_GENERATE("token/generate"),
    /**
     * Its reply is read by MessageParser.
     */
    MSG_RETRIEVE("msg/retrieve"),
    HTTP_CHANGE("http/change"),

    // sync
    INDEX("index"),
    INCREMENT_UPDATE("increment/update"),

    // nodes, comments, tags
    NODE_BUILD("node/build"),
    NODE_EDIT("node/edit"),
    NODE_DEL("node/del"),
    NODE_SHARE("node/share"),
    NODE_RECEIVER("node/receiver"),
    NODE_MSG_REMOVE("node/msg/remove"),
    NODE_TAG_BIND("node/tag/bind"),
    TAG_APPEND("tag/append"),
    SHARE_EMBODY("share/embody"),
    THIRD_SHARE("third/share"),
    COMMENT_INSERT("comment/insert"),
    COMMENT_DEL("comment/del"),
    COMMENT_RETRIEVE("comment/retrieve"),

    // friends and houses
    FRIEND_RETRIEVE("friend/retrieve"),
    FRIEND_DETAIL("friend/detail"),
    HOUSE_BUILD("house/build"),
    HOUSE_REQUEST_CONFIRM("house/request/confirm"),
    HOUSE_UPDATE("house/update"),
    HOUSE_REMOVE("house/remove"),
    HOUSE_HIDE("house/hide"),
    HOUSE_SHOW("house/show"),
    HOUSE_TEMPLATE_RETRIEVE("house/template/retrieve"),

    // groups
    GROUP_BUILD("group/build"),
    GROUP_UPDATE("group/update"),
    GROUP_REMOVE("group/remove"),
    GROUP_KICK("group/kick"),
    GROUP_INVITE("group/invite"),
    GROUP_JOIN_BY_CODE("group/join_by_code"),
    GROUP_MSG_REMOVE("group/msg/remove"),
    GROUP_USER_ENTER_TIME_UPDATE("group/user_enter_time/update"),

    // voice chat
    VOICE_USER_REGISTER("voice/user/register"),
    VOICE_USER_UPDATE("voice/user/update"),
    VOICE_ANGEL_REGISTER("voice/angel/register"),
    VOICE_ANGEL_RETRIEVE("voice/angel/retrieve"),
    VOICE_ANGEL_UPDATE("voice/angel/update"),
    VOICE_ANGEL_AUDITION_UPDATE("voice/angel/audition/update"),
    VOICE_ANGEL_LABEL_INSERT("voice/angel/label/insert"),
    VOICE_ANGEL_LABEL_DELETE("voice/angel/label/delete"),
    VOICE_ANGEL_PHOTO_UPDATE("voice/angel/photo/update"),
    VOICE_ANGEL_PHOTO_DELETE("voice/angel/photo/delete"),
    VOICE_LABEL_RETRIEVE("voice/label/retrieve"),
    /**
     * Its answer is kept through PublicPrefs.setRefreshFlag.
     */
    VOICE_TAG_SHOW("voice/tag/show"),
    ANGEL_PHOTO_INSERT("angel/photo/insert"),
    ANGEL_LIST_RETRIEVE("angel/list/retrieve"),
    ANGEL_OFFLINE_CHECK("angel/offline/check"),
    ANGEL_REWARD_RETRIEVE("angel/reward/retrieve"),
    ANGEL_REWARD_DRAW("angel/reward/draw"),
    ANGEL_CHARGE_EXCHANGE("angel/charge/exchange"),
    ANGELS_RANDOM_RETRIEVE("angels/random/retrieve"),
    ANGELS_RETRIEVE_BYLID("angels/retrieve_bylid"),
    ANGELS_LABEL_DISPLAY("angels/label_display"),
    CALL_RIGHT_CHECK("call/right/check"),
    CALL_STATUS_UPDATE("call/status/update"),
    CALL_SUCC_NOTIFY("call/succ_notify"),
    CALL_LIST_RETRIEVE("call/list/retrieve"),
    CALL_RECORD_RETRIEVE("call/record/retrieve"),
    CHECK_RECORD_RETRIEVE("check/record/retrieve"),
    CHECK_RECORD_UPDATE("check/record/update"),

    // payment
    RECHARGE_CARD_LIST("recharge_card/list"),
    ALI_TRADE_CONSTRUCT("ali/trade/construct"),
    WEIXIN_TRADE_CONSTRUCT("weixin/trade/construct"),
    OUT_TRADE_NO_RETRIEVE("out_trade_no/retrieve"),
    USER_TRADE_RETRIEVE("user/trade/retrieve"),
    /**
     * Constant names don't always mirror the path: WITH_DRAW sends "withdraw", so match server
     * routes by path rather than by name.
     */
    WITH_DRAW("withdraw");

    private final String path;

    HTTP_REQUEST(String path) {
        this.path = path;
    }

    /**
     * Sends the request asynchronously; the callback runs on the main thread. A null callback
     * (fire and forget) gets an EmptyHttpCallback.
     */
    public void execute(Params params, ResponseCallback callback) {
        // Returns at once, and the reply arrives later through the callback, so a caller cannot
        // read the result right after this call. The null check means HttpClient never receives a
        // null callback from here.
        HttpClient.getInstance().postAsync(UrlConfig.getApiRoot() + path, params, callback == null ? new EmptyHttpCallback() : callback);
    }
}
