// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush): a text (in-app) message. The app reads
// nothing from it, so it carries nothing.
package com.tencent.android.tpush;

public class XGPushTextMessage {
}
