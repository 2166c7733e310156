/*
 * Gathers the shared vocabulary of the SDK's plugin bridge: integer status codes grouped by area,
 * string keys for passing data, event and function names exchanged with plugins, init-delay keys,
 * a bit-flag set naming plugin kinds, and SDK name strings. Every member is a public static final
 * field with a literal value, so nothing here holds state or needs an order of calls. The values
 * matter only where other code compares them or looks them up.
 */
package com.seldavo.sdk.base;

/**
 * Each field is a compile-time constant, so the compiler copies its value into every class that
 * reads it; after changing one, recompile all users or they keep the old value.
 */
public class Constants
{
    // SDK状态码
    public static final int ERROR_CODE_SUCCESS = 0; // 成功

    /**
     * Codes are grouped by thousand, 1xxx login, 2xxx pay, 3xxx ad and 4xxx upload, so code / 1000
     * gives the area, e.g. 1002 / 1000 = 1; ERROR_CODE_SUCCESS and LOGOUT_CODE_SUCCESS are both 0,
     * outside every group.
     */
    public static final int ERROR_CODE_LOGIN_FAIL   = 1001;
    public static final int ERROR_CODE_LOGIN_CANCEL = 1002;
    public static final int ERROR_CODE_LOGIN_NOTINSTALL = 1003;

    // 支付状态码
    public static final int ERROR_CODE_PAY_FAIL     = 2001;
    /**
     * There is no pay-specific success code; only fail and cancel are numbered here.
     */
    public static final int ERROR_CODE_PAY_CANCEL   = 2002;

    // 广告状态码
    public static final int ERROR_CODE_AD_FAIL  = 3000;
    /**
     * The ad block starts its failure code at 3000 rather than at 3001 as login and pay do, then
     * numbers the other ad states consecutively up to 3006.
     */
    public static final int ERROR_CODE_AD_READY = 3001;
    public static final int ERROR_CODE_AD_SHOW  = 3002;
    public static final int ERROR_CODE_AD_CLICK = 3003;
    public static final int ERROR_CODE_AD_HIDE  = 3004;
    public static final int ERROR_CODE_AD_NOVIEW= 3005;
    public static final int ERROR_CODE_AD_CLOSE = 3006;

    // 上传数据状态码
    public static final int ERROR_CODE_UPLOAD_FAIL = 4001;

    // 登出状态码
    public static final int LOGOUT_CODE_SUCCESS = 0;

    // keys
    public static final String KEY_IMINIT = "init";
    /**
     * These strings are exact, case-sensitive names: "userID" here, "userId" in KEY_BUGLYID and
     * "user_id" in KEY_AdUSERID are three different keys.
     */
    public static final String KEY_LOGIN = "login";
    public static final String KEY_USERID = "userID";
    public static final String KEY_ACCOUNTID = "accountId";
    public static final String KEY_ACCOUNTNAME = "accountname";
    public static final String KEY_ORDERID = "orderId";
    public static final String KEY_GAMEPLAYERID = "game_player_id";
    public static final String KEY_PROP_TYPE = "propType";
    public static final String KEY_COUNT = "count";
    /**
     * KEY_SUCCESS and KEY_FAIL are the lower-case words "success" and "fail", not the ERROR_CODE
     * integers above.
     */
    public static final String KEY_SUCCESS = "success";


    public static final String KEY_FAIL = "fail";
    public static final String KEY_NAME = "name";
    public static final String KEY_AMOUNT = "amount";
    public static final String KEY_PRICE = "price";
    public static final String KEY_PRICETYPE = "priceType";
    /**
     * KEY_MEAASGE and KEY_EXPORTMESSAGE hold the same text, "message", so they name one entry in
     * any keyed store, while KEY_MESSAGE below uses "msg".
     */
    public static final String KEY_MEAASGE = "message";
    public static final String KEY_EXPORTMESSAGE = "message";
    /**
     * Unlike the camel-case names around them, these two values are upper case.
     */
    public static final String KEY_MALE = "MALE";
    public static final String KEY_FEMALE = "FEMALE";
    public static final String KEY_CODE = "code";
    public static final String KEY_LEFT_SECONDS = "leftSeconds";
    public static final String KEY_HAS_REALNAME = "hasRealName";
    public static final String KEY_DESC = "desc";
    public static final String KEY_STATE = "state";
    public static final String KEY_HANDLER = "handler";
    public static final String KEY_GENDER = "gender";
    public static final String KEY_AGE = "age";
    public static final String KEY_EXTRA = "extra";
    public static final String KEY_PARAMS = "params";
    public static final String KEY_AUTO_POPUP = "autoPopup";
    public static final String KEY_IS_TOURIST = "isTourist";


    public static final String KEY_LEVEL = "level";
    public static final String KEY_GAMESERVER = "gameserver";
    public static final String KEY_GROUPID = "groupID";
    public static final String KEY_USERSIG = "userSig";
    public static final String KEY_MESSAGE = "msg";
    public static final String KEY_IM_APPID = "appId";
    public static final String KEY_URL = "url";

    // single
    public static final String KEY_SINGULAR_USERID = "userID";
    public static final String KEY_SINGULAR_IC = "inviteCode";
    /**
     * KEY_SINGULAR_AMOUNT equals KEY_AMOUNT and KEY_SINGULAR_USERID equals KEY_USERID, so each
     * pair reads and writes the same entry.
     */
    public static final String KEY_SINGULAR_AMOUNT = "amount";
    public static final String KEY_SINGULAR_PURCHASE = "purchase";
    public static final String KEY_SINGULAR_EVENTNAME = "eventName";

    /**
     * KEY_AdPrcie, KEY_AdLabel, KEY_AdUSERID and KEY_GAMEPLAYERID use snake_case values, unlike
     * the camel-case keys around them.
     */
    public static final String KEY_AdPrcie = "ad_price";
    public static final String KEY_AdLabel = "ad_label";

    // event kye
    public static final String KEY_EVENT_ID = "__event_id__";

    // buglytag
    public static final String KEY_BUGLYTAG = "tag";
    public static final String KEY_BUGLYID = "userId";

    /**
     * KEY_KEEP_DELAY, "keepDelay", is separate from the "InitDelay" keys below and from
     * PLUGINS_KEEP_SPLASH, "keepSplash".
     */
    public static final String KEY_KEEP_DELAY = "keepDelay";

    // ad
    public static final String KEY_AD_ID = "adId";
    public static final String KEY_AD_WIDTH = "width";
    public static final String KEY_AD_HEIGHT = "height";
    public static final String KEY_AD_ALIGN = "align";
    public static final String KEY_PRIORITY = "priority";
    public static final String KEY_AdUSERID = "user_id";

    // sdk
    public static final String KEY_SDKNAME = "sdkname";

    // plugins key
    public static final String INTERNAL_LOGIN_FINISH = "internalLoginFinish";
    public static final String INTERNAL_PURCHASE_FINISH = "internalPurchaseFinish";

    // 插件dispatchEvent 类型
    public static final String PLUGINS_EVENT_PAY_RESULT = "onPayResult";

    /**
     * Event names in this block and the collection block start with "on", unlike most callback and
     * function names further down.
     */
    public static final String PLUGINS_EVENT_USER_REGISTER = "onUserRegister";

    public static final String PLUGINS_EVENT_REQUEST_PAY  = "onRequestPay";

    // collection
    public static final String PLUGINS_COLLECTION_COMPLETE = "onCollectionComplete";
    public static final String PLUGINS_COLLECTION_EVENT = "onCollectionEvent";
    public static final String PLUGINS_COLLECTION_FAIL = "onCollectionFail";
    public static final String PLUGINS_COLLECTION_MISSION = "onCollectionMission";
    public static final String PLUGINS_COLLECTION_PURCHASE = "onCollectionPurchase";
    public static final String PLUGINS_COLLECTION_REWARD = "onCollectionReward";
    public static final String PLUGINS_COLLECTION_TIME_EVENT = "onCollectionTimeEvent";
    public static final String PLUGINS_COLLECTION_USE = "onCollectionUse";
    public static final String PLUGINS_COLLECTION_USER_PROPS = "onCollectionUserProps";
    /**
     * Every collection event name shares the "onCollection" prefix except this one, whose value
     * begins "onFireBase".
     */
    public static final String PLUGINS_FIREBASE_COLLECTION_EVENT = "onFireBaseCollectionEvent";

    // 插件回调函数
    public static final String PLUGINS_GET_APPINFO = "getAppInfo";
    public static final String PLUGINS_GET_TAINFO = "getTaInfo";
    /**
     * getDeviceID and getDistinctID end in upper-case "ID", while getFirebaseId below ends in
     * "Id".
     */
    public static final String PLUGINS_GET_DEVICEID = "getDeviceID";
    public static final String PLUGINS_GET_GETDISTINCTID = "getDistinctID";
    public static final String PLUGINS_SHUSHU_INIT_DELAY = "shushuInitDelay";
    public static final String PLUGINS_PUSH_INIT_DELAY = "pushInitDelay";
    public static final String PLUGINS_OPEN_GOOGLEPLAY = "openGooglePlay";
    public static final String PLUGINS_OPEN_TELEGRAM = "openTelegram";
    public static final String PLUGINS_FUNC_SHOW_GOOGLE_REVIEW = "showGoogleReview";
    public static final String PLUGINS_CHECK_INVITE_FROM = "checkInviteFrom";
    public static final String PLUGINS_CLEAR_INVITE_FROM = "clearInviteFrom";
    /**
     * PLUGINS_ADJUST_NETWORK carries the bare word "network", with no plugin prefix in its value.
     */
    public static final String PLUGINS_ADJUST_NETWORK = "network";
    public static final String PLUGINS_CHECK_ADDICTION = "checkAddiction";
    public static final String PLUGINS_CLEAR_ADDICTION = "clearAddiction";
    public static final String PLUGINS_ANTI_ADDICTION = "antiAddiction";
    public static final String PLUGINS_INVITE_FROM = "inviteFrom";
    public static final String PLUGINS_CHAT_FROM = "chatFrom";
    public static final String PLUGINS_CUSTOM_EVENT = "customEvent";
    public static final String PLUGINS_TAPTAP_SENDEVENT = "tapTapEvent";
    public static final String PLUGINS_PUSHSDK_SENDEVENT = "pushSdkEvent";
    public static final String PLUGINS_REALNAME_SUCCESS = "realNameSuccess";
    /**
     * The splash names are short generic words such as "loading" and "bgColor", with no splash
     * prefix in their values.
     */
    public static final String PLUGINS_SPLASH_LOADING = "loading";
    public static final String PLUGINS_SPLASH_SHOWTEXTINFO= "showTextInfo";
    public static final String PLUGINS_SPLASH_SETTIPS = "setTips";
    public static final String PLUGINS_SPLASH_SETBGCOLOR = "bgColor";
    public static final String PLUGINS_SPLASH_SETFONTCOLOR = "setFontColor";
    /**
     * The QIYUKF names are generic too; "logout" here differs from "doLogout" in
     * PLUGINS_FUNC_LOGOUT and from "imLogout" in PLUGINS_IM_LOGOUT, so the three never collide.
     */
    public static final String PLUGINS_QIYUKF_INITSDK = "initSdk";
    public static final String PLUGINS_QIYUKF_SETUSERINFO = "setUserInfo";
    public static final String PLUGINS_QIYUKF_OPEN = "open";
    public static final String PLUGINS_QIYUKF_LOGOUT = "logout";
    public static final String PLUGINS_QIYUKF_TRACKUSER = "trackUser";
    public static final String PLUGINS_IM_INIT = "imInit";
    public static final String PLUGINS_IM_LOGIN = "imLogin";
    public static final String PLUGINS_IM_LOGOUT = "imLogout";
    public static final String PLUGINS_IM_USERSTATUS = "imUserStatus";
    public static final String PLUGINS_IM_GETGROUPHISTORY = "getGroupHistory";
    public static final String PLUGINS_IM_GETONEHISTORY = "getOneHistory";
    public static final String PLUGINS_CHAT_LOGIN = "chatLogin";
    /**
     * The value of PLUGINS_IM_JOINGROUP starts with "chat" although the constant is grouped with
     * the IM names.
     */
    public static final String PLUGINS_IM_JOINGROUP = "chatJoinGroup";
    public static final String PLUGINS_SEND_GROUPMESSAGE = "sendGroupMessage";
    public static final String PLUGINS_SEND_ONEMESSAGE = "sendOneMessage";
    public static final String PLUGINS_CHAT_SEND_GROUP_FAIL = "chatSendGroupFail";
    public static final String PLUGINS_CHAT_SEND_ONE_FAIL = "chatSendOneFail";
    public static final String PLUGINS_CHAT_SEND_GROUP_SUCCESS = "chatSendGroupSuccess";
    public static final String PLUGINS_CHAT_SEND_ONE_SUCCESS = "chatSendOneSuccess";
    public static final String PLUGINS_RECEIVE_GROUPMESSAGE = "receiveGroupMessage";
    public static final String PLUGINS_RECEVIE_ONEMESSAGE = "receiveOneMessage";
    public static final String PLUGINS_CHAT_INIT_CHAT = "chatInit";
    /**
     * PLUGINS_CHAT_MARK_ONE_READ and PLUGINS_IM_MARKONEREAD differ only by the "im" prefix in
     * value, "markOneRead" versus "imMarkOneRead", and are separate names.
     */
    public static final String PLUGINS_CHAT_MARK_ONE_READ = "markOneRead";
    public static final String PLUGINS_IM_MARKONEREAD = "imMarkOneRead";

    public static final String PLUGINS_FIREBASE_ID = "getFirebaseId";

    public static final String PLUGINS_FUNC_FB_LOGEVENT = "onFBLogEvent";
    public static final String PLUGINS_FUNC_FB_SHARE_LINK = "onShareLink";

    // 插件active function
    public static final String PLUGINS_FUNC_SILENTLY_LOGIN = "doSilentlyLogin";
    /**
     * Names in this block use several prefixes, "do", "enable", "show", "hide", "load" and "is",
     * so each must be sent exactly as written.
     */
    public static final String PLUGINS_FUNC_LOGIN   = "doLogin";
    public static final String PLUGINS_FUNC_LOGOUT  = "doLogout";
    public static final String PLUGINS_FUNC_PAY     = "doPay";
    public static final String PLUGINS_FUNC_ENABLE_LOGIN = "enableLogin";
    public static final String PLUGINS_FUNC_ENABLE_PAY = "enablePay";

    public static final String PLUGINS_FUNC_REALNAME = "doRealName";
    /**
     * nologin is all lower case, unlike doLogin above.
     */
    public static final String PLUGINS_FUNC_NO_LOGIN = "nologin";
    public static final String PLUGINS_FUNC_JUMP_DISCORD = "onJumpDiscord";
    public static final String PLUGINS_FUNC_EXIT = "exit";

    public static final String PLUGINS_FUNC_SAVE_DATA = "doSaveData";
    public static final String PLUGINS_FUNC_LOAD_DATA = "doLoadData";

    public static final String PLUGINS_FUNC_SHOW_BANNER = "showBanner";
    public static final String PLUGINS_FUNC_HIDE_BANNER = "hideBanner";

    public static final String PLUGINS_FUNC_SHOW_INSERT = "showInsert";
    public static final String PLUGINS_FUNC_HIDE_INSERT = "hideInsert";

    public static final String PLUGINS_FUNC_LOAD_VIDEO = "loadVideo";
    public static final String PLUGINS_FUNC_SHOW_VIDEO = "showVideo";
    public static final String PLUGINS_FUNC_IS_SIGNEDIN = "isSignedIn";
    public static final String PLUGINS_FUNC_IS_REALNAME = "isRealName";
    public static final String PLUGINS_FUNC_USER_FRIENDS = "userFriends";
    public static final  String PLUGINS_FUNC_POST_USER = "postUser";
    /**
     * The purchase names are dotted, "Purchase." followed by the action, so splitting at the dot
     * gives the group and the action, e.g. "Purchase.getCatalog" gives "Purchase" and
     * "getCatalog".
     */
    public static final String PLUGINS_FUNC_GET_PURCHASE = "Purchase.getPurchases";
    public static final String PLUGINS_FUNC_GET_CATALOG = "Purchase.getCatalog";
    public static final String PLUGINS_FUNC_CONSUME_PURCHASE = "Purchase.consumePurchase";
    public static final String PLUGINS_FUNC_INIT_PAYMENTS = "Purchase.initializePayments";

    public static final String PLUGINS_FUNC_COS_PUT = "cosPut";

    public static final String PLUGINS_FUNC_BUGLY_MAP_ADD = "addBuglyMap";
    public static final String PLUGINS_FUNC_BUGLY_MAP_SET = "setBuglyMap";
    public static final String PLUGINS_FUNC_BUGLY_ID = "setBuglyId";
    public static final String PLUGINS_FUNC_BUGLY_TAG = "setBuglyTag";



    /**
     * PLUGINS_FUNC_EXPORT is "buglyExport"; the constant name omits the Bugly part that the value
     * carries.
     */
    public static final String PLUGINS_FUNC_EXPORT = "buglyExport";
    public static final String PLUGINS_FUNC_GET_USERNAME = "getUserName";
    public static final String PLUGINS_FUNC_LOAD_FREE_VIDEO = "loadFreeVideo";
    public static final String PLUGINS_FUNC_SHOW_FREE_VIDEO = "showFreeVideo";
    public static final String PLUGINS_FUNC_DESTROY_VIDEO = "destroyVideo";
    public static final String PLUGINS_FUNC_ADV_SETUSERID = "setUserId";
    public static final String PLUGINS_FUNC_TEST_BUGLY = "testBugly";

    /**
     * These splash-control names sit apart from the splash text and colour names declared among
     * the callbacks above.
     */
    public static final String PLUGINS_SET_IGNORE_KEY_PRESS = "setIgnoreKeyPress";
    public static final String PLUGINS_HAS_SPLASH = "hasSplash";
    public static final String PLUGINS_HIDE_SPLASH = "hideSplash";
    public static final String PLUGINS_KEEP_SPLASH = "keepSplash";

    // plugins init delay
    public static final String PLUGINS_LOGIN_INIT_DELAY = "loginInitDelay";
    /**
     * Each value here ends in "InitDelay"; PLUGINS_SHUSHU_INIT_DELAY and PLUGINS_PUSH_INIT_DELAY
     * follow the same pattern but are declared among the callbacks above.
     */
    public static final String PLUGINS_RANGERAPPLOG_INIT_DELAY = "rangerAppLogInitDelay";
    public static final String PLUGINS_BUGLY_INIT_DELAY = "buglyInitDelay";
    public static final String PLUGINS_TALKINGDATA_INIT_DELAY = "talkingDataInitDelay";
    public static final String PLUGINS_ADJUST_INIT_DELAY = "adjustInitDelay";
    public static final String PLUGINS_TAPTAP_INIT_DELAY = "taptapInitDelay";
    public static final String PLUGINS_AD_INIT_DELAY = "adInitDelay";

    // plugins enum
    public static final int PLUGINS_ENUM_NONE = 0;
    /**
     * Each shifted flag occupies its own bit, so several combine with |, e.g. LOGIN | PAY | EXIT =
     * 1 + 2 + 4 = 7, and can be tested with (mask & flag) != 0; PLUGINS_ENUM_NONE, 0, has no bit
     * set.
     */
    public static final int PLUGINS_ENUM_LOGIN = 1 << 0;  // 登陆
    public static final int PLUGINS_ENUM_PAY = 1 << 1;  // 支付
    public static final int PLUGINS_ENUM_EXIT = 1 << 2;  // 退出
    /**
     * AD_SPLASH is bit 3, value 8, and is separate from PLUGINS_ENUM_SPLASH, bit 10, value 1024,
     * although both carry the same note.
     */
    public static final int PLUGINS_ENUM_AD_SPLASH = 1 << 3;  // 闪屏
    public static final int PLUGINS_ENUM_AD_BANNER= 1 << 4;  // banner
    public static final int PLUGINS_ENUM_AD_INSERT= 1 << 5;  // 插屏
    public static final int PLUGINS_ENUM_AD_NATIVE= 1 << 6;  // 原生
    public static final int PLUGINS_ENUM_AD_VIDEO = 1 << 7;  // 视频
    public static final int PLUGINS_ENUM_BUGLY    = 1 << 8;  // bugly
    public static final int PLUGINS_ENUM_COLLECTION = 1 << 9;  // 打点
    public static final int PLUGINS_ENUM_SPLASH = 1 << 10;  // 闪屏
    public static final int PLUGINS_ENUM_APPINFO = 1 << 11;  // appinfo
    public static final int PLUGINS_ENUM_CHAT = 1 << 12;  // chat
    public static final int PLUGINS_ENUM_PUSH = 1 << 13;  // push
    public static final int PLUGINS_ENUM_QIYUKF = 1 << 14;  // qiyukf
    public static final int PLUGINS_ENUM_TAPTAP = 1 << 15;  // taptap
    /**
     * 1 << 16 is 65536; bit 17 has no shift expression but is taken by the literal in
     * PLUGINS_ENUM_COS.
     */
    public static final int PLUGINS_ENUM_DOUYIN = 1 << 16;  // douyin
    /**
     * 196608 is 0x30000, bits 16 and 17 set together, the values of PLUGINS_ENUM_DOUYIN and
     * PLUGINS_ENUM_COS combined.
     */
    public static final int PLUGINS_ENUM_GOOGLEPLAY = 196608;  // google_play
    /**
     * 1 << 18 is 262144, the highest bit in this set.
     */
    public static final int PLUGINS_ENUM_FACEBOOK = 1 << 18;  // facebook
    /**
     * 131072 is 1 << 17, a single bit.
     */
    public static final int PLUGINS_ENUM_COS = 131072; // cos
    /**
     * 327680 is 0x50000, bits 16 and 18 together, the values of PLUGINS_ENUM_DOUYIN and
     * PLUGINS_ENUM_FACEBOOK combined.
     */
    public static final int PLUGINS_ENUM_FIREBASE = 327680; // firebase
    /**
     * 0xfffff is 1048575, bits 0 through 19, so it covers every flag above, the highest being bit
     * 18 in PLUGINS_ENUM_FACEBOOK.
     */
    public static final int PLUGINS_ENUM_ALL = 0xfffff;  // all

    // plugins sdk name
    public static final String SDK_NAME_UNIFIEDSDK      = "unifiedsdk";
    public static final String SDK_NAME_WEIXIN          = "weixin";
    public static final String SDK_NAME_LOCAL           = "local";
    public static final String SDK_NAME_QIYUKF          = "qiyukf";
    public static final String SDK_NAME_IMTUIKIT        = "imtuikit";
    public static final String SDK_NAME_DATASOAR        = "datasoar";
    public static final String SDK_NAME_OHAYOO          = "ohayoo";
    public static final String SDK_NAME_M4399_OFFLINE   = "m4399offline";
    public static final String SDK_NAME_SHUSHU          = "shushu";
    public static final String SDK_NAME_PUSH            = "push";
    public static final String SDK_NAME_TAPTAP          = "taptap";
    public static final String SDK_NAME_FIREBASE        = "firebase";
    public static final String SDK_NAME_ADJUST          = "adjust";
    public static final String SDK_NAME_TALKINGDATA     = "talkingdata";
    public static final String SDK_NAME_VIVO_ADSDK      = "vivoadsdk";
    public static final String SDK_NAME_VIVO_OFFLINE    = "vivooffline";
    public static final String SDK_NAME_TENCENT_QQ      = "tencentqq";
    public static final String SDK_NAME_ALIPAY          = "alipay";
    public static final String SDK_NAME_GOOGLEPLAY      = "googlePlay";
    public static final String SDK_NAME_DOUYIN          = "douyin";
    public static final String SDK_NAME_YYB             = "yyb";
    public static final String SDK_NAME_BUGLY           = "bugly";
    public static final String SDK_NAME_RANGERAPPLOG    = "rangerAppLog";
    public static final String SDK_NAME_TTADSDK         = "ttadsdk";
    public static final String SDK_NAME_GROMORE         = "gromore";
    public static final String SDK_NAME_APPLOVIN        = "applovin";
    public static final String SDK_NAME_ADMOB           = "admob";
    /**
     * SDK_NAME_BACKPRESSS holds "backpress", with a single final s.
     */
    public static final String SDK_NAME_BACKPRESSS      = "backpress";
    public static final String SDK_NAME_FACEBOOK        = "facebook";
    public static final String SDK_NAME_COS        = "cos";
    public static final String SDK_NAME_M4399_AD = "m4399ad";
    public static final String SDK_NAME_OPPO_MABAD = "oppomobad";
    public static final String SDK_NAME_OPPO_OFFLINE = "oppooffline";
    public static final String SDK_NAME_OAID = "oaid";
    public static final String SDK_NAME_TOPON = "topon";
}
