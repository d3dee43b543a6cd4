/*
 * Download reminder dialog with no title bar, whose subtitle comes from an intent extra and which
 * has cancel and done text controls. Cancel just finishes. Done sets result code 1 or 2 from the
 * update-type extra and then finishes, and a touch outside the window is ignored.
 */
package com.quavidex.btsmart.ledshoes.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import app.util.ActionNames;

import com.quavidex.btsmart.ledshoes.R;

/**
 * 下载提醒信息弹出
 */
public class UpdateDialogActivity extends Activity implements View.OnClickListener {
	private TextView cancelView;
	private TextView doneView;
	private Intent intent;
	private TextView subtitleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setFinishOnTouchOutside(false);
		setContentView(R.layout.activity_update_dialog);
		cancelView = (TextView) findViewById(R.id.tv_cancel);
		doneView = (TextView) findViewById(R.id.tv_done);
		subtitleView = (TextView)findViewById(R.id.subtitle);
		cancelView.setOnClickListener(this);
		doneView.setOnClickListener(this);
		intent = getIntent();
		subtitleView.setText(this.getString(R.string.update_dialog_subtitle,intent.getStringExtra(ActionNames.EXTRA_SUBTITLE)));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
			this.finish();
			break;
			
		case R.id.tv_done:
			// The type defaults to 1 when the extra is absent; for example, type 2 gives result
			// code 2. Values other than 1 or 2 set nothing and leave RESULT_CANCELED, the same as
			// cancel.
			switch(intent.getIntExtra(ActionNames.EXTRA_UPDATE_TYPE,1)){
			case 1:
				setResult(1);
				break;
			case 2:
				setResult(2);
				break;
			}
			this.finish();
			break;
		}
	}
}
