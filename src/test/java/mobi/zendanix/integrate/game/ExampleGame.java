/*
 * Runs one full session through the public API in the order a game would. It starts the local
 * server, loads the config and registers listeners. Then it calls init, login, role reporting,
 * pay, logout and exit, and cancels the exit prompt. Instead of asserting, it prints what each
 * listener receives and any new toast, so its output is read by eye. The settle calls between
 * steps let background requests answer and their UI-thread callbacks run.
 */
package mobi.zendanix.integrate.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import mobi.zendanix.integrate.game.method.GameMethod;
import mobi.zendanix.integrate.server.IntegrationServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: plays the game's part once on the stand-ins. mvn -B -q test -Dtest=ExampleGame
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {
    /**
     * Counts the toasts already reported. When a step shows several toasts, only the latest one is
     * printed.
     */
    private int toasts = 0;

    private void settle() throws InterruptedException {
        // 50 rounds of idling the main looper and sleeping 20 ms give server threads about one
        // second to answer and post back. A slower answer is missed by this step.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void play() throws Exception {
        IntegrationServer.start();
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DefaultGameMethod game = GameMethod.getInstance(activity);
        // Must come before any server call, because it loads serverUrl.
        game.applicationInit(activity);
        game.setLoginListener(new LoginListener() {
            @Override
            public void onLoginSuccess(String account) {
                System.out.println("onLoginSuccess " + account);
            }

            @Override
            public void onLoginFailed(int code, String msg) {
                System.out.println("onLoginFailed " + code + " " + msg);
            }
        });
        game.setLogoutListener(new LogoutListener() {
            @Override
            public void onLogoutSuccess() {
                System.out.println("onLogoutSuccess");
            }
        });
        game.setExitListener(new ExitListener() {
            @Override
            public void onExit(int code, String msg) {
                System.out.println("onExit " + code + " " + msg);
            }

            @Override
            public void onCancel(int code, String msg) {
                System.out.println("onCancel " + code + " " + msg);
            }
        });
        game.setPayListener(new PayListener() {
            @Override
            public void onPaySuccess() {
                System.out.println("onPaySuccess");
            }
        });
        game.init(activity, new InitListener() {
            @Override
            public void onInitSuccess() {
                System.out.println("onInitSuccess");
            }
        });
        settle();
        game.login(activity);
        settle();
        RoleInfo role = new RoleInfo();
        role.setLevel("1");
        role.setRoleId("role1");
        role.setRoleName("hero");
        role.setAreaId("1");
        role.setArea("一区");
        game.saveRoleInfo(activity, role);
        PayInfo pay = new PayInfo();
        pay.setCoinName("元宝");
        pay.setTotalFee(6);
        // Runs after login has settled, so the verified account is available for the order.
        game.pay(activity, pay);
        settle();
        game.logout(activity);
        game.exit(activity);
        // Presses the exit dialog's negative button, so onCancel is printed and the run goes on.
        // GameMethodTest shows that the positive button ends the process.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
    }
}
