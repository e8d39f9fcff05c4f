// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush): what a tapped notification
// carried, handed to XGPushBaseReceiver.onNotifactionClickedResult.
package com.tencent.android.tpush;

public class XGPushClickedResult {

	/** 通知被点击 */
	public static final int NOTIFACTION_CLICKED_TYPE = 0;

	private String title;
	private String content;
	private String customContent;
	private int actionType;

	XGPushClickedResult(String title, String content, String customContent, int actionType) {
		this.title = title;
		this.content = content;
		this.customContent = customContent;
		this.actionType = actionType;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	/** 自定义内容(JSON) */
	public String getCustomContent() {
		return customContent;
	}

	public int getActionType() {
		return actionType;
	}
}
