// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush): the receiver the app extends.
// Nothing is sent to or from a push service here; a broadcast with one of the actions below
// (sent by whoever delivers a push, e.g. a test) is turned into the matching callback.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {

	/** 注册结果：EXTRA_ERROR_CODE */
	public static final String ACTION_REGISTER_RESULT = "com.tencent.android.tpush.action.REGISTER_RESULT";
	/** 反注册结果：EXTRA_ERROR_CODE */
	public static final String ACTION_UNREGISTER_RESULT = "com.tencent.android.tpush.action.UNREGISTER_RESULT";
	/** 设置标签结果：EXTRA_ERROR_CODE、EXTRA_TAG_NAME */
	public static final String ACTION_SET_TAG_RESULT = "com.tencent.android.tpush.action.SET_TAG_RESULT";
	/** 删除标签结果：EXTRA_ERROR_CODE、EXTRA_TAG_NAME */
	public static final String ACTION_DELETE_TAG_RESULT = "com.tencent.android.tpush.action.DELETE_TAG_RESULT";
	/** 透传消息 */
	public static final String ACTION_TEXT_MESSAGE = "com.tencent.android.tpush.action.TEXT_MESSAGE";
	/** 通知已展示 */
	public static final String ACTION_NOTIFACTION_SHOWED = "com.tencent.android.tpush.action.NOTIFACTION_SHOWED";
	/** 通知被点击：EXTRA_TITLE、EXTRA_CONTENT、EXTRA_CUSTOM_CONTENT、EXTRA_ACTION_TYPE */
	public static final String ACTION_NOTIFACTION_CLICKED = "com.tencent.android.tpush.action.NOTIFACTION_CLICKED";

	public static final String EXTRA_ERROR_CODE = "error_code";
	public static final String EXTRA_TAG_NAME = "tag_name";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_CONTENT = "content";
	public static final String EXTRA_CUSTOM_CONTENT = "custom_content";
	public static final String EXTRA_ACTION_TYPE = "action_type";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		int errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, 0);
		if (ACTION_REGISTER_RESULT.equals(action)) {
			// The registration result is built empty, so the receiver gets no device token from
			// it, unlike the XG SDK, whose result carries the token.
			onRegisterResult(context, errorCode, new XGPushRegisterResult());
		} else if (ACTION_UNREGISTER_RESULT.equals(action)) {
			onUnregisterResult(context, errorCode);
		} else if (ACTION_SET_TAG_RESULT.equals(action)) {
			onSetTagResult(context, errorCode, intent.getStringExtra(EXTRA_TAG_NAME));
		} else if (ACTION_DELETE_TAG_RESULT.equals(action)) {
			onDeleteTagResult(context, errorCode, intent.getStringExtra(EXTRA_TAG_NAME));
		} else if (ACTION_TEXT_MESSAGE.equals(action)) {
			// The text message is built empty too, and no extras of this broadcast are read for
			// it, while the SDK's message carries a title, content and custom content.
			onTextMessage(context, new XGPushTextMessage());
		} else if (ACTION_NOTIFACTION_SHOWED.equals(action)) {
			onNotifactionShowedResult(context, new XGPushShowedResult());
		} else if (ACTION_NOTIFACTION_CLICKED.equals(action)) {
			onNotifactionClickedResult(context, new XGPushClickedResult(intent.getStringExtra(EXTRA_TITLE),
					intent.getStringExtra(EXTRA_CONTENT), intent.getStringExtra(EXTRA_CUSTOM_CONTENT),
					intent.getIntExtra(EXTRA_ACTION_TYPE, XGPushClickedResult.NOTIFACTION_CLICKED_TYPE)));
		}
	}

	public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult registerMessage);

	public abstract void onUnregisterResult(Context context, int errorCode);

	public abstract void onSetTagResult(Context context, int errorCode, String tagName);

	public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

	public abstract void onTextMessage(Context context, XGPushTextMessage message);

	public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt);

	public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);
}
