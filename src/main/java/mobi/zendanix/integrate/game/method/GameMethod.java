/*
 * Connects the shared game-integration base class to a channel SDK reached through
 * GPApiFactory.getGPApi(), mapping init, login, payment, role upload, logout and exit onto SDK
 * calls. applicationInit has to run first because it fills the static appId and appKey that the
 * initSdk, buy and login-verify calls pass along. SDK results arrive asynchronously in the
 * observer fields. These set initSucceeded, retry init, complete a deferred login, or forward
 * outcomes to the inherited listeners. The activity field, refreshed by init and login, is the one
 * those callbacks use for toasts, login and launching the home screen.
 */
package mobi.zendanix.integrate.game.method;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.widget.Toast;

import com.flamingo.sdk.access.GPApiFactory;
import com.flamingo.sdk.access.GPExitResult;
import com.flamingo.sdk.access.GPPayResult;
import com.flamingo.sdk.access.GPSDKGamePayment;
import com.flamingo.sdk.access.GPSDKInitResult;
import com.flamingo.sdk.access.GPSDKPlayerInfo;
import com.flamingo.sdk.access.GPUploadPlayerInfoResult;
import com.flamingo.sdk.access.GPUserResult;
import com.flamingo.sdk.access.IGPExitObsv;
import com.flamingo.sdk.access.IGPPayObsv;
import com.flamingo.sdk.access.IGPSDKInitObsv;
import com.flamingo.sdk.access.IGPUploadPlayerInfoObsv;
import com.flamingo.sdk.access.IGPUserObsv;

import mobi.zendanix.integrate.data.OrderInfo;
import mobi.zendanix.integrate.game.DefaultGameMethod;
import mobi.zendanix.integrate.game.PayInfo;
import mobi.zendanix.integrate.game.RoleInfo;
import mobi.zendanix.integrate.util.StringUtils;

import org.json.JSONException;

public class GameMethod extends DefaultGameMethod {
    /**
     * Stays empty until applicationInit reads APP_ID. It is also copied onto PayInfo in pay and
     * into each payment's reserved field.
     */
    public static String appId = "";
    public static String appKey = "";
    /**
     * Set by init and login; the observers read it, so one of those calls must come before any SDK
     * callback.
     */
    private Activity activity;
    //标记初始化未完成时是否调用过登录，初始化成功后据此补登录
    private boolean loginPending = false;
    //标记sdk是否已经初始化成功
    private boolean initSucceeded = false;
    //未使用
    private boolean floatEnabledFlag = true;

    /**
     * The context argument is ignored; construction only runs the base constructor.
     */
    private GameMethod(Context c) {
        super();
    }

    /**
     * 获取单例
     */
    public static DefaultGameMethod getInstance(Context context) {
        // Lazily creates the shared instance held in the inherited static field; later calls
        // return that same object whatever context they pass.
        if (instance == null) {
            instance = new GameMethod(context);
        }
        return instance;
    }

    public static DefaultGameMethod getInstance(Activity context) {
        // Same lazy creation as the Context overload.
        if (instance == null) {
            instance = new GameMethod(context);
        }
        return instance;
    }

    @Override
    public String getChannelLabel() {
        return "guopan";
    }

    @Override
    public String getVersion() {
        return "2.2.0";
    }

    /**
     * 读取渠道配置中的 APP_ID 与 APP_KEY
     */
    @Override
    public void applicationInit(Context context) {
        super.applicationInit(context);
        try {
            // If APP_ID is absent, getString throws before APP_KEY is read, so both keep their
            // previous values and only a stack trace is printed.
            appId = channelParams.getString("APP_ID");
            appKey = channelParams.getString("APP_KEY");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void init(Activity context) {
        debug("init");
        debug("mIsInitSuc=" + this.initSucceeded + "\n");
        debug("mInitCount=" + this.initRetryCount + "\n");
        // SDK logging is switched off before the SDK is initialised.
        GPApiFactory.getGPApi().setLogOpen(false);
        this.activity = context;
        initChannel(context, appId);
        // After an earlier successful init the SDK is not started again and success is reported at
        // once; otherwise success is reported later by initObserver.
        if (!this.initSucceeded) {
            GPApiFactory.getGPApi().initSdk(context, appId, appKey, this.initObserver);
        } else {
            initListener.onInitSuccess();
        }
    }

    /**
     * 显示悬浮按钮
     */
    @Override
    public void showFloatButton(Activity activity, boolean isShow) {
        super.showFloatButton(activity, isShow);
    }

    @Override
    public void onCreate(Activity context) {
        super.onCreate(context);
    }

    @Override
    public void onDestroy(Activity context) {
        super.onDestroy(context);
    }

    @Override
    public void onResume(Activity context) {
        super.onResume(context);
        // Resume, restart and configuration changes each ask again for the float button, which
        // only delegates to the base class.
        showFloatButton(context, true);
    }

    @Override
    public void onRestart(Activity context) {
        super.onRestart(context);
        showFloatButton(context, true);
    }

    @Override
    public void onConfigurationChanged(Activity context, Configuration newConfig) {
        super.onConfigurationChanged(context, newConfig);
        showFloatButton(context, true);
    }

    @Override
    public void login(Activity context) {
        super.login(context);
        this.activity = context;
        // Login goes straight to the SDK only after a successful init. Otherwise it sets
        // loginPending and starts init again, and initObserver performs the login once code 0
        // arrives.
        if (this.initSucceeded) {
            GPApiFactory.getGPApi().login(context.getApplication(), this.loginObserver);
        } else {
            debug("初始化失败，再次调用初始化");
            loginPending = true;
            GPApiFactory.getGPApi().initSdk(this.activity, appId, appKey, this.initObserver);
        }
    }

    @Override
    public void pay(Activity context, PayInfo info) {
        // Without a login account from the base class, a toast is shown and no order is started.
        // Otherwise appId is stamped on the PayInfo before the base pay flow runs.
        if (StringUtils.isEmpty(this.getLoginAccount())) {
            show(context, "您还没登录");
        } else {
            info.setAppId(appId);
            super.pay(context, info);
        }
    }

    /**
     * 渠道支付
     *
     */
    @Override
    protected void channelPay(final Activity context, final PayInfo info, OrderInfo orderInfo) {
        startBuy(context, info, orderInfo);

    }

    /**
     * 登出
     */
    @Override
    public void logout(Activity context) {
        // Logout success is reported right after the SDK call, without waiting for any SDK result.
        GPApiFactory.getGPApi().logout();
        logoutListener.onLogoutSuccess();
    }

    /**
     * 显示渠道退出对话框，结果在退出回调中处理
     */
    @Override
    public void exit(Activity context) {
        // The outcome of the exit dialog is handled in exitObserver.
        GPApiFactory.getGPApi().exit(this.exitObserver);
    }

    private void showToast(Activity context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    private void startBuy(Activity context, PayInfo info, OrderInfo orderInfo) {
        // Builds a one-item SDK payment from the game's PayInfo and the OrderInfo. It returns
        // without buying if the price does not parse or the order id is blank.
        GPSDKGamePayment payment = new GPSDKGamePayment();

        String itemName = info.getCoinName();
        if (TextUtils.isEmpty(itemName)) {
            itemName = "游戏道具";
        }
        payment.mItemName = itemName;

        // The description reuses the coin name and the same fallback as the item name.
        String paymentDes = info.getCoinName();
        if (TextUtils.isEmpty(paymentDes)) {
            paymentDes = "游戏道具";
        }
        payment.mPaymentDes = paymentDes;

        // The total fee is parsed through its text form; a value that prints as "6" becomes 6.0f.
        String money = info.getTotalFee() + "";
        try {
            payment.mItemPrice = Float.parseFloat(money);
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
            debug("购买金额有误,money=" + money + "\n");
            show(context, "购买金额有误：" + money);
            return;
        } catch (Exception e) {
            e.printStackTrace();
            debug("购买金额错误,money=" + money + "\n");
            show(context, "购买金额错误：" + money);
            return;
        }

        // The count is always one, so the item price carries the whole order total.
        payment.mItemCount = 1;
        payment.mCurrentActivity = context;

        String orderId = orderInfo.getOrderId();
        // An order id that is empty or only spaces stops the purchase with a toast.
        if (TextUtils.isEmpty(orderId.trim())) {
            show(context, "订单号为空");
        } else {
            payment.mSerialNumber = orderId;
            // Every purchase sends the same constant item id, with appId in the reserved field.
            payment.mItemId = "888";
            payment.mReserved = appId;
            // The result comes back through payObserver to handlePayResult.
            GPApiFactory.getGPApi().buy(payment, this.payObserver);
        }
    }

    /**
     * 日志中不输出令牌原文
     */
    private static String maskToken(String token) {
        // Any non-empty token is replaced by a fixed mask, so logs show only whether a token
        // exists.
        return TextUtils.isEmpty(token) ? "" : "******";
    }

    /**
     * sdk初始化回调
     */
    private IGPSDKInitObsv initObserver = new IGPSDKInitObsv() {
        @Override
        public void onInitFinish(GPSDKInitResult initResult) {
            debug("GPSDKInitResult mInitErrCode: " + initResult.mInitErrCode);
            debug("loginToken:" + maskToken(GPApiFactory.getGPApi().getLoginToken()));
            // Code 0 marks success; codes 1 and 2 go to retryInit; code 3 is only logged. Any
            // other code is ignored, which leaves init unfinished.
            switch (initResult.mInitErrCode) {
                case 0:
                    debug("初始化回调:初始化成功");
                    // The flag is set before the listener runs, so later init or login calls take
                    // the direct path.
                    initSucceeded = true;
                    initListener.onInitSuccess();
                    //初始化完成前曾调用过登录，就登录。
                    if (loginPending) {
                        loginPending = false;
                        // Uses the activity saved by the login call that set loginPending.
                        GPApiFactory.getGPApi().login(activity.getApplication(), loginObserver);
                    }
                    break;

                case 1:
                    debug("初始化回调:初始化网络错误");
                    retryInit();
                    break;

                case 2:
                    debug("初始化回调:初始化配置错误");
                    retryInit();
                    break;

                case 3:
                    debug("初始化回调:游戏需要更新");
                    break;
            }
        }
    };

    /**
     * 登陆回调
     */
    private IGPUserObsv loginObserver = new IGPUserObsv() {

        @Override
        public void onFinish(GPUserResult userResult) {

            // Code 0 passes the SDK's UIN and token, with appId, to the inherited verifyLogin.
            // Code 1 reports failure. Other codes reach no listener.
            switch (userResult.mErrCode) {
                case 0:
                    //登录成功
                    debug("登录回调:登录成功\n");

                    debug("用户UIN：" + GPApiFactory.getGPApi().getLoginUin() + "\n用户LoginToken：" + maskToken(GPApiFactory.getGPApi().getLoginToken()) + "\n用户AccountName：" + GPApiFactory.getGPApi().getAccountName());
                    verifyLogin(activity, appId, GPApiFactory.getGPApi().getLoginUin(), GPApiFactory.getGPApi().getLoginToken(), "");

                    break;
                case 1:
                    debug("登录回调:登录失败");
                    loginListener.onLoginFailed(userResult.mErrCode, "登录失败");
                    break;
            }
        }

    };


    /**
     * 上报玩家信息回调
     */
    private IGPUploadPlayerInfoObsv uploadObserver = new IGPUploadPlayerInfoObsv() {

        @Override
        public void onUploadFinish(GPUploadPlayerInfoResult gpUploadPlayerInfoResult) {
            // The upload result is only logged; no listener is notified either way.
            if (gpUploadPlayerInfoResult.mResultCode == 0) {
                //上报玩家信息成功
                debug("上报数据回调:成功");
            } else {
                debug("上报数据回调:失败");
            }
        }
    };

    /**
     * 退出回调
     */
    private IGPExitObsv exitObserver = new IGPExitObsv() {
        @Override
        public void onExitFinish(GPExitResult exitResult) {
            // Code 1 is a confirmed exit, code 7 a cancel, and code 6 a failed dialog that is only
            // logged.
            switch (exitResult.mResultCode) {
                case 1:
                    //确定退出
                    debug("确定退出");
                    // Resetting the retry count and notifying the listener both happen before
                    // System.exit, since nothing after it runs.
                    initRetryCount = 0;
                    // Starting the home screen in a new task moves the app to the background
                    // before the process is ended.
                    Intent home = new Intent(Intent.ACTION_MAIN);
                    home.addCategory(Intent.CATEGORY_HOME);
                    home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(home);
                    if (exitListener != null) {
                        exitListener.onExit(0, "exit");
                    }
                    System.exit(0);
                    break;
                case 7:
                    //退出取消
                    debug("退出取消");
                    if (exitListener != null) {
                        exitListener.onCancel(1, "cancel");
                    }
                    break;
                case 6:
                    debug("退出回调:调用退出弹框失败");
                    break;
            }
        }
    };

    /**
     * 购买回调
     */
    private IGPPayObsv payObserver = new IGPPayObsv() {
        @Override
        public void onPayFinish(GPPayResult payResult) {
            // A null result is dropped without any toast or listener call.
            if (payResult != null) {
                handlePayResult(payResult);
            }
        }
    };

    /**
     * Counts init retries. It is not reset by a successful init; only a confirmed exit sets it
     * back to 0.
     */
    private int initRetryCount = 0;

    /**
     * 初始化重试操作
     */
    public void retryInit() {
        // Allows three retries. Failures at counts 0, 1 and 2 raise the count to 1, 2 and 3 and
        // call initSdk again. A fourth failure finds 3 and only shows a toast. Any later init
        // failure, including one started by login, stops here at once.
        if (initRetryCount >= 3) {
            debug("初始化失败，请检查网络");
            showToastForCurrent("初始化失败，请检查网络");
        } else {
            initRetryCount++;
            debug("初始化失败，进行第" + initRetryCount + "次初始化重试");
            showToastForCurrent("初始化失败，进行第" + initRetryCount + "次初始化重试");
            GPApiFactory.getGPApi().initSdk(activity, appId, appKey, initObserver);
        }
    }


    private void showToastForCurrent(String text) {
        // Uses the stored activity rather than a passed one, because observers have no context of
        // their own.
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 处理购买回调结果
     */
    void handlePayResult(GPPayResult payResult) {
        // Only code 0 calls payListener.onPaySuccess. Every other code, including 7 for a
        // background purchase success, only logs and shows a toast, and no failure listener is
        // called.
        switch (payResult.mErrCode) {
            case 0:
                debug("支付回调:购买成功");
                show(activity, "购买成功");

                payListener.onPaySuccess();
                break;

            case 4:
                debug("支付回调:用户取消");
                show(activity, "用户取消");
                break;

            case -2:
                debug("支付回调:参数错误");
                show(activity, "参数错误");
                break;
            case 6:
                debug("支付回调:后台正在轮循购买");
                show(activity, "后台正在轮循购买");
                break;
            case 9:
                debug("支付回调:登录态失效");
                show(activity, "登录态失效");
                break;
            case 3:
                debug("支付回调:该订单已经完成");
                show(activity, "该订单已经完成");
                break;
            case -1:
                debug("支付回调:无登陆");
                show(activity, "无登陆");
                break;
            case 1:
                debug("支付回调:用户被限制");
                show(activity, "用户被限制");
                break;
            case 2:
                debug("支付回调:余额不足");
                show(activity, "余额不足");
                break;
            case 5:
                debug("支付回调:服务器错误");
                show(activity, "服务器错误");
                break;
            case 1000:
                debug("支付回调:其他错误");
                show(activity, "其他错误");
                break;
            case 7:
                debug("支付回调:后台购买成功");
                show(activity, "后台购买成功");
                break;
            case 8:
                debug("支付回调:后台购买超时");
                show(activity, "后台购买超时");
                break;

            default:
                // Unlisted codes show the whole result's text so the raw values can be seen.
                debug("支付回调:未知错误 " + payResult.toString());
                show(activity, "fail " + payResult.toString());
                break;
        }
    }

    /**
     * Public and static, so it works with any context. pay and startBuy use it for their error
     * toasts.
     */
    public static void show(final Context context, final CharSequence message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }


    @Override
    public void saveRoleInfo(Activity context, RoleInfo info) {
        // Copies the role's level, id, name and area fields onto the SDK player info. The upload
        // result goes to uploadObserver.
        final GPSDKPlayerInfo playerInfo = new GPSDKPlayerInfo();
        playerInfo.mGameLevel = info.getLevel();
        playerInfo.mPlayerId = info.getRoleId();
        playerInfo.mPlayerNickName = info.getRoleName();
        playerInfo.mServerId = info.getAreaId();
        playerInfo.mServerName = info.getArea();
        debug("上报玩家的信息为: " +
                "等级->" + playerInfo.mGameLevel +
                ";角色id->" + playerInfo.mPlayerId +
                ";昵称->" + playerInfo.mPlayerNickName +
                ";区服id->" + playerInfo.mServerId +
                ";区服名->" + playerInfo.mServerName);
        GPApiFactory.getGPApi().uploadPlayerInfo(playerInfo, uploadObserver);
    }


}
