/*
 * Robolectric tests that drive the googlePlay commands through Page and check sign-in, the account
 * bind on the game server, the save written after login and the SaveGame level rules. Each test
 * starts an HTTP server on a free loopback port and publishes its address in the game.server
 * property. The server records each request and answers only when the hold latch lets it. Results
 * come from Page.invoke, engine callbacks are read back from ConchJNI log lines, and bind
 * completion is judged from googlePlay log lines, which awaitBinds waits on before the server
 * stops.
 */
package com.ixmerio.candyrain.offline;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.seldavo.sdk.googlePlay.SaveGame;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** Sign-in, game-server bind, saves after login, SaveGame's rules. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private static final String EMAIL = "jane@example.com", NAME = "Jane Doe";
    /**
     * The game server's single answer to every request; the bind test expects to find it in the
     * log.
     */
    private static final String REPLY = "{\"code\":0,\"uid\":77}";
    private static final String SAVE = "{\"version\":\"1.1\",\"levels\":{}}";
    /**
     * What isSignedIn answers while no one is signed in.
     */
    private static final String OUT = "{\"code\":false,\"success\":true}";

    private HttpServer server;
    /**
     * Filled on the server's handler thread and read on the test thread; Vector's methods are
     * synchronized.
     */
    private final List<String> requests = new java.util.Vector<>();
    /** The game server answers once this is released. */
    private volatile CountDownLatch hold = new CountDownLatch(0);

    /** Every sign-in binds the account, so each test has a loopback game server. */
    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; the real port is read back for the property.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Stored as method, path and body separated by spaces; the bind test splits it with a
            // limit of three, so the body's own spaces survive.
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
                    + new String(exchange.getRequestBody().readAllBytes()));
            try {
                // With the default count of zero this returns at once; a test that sets a count of
                // one keeps the reply back until it counts down, and the wait gives up after ten
                // seconds.
                hold.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            // REPLY is plain ASCII, so its character count is also its byte length.
            exchange.sendResponseHeaders(200, REPLY.length());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(REPLY.getBytes());
            }
        });
        server.start();
        System.setProperty("game.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() throws Exception {
        // Lets a bind still in flight finish before the property is cleared and the server is
        // stopped.
        awaitBinds();
        System.clearProperty("game.server");
        server.stop(0);
    }

    @Test
    public void signInThroughTheScreenThenSilentlyThenOut() throws Exception {
        Page page = new Page();
        assertEquals(OUT, result(page, "isSignedIn"));
        // Before sign-in, getUserName answers You.
        assertEquals("{\"code\":\"You\",\"success\":true}", result(page, "getUserName"));

        signIn(page, startSignIn(page));
        // Handler 5 is the one doLogin was given in startSignIn, and code 0 marks success.
        assertTrue(lastCallback(), lastCallback().startsWith("{\"handler\":5,\"code\":0,"));
        JSONObject params = loginParams();
        assertEquals("googlePlayLoginSuccess", params.getString("msg"));
        assertEquals(EMAIL, params.getString("email"));
        assertEquals(NAME, params.getString("nickName"));
        assertFalse(params.getString("userId").isEmpty());
        assertEquals("{\"code\":true,\"success\":true}", result(page, "isSignedIn"));
        assertEquals("{\"code\":\"" + NAME + "\",\"success\":true}", result(page, "getUserName"));

        // With an account now signed in, the silent sign-in succeeds; logout then brings
        // isSignedIn back to OUT.
        assertEquals("[{\"success\":true}]", event(page, "doSilentlyLogin", "signIn"));
        assertEquals("[{\"success\":true}]", event(page, "doLogout", "signOut"));
        assertEquals(OUT, result(page, "isSignedIn"));
    }

    @Test
    public void signInFailsWithNoAccountAndWhenTheUserBacksOut() throws Exception {
        Page page = new Page();
        // No account has signed in yet, so the silent sign-in reports failure.
        assertEquals("[{\"success\":false}]", event(page, "doSilentlyLogin", "signIn"));

        Intent screen = startSignIn(page);
        // A cancelled result with no data is the user leaving the sign-in screen.
        shadowOf(page.activity).receiveResult(screen, Activity.RESULT_CANCELED, null);
        Page.idle();
        // Failure is code 1001, and params is itself a JSON string, which is why its quotes are
        // escaped.
        assertEquals("{\"handler\":5,\"code\":1001,\"params\":\"{\\\"handler\\\":5,\\\"msg\\\":"
                + "\\\"googlePlayLoginFailed\\\"}\"}", lastCallback());
        assertEquals(OUT, result(page, "isSignedIn"));
        // With no account there is nothing to bind, so the server saw no request.
        assertTrue(requests.isEmpty());
        // Signing out still works after the user backed out.
        assertEquals("[{\"success\":true}]", event(page, "doLogout", "signOut"));
    }

    @Test
    public void signInBindsTheAccountOnTheGameServer() throws Exception {
        Page page = new Page();
        // The bind does not hold up the app: sign-in ends while the server has not answered yet.
        hold = new CountDownLatch(1);
        signIn(page, startSignIn(page));
        // The reply is released only now, then the test waits, so the bind's logged answer is in
        // place before the log is checked.
        hold.countDown();
        awaitBinds();
        String userId = loginParams().getString("userId");
        // The sign-in asked for an ID token for the app's server client id.
        String token = loginParams().getString("token");
        // The token is a JWT: its second dot-separated part is the base64url payload, whose aud
        // claim names the client the token was issued for.
        String payload = new String(Base64.getUrlDecoder().decode(token.split("\\.")[1]));
        assertEquals("YOUR_RELEASE_WEB_CLIENT_ID.apps.googleusercontent.com", new JSONObject(payload).getString("aud"));

        assertEquals(1, requests.size());
        String[] request = requests.get(0).split(" ", 3);
        assertEquals("POST", request[0]);
        assertEquals("/game/v1/bind", request[1]);
        JSONObject account = new JSONObject(request[2]);
        // The body carries the fixed app and device ids, the Play user id and display name, the
        // sdk type and, under sdk_data, the email and the same ID token that the callback held.
        assertEquals(1002, account.getInt("app_id"));
        assertEquals(123456, account.getInt("device_id"));
        assertEquals(userId, account.getString("sdk_user_id"));
        assertEquals(NAME, account.getString("sdk_user_name"));
        assertEquals("google", account.getString("sdk_type"));
        assertEquals(EMAIL, account.getJSONObject("sdk_data").getString("getEmail"));
        assertEquals(token, account.getJSONObject("sdk_data").getString("getIdToken"));
        // The reply is logged under this marker, which awaitBinds also counts as a finished bind.
        assertTrue(logs("googlePlay").contains("httpRequest..........3.............msg = " + REPLY));
    }

    @Test
    public void loginWritesANewSave() throws Exception {
        Page page = new Page();
        signIn(page, startSignIn(page));
        assertSavedOnce(page);
    }

    @Test
    public void loginResolvesASaveConflictWithTheFirstSnapshot() throws Exception {
        Page page = new Page();
        Intent screen = startSignIn(page);
        // The next open ends in a conflict with a save that has level 1-1 at 3 stars; the cloud
        // still ends with one save holding SAVE, not those bytes.
        SnapshotsClient.conflictOnNextOpen("{\"version\":\"1.1\",\"levels\":{\"1-1\":3}}".getBytes());
        signIn(page, screen);
        assertSavedOnce(page);
    }

    @Test
    public void aSaveThatCannotBeOpenedShowsTheErrorAndSavesNothing() throws Exception {
        Page page = new Page();
        Intent screen = startSignIn(page);
        // With the open failing, an alert shows, the cloud stays empty and the user stays signed
        // in.
        SnapshotsClient.failNextOpen();
        signIn(page, screen);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        SnapshotsClient cloud = PlayGames.getSnapshotsClient(page.activity);
        assertFalse(cloud.load(false).getResult().get().iterator().hasNext());
        assertEquals("{\"code\":true,\"success\":true}", result(page, "isSignedIn"));
    }

    @Test
    public void saveGameRules() throws Exception {
        SaveGame game = new SaveGame();
        // Worked through: level 1-2 gets 3; 2-1 is given 7 and reads back as 5; 3-1, given -1, is
        // not stored, so levels holds two keys.
        game.setLevelStars(1, 2, 3);
        game.setLevelStars("2-1", 7);
        game.setLevelStars("3-1", -1);
        assertEquals(2, new JSONObject(game.toString()).getJSONObject("levels").length());
        SaveGame copy = new SaveGame(game.toBytes());
        assertEquals(3, copy.getLevelStars(1, 2));
        assertEquals(5, copy.getLevelStars("2-1"));

        // The union keeps the higher count per level: 1-2 is max(3, 4) = 4, 2-1 is max(5, 1) = 5,
        // and 4-4 comes from the other save alone.
        SaveGame union = game.unionWith(new SaveGame("{\"version\":\"1.1\",\"levels\":{\"1-2\":4,\"2-1\":1,\"4-4\":2}}"));
        assertEquals(4, union.getLevelStars("1-2"));
        assertEquals(5, union.getLevelStars("2-1"));
        assertEquals(2, union.getLevelStars("4-4"));

        SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("saves", Context.MODE_PRIVATE);
        game.save(sp, "game");
        assertEquals(5, new SaveGame(sp, "game").getLevelStars("2-1"));
        // A key that was never saved loads as an all-zero game.
        assertTrue(new SaveGame(sp, "none").isZero());

        // Setting both stored levels back to 0 makes the game zero again.
        game.setLevelStars(1, 2, 0);
        game.setLevelStars("2-1", 0);
        assertTrue(game.isZero());
    }

    @Test
    public void saveGameRejectsOtherVersionsAndMalformedJson() {
        SaveGame game = new SaveGame("{\"version\":\"1.1\",\"levels\":{\"1-1\":2}}");
        // A 1.0 save throws, and it also clears what was loaded before, 1-1 at 2.
        assertThrows(RuntimeException.class, () -> game.loadFromJson("{\"version\":\"1.0\",\"levels\":{\"1-1\":4}}"));
        assertTrue(game.isZero());

        game.setLevelStars("1-1", 2);
        // Truncated JSON does not throw, but it still leaves the game zero.
        game.loadFromJson("{\"version\":\"1.1\",\"levels\":");
        assertTrue(game.isZero());
    }

    private static Intent startSignIn(Page page) {
        page.invoke("googlePlay", "doLogin", "{\"handler\":5}", null);
        // doLogin starts the sign-in screen for a result with request code 9001; the test hands
        // that intent back later.
        IntentForResult started = shadowOf(page.activity).getNextStartedActivityForResult();
        assertEquals(9001, started.requestCode);
        return started.intent;
    }

    /** The user picks an account on the sign-in screen; the result comes back to MainActivity. */
    private static void signIn(Page page, Intent screen) {
        // pickAccount builds the screen's result for the test account; receiveResult delivers it
        // to MainActivity.onActivityResult, which passes it on to the SDK.
        Intent data = GoogleSignIn.pickAccount(page.activity, screen, EMAIL, NAME);
        shadowOf(page.activity).receiveResult(screen, Activity.RESULT_OK, data);
        Page.idle();
    }

    private static String result(Page page, String func) throws Exception {
        return page.invoke("googlePlay", func, "{}", null).get(0).getString("result");
    }

    /** What the page's listener of the event receives for the command. */
    private static String event(Page page, String func, String eventName) {
        return page.invoke("googlePlay", func, "{}", eventName).toString();
    }

    /** Waits until each bind that a sign-in started off the main thread has ended. */
    private static void awaitBinds() throws InterruptedException {
        // Polls up to 200 times at 50 ms, about ten seconds, then returns without failing.
        for (int i = 0; i < 200; i++) {
            int started = 0, ended = 0;
            for (String msg : logs("googlePlay")) {
                // A bind starts with one of these two sign-in lines and ends with a line starting
                // with one of the two httpRequest markers.
                if (msg.startsWith(" call googlePlay onConnected()") || msg.startsWith(" call googlePlay signInSilently(),")) started++;
                if (msg.startsWith("httpRequest..........3") || msg.startsWith("httpRequest..........4")) ended++;
            }
            if (ended >= started) return;
            Thread.sleep(50);
        }
    }

    private static List<String> logs(String tag) {
        List<String> msgs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) msgs.add(item.msg);
        return msgs;
    }

    /** The argument of the last handler callback that the engine received. */
    private static String lastCallback() {
        String script = "none";
        for (String msg : logs("ConchJNI")) {
            // The prefix is 25 characters long, so this keeps what lies between androidcallback00(
            // and the closing parenthesis; the last such line wins, and "none" is returned when
            // there is no such line.
            if (msg.startsWith("RunJS: androidcallback00(")) script = msg.substring(25, msg.length() - 1);
        }
        return script;
    }

    private static JSONObject loginParams() throws Exception {
        // The callback's params value is a JSON string, so it is parsed a second time.
        return new JSONObject(new JSONObject(lastCallback()).getString("params"));
    }

    /** The cloud holds one save, named snapshotTemp-<ms> and written with the SaveGame bytes. */
    private static void assertSavedOnce(Page page) throws Exception {
        SnapshotsClient cloud = PlayGames.getSnapshotsClient(page.activity);
        // load(false) lists the stored saves; exactly one is expected.
        Iterator<SnapshotMetadata> saves = cloud.load(false).getResult().get().iterator();
        SnapshotMetadata save = saves.next();
        assertFalse(saves.hasNext());
        assertTrue(save.getUniqueName(), save.getUniqueName().matches("snapshotTemp-\\d+"));
        assertTrue(save.getDescription().startsWith("Modified data at: "));
        // Reopening the save reads back its bytes, which must equal SAVE.
        byte[] bytes = cloud.open(save).getResult().getData().getSnapshotContents().readFully();
        assertEquals(SAVE, new String(bytes));
    }
}
