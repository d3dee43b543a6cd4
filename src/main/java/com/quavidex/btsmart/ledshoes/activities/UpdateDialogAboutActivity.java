/*
 * Dialog-styled screen with no title bar that shows an update subtitle and returns a choice to the
 * caller. Touching outside does not close it. Cancel finishes with no result set, and download
 * sets a result code from the update-type extra before finishing.
 */
package com.quavidex.btsmart.ledshoes.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import app.util.ActionNames;

import com.quavidex.btsmart.ledshoes.R;

public class UpdateDialogAboutActivity extends Activity implements View.OnClickListener {
	private Button downloadButton;
	private Button cancelButton;
	private Intent intent;
	private TextView subtitleView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setFinishOnTouchOutside(false);
		setContentView(R.layout.activity_about_update_dialog);
		subtitleView = (TextView)findViewById(R.id.subtitle);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		downloadButton = (Button) findViewById(R.id.btn_download);
		cancelButton.setOnClickListener(this);
		downloadButton.setOnClickListener(this);
		intent = getIntent();
		// The subtitle extra is inserted into the update_dialog_subtitle format string.
		subtitleView.setText(this.getString(R.string.update_dialog_subtitle,intent.getStringExtra(ActionNames.EXTRA_SUBTITLE)));
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			this.finish();
			break;
			
		case R.id.btn_download:
			// A missing extra defaults to 1. Types 1 and 2 become result codes 1 and 2. Any other
			// value leaves the result unset, so the caller sees RESULT_CANCELED, as it does after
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
