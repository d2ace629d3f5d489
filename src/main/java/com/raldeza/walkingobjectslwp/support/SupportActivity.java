/*
 * Shows the support screen as a window with no title bar; its OK button closes it by acting like a
 * Back press.
 */
package com.raldeza.walkingobjectslwp.support;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.raldeza.walkingobjectslwp.R;

public class SupportActivity extends Activity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setContentView, because Android rejects window feature requests
		// once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.support);
		
		findViewById(R.id.support_btn_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.support_btn_ok:
			onBackPressed();
			break;
		}
	}
}
