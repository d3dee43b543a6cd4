/*
 * Lets the user switch a speed setting on or off. The checkbox starts from the value stored
 * through ActivityUtils, and every toggle writes the new state straight back. The back and delete
 * controls both call the base onClick and then finish the screen.
 */
package com.quavidex.btsmart.ledshoes.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import app.util.ActivityUtils;

import butterknife.Bind;
import butterknife.OnClick;

import com.quavidex.btsmart.ledshoes.R;
import com.quavidex.btsmart.ledshoes.widget.CheckBoxButton;

public class SpeedActivity extends BaseHomeActivity implements CompoundButton.OnCheckedChangeListener {
    @Bind(R.id.cb_open)
    CheckBoxButton mCheckBoxButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_speed;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        initCheckBox();
    }

    /**
     * The state is set before the listener is attached, so filling in the box does not write the
     * stored value back through onCheckedChanged.
     */
    private void initCheckBox() {
        mCheckBoxButton.setChecked(ActivityUtils.isSpeedEnabled());
        mCheckBoxButton.setOnCheckedChangeListener(this);
    }

    @Override
    @OnClick({R.id.LL_back, R.id.tv_delete_music})
    public void onClick(View v) {
        super.onClick(v);
        finish();
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        ActivityUtils.setSpeedEnabled(isChecked);
    }
}
