/*
 * Asks which foot a newly connected shoe is for, then returns the device with that side set. On
 * creation it sends a mode command, then reads the saved devices. When exactly two are saved and
 * one already has a side, this one is fixed to the opposite side and both boxes are locked. The
 * confirm button finishes with RESULT_OK and a "DeviceEntity" extra only once a box is checked,
 * the key Connect2DeviceActivity reads for REQUEST_DEVICE. Back and outside touches are ignored,
 * so a choice is required.
 */
package com.quavidex.btsmart.ledshoes.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import app.util.ActivityUtils;

import com.quavidex.btsmart.ledshoes.R;
import com.quavidex.btsmart.ledshoes.ble.BleConnector;
import com.quavidex.btsmart.ledshoes.entity.DeviceEntity;

import java.util.ArrayList;

public class ConnectDialogActivity extends Activity implements View.OnClickListener {

	private CheckBox mLiftCheckBox;
	private CheckBox mRightCheckBox;
	private Button mSureButton;
	private Intent mResultIntent;
	private DeviceEntity mDevice; 

	/**
	 * Holds LEFT_SHOE or RIGHT_SHOE once decided, and -1 when neither box is checked at confirm
	 * time.
	 */
	private int mSelectedType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setFinishOnTouchOutside(false);
		setContentView(R.layout.activity_connect_dialog);

		mDevice = getIntent().getParcelableExtra("DeviceEntity");

		mSureButton = (Button) findViewById(R.id.btn_sure);
		mLiftCheckBox = (CheckBox) findViewById(R.id.lift_food);
		mRightCheckBox = (CheckBox) findViewById(R.id.right_food);
		mSureButton.setOnClickListener(this);
		// 发送默认指令
		sendDefaultCommand();

		final ArrayList<DeviceEntity> devices = ActivityUtils.getSavedDevices(this);
		// With two saved devices, the first one that has a side fixes this one to the opposite
		// side, and both boxes are locked. If neither has a side, the listeners below keep one box
		// checked.
		if (devices.size() == 2) {
			// 已有一只鞋确定左右时，另一只只能选相反的一边
			for (DeviceEntity entity : devices) {
				// Devices without a side are skipped. The first device with a side decides, and
				// the method returns before the listeners are attached, so the locked boxes have
				// none. For example, a saved left shoe makes this one right.
				if (entity.getWhichShoe() == -1) {
					continue;
				}
				mSelectedType = entity.getWhichShoe() == DeviceEntity.LEFT_SHOE ? DeviceEntity.RIGHT_SHOE : DeviceEntity.LEFT_SHOE;
				if (mSelectedType == DeviceEntity.LEFT_SHOE) {
					mLiftCheckBox.setChecked(true);
				} else if (DeviceEntity.RIGHT_SHOE == mSelectedType) {
					mRightCheckBox.setChecked(true);
				}
				mLiftCheckBox.setEnabled(false);
				mRightCheckBox.setEnabled(false);
				return;
			}
		}
		
		mLiftCheckBox.setOnCheckedChangeListener(mLiftCheckedListener);
		mRightCheckBox.setOnCheckedChangeListener(mRightCheckedListener);
	}

	private void sendDefaultCommand() {
		BleConnector.getInstance().setMode(18, (byte) 1);
	}

	/**
	 * Left empty so back cannot close the dialog without a choice.
	 */
	@Override
	public void onBackPressed() {

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_sure:
			if (mLiftCheckBox.isChecked()) {
				mSelectedType = DeviceEntity.LEFT_SHOE;
			} else if (mRightCheckBox.isChecked()) {
				mSelectedType = DeviceEntity.RIGHT_SHOE;
			} else {
				mSelectedType = -1;
			}

			// With neither box checked, nothing happens and the dialog stays open.
			if (mSelectedType != -1) {
				mDevice.setWhichShoe(mSelectedType);
				final Intent intent = new Intent();
				intent.putExtra("DeviceEntity", mDevice);
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		default:
			break;
		}
	}

	CompoundButton.OnCheckedChangeListener mRightCheckedListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
			// Rechecks right when it is unchecked while left is also unchecked, so one box stays
			// on. Checking right clears left, and the left listener then sees right checked and
			// leaves it off.
			if (!mLiftCheckBox.isChecked()) {
				mRightCheckBox.setChecked(true);
			}

			if (isChecked) {
				mLiftCheckBox.setChecked(isChecked ? false : true);
			}
		}
	};

	CompoundButton.OnCheckedChangeListener mLiftCheckedListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
			// Mirrors the right-side listener: left cannot be unchecked unless right is checked,
			// and checking left clears right.
			if (!mRightCheckBox.isChecked()) {
				mLiftCheckBox.setChecked(true);
			}

			if (isChecked) {
				mRightCheckBox.setChecked(isChecked ? false : true);
			}
		}
	};

}
