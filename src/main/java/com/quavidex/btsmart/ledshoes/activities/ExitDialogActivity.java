/*
 * Confirms exiting the app in an untitled dialog that outside touches do not close. Cancel
 * finishes only this dialog. Exit first has the CorApp application instance finish its activities,
 * then finishes this one.
 */
package com.quavidex.btsmart.ledshoes.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.quavidex.btsmart.ledshoes.CorApp;
import com.quavidex.btsmart.ledshoes.R;

public class ExitDialogActivity extends FragmentActivity implements View.OnClickListener {
	
	private CorApp mApp;
	private TextView mCancelView;
	private TextView mExitView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setFinishOnTouchOutside(false);
		setContentView(R.layout.activity_exit_dialog);
		initViews();
	}
	
	private void initViews() {
		this.mApp = (CorApp) getApplication();
		this.mCancelView = (TextView) findViewById(R.id.tv_cancel);
		this.mCancelView.setOnClickListener(this);
		this.mExitView = (TextView) findViewById(R.id.tv_exit);
		this.mExitView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
			finish();
			break;
		case R.id.tv_exit:
			// The application's finishAllActivities runs before this activity's own finish.
			mApp.finishAllActivities();
			finish();
			break;
		}
		
	}
}
