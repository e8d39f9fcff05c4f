/*
 * Handles push callbacks, and only a notification click does any work. The click's custom content
 * is parsed as JSON into MyTpushResult. Its type picks the screen: types 1, 3, 4 and 5 open
 * HomeActivity, type 2 opens ShopDetailsActivity for the shop it names, and any other type opens
 * nothing.
 */
package com.obvavio.cdw.receiver;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.obvavio.cdw.activity.HomeActivity;
import com.obvavio.cdw.activity.ShopDetailsActivity;
import com.obvavio.cdw.bean.result.MyTpushResult;
import com.obvavio.cdw.tools.DebugUtility;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

public class MyTpushReceiver extends XGPushBaseReceiver {
    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {

    }

    //通知被点击时回调函数
    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
        if (context == null || message == null) {
            return;
        }
        DebugUtility.showLog("标题:"+message.getTitle()+"内容:"+message.getContent()+"特殊字段:"+message.getCustomContent());
        // Only a click action opens a screen; other action types fall through without any effect.
        if (message.getActionType() == XGPushClickedResult.NOTIFACTION_CLICKED_TYPE) {
            if (message.getCustomContent() != null){
                Gson gson = new Gson();
                MyTpushResult mtr;
                try {
                    // Malformed JSON ends the handling here without starting any activity.
                    mtr = gson.fromJson(message.getCustomContent(),MyTpushResult.class);
                } catch (JsonSyntaxException e) {
                    return;
                }
                // 空的或没有type的内容不打开任何页面
                if (mtr == null || mtr.getType() == null) {
                    return;
                }
                //通知栏被点击事件
                if (mtr.getType().equals("1") || mtr.getType().equals("3") || mtr.getType().equals("4") || mtr.getType().equals("5")) {
                    Intent homeIntent = new Intent(context,HomeActivity.class);
                    // Starting an activity from a non-activity context, such as the one a receiver
                    // gets, requires FLAG_ACTIVITY_NEW_TASK.
                    homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(homeIntent);
                }else if (mtr.getType().equals("2")){
                    Intent intent = new Intent(context, ShopDetailsActivity.class);
                    // The shop screen reads the shop id from the "shop_id" extra.
                    intent.putExtra("shop_id", mtr.getShop_id());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onNotifactionShowedResult(Context context,	XGPushShowedResult notifiShowedRlt) {
    }

    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult registerMessage) {
    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {
    }

}
