// Stand-in for the Guopan SDK (sign-in and billing): only what GameMethod calls.
package com.flamingo.sdk.access;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;

import java.util.UUID;

public class GPApi {
    private Context context;
    private boolean initialized;
    private int lastUin = 10000;
    private String uin;
    private String token;

    public void setLogOpen(boolean open) {
    }

    public void initSdk(Context context, String appId, String appKey, IGPSDKInitObsv obsv) {
        this.context = context;
        initialized = !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey);
        obsv.onInitFinish(new GPSDKInitResult(initialized ? 0 : 2));
    }

    public void login(Context context, IGPUserObsv obsv) {
        if (!initialized) {
            obsv.onFinish(new GPUserResult(1));
            return;
        }
        uin = String.valueOf(++lastUin);
        token = UUID.randomUUID().toString();
        obsv.onFinish(new GPUserResult(0));
    }

    public String getLoginUin() {
        return uin;
    }

    public String getLoginToken() {
        return token;
    }

    public String getAccountName() {
        return uin == null ? null : "gp" + uin;
    }

    public void logout() {
        uin = null;
        token = null;
    }

    public void buy(GPSDKGamePayment payment, IGPPayObsv obsv) {
        Log.d("GPApi", "buy " + payment.mItemName + " x" + payment.mItemCount + " at " + payment.mItemPrice);
        if (uin == null) {
            obsv.onPayFinish(new GPPayResult(-1));
        } else if (TextUtils.isEmpty(payment.mSerialNumber) || payment.mItemPrice <= 0 || payment.mItemCount <= 0) {
            obsv.onPayFinish(new GPPayResult(-2));
        } else {
            obsv.onPayFinish(new GPPayResult(2));
        }
    }

    public void exit(final IGPExitObsv obsv) {
        if (!(context instanceof Activity)) {
            obsv.onExitFinish(new GPExitResult(6));
            return;
        }
        DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                obsv.onExitFinish(new GPExitResult(which == DialogInterface.BUTTON_POSITIVE ? 1 : 7));
            }
        };
        new AlertDialog.Builder(context).setMessage("确定退出游戏？")
                .setPositiveButton("退出", answer).setNegativeButton("取消", answer).show();
    }

    public void uploadPlayerInfo(GPSDKPlayerInfo info, IGPUploadPlayerInfoObsv obsv) {
        obsv.onUploadFinish(new GPUploadPlayerInfoResult(TextUtils.isEmpty(info.mPlayerId) || TextUtils.isEmpty(info.mServerId) ? 1 : 0));
    }
}
