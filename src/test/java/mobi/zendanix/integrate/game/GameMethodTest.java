/*
 * Checks GameMethod against the local integration server and the GP API classes. It observes the
 * listener calls GameMethod makes, the toasts it shows and what it logs. The server starts once
 * for the class. Each case clears the shared instance, builds a fresh Activity and game, loads the
 * config and registers listeners that append short text to events. Server answers arrive
 * asynchronously, so cases wait for them with await, which idles the main looper until a matching
 * event or toast appears. SDK answers are synchronous, so they are checked right after the call.
 */
package mobi.zendanix.integrate.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Configuration;
import android.os.Looper;

import com.flamingo.sdk.access.GPPayResult;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import mobi.zendanix.integrate.game.method.GameMethod;
import mobi.zendanix.integrate.server.IntegrationServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameMethodTest {
    /**
     * Listener calls in arrival order. The list starts empty in every case, because JUnit builds a
     * new test object per case.
     */
    private final List<String> events = new ArrayList<>();
    private Activity activity;
    private DefaultGameMethod game;

    private final InitListener initListener = new InitListener() {
        @Override
        public void onInitSuccess() {
            events.add("init");
        }
    };

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the whole class and never stopped.
        IntegrationServer.start();
    }

    @Before
    public void setUp() {
        // Resets the static instance left by the previous case, so getInstance does not hand back
        // an object with old login state.
        DefaultGameMethod.instance = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        game = GameMethod.getInstance(activity);
        // Also restores GameMethod.appId after cases that blank it, as
        // applicationInitReadsChannelConfig expects the configured values.
        game.applicationInit(activity);
        game.setLoginListener(new LoginListener() {
            @Override
            public void onLoginSuccess(String account) {
                events.add("login " + account);
            }

            @Override
            public void onLoginFailed(int code, String msg) {
                events.add("loginFailed " + code + " " + msg);
            }
        });
        game.setLogoutListener(new LogoutListener() {
            @Override
            public void onLogoutSuccess() {
                events.add("logout");
            }
        });
        game.setExitListener(new ExitListener() {
            @Override
            public void onExit(int code, String msg) {
                events.add("exit");
            }

            @Override
            public void onCancel(int code, String msg) {
                events.add("cancel " + code + " " + msg);
            }
        });
        game.setPayListener(new PayListener() {
            @Override
            public void onPaySuccess() {
                events.add("paid");
            }
        });
    }

    // Runs the main looper until a listener call starting with the text, or a toast of it, is seen.
    private String await(String text) throws InterruptedException {
        // 250 rounds of 20 ms wait about five seconds. Events are checked before toasts, and fail
        // throws instead of returning.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String event : events) {
                if (event.startsWith(text)) {
                    return event;
                }
            }
            // showedToast needs the whole toast text to match, while events match by prefix.
            if (ShadowToast.showedToast(text)) {
                return text;
            }
            Thread.sleep(20);
        }
        fail(text + " not seen; events " + events + ", toast " + ShadowToast.getTextOfLatestToast());
        return null;
    }

    /**
     * True when any log line under the tag contains msg. Used where the SDK reports through Log
     * rather than through a listener.
     */
    private static boolean logged(String tag, String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(msg)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Inits, logs in and waits for the server-verified account, then returns the whole "login ..."
     * event.
     */
    private String login() throws InterruptedException {
        game.init(activity, initListener);
        game.login(activity);
        return await("login ");
    }

    private PayInfo payInfo(String coinName, int totalFee) {
        PayInfo info = new PayInfo();
        info.setCoinName(coinName);
        info.setTotalFee(totalFee);
        return info;
    }

    /**
     * Calls the private handlePayResult by reflection with a GPPayResult of the given code, as the
     * SDK's pay callback would.
     */
    private void handlePayResult(int code) throws Exception {
        Method handle = GameMethod.class.getDeclaredMethod("handlePayResult", GPPayResult.class);
        handle.setAccessible(true);
        handle.invoke(game, new GPPayResult(code));
    }

    @Test
    public void applicationInitReadsChannelConfig() {
        // Both values come from channelParams in the config that setUp's applicationInit loaded.
        assertEquals("demo_app_id", GameMethod.appId);
        assertEquals("demo_app_key", GameMethod.appKey);
    }

    @Test
    public void initSucceedsAndLaterInitAnswersAtOnce() throws Exception {
        // Both calls must report success synchronously, with no looper idling between them, so two
        // init events are already present.
        game.init(activity, initListener);
        game.init(activity, initListener);
        assertEquals(2, events.size());
        assertEquals("init", events.get(1));
    }

    @Test
    public void initWithEmptyAppIdRetriesThreeTimes() {
        // With a blank appId every SDK init fails. The case expects three retries with a toast
        // each, then a final failure toast: four toasts in all and no init event.
        GameMethod.appId = "";
        game.init(activity, initListener);
        assertEquals(4, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.showedToast("初始化失败，进行第3次初始化重试"));
        assertEquals("初始化失败，请检查网络", ShadowToast.getTextOfLatestToast());
        assertTrue(events.isEmpty());
    }

    @Test
    public void loginIsVerifiedByServer() throws Exception {
        String event = login();
        // The server builds the account as channel, an underscore and the uid. substring(6) drops
        // the "login " prefix so the rest can be compared with getLoginAccount.
        assertTrue(event, event.matches("login guopan_\\d+"));
        assertEquals(event.substring(6), game.getLoginAccount());
    }

    @Test
    public void loginBeforeInitSucceededInitsAgainThenLogsIn() throws Exception {
        GameMethod.appId = "";
        // This init fails. applicationInit then restores appId, and login is expected to init
        // again first, so "init" must be the first event before the verified login.
        game.init(activity, initListener);
        game.applicationInit(activity);
        game.login(activity);
        assertEquals("init", events.get(0));
        await("login guopan_");
    }

    @Test
    public void serverRefusalReachesLoginFailed() throws Exception {
        // The server refuses a blank uid and token with code 1, and its message must reach
        // onLoginFailed unchanged.
        game.verifyLogin(activity, GameMethod.appId, "", "", "");
        assertEquals("loginFailed 1 uid或token为空", await("loginFailed"));
    }

    @Test
    public void payWithoutLoginAsksForLogin() {
        // Without a login the toast must appear at once, with no server round trip.
        game.pay(activity, payInfo("元宝", 6));
        assertEquals("您还没登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payMakesOrderAndBuys() throws Exception {
        login();
        // An empty coin name still creates an order. The buy log shows the item name used and the
        // price as the float 6.0. The SDK answers this valid buy with code 2, which must show the
        // insufficient-balance toast.
        game.pay(activity, payInfo("", 6));
        await("余额不足");
        assertTrue(logged("GPApi", "buy 游戏道具 x1 at 6.0"));
        // The server refuses a fee of 0 when creating the order, so only its message is toasted
        // and no payment starts.
        game.pay(activity, payInfo("元宝", 0));
        await("账号为空或金额有误");
        assertFalse(events.contains("paid"));
    }

    @Test
    public void paidResultCallsPayListenerOnly() throws Exception {
        game.init(activity, initListener);
        // Each non-zero code, including ones not listed elsewhere such as 42 and 1000, must show
        // exactly one toast and must never reach the pay listener.
        int[] unpaid = {4, -2, 6, 9, 3, -1, 1, 2, 5, 1000, 7, 8, 42};
        for (int code : unpaid) {
            handlePayResult(code);
        }
        assertEquals(unpaid.length, ShadowToast.shownToastCount());
        assertFalse(events.contains("paid"));
        // Only code 0 counts as paid.
        handlePayResult(0);
        assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
        assertTrue(events.contains("paid"));
    }

    @Test
    public void roleInfoReachesSdk() {
        game.init(activity, initListener);
        RoleInfo role = new RoleInfo();
        role.setLevel("10");
        role.setRoleId("r1");
        role.setRoleName("hero");
        role.setAreaId("s1");
        role.setArea("一区");
        // The upload result shows only as a log line under the guopan tag. A filled areaId
        // succeeds and an empty one fails.
        game.saveRoleInfo(activity, role);
        assertTrue(logged("guopan", "上报数据回调:成功"));
        role.setAreaId("");
        game.saveRoleInfo(activity, role);
        assertTrue(logged("guopan", "上报数据回调:失败"));
    }

    @Test
    public void logoutReportsSuccess() throws Exception {
        login();
        game.logout(activity);
        // Logout must be reported synchronously, as the last event right after the call.
        assertEquals("logout", events.get(events.size() - 1));
    }

    @Test
    public void exitCancelReachesExitListener() {
        game.init(activity, initListener);
        game.exit(activity);
        // The negative button takes the cancel path and must reach onCancel with code 1 and
        // message cancel.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("cancel 1 cancel", events.get(events.size() - 1));
    }

    @Test
    @SuppressWarnings("removal")
    public void exitConfirmReachesExitListenerBeforeProcessEnds() {
        game.init(activity, initListener);
        game.exit(activity);
        // Confirming ends the process, so this manager turns System.exit into a SecurityException.
        // The exit listener must already have been called by then.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit");
            }

            // Permits every other check, so only exiting is blocked.
            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } catch (SecurityException expected) {
        } finally {
            // Removed in finally, so later cases and the test runner can exit normally.
            System.setSecurityManager(null);
        }
        assertEquals("exit", events.get(events.size() - 1));
    }

    @Test
    public void lifecycleHooksRun() {
        game.init(activity, initListener);
        game.onCreate(activity);
        game.onResume(activity);
        game.onRestart(activity);
        game.onConfigurationChanged(activity, new Configuration());
        game.showFloatButton(activity, false);
        game.onDestroy(activity);
        // After init, none of the lifecycle hooks may show a toast.
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
