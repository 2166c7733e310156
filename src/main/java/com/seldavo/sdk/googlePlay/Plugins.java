/*
 * Connects a game host to Google services: account sign-in, Play Billing in-app purchases, the
 * in-app review prompt, the Play Store listing, and Play Games saved-game snapshots. `invoke` maps
 * each event name to a handler and returns at once with a JSON success flag. Work that finishes
 * later is reported through `notifyCapacitorJavascript` or `_handlerCallback`, often using the
 * parameter objects that `doLogin`, `doPay` and `queryUnUsed` stored in fields. `init` must run
 * first, because it builds the sign-in client, the billing client and the review manager that
 * later calls depend on. After an interactive sign-in, the account is posted to a game server on a
 * background thread. The snapshot client is then created, and conflicting saves are settled by
 * always taking the first snapshot offered.
 */
package com.seldavo.sdk.googlePlay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.SnapshotsClient.DataOrConflict;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataBuffer;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.seldavo.sdk.base.Constants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Plugins extends com.seldavo.sdk.base.Plugins {
    private static final String TAG = "googlePlay";

    /**
     * Only `RC_SIGN_IN` is passed to `startActivityForResult` and checked in `onActivityResult`.
     * The other four codes never reach an activity; they only pick a branch in
     * `handlerRequestCode`.
     */
    private static final int RC_SIGN_IN = 9001;
    private static final int RC_LIST_SAVED_GAMES = 9002;
    private static final int RC_SELECT_SNAPSHOT = 9003;
    private static final int RC_SAVE_SNAPSHOT = 9004;
    private static final int RC_LOAD_SNAPSHOT = 9005;

    private final int consumeImmediately = 0;     //消耗结果立即反馈
    private final int consumeDelay = 1;           //消耗结果延迟反馈

    /**
     * Null until `onAccountChanged` creates it after a successful interactive sign-in, and reset
     * to null by `onDisconnected`. Every snapshot load, save and conflict call passes it to
     * `SnapshotCoordinator`.
     */
    private SnapshotsClient mSnapshotsClient = null;
    /**
     * Holds the game state in memory. `readSavedGame` replaces it with a loaded snapshot, and
     * `writeSnapshot` serializes it into the snapshot being saved.
     */
    private SaveGame mSaveGame = new SaveGame();  //游戏保存信息
    /**
     * Used by `waitForClosedAndOpen` as the file name whenever no metadata with a unique name is
     * supplied. `handlerRequestCode` overwrites it when a save is selected or a new one is
     * created.
     */
    private String currentSaveName = "snapshotTemp";

    /**
     * Static, so the context from the most recent `init` call is the one used by the static
     * `openGooglePlay` and by every instance.
     */
    private static Context sContext;
    public GoogleSignInClient mGoogleSignInClient;
    /**
     * Filled by the silent sign-in paths and by `onConnected`. `onConnected` compares it by
     * reference to decide whether the account changed.
     */
    public GoogleSignInAccount mSignedInAccount = null;

    /**
     * The `doLogin` parameters. After an interactive sign-in, `onAccountChanged` adds the account
     * fields to this same object and hands it back through `_handlerCallback`; `onDisconnected`
     * reports failure with it.
     */
    private JSONObject googlePlayLoginParams = null;

    /**
     * The `doPay` parameters. `buyInfoCallback` adds the receipt to them and reads `productId`
     * from them; if they were never set, a successful purchase produces no success callback at
     * all.
     */
    private JSONObject googlePlayPayParams = null;

    /**
     * The `queryUnUsed` parameters. `unUsedCallback` adds the unconsumed purchase list to them.
     */
    private JSONObject googlePlayUnUsedParams = null;

    /**
     * Set true when billing setup reports OK, and false on a service disconnect.
     * `restartConnection` reconnects when this flag is false or the client says it is not ready.
     */
    private boolean isGoogleInAppPayConnect = false;//Google支付是否初始化成功

    /**
     * Counts automatic reconnects after disconnects; reset to 0 on successful setup and in
     * `restartConnection`. The check runs before the increment, so counts 0 through 3 each
     * reconnect and the fifth disconnect in a row does not.
     */
    private int googleInAppPayConnectNum = 0;   //连接计数


    private BillingClient mBillingclient;//Google 支付客户端

    /**
     * The result of the most recent product-details query. It is replaced each time, so
     * `getProductDetail` only finds products from the last `doPay` lookup.
     */
    private List<ProductDetails> mProductDetailsList;

    private List<Purchase> purchaseInfos = new ArrayList<>();

    private Handler handler = new Handler();

    /**
     * Registers under the `googlePlay` tag with the login and pay capability flags combined by
     * bitwise OR.
     */
    public Plugins() {
        super(TAG, Constants.PLUGINS_ENUM_LOGIN | Constants.PLUGINS_ENUM_PAY);
    }

    /**
     * `sContext` is stored before the sign-in client is built, because `GoogleSignIn.getClient`
     * reads it. The review flow is requested once here and its `ReviewInfo` is cached for
     * `ShowGoogleReview`. If that request fails, `reviewInfo` stays null and the review prompt
     * becomes a no-op. The value from `getErrorCode` is discarded.
     */
    @Override
    public void init(Context ctx) {
        super.init(ctx);
        sContext = ctx;

        Log.d(TAG, "call googlePlay.init ================== start ");
        this.initGooglePlaySigninClient();

        initGooglePlayPay();

        manager = ReviewManagerFactory.create(sContext);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                Log.d(TAG, " googleplayreview ================== load isSuccessful");

                reviewInfo = task.getResult();

            } else {
                getErrorCode();
            }
        });

    }

    private void initPlugin(String key) {

    }

    /**
     * Reads the OAuth client id from the application's manifest meta-data, choosing the debug or
     * release key by `isDebug`. Any exception during lookup is only printed, and the client is
     * still built with whatever `clientId` holds at that point.
     */
    private void initGooglePlaySigninClient() {
        String clientId = "";
        try {
            // 加载配置信息并解析 clientId
            ApplicationInfo ai = mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA);
            clientId = ai.metaData.getString(isDebug ? "GOOGLEPLAY_DEBUG_CLIENT_ID" : "GOOGLEPLAY_RELEASE_CLIENT_ID");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "call googlePlay.获取  clientId = " + clientId);
        // 配置 Google Sign In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(clientId)
                .requestEmail()
                .requestScopes(Drive.SCOPE_APPFOLDER) //save game目录
                .build();
        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(sContext, gso);
        Log.d(TAG, "call googlePlay.init ================== end  clientId = " + clientId);
    }


    ReviewManager manager;
    ReviewInfo reviewInfo = null;

    /**
     * Does nothing until the review request made in `init` has succeeded. The completion listener
     * only logs, whether or not the review sheet actually appeared.
     */
    public void ShowGoogleReview() {
        if (reviewInfo != null) {
            Task<Void> flow = manager.launchReviewFlow(mActivity, reviewInfo);
            flow.addOnCompleteListener(task -> {
                Log.d(TAG, " googleplayreview ================== show isSuccessful");
            });
        }
    }

    public int getErrorCode() {
        return -1;
    }

    /**
     * Each recognized event sets `pass` to true, so the reply is `{"success":true}`, with a `code`
     * field added for `isSignedIn` and `getUserName`. An unrecognized name falls through the
     * switch and yields `{"success":false}`. Asynchronous outcomes such as sign-in, payment and
     * consumption are not in this reply; they arrive later through notifications.
     */
    @Override
    public String invoke(String eventName, JSONObject params) {
        Log.d(TAG, " call googlePlay invoide with params==================" + eventName + params.toString());
        boolean pass = false;
        JSONObject response = null;

        try {
            switch (eventName) {
                case "doSilentlyLogin": {
                    Log.d(TAG, " call googlePlay. 调用静默登录 1");
                    signInSilently();
                    pass = true;
                    break;
                }
                case "doLogin": {
                    Log.d(TAG, " call googlePlay. 调用登录 1");
                    googlePlayLoginParams = params;
                    signIn();
                    pass = true;
                    break;
                }
                case "isSignedIn": {
                    // Sync check the sign in state.
                    GoogleSignInAccount lastSignedInAccount = GoogleSignIn.getLastSignedInAccount(sContext);
                    boolean isLogon = (lastSignedInAccount != null);
                    response = new JSONObject();
                    Log.d(TAG, "isSignIn = " + isLogon);
                    response.put("code", isLogon);
                    pass = true;
                    break;
                }
                case "getUserName": {
                    // The fallback name is returned until a sign-in path stores an account. For
                    // example, with no account the reply is `{"code":"You","success":true}`.
                    String username = "You";
                    if (mSignedInAccount != null) {
                        username = mSignedInAccount.getDisplayName();
                    }
                    response = new JSONObject();
                    Log.d(TAG, "username = " + username);
                    response.put("code", username);
                    pass = true;
                    break;
                }
                case "doLogout": {
                    Log.d(TAG, " call googlePlay. 调用登出 ");
                    signOut();
                    pass = true;
                    break;
                }
                case "Purchase.getCatalog": {
                    this.getCatalog();
                    pass = true;
                    break;
                }
                case "Purchase.getPurchases": {
                    this.getPurchase();
                    pass = true;
                    break;
                }
                // These events are acknowledged with success but trigger no work in this class.
                case "Purchase.initializePayments":
                case "doSaveData":
                case "doLoadData":
                    pass = true;
                    break;
                case "Purchase.consumePurchase": {
                    //消耗商品内购
                    queryPurchases(true);
                    pass = true;
                    break;
                }
                case "doPay": {
                    googlePlayPayParams = params;
                    Log.d(TAG, " call googlePlay. 调用支付 33668" + params.toString());
                    // `optString` turns a missing key into an empty string instead of throwing.
                    // The purchase result is reported later through `buyInfoCallback`, not through
                    // this reply.
                    queryProductDetail(params.optString("productId"), params.optString("orderId"));
                    pass = true;
                    break;
                }
                case "onRequestPay": {
                    Log.d(TAG, " call googlePlay. 收到 PLUGINS_EVENT_REQUEST_PAY " + params.toString());
                    pass = true;
                    break;
                }
                case "onPayResult": {
                    Log.d(TAG, " call googlePlay. 收到 PLUGINS_EVENT_PAY_RESULT " + params.toString());
                    // `optInt` returns 0 when `success` is absent, so consumption only runs when
                    // the host sends a positive value.
                    int success = params.optInt("success");
                    if (success > 0) {
                        queryPurchases(true);
                    }
                    pass = true;
                    break;
                }
                case "queryUnUsed": {
                    googlePlayUnUsedParams = params;
                    Log.d(TAG, " call googlePlay. 收到 查询未使用商品信息 ");

                    queryPurchases(false);
                    pass = true;
                    break;
                }
                case "onCollectionEvent": {
                    Log.d(TAG, " call googlePlay. 收到 PLUGINS_COLLECTION_EVENT " + params.toString());
                    pass = true;
                    break;
                }
                case "openGooglePlay": {
                    openGooglePlay();
                    pass = true;
                    break;
                }
                case "loadVideo": {
                    pass = true;
                    break;
                }
                case "showVideo": {
                    pass = true;
                    break;
                }
                case "showGoogleReview": {
                    Log.d(TAG, " googleReview. 调用googlereview ");
                    ShowGoogleReview();
                    pass = true;
                    break;
                }
            }
        } catch (JSONException e) {
            // `JSONException` can only come from the `put` calls in the `isSignedIn` and
            // `getUserName` branches. It is rethrown unchecked, so `invoke` then throws instead of
            // returning a reply.
            throw new RuntimeException(e);
        }

        try {
            if (response != null) {
                response.put("success", pass);
            } else {
                // With no branch-specific reply, the object is parsed from a formatted literal.
                // For example, when `pass` is true the formatted text is `{"success":true}`.
                response = new JSONObject(String.format("{\"%s\":%s}", "success", pass ? "true" : "false"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty string is returned only if both building the reply and parsing the fallback
        // failed.
        return response != null ? response.toString() : "";
    }


    /**
     * The fast path reuses the cached account when it holds the default sign-in scopes. It
     * notifies the host and posts the account to the game server on a new thread. The slow path
     * asks the sign-in client for a silent sign-in; on success it stores and logs the account and
     * notifies the host. It does not call `onConnected` or post to the server.
     */
    private void signInSilently() {
        Log.d(TAG, " call googlePlay signInSilently()");

        GoogleSignInOptions signInOption = GoogleSignInOptions.DEFAULT_SIGN_IN;
        mSignedInAccount = GoogleSignIn.getLastSignedInAccount(sContext);
        if (GoogleSignIn.hasPermissions(mSignedInAccount, signInOption.getScopeArray())) {
            Log.d(TAG, " call googlePlay signInSilently(), id = " + mSignedInAccount.getId());
            notifyCapacitorJavascript("signIn", "{success:true}");
            // The bind is a network call, so it runs off the main thread.
            GoogleSignInAccount signedIn = mSignedInAccount;
            new Thread(() -> httpRequest(signedIn)).start();
        } else {
            // `onDisconnected` may have cleared the client, so it is rebuilt before use. The same
            // guard appears in `signIn` and `signOut`.
            if (mGoogleSignInClient == null) {
                this.initGooglePlaySigninClient();
            }
            OnCompleteListener<GoogleSignInAccount> callback = new OnCompleteListener<GoogleSignInAccount>() {
                @Override
                public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                    if (task.isSuccessful()) {
                        mSignedInAccount = task.getResult();
                        Log.d(TAG, "call googlePlay signInSilently..." + mSignedInAccount.getDisplayName() + ", " + mSignedInAccount.getEmail() + ", " + mSignedInAccount.getId());
                        notifyCapacitorJavascript("signIn", "{success:true}");
                    } else {
                        Log.d(TAG, "call googlePlay signInSilently...fail");
                        notifyCapacitorJavascript("signIn", "{success:false}");
                    }
                }
            };
            // Passing the activity ties the listener to its lifecycle, so the callback is not
            // delivered after the activity stops.
            mGoogleSignInClient.silentSignIn().addOnCompleteListener(mActivity, callback);
        }
    }

    private void signIn() {
        Log.d(TAG, " call googlePlay signIn()");
        if (mGoogleSignInClient == null) {
            this.initGooglePlaySigninClient();
        }
        // Starts the interactive sign-in screen. The chosen account comes back through
        // `onActivityResult` with `RC_SIGN_IN`.
        Intent intent = mGoogleSignInClient.getSignInIntent();
        mActivity.startActivityForResult(intent, RC_SIGN_IN);
    }

    public void signOut() {
        Log.d(TAG, " call googlePlay signOut()");
        if (mGoogleSignInClient == null) {
            this.initGooglePlaySigninClient();
        }
        // Reports only whether the sign-out task succeeded; the stored `mSignedInAccount` field is
        // left as it was.
        mGoogleSignInClient.signOut().addOnCompleteListener(mActivity, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    Log.d(TAG, " call googlePlay signOut(): success");
                    notifyCapacitorJavascript("signOut", "{success:true}");
                } else {
                    notifyCapacitorJavascript("signOut", "{success:false}");
                }
            }
        });
    }

    /**
     * Sends a fixed catalog of nineteen in-app products whose titles, descriptions and price
     * strings are written into the code, not queried from Play Billing. The JSON objects are only
     * built here; nothing is cached.
     */
    private void getCatalog() {
        JSONArray productList = new JSONArray();
        try {

            JSONObject giftBundle = new JSONObject();
            giftBundle.put("productID", "t1_special_40k_b1_2_b3_2_b4_2_b5_2_b7_2_b8_2");
            giftBundle.put("title", "Gift bundle");
            giftBundle.put("price", "19.99");
            giftBundle.put("description", "Gift");
            productList.put(giftBundle);

            JSONObject coins_2k = new JSONObject();
            coins_2k.put("productID", "t1_coins_2k");
            coins_2k.put("title", "coins");
            coins_2k.put("price", "0.99");
            coins_2k.put("description", "coins");
            productList.put(coins_2k);

            JSONObject coins_5k = new JSONObject();
            coins_5k.put("productID", "t1_coins_5k");
            coins_5k.put("title", "coins");
            coins_5k.put("price", "1.99");
            coins_5k.put("description", "coins");
            productList.put(coins_5k);

            JSONObject coins_13k = new JSONObject();
            coins_13k.put("productID", "t1_coins_13k");
            coins_13k.put("title", "coins");
            coins_13k.put("price", "4.99");
            coins_13k.put("description", "coins");
            productList.put(coins_13k);

            JSONObject coins_27k = new JSONObject();
            coins_27k.put("productID", "t1_coins_27k");
            coins_27k.put("title", "coins");
            coins_27k.put("price", "9.99");
            coins_27k.put("description", "coins");
            productList.put(coins_27k);

            JSONObject coins_84k = new JSONObject();
            coins_84k.put("productID", "t1_coins_84k");
            coins_84k.put("title", "coins");
            coins_84k.put("price", "29.99");
            coins_84k.put("description", "coins");
            productList.put(coins_84k);

            JSONObject coins_145k = new JSONObject();
            coins_145k.put("productID", "t1_coins_145k");
            coins_145k.put("title", "coins");
            coins_145k.put("price", "49.99");
            coins_145k.put("description", "coins");
            productList.put(coins_145k);

            JSONObject prize_convwheel = new JSONObject();
            prize_convwheel.put("productID", "t1_prize_convwheel");
            prize_convwheel.put("title", "prize");
            prize_convwheel.put("price", "0.99");
            prize_convwheel.put("description", "prize");
            productList.put(prize_convwheel);

            JSONObject prize_hivalwheel = new JSONObject();
            prize_hivalwheel.put("productID", "t1_prize_hivalwheel");
            prize_hivalwheel.put("title", "prize");
            prize_hivalwheel.put("price", "0.99");
            prize_hivalwheel.put("description", "prize");
            productList.put(prize_hivalwheel);

            JSONObject prize_platwheel = new JSONObject();
            prize_platwheel.put("productID", "t1_prize_platwheel");
            prize_platwheel.put("title", "prize");
            prize_platwheel.put("price", "0.99");
            prize_platwheel.put("description", "prize");
            productList.put(prize_platwheel);

            JSONObject helper_convwheel = new JSONObject();
            helper_convwheel.put("productID", "t1_helper_convwheel");
            helper_convwheel.put("title", "helper");
            helper_convwheel.put("price", "0.99");
            helper_convwheel.put("description", "helper");
            productList.put(helper_convwheel);

            JSONObject helper_hivalwheel = new JSONObject();
            helper_hivalwheel.put("productID", "t1_helper_hivalwheel");
            helper_hivalwheel.put("title", "helper");
            helper_hivalwheel.put("price", "0.99");
            helper_hivalwheel.put("description", "helper");
            productList.put(helper_hivalwheel);

            JSONObject helper_platwheel = new JSONObject();
            helper_platwheel.put("productID", "t1_helper_platwheel");
            helper_platwheel.put("title", "helper");
            helper_platwheel.put("price", "0.99");
            helper_platwheel.put("description", "helper");
            productList.put(helper_platwheel);

            JSONObject targeted_convwheel = new JSONObject();
            targeted_convwheel.put("productID", "t1_targeted_convwheel");
            targeted_convwheel.put("title", "targeted");
            targeted_convwheel.put("price", "0.99");
            targeted_convwheel.put("description", "targeted");
            productList.put(targeted_convwheel);

            JSONObject targeted_hivalwheel = new JSONObject();
            targeted_hivalwheel.put("productID", "t1_targeted_hivalwheel");
            targeted_hivalwheel.put("title", "targeted");
            targeted_hivalwheel.put("price", "0.99");
            targeted_hivalwheel.put("description", "targeted");
            productList.put(targeted_hivalwheel);

            JSONObject targeted_platwheel = new JSONObject();
            targeted_platwheel.put("productID", "t1_targeted_platwheel");
            targeted_platwheel.put("title", "targeted");
            targeted_platwheel.put("price", "0.99");
            targeted_platwheel.put("description", "targeted");
            productList.put(targeted_platwheel);

            JSONObject payload_convwheel = new JSONObject();
            payload_convwheel.put("productID", "t1_payload_convwheel");
            payload_convwheel.put("title", "payload");
            payload_convwheel.put("price", "0.99");
            payload_convwheel.put("description", "payload");
            productList.put(payload_convwheel);

            JSONObject payload_hivalwheel = new JSONObject();
            payload_hivalwheel.put("productID", "t1_payload_hivalwheel");
            payload_hivalwheel.put("title", "payload");
            payload_hivalwheel.put("price", "0.99");
            payload_hivalwheel.put("description", "payload");
            productList.put(payload_hivalwheel);

            JSONObject payload_platwheel = new JSONObject();
            payload_platwheel.put("productID", "t1_payload_platwheel");
            payload_platwheel.put("title", "payload");
            payload_platwheel.put("price", "0.99");
            payload_platwheel.put("description", "payload");
            productList.put(payload_platwheel);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        // The outer keys are written without quotes, the same style as the sign-in notifications.
        // For example, the result looks like `{success:true,products:[{...},...]}`.
        String productListStr = String.format("{%s:true,%s:%s}", "success", "products", productList.toString());

        notifyCapacitorJavascript("Purchase.getCatalog", productListStr);
    }

    private void getPurchase() {
        // The not-ready check only logs; the asynchronous query below is still issued.
        if (!mBillingclient.isReady()) {
            Log.d(TAG, "call googlePlay queryPurchases: BillingClient is not ready");
        }
        Log.d(TAG, "call googlePlay queryPurchases: " + "INAPP" + " 开始查询已购买未消耗商品");
        final PurchasesResponseListener purchasesResponseListener = new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult,
                                                 List<Purchase> list) {

                // Only purchases in the PURCHASED state are listed, so pending purchases are left
                // out. A failed query yields the same reply as no purchases: success true with an
                // empty list.
                JSONArray productArray = new JSONArray();
                // collect the product ids of purchased items
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                    Log.d(TAG, "call googlePlay processPurchases: " + list.size() + " purchasesResult(s)");
                    for (Purchase purchasesResult : list) {
                        if (purchasesResult == null || !(purchasesResult.getPurchaseState() == Purchase.PurchaseState.PURCHASED)) {
                            continue;
                        }
                        List<String> ids = purchasesResult.getProducts();
                        // Only the first product id of each purchase is reported. In-app purchases
                        // made through this class always carry a single product.
                        productArray.put(ids.get(0));
                    }
                }

                JSONObject productListJson = new JSONObject();
                try {
                    productListJson.put("success", true);
                    productListJson.put("productList", productArray);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }

                notifyCapacitorJavascript("Purchase.getPurchases", productListJson.toString());
            }
        };
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
        mBillingclient.queryPurchasesAsync(params, purchasesResponseListener);
    }

    /**
     * Only the sign-in result is handled. `getResult(ApiException.class)` throws when the user
     * cancelled or sign-in failed, and that routes to `onDisconnected`.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        Log.d(TAG, " call googlePlay onActivityResult()...." + requestCode);
        // The request code used to launch the sign in UI
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                this.onConnected(account);
            } catch (ApiException apiException) {
                Log.d(TAG, " call googlePlay onActivityResult()...ERROR...." + apiException);
                this.onDisconnected();
            }
        }
    }


    /**
     * Called when we are connected to the Google Play services.
     */
    private void onConnected(GoogleSignInAccount googleSignInAccount) {
        // The account comparison is by reference, so the login callback and snapshot setup in
        // `onAccountChanged` run only when a different object arrives. The server bind runs on
        // every call.
        Log.d(TAG, " call googlePlay onConnected(): connected to Google APIs 登录成功，id = " + googleSignInAccount.getId());
        if (mSignedInAccount != googleSignInAccount) {
            mSignedInAccount = googleSignInAccount;

            // update the clients
            onAccountChanged(googleSignInAccount);
        }
        // The bind is a network call, so it runs off the main thread.
        new Thread(() -> httpRequest(googleSignInAccount)).start();
    }

    /**
     * Called when we are disconnected from the Google Play services.
     */
    private void onDisconnected() {
        // Clearing the sign-in client forces `signIn`, `signOut` and silent sign-in to rebuild it
        // on their next use. Snapshot operations lose their client until the next successful
        // sign-in.
        mGoogleSignInClient = null;
        _handlerCallback(googlePlayLoginParams, Constants.ERROR_CODE_LOGIN_FAIL, "googlePlayLoginFailed");
        mSnapshotsClient = null;
    }

    /**
     * Called when the signed in account is changed.
     */
    private void onAccountChanged(GoogleSignInAccount googleSignInAccount) {
        // Requires `googlePlayLoginParams` to have been set by `doLogin`. That holds here, because
        // only `doLogin` starts the sign-in screen whose result leads to this call.
        Log.d(TAG, " call googlePlay Sign-in successful! Loading game state from cloud.");

        // Pass the account details to the login callback
        try {
            googlePlayLoginParams.put("email", googleSignInAccount.getEmail());
            googlePlayLoginParams.put("token", googleSignInAccount.getIdToken());
            googlePlayLoginParams.put("userId", googleSignInAccount.getId());
            googlePlayLoginParams.put("nickName", googleSignInAccount.getDisplayName());
            // `getPhotoUrl` returns a `Uri`, or null when the account has no photo; either way the
            // value is stored as-is in the login parameters.
            googlePlayLoginParams.put("head", googleSignInAccount.getPhotoUrl());

            _handlerCallback(googlePlayLoginParams, Constants.ERROR_CODE_SUCCESS, "googlePlayLoginSuccess");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //存档管理，登录后再执行
        mSnapshotsClient = PlayGames.getSnapshotsClient(mActivity);
        showSnapshots(
                "Select saved game to load",
                false, // Add "Create New" button.
                false); // Add "Delete" button.
    }


    /**
     * `purchasesUpdatedListener` is a field initializer, so it is already assigned when `init`
     * runs this. Every purchase started by either billing flow reports back through it.
     */
    private void initGooglePlayPay() {
        mBillingclient = BillingClient.newBuilder(mActivity)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();
        startConnection();
    }

    /**
     * Setup is asynchronous, and its result only updates the connection flag and counter. After a
     * disconnect, reconnects are attempted while the counter is at most 3: with counts 0, 1, 2 and
     * 3 it reconnects, and at 4 it gives up until `restartConnection` resets the count.
     */
    public void startConnection() {
        mBillingclient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                Log.d(TAG, "call googlePlay billingResult Code=" + billingResult.getResponseCode());

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    isGoogleInAppPayConnect = true;
                    googleInAppPayConnectNum = 0;
                    Log.d(TAG, "call googlePlay Init success,The BillingClient is ready");
                } else {
                    Log.d(TAG, "call googlePlay Init failed,The BillingClient is not ready,code=" + billingResult.getResponseCode() + "\nMsg=" + billingResult.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                isGoogleInAppPayConnect = false;
                if (googleInAppPayConnectNum <= 3) {
                    startConnection();
                }
                googleInAppPayConnectNum++;
                Log.d(TAG, "call googlePlay Init failed,Billing Service Disconnected,The BillingClient is not ready");
            }

        });
    }

    /**
     * The counter is reset so a fresh run of automatic retries is allowed. The return value tells
     * whether a reconnect was started. `startConnection` is asynchronous, so callers continue
     * before the new connection is ready.
     */
    private boolean restartConnection() {
        if (!mBillingclient.isReady() || !isGoogleInAppPayConnect) {
            googleInAppPayConnectNum = 0;
            startConnection();
            return true;
        }
        return false;
    }


    /**
     * `productIds` holds a single product id. When the Play Store does not support product
     * details, the older SKU query is used, and the order id is attached as the account
     * identifier. Otherwise, product details are fetched and cached in `mProductDetailsList`.
     * Either path ends in `launchBillingFlow` or in an error sent through `buyInfoCallback`.
     */
    private void queryProductDetail(@NonNull String productIds, String orderId) {
        Log.d(TAG, " call googlePlay queryProductDetail  productIds == " + productIds);
        this.restartConnection();

        if (mBillingclient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS).getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Log.d(TAG, " call googlePlay queryProductDetail  低版本GP使用另外一套支付逻辑 " + productIds);
            List<String> skuList = new ArrayList<>();
            skuList.add(productIds);
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

            mBillingclient.querySkuDetailsAsync(params.build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult,
                                                         List<SkuDetails> skuDetailsList) {
                            Log.d(TAG, " call googlePlay queryProductDetail  success. 低版本..skuDetailsList  = " + skuDetailsList);
                            // Process the result.
                            if (skuDetailsList == null || billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                // 支付失败
                                buyInfoCallback(null, billingResult.getResponseCode(), "low version error");
                            } else {
                                for (SkuDetails skuDetails : skuDetailsList) {
                                    // The flow is launched for each returned SKU whose id matches
                                    // exactly. For a single-id query that means at most one
                                    // launch.
                                    if (productIds.equals(skuDetails.getSku())) {
                                        Log.d(TAG, " call googlePlay queryProductDetail  低版本准备调取支付 " + productIds);
                                        lowOpenGooglePlay(productIds, skuDetails, orderId);
                                    }
                                }
                            }
                        }
                    });
        } else {
            List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
            QueryProductDetailsParams.Product paramsBuilder = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productIds)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build();
            productList.add(paramsBuilder);
            QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(productList)
                            .build();
            Log.d(TAG, " call googlePlay queryProductDetail  product == " + paramsBuilder.toString());
            Log.d(TAG, " call googlePlay queryProductDetail  queryProductDetailsParams == " + queryProductDetailsParams.toString());
            mBillingclient.queryProductDetailsAsync(queryProductDetailsParams,
                    new ProductDetailsResponseListener() {
                        @Override
                        public void onProductDetailsResponse(@NonNull BillingResult billingResult,
                                                             @NonNull List<ProductDetails> queryList) {
                            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                // 支付失败
                                buyInfoCallback(null, billingResult.getResponseCode(), "first step error");
                            } else {
                                mProductDetailsList = queryList;
                                JSONObject productPrices = new JSONObject();
                                try {
                                    // `getOneTimePurchaseOfferDetails` applies to one-time in-app
                                    // products, which is the product type requested above.
                                    for (ProductDetails productInfo : mProductDetailsList) {
                                        productPrices.put(
                                                productInfo.getProductId(),
                                                productInfo.getOneTimePurchaseOfferDetails()
                                                        .getFormattedPrice());
                                    }
                                    // Launching is done after the cache is replaced, because
                                    // `onOpenGooglePlay` looks the product up in
                                    // `mProductDetailsList` again.
                                    onOpenGooglePlay(productIds);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
            );
        }

    }


    /**
     * If the queried id is missing from the details just returned, no flow is launched. Instead
     * the host gets an error with the fixed code 9999.
     */
    private void onOpenGooglePlay(String productIds) {
        ProductDetails productDetails = getProductDetail(productIds);
        Log.d(TAG, "call googlePlay pay onOpenGooglePlay  productDetails..." + productDetails);
        if (productDetails != null) {
            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                    new ArrayList<>();
            productDetailsParamsList.add(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .setOfferToken(productDetails.getOneTimePurchaseOfferDetails().zza())
                            .build()
            );

            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .setIsOfferPersonalized(true)
                    .build();

            // The outcome of the purchase does not come from this call; it arrives later in
            // `purchasesUpdatedListener`.
            mBillingclient.launchBillingFlow(mActivity, billingFlowParams);
        } else {
            // productDetails
            buyInfoCallback(null, 9999, "buy error 3, productDetails is null.");
            Log.d(TAG, "call googlePlay pay   onOpenGooglePlay...productDetails 为空");
        }

    }

    @SuppressWarnings("ConstantConditions")
    private void lowOpenGooglePlay(String productIds, @NonNull SkuDetails skuDetails, @NonNull String orderId) {
        Log.d(TAG, "call googlePlay pay   lowOpenGooglePlay... 开始拉起低版本支付");
        mBillingclient.launchBillingFlow(mActivity,
                BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails)
                        .setObfuscatedAccountId(orderId)
                        .build());
    }


    /**
     * A linear search by exact product id. It returns null when no query has cached a list yet or
     * when nothing matches.
     */
    private ProductDetails getProductDetail(String productIds) {
        if (mProductDetailsList != null) {
            for (ProductDetails productInfo : mProductDetailsList) {
                Log.d(TAG, "call googlePlay getProductDetail..." + productInfo.getProductId() + "   " + productIds);
                if (productInfo.getProductId().equals(productIds)) {
                    return productInfo;
                }
            }
        }
        return null;
    }

    /**
     * On OK, each PURCHASED item is acknowledged first if it has not been already, and then
     * reported as a success. Pending purchases are skipped without any report. A non-OK result
     * with purchases gives "buy error 1"; a null or empty list, which includes a user cancel,
     * gives "buy error 2".
     */
    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
            String message = billingResult.getDebugMessage();
            if (purchases != null && purchases.size() > 0) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (Purchase purchase : purchases) {
                        if (purchase == null || !(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)) {
                            continue;
                        }
                        if (!purchase.isAcknowledged()) {
                            // The success report waits for the acknowledgement reply, whatever
                            // result code that reply carries. It passes on the update's response
                            // code, not the acknowledgement's code.
                            acknowledgePurchase(purchase.getPurchaseToken(),
                                    new AcknowledgeCallback() {
                                        @Override
                                        public void callback() {
                                            buyInfoCallback(purchase, billingResult.getResponseCode(), "buy success");
                                        }
                                    });
                        } else {
                            buyInfoCallback(purchase, billingResult.getResponseCode(), "buy success");
                        }
                        purchaseInfos.add(purchase);
                    }
                } else {
                    buyInfoCallback(null, billingResult.getResponseCode(), "buy error 1, " + message);
                }
            } else {
                buyInfoCallback(null, billingResult.getResponseCode(), "buy error 2, " + message);
            }
        }
    };


    /**
     * Consumes one purchase by its token; consumption lets a consumable product be bought again.
     * Each call sends its own `Purchase.consumePurchase` notification, with success true only for
     * an OK response code.
     */
    private void handlePurchase(@NonNull Purchase purchase) {
        Log.d(TAG, "call googlePlay onConsumeResponse 进行第6步 消费道具======" + purchase.toString());
        Log.d(TAG, "call googlePlay onConsumeResponse 进行第6步 消费道具====== getPurchaseToken = " + purchase.getPurchaseToken());
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken) {
                Log.d(TAG, "call googlePlay onConsumeResponse 消耗道具返回======" + billingResult.getResponseCode());
                int code = billingResult.getResponseCode();
                if (code == BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "call googlePlay onConsumeResponse 商品购买成功,下发道具======" + purchaseToken);
                }
                JSONObject responseObject = new JSONObject();
                try {
                    responseObject.put("success", code == BillingClient.BillingResponseCode.OK);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                notifyCapacitorJavascript("Purchase.consumePurchase", responseObject.toString());
            }
        };
        mBillingclient.consumeAsync(consumeParams, consumeResponseListener);
    }

    /**
     * With a purchase, the token and purchase text are added to the `doPay` parameters and
     * reported as success, and then a `doPay` notification is sent. With no purchase, only an
     * error notification is sent, for example
     * `{"consumeStatus":"Error","purchase":{},"responseCode":1,"errorMessage":"buy error 2,
     * ..."}`.
     */
    private void buyInfoCallback(Purchase purchaseInfo, int responseCode, String msg) {
        if (purchaseInfo != null) {
            String token = purchaseInfo.getPurchaseToken();
            try {
                if (googlePlayPayParams != null) {
                    googlePlayPayParams.put("receipt", token);
                    googlePlayPayParams.put("purchase", purchaseInfo.toString());

                    //支付成功，交给服务器处理
                    _handlerCallback(googlePlayPayParams, Constants.ERROR_CODE_SUCCESS, "googlePlayBuySuccess");

                    JSONObject dataJson = new JSONObject();
                    dataJson.put("consumeStatus", "Success");
                    JSONObject purchaseJson = new JSONObject();
                    purchaseJson.put("orderId", purchaseInfo.getOrderId());
                    // `get` throws when `productId` is missing from the `doPay` parameters. The
                    // catch below then only prints it, after `_handlerCallback` has already run
                    // but before the `doPay` notification is sent.
                    purchaseJson.put("productId", googlePlayPayParams.get("productId"));
                    purchaseJson.put("purchaseToken", token);
                    dataJson.put("purchase", purchaseJson);
                    dataJson.put("responseCode", responseCode);
                    notifyCapacitorJavascript("doPay", dataJson.toString());
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                JSONObject errorJson = new JSONObject();
                errorJson.put("consumeStatus", "Error");
                errorJson.put("purchase", new JSONObject());
                errorJson.put("responseCode", responseCode);
                errorJson.put("errorMessage", msg);
                notifyCapacitorJavascript("doPay", errorJson.toString());
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }

    }

    /**
     * Lists the owned in-app purchases and handles those in the PURCHASED state. With
     * `isServiceVerify` true, each one is consumed. With it false, their details are collected and
     * handed to `unUsedCallback`. A failed query reports nothing in either mode.
     */
    public void queryPurchases(boolean isServiceVerify) {
        if (!mBillingclient.isReady()) {
            Log.d(TAG, "call googlePlay queryPurchases: BillingClient is not ready");
        }
        Log.d(TAG, "call googlePlay queryPurchases: " + "INAPP" + " 开始查询已购买未消耗商品");
        final PurchasesResponseListener purchasesResponseListener = new PurchasesResponseListener() {

            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult,
                                                 @NonNull List<Purchase> list) {
                // consume purchased items, or report them as unused
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                    Log.d(TAG, "call googlePlay processPurchases: " + list.size() + " purchasesResult(s)");
                    List<JSONObject> jsonObjectList = new ArrayList<>();
                    for (Purchase purchasesResult : list) {
                        if (purchasesResult == null || !(purchasesResult.getPurchaseState() == Purchase.PurchaseState.PURCHASED)) {
                            continue;
                        }
                        if (isServiceVerify) {
                            Log.d(TAG, "call googlePlay queryPurchases: " + "INAPP" + " 开始消耗已购买 未消费商品" + purchasesResult.toString());
                            handlePurchase(purchasesResult);
                        } else {
                            try {
                                JSONObject purchaseInfo = new JSONObject();
                                purchaseInfo.put("productId", purchasesResult.getProducts().get(0));
                                purchaseInfo.put("token", purchasesResult.getPurchaseToken());
                                purchaseInfo.put("orderId", purchasesResult.getOrderId());
                                purchaseInfo.put("packageId", purchasesResult.getPackageName());
                                purchaseInfo.put("clientTime", System.currentTimeMillis());
                                purchaseInfo.put("purchase", purchasesResult.toString());
                                // `amount` is a fixed placeholder string, not a price taken from
                                // the purchase.
                                purchaseInfo.put("amount", "0000");
                                jsonObjectList.add(purchaseInfo);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // The collected list is sent only once, after every purchase has been
                    // examined.
                    if (!isServiceVerify) {
                        unUsedCallback(jsonObjectList);
                    }
                }
            }
        };
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
        mBillingclient.queryPurchasesAsync(params, purchasesResponseListener);
    }

    /**
     * No callback is made when no purchases were found or `queryUnUsed` never stored its
     * parameters, so the host hears nothing in those cases.
     */
    private void unUsedCallback(List<JSONObject> account) {
        Log.d(TAG, "call googlePlay unUsedCallback 将未消耗商品token回传给服务器======" + account);
        try {
            if (googlePlayUnUsedParams != null && account.size() > 0) {
                googlePlayUnUsedParams.put("purchaseInfos", account);

                _handlerCallback(googlePlayUnUsedParams, Constants.ERROR_CODE_SUCCESS, "googlePlayQueryPurchaseSuccess");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * The callback runs on any acknowledgement result, success or failure; the result code is only
     * logged.
     */
    public void acknowledgePurchase(@NonNull String purchaseToken, AcknowledgeCallback callback) {
        Log.d(TAG, "call googlePlay acknowledgePurchase");
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build();
        mBillingclient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                Log.d(TAG, "call googlePlay acknowledgePurchase: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                if (callback != null) {
                    callback.callback();
                }
            }
        });
    }


    /**
     * A single-method hook that lets `purchasesUpdatedListener` report a purchase only after its
     * acknowledgement reply has arrived.
     */
    private interface AcknowledgeCallback {
        void callback();
    }

    /**
     * Static, and it relies on `sContext` set by `init`. It first opens the app's listing in the
     * Play Store app. If starting that activity throws, for example when no store app is
     * installed, it falls back to the web listing in a browser. `FLAG_ACTIVITY_NEW_TASK` is set
     * because `sContext` may not be an activity.
     */
    public static void openGooglePlay() {
        Log.d(TAG, "call googlePlay openGooglePlay:   打开play商店" + sContext.getPackageName());
        try {
            if (sContext.getPackageName() != null) {
                Uri uri = Uri.parse("market://details?id=" + sContext.getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setPackage("com.android.vending");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                sContext.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + sContext.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sContext.startActivity(intent);
        }
    }

    /**
     * Loads the saved games list and selects the first entry.
     */
    private void selectSnapshot() {
        SnapshotCoordinator.getInstance()
                .load(mSnapshotsClient, false)
                .addOnCompleteListener(new OnCompleteListener<AnnotatedData<SnapshotMetadataBuffer>>() {
                    @Override
                    public void onComplete(@NonNull Task<AnnotatedData<SnapshotMetadataBuffer>> task) {
                        if (!task.isSuccessful()) {
                            handleException(task.getException(), "There was a problem selecting a snapshot!");
                        } else {
                            AnnotatedData<SnapshotMetadataBuffer> annotatedData = task.getResult();
                            if (annotatedData.isStale()) {
                                Log.w(TAG, "The selected snapshot result was stale!");
                            }
                            ArrayList<SnapshotMetadata> snapshotMetadatas = new ArrayList<>();
                            SnapshotMetadataBuffer metadataBuffer = annotatedData.get();
                            if (metadataBuffer != null) {
                                for (SnapshotMetadata snapshotMetadata : metadataBuffer) {
                                    snapshotMetadatas.add(snapshotMetadata);
                                }
                            }
                            selectSnapshotItem(RC_SELECT_SNAPSHOT, snapshotMetadatas);
                        }
                    }
                });
    }

    /**
     * Waits for the snapshot to be closed, then opens it by metadata or by the current save name.
     */
    private Task<DataOrConflict<Snapshot>> waitForClosedAndOpen(final SnapshotMetadata snapshotMetadata) {
        // Metadata is used only when it carries a unique name; otherwise the save is opened by
        // `currentSaveName`. For example, `saveSnapshot(null)` opens whatever name
        // `handlerRequestCode` just assigned.
        final boolean useMetadata = snapshotMetadata != null && snapshotMetadata.getUniqueName() != null;

        if (useMetadata) {
            Log.i(TAG, "Opening snapshot using metadata: " + snapshotMetadata);
        } else {
            Log.i(TAG, "Opening snapshot using currentSaveName: " + currentSaveName);
        }
        final String filename = useMetadata ?
                snapshotMetadata.getUniqueName() :
                currentSaveName;

        // Open the file from the Saved Game service.
        // if there is still a conflict, return the task so the callback can handle it.
        return SnapshotCoordinator.getInstance().waitForClosed(filename)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        handleException(e, "There was a problem waiting for the file to close!");
                    }
                })
                .continueWithTask(new Continuation<Result, Task<DataOrConflict<Snapshot>>>() {
                    @Override
                    public Task<DataOrConflict<Snapshot>> then(@NonNull Task<Result> task)
                            throws Exception {
                        Task<DataOrConflict<Snapshot>> openTask = useMetadata ?
                                SnapshotCoordinator.getInstance().open(mSnapshotsClient, snapshotMetadata) :
                                SnapshotCoordinator.getInstance().open(mSnapshotsClient, filename, true);
                        // The failure listener shows a dialog, and the returned task still fails,
                        // so callers can check `isSuccessful` and stop.
                        return openTask.addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                handleException(e,
                                        useMetadata ?
                                                "There was a problem opening the snapshot metadata!" :
                                                "There was a problem opening the current save file!");
                            }
                        });
                    }
                });
    }

    /**
     * A conflict leaves the snapshot null, because conflict handling has already started in
     * `processOpenDataOrConflict`. `discardAndClose` runs after both branches, closing the opened
     * snapshot without committing changes so the coordinator treats it as closed.
     */
    void loadFromSnapshot(SnapshotMetadata snapshotMetadata) {
        waitForClosedAndOpen(snapshotMetadata).addOnSuccessListener(
                new OnSuccessListener<DataOrConflict<Snapshot>>() {
                    @Override
                    public void onSuccess(@NonNull DataOrConflict<Snapshot> result) {
                        Snapshot snapshot = processOpenDataOrConflict(RC_LOAD_SNAPSHOT, result, 0);

                        // if there is a conflict - then snapshot is null.
                        if (snapshot == null) {
                            Log.w(TAG, "Conflict was not resolved automatically, waiting for user to resolve.");
                        } else {
                            try {
                                readSavedGame(snapshot);
                                Log.i(TAG, "Snapshot loaded.");
                            } catch (IOException e) {
                                Log.e(TAG, "Error while reading snapshot contents: " + e.getMessage());
                            }
                        }

                        SnapshotCoordinator.getInstance()
                                .discardAndClose(mSnapshotsClient, snapshot)
                                .addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        handleException(e, "There was a problem discarding the snapshot!");
                                    }
                                });
                    }
                });
    }

    /**
     * Reads the snapshot contents into the {@link SaveGame} object.
     */
    private void readSavedGame(Snapshot snapshot) throws IOException {
        // A read failure throws `IOException` to `loadFromSnapshot`, which logs it and keeps the
        // previous `mSaveGame`.
        byte[] data = snapshot.getSnapshotContents().readFully();
        // Read the byte content from the saved file.
        mSaveGame = new SaveGame(data);
    }

    /**
     * Conflict resolution for when Snapshots are opened.
     *
     * @param requestCode    the request code of the snapshot operation
     * @param result         the DataOrConflict result from a Snapshot open operation.
     * @param retryCount     the current iteration of the retry.
     * @return the opened Snapshot if there was no conflict, <code>null</code> otherwise.
     */
    Snapshot processOpenDataOrConflict(int requestCode, DataOrConflict<Snapshot> result, int retryCount) {

        // The count grows by one for each round of resolution and is only logged. For example,
        // `loadFromSnapshot` passes 0, the first conflict carries 1, and a conflict found during
        // that resolution carries 2.
        retryCount++;

        if (!result.isConflict()) {
            return result.getData();
        }

        Log.i(TAG, "Open resulted in a conflict!");
        SnapshotsClient.SnapshotConflict conflict = result.getConflict();
        Snapshot snapshot = conflict.getSnapshot();
        Snapshot conflictSnapshot = conflict.getConflictingSnapshot();

        // Resolve the conflict with the first of the two snapshots.
        ArrayList<Snapshot> snapshotList = new ArrayList<>(2);
        // The snapshot from `getSnapshot` goes first in the list, and `selectSnapshotItem` always
        // picks index 0. That snapshot therefore always wins over the conflicting one.
        snapshotList.add(snapshot);
        snapshotList.add(conflictSnapshot);
        selectSnapshotItem(requestCode, snapshotList, conflict.getConflictId(), retryCount);

        return null;
    }

    /**
     * Resolve a conflict by selecting an appropriate Snapshot as the
     * resolution to the conflict, then resolving the actual conflict.
     *
     * @param conflictId the conflict Id used to resolve.
     * @param retryCount the number of times this method has been invoked.
     * @param snapshotMetadata the snapshotMetadata object used to resolve a conflict.
     * @return a Task with a DataOrConflict object to process.
     */
    private Task<DataOrConflict<Snapshot>> resolveSnapshotConflict(
            final int requestCode,
            final String conflictId,
            final int retryCount,
            @NonNull final SnapshotMetadata snapshotMetadata) {
        // Reopens the chosen snapshot and submits its data as the resolution of `conflictId`. If
        // the result still conflicts, the loop starts again through `processOpenDataOrConflict`.
        // Once resolved, `handlerRequestCode` is called with a null conflict id, so the original
        // load or save continues with the resolved metadata.
        Log.i(TAG, "Resolving conflict retry count = " + retryCount + " conflictid = " + conflictId);
        return waitForClosedAndOpen(snapshotMetadata)
                .continueWithTask(new Continuation<DataOrConflict<Snapshot>, Task<DataOrConflict<Snapshot>>>() {
                    @Override
                    public Task<DataOrConflict<Snapshot>> then(
                            @NonNull Task<DataOrConflict<Snapshot>> task)
                            throws Exception {
                        DataOrConflict<Snapshot> dataOrConflict = task.getResult();
                        // If the reopen itself reported a conflict, `getData` gives no snapshot,
                        // and that is what goes to `resolveConflict`.
                        Snapshot snapshot = dataOrConflict.getData();
                        return SnapshotCoordinator.getInstance()
                                .resolveConflict(mSnapshotsClient, conflictId, snapshot)
                                .addOnCompleteListener(new OnCompleteListener<DataOrConflict<Snapshot>>() {
                                    @Override
                                    public void onComplete(@NonNull Task<DataOrConflict<Snapshot>> task) {
                                        if (!task.isSuccessful()) {
                                            handleException(task.getException(), "There was a " +
                                                    "problem opening a file for resolving the conflict!");
                                            return;
                                        }

                                        DataOrConflict<Snapshot> result = task.getResult();
                                        Snapshot snapshot = processOpenDataOrConflict(requestCode, result, retryCount);
                                        Log.d(TAG, "resolved snapshot conflict - snapshot is " + snapshot);

                                        if (snapshot != null) {
                                            SnapshotMetadata snapshotMetadata = snapshot.getMetadata();
                                            // Frozen metadata stays usable after the snapshot it
                                            // came from is closed.
                                            handlerRequestCode(requestCode, null, 0, snapshotMetadata.freeze());
                                        }
                                    }
                                });
                    }
                });
    }

    /**
     * Opens the Snapshot via {@link #waitForClosedAndOpen(SnapshotMetadata)} and
     * writes the current save game into it.
     *
     * @param snapshotMetadata the metadata for the Snapshot to load from.
     */
    void saveSnapshot(SnapshotMetadata snapshotMetadata) {
        // A conflict returns early here. Once resolved, `handlerRequestCode` calls `saveSnapshot`
        // again with the resolved metadata, and that call writes the data.
        waitForClosedAndOpen(snapshotMetadata)
                .addOnCompleteListener(new OnCompleteListener<DataOrConflict<Snapshot>>() {
                    @Override
                    public void onComplete(@NonNull Task<DataOrConflict<Snapshot>> task) {
                        if (!task.isSuccessful()) {
                            // the open's failure listener has shown the error.
                            return;
                        }
                        // if there is a conflict  - the call to processOpenDataOrConflict will handle it.
                        DataOrConflict<Snapshot> result = task.getResult();
                        Snapshot snapshot = processOpenDataOrConflict(RC_SAVE_SNAPSHOT, result, 0);

                        if (snapshot == null) {
                            // no snapshot was returned -  a conflict occurred
                            return;
                        }

                        // Write the new file out..
                        Log.d(TAG, "Writing data to snapshot: " + snapshot.getMetadata().getUniqueName());
                        writeSnapshot(snapshot)
                                .addOnCompleteListener(new OnCompleteListener<SnapshotMetadata>() {
                                    @Override
                                    public void onComplete(@NonNull Task<SnapshotMetadata> task) {
                                        if (task.isSuccessful()) {
                                            Log.i(TAG, "Snapshot saved!");
                                        } else {
                                            handleException(task.getException(), "There was a problem writing the snapshot!");
                                        }
                                    }
                                });
                    }
                });
    }

    /**
     * Get a screenshot for use as a cover image of the save game snapshot.
     */
    Bitmap getScreenShot() {
        // The decor view's drawing cache is copied so the bitmap stays valid after the cache is
        // turned off in `finally`. Any failure yields null, and the snapshot is then saved with a
        // null cover image.
        View v = mActivity.getWindow().getDecorView();
        // Warning: This method might fail!
        Bitmap bitmap;
        try {
            v.setDrawingCacheEnabled(true);
            Bitmap drawingCache = v.getDrawingCache();
            bitmap = drawingCache.copy(drawingCache.getConfig(), false);
        } catch (Exception ex) {
            Log.i(TAG, "Failed to create screenshot", ex);
            bitmap = null;
        } finally {
            v.setDrawingCacheEnabled(false);
        }
        return bitmap;
    }

    /**
     * Overwrite (or write) the open snapshot with the changes.
     *
     * @param snapshot the Snapshot to write.
     * @return a Task which will return the snapshotMetadata once the write completes.
     */
    private Task<SnapshotMetadata> writeSnapshot(Snapshot snapshot) {
        // Set the data payload for the snapshot
        snapshot.getSnapshotContents().writeBytes(mSaveGame.toBytes());

        // Create the change operation
        SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
                .setCoverImage(getScreenShot())
                .setDescription("Modified data at: " + Calendar.getInstance().getTime())
                .build();

        // The contents and the metadata change (a cover screenshot and a description with the
        // current time) are committed together. `commitAndClose` also lets the coordinator mark
        // the file closed for later `waitForClosed` calls.
        return SnapshotCoordinator.getInstance().commitAndClose(mSnapshotsClient, snapshot,
                metadataChange);
    }

    /**
     * A general exception handler for Snapshot exceptions.
     *
     * @param exception the exception thrown.
     * @param details   details.
     */
    private void handleException(Exception exception, String details) {
        // Only an `ApiException` has a status code; any other exception is shown with status 0.
        // The dialog always appears, and the three status codes checked below also show a short
        // toast with the text logged beside them.
        int status = 0;

        if (exception instanceof ApiException) {
            ApiException apiException = (ApiException) exception;
            status = apiException.getStatusCode();
        }

        String message = details + " (status " + status + "). " + exception + ".";

        new AlertDialog.Builder(mActivity).setMessage(message)
                .setNeutralButton(android.R.string.ok, null).show();

        if (status == 26570) {
            Log.i(TAG, "Error: Snapshot not found");
            Toast.makeText(sContext, "Error: Snapshot not found", Toast.LENGTH_SHORT).show();
        } else if (status == 26572) {
            Log.i(TAG, "Error: Snapshot contents unavailable");
            Toast.makeText(sContext, "Error: Snapshot contents unavailable", Toast.LENGTH_SHORT).show();
        } else if (status == 26575) {
            Log.i(TAG, "Error: Snapshot folder unavailable");
            Toast.makeText(sContext, "Error: Snapshot folder unavailable.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requests the select-snapshot intent and, on success, continues with a new save.
     *
     * @param title        the title on the save dialog.
     * @param allowAddBtn  allow "add new" button.
     * @param allowDelete  allow "delete" button.
     */
    void showSnapshots(String title, boolean allowAddBtn, boolean allowDelete) {
        // The select intent is requested but never launched. On success, `handlerRequestCode` runs
        // with null metadata, which always takes the new-save path. For example, at millisecond
        // time 12345 it saves a snapshot named `snapshotTemp-12345`.
        int maxNumberOfSavesToShow = 5;   //显示多少个记录

        SnapshotCoordinator.getInstance().getSelectSnapshotIntent(
                mSnapshotsClient, title, allowAddBtn, allowDelete, maxNumberOfSavesToShow)
                .addOnCompleteListener(new OnCompleteListener<Intent>() {
                    @Override
                    public void onComplete(@NonNull Task<Intent> task) {
                        if (task.isSuccessful()) {
                            handlerRequestCode(RC_LIST_SAVED_GAMES, null, 0, null);
                        } else {
                            handleException(task.getException(),
                                    "There was a problem getting the select snapshot intent!");
                        }
                    }
                });
    }

    /**
     * Select an individual Snapshot from the list of conflicting Snapshots.
     *
     * @param requestCode      an identifier representing the provider of the snapshots.
     * @param snapshotList the list of snapshot objects.
     * @param conflictId       the conflictId for the list of conflicts, used for resolution
     * @param retryCount       the number of attempts to resolve the conflict.
     */
    private void selectSnapshotItem(int requestCode, ArrayList<Snapshot> snapshotList,
                                    String conflictId, int retryCount) {
        // Metadata is frozen so it outlives the open snapshots. The list passed in always holds
        // the two snapshots from a conflict, so index 0 exists.
        ArrayList<SnapshotMetadata> snapshotMetadata = new ArrayList<>(snapshotList.size());
        for (Snapshot snapshot : snapshotList) {
            snapshotMetadata.add(snapshot.getMetadata().freeze());
        }

        // Rather than asking the user to select from the list, the first item is taken.
        handlerRequestCode(requestCode, conflictId, retryCount, snapshotMetadata.get(0));
    }

    /**
     * Select an individual Snapshot from a list of snapshot metadata.
     *
     * @param requestCode      an identifier representing the provider of the snapshots.
     * @param snapshotList the list of snapshot metadata objects.
     */
    private void selectSnapshotItem(int requestCode, ArrayList<SnapshotMetadata> snapshotList) {
        ArrayList<SnapshotMetadata> snapshotMetadata = new ArrayList<>(snapshotList.size());
        for (SnapshotMetadata metadata : snapshotList) {
            snapshotMetadata.add(metadata.freeze());
        }

        // Rather than asking the user to select from the list, the first item is taken.
        handlerRequestCode(requestCode, null, 0, snapshotMetadata.get(0));
    }

    /**
     * Routes snapshot work by request code. The saved-games list path loads the given metadata, or
     * creates a new save when there is none. The select path loads. The load and save paths repeat
     * their operation when there is no conflict id, and otherwise resolve the conflict. Null
     * metadata on the load and save paths is ignored.
     */
    private void handlerRequestCode(int requestCode, String conflictId, int retryCount, SnapshotMetadata snapshotMetadata) {
        if (requestCode == RC_LIST_SAVED_GAMES) {
            if (snapshotMetadata != null) {
                currentSaveName = snapshotMetadata.getUniqueName();
                // Load the game data from the Snapshot
                loadFromSnapshot(snapshotMetadata);
            } else {
                // Create a new snapshot named with a unique string
                currentSaveName = "snapshotTemp-" + Long.toString(System.currentTimeMillis());
                saveSnapshot(null);
            }
        } else if (requestCode == RC_SELECT_SNAPSHOT) {
            if (snapshotMetadata != null) {
                currentSaveName = snapshotMetadata.getUniqueName();
                Log.d(TAG, "ok - loading " + currentSaveName);
                // Load the game data from the Snapshot
                loadFromSnapshot(snapshotMetadata);
            } else {
                Log.w(TAG, "Expected snapshot metadata but found none.");
            }
        } else if (requestCode == RC_LOAD_SNAPSHOT) {
            if (snapshotMetadata != null) {
                if (conflictId == null) {
                    loadFromSnapshot(snapshotMetadata);
                } else {
                    Log.d(TAG, "resolving " + snapshotMetadata);
                    resolveSnapshotConflict(requestCode, conflictId, retryCount, snapshotMetadata);
                }
            }
        } else if (requestCode == RC_SAVE_SNAPSHOT) {
            if (snapshotMetadata != null) {
                if (conflictId == null) {
                    saveSnapshot(snapshotMetadata);
                } else {
                    Log.d(TAG, "resolving " + snapshotMetadata);
                    resolveSnapshotConflict(requestCode, conflictId, retryCount, snapshotMetadata);
                }
            }
        }
    }


    /**
     * Blocking network code, so both callers run it on a new thread, and neither uses the returned
     * body. The request is a JSON POST carrying fixed `app_id` and `device_id` values together
     * with the account's id, names, token and server auth code. It returns the response body on
     * HTTP 200, and an empty string on any other status or exception.
     */
    public static String httpRequest(GoogleSignInAccount account) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("app_id", 1002);
            jsonObject.put("device_id", 123456);
            jsonObject.put("sdk_user_id", account.getId());
            jsonObject.put("sdk_user_name", account.getDisplayName());
            jsonObject.put("sdk_type", "google");

            JSONObject sdkDataObj = new JSONObject();
            sdkDataObj.put("getId", account.getId());
            sdkDataObj.put("getDisplayName", account.getDisplayName());
            sdkDataObj.put("getAccount", account.getAccount().name);
            sdkDataObj.put("getEmail", account.getEmail());
            sdkDataObj.put("getIdToken", account.getIdToken());
            sdkDataObj.put("getServerAuthCode", account.getServerAuthCode());
            sdkDataObj.put("getFamilyName", account.getFamilyName());
            jsonObject.put("sdk_data", sdkDataObj);

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        Log.i(TAG, "httpRequest..........1.............sdk_user_id = " + account.getId());
        String result = "";
        try {
            // The game server is set by the "game.server" system property, by default the address below.
            URL url = new URL(System.getProperty("game.server", "https://game.example") + "/game/v1/bind");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // 设置请求方法 POST
            conn.setRequestMethod("POST");
            // Both the connect and read timeouts are 5000 ms, so a stalled server holds the
            // background thread for a few seconds at most per phase.
            conn.setReadTimeout(5000);
            conn.setConnectTimeout(5000);
            // 设置运行输入,输出:
            conn.setDoOutput(true);
            conn.setDoInput(true);
            // Post方式不能使用缓存
            conn.setUseCaches(false);
            // 获得输出流
            OutputStream out = conn.getOutputStream();
            // `getBytes()` encodes with the platform default charset, which is UTF-8 on Android.
            out.write(jsonObject.toString().getBytes());
            out.flush();
            out.close();

            Log.i(TAG, "httpRequest..........2.............conn.getResponseCode() = " + conn.getResponseCode());
            // 访问服务器成功，并获取响应
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream byteout = new ByteArrayOutputStream();
                byte[] b = new byte[1024];
                int len = -1;
                // Reads the response in 1024-byte chunks until `read` returns -1 at end of stream,
                // gathering them in memory before decoding the whole body at once.
                while ((len = in.read(b)) != -1) {
                    byteout.write(b, 0, len);
                }
                in.close();
                byteout.close();

                result = new String(byteout.toByteArray());
                Log.i(TAG, "httpRequest..........3.............msg = " + result);
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(TAG, "httpRequest..........4.............msg = " + result);

        return result;
    }
}
