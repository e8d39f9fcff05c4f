// Stand-in for the ZXing camera scanner screen (com.zxing.CaptureActivity): there is no camera
// here, so it only says the scanner is not available and offers a way back.
package com.zxing;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.obvavio.cdw.R;

public class CaptureActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zxing_capture);
		findViewById(R.id.tv_zxing_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// 返回
		finish();
	}
}
