/*
 * Shows the welcome layout without a title bar and, two seconds later, calls the subclass's
 * redirectTo through a Handler on the thread that ran onCreate.
 */
package com.ixvetor.plugin.shop.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.ixvetor.plugin.shop.R;

/**
 * 欢迎画面：显示片刻后跳转
 */
public abstract class BaseWelcome extends Activity {

	private static final long WELCOME_DELAY = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.welcome);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				redirectTo();
			}
		}, WELCOME_DELAY);
	}

	public abstract void redirectTo();
}
