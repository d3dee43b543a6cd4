/*
 * Settings screen fragment. On setup it reads stored preferences through ActivityUtils to set
 * three toggles, highlight the current shake mode, label the chosen language, and show either an
 * update notice or the app's version name. The open and close toggle listeners save their new
 * state and then send both flags together to bleManager. onClick switches the shake mode,
 * persisting it through CorApp.shakeMode on every click, and opens the scan, language, about and
 * exit screens. mainActivity must be set by onAttach before setupViews runs, because initSettings
 * calls mainActivity.isPlaying().
 */
package com.quavidex.btsmart.ledshoes.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.ActionNames;
import app.util.ActivityUtils;

import butterknife.Bind;
import butterknife.OnClick;

import com.quavidex.btsmart.ledshoes.CorApp;
import com.quavidex.btsmart.ledshoes.R;
import com.quavidex.btsmart.ledshoes.activities.AboutActivity;
import com.quavidex.btsmart.ledshoes.activities.Connect2DeviceActivity;
import com.quavidex.btsmart.ledshoes.activities.ExitDialogActivity;
import com.quavidex.btsmart.ledshoes.activities.LanguageActivity;
import com.quavidex.btsmart.ledshoes.activities.MainHomeActivity;
import com.quavidex.btsmart.ledshoes.entity.DeviceEntity;
import com.quavidex.btsmart.ledshoes.widget.CheckBoxButton;

public class SettingFragment extends BaseHomeFragment {

    private MainHomeActivity mainActivity;

    @Bind(R.id.cb_open)
    CheckBoxButton cb_open;
    @Bind(R.id.cb_close)
    CheckBoxButton cb_close;
    @Bind(R.id.cb_call)
    CheckBoxButton cb_call;

    @Bind(R.id.tv_no)
    TextView tv_no;
    @Bind(R.id.tv_yao)
    TextView tv_yao;
    @Bind(R.id.tv_random)
    TextView tv_random;
    @Bind(R.id.tv_colorful)
    TextView tv_colorful;
    @Bind(R.id.tv_status)
    TextView tv_status;
    @Bind(R.id.tv_language)
    TextView tv_language;
    @Bind(R.id.tv_version)
    TextView tv_version;
    @Bind(R.id.tv_exit)
    TextView tv_exit;
    @Bind(R.id.img_no)
    ImageView img_no;
    @Bind(R.id.img_random)
    ImageView img_random;
    @Bind(R.id.img_colorful)
    ImageView img_colorful;

    private String versionLabel;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_set;
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        initSettings();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if this fragment is attached to any activity other
        // than MainHomeActivity.
        mainActivity = (MainHomeActivity) context;
    }

    /**
     * Each checkbox gets its stored state before its listener is registered, so this first sync
     * does not write the preference back or send flags to bleManager.
     */
    private void initSettings() {
        if (ActivityUtils.isOpenEnabled(getActivity())) {
            cb_open.setChecked(true);
        } else {
            cb_open.setChecked(false);
        }
        cb_open.setOnCheckedChangeListener(openCheckListener);

        if (ActivityUtils.isCloseEnabled(getActivity())) {
            cb_close.setChecked(true);
        } else {
            cb_close.setChecked(false);
        }
        cb_close.setOnCheckedChangeListener(closeCheckListener);

        if (ActivityUtils.isCallRemindEnabled(getActivity())) {
            cb_call.setChecked(true);
        } else {
            cb_call.setChecked(false);
        }
        cb_call.setOnCheckedChangeListener(callCheckListener);
        /**
         * 摇一摇模式
         */
        String mShakeMode = CorApp.shakeMode = ActivityUtils.getShakeMode();
        if (mShakeMode.equals("com.quavidex.btsmartlight.shake.none")) { // 无
            img_no.setVisibility(View.VISIBLE);
            tv_yao.setTextColor(Color.parseColor("#ff6600"));
            tv_no.setTextColor(Color.parseColor("#ff6600"));
        } else if (mShakeMode.equals("com.quavidex.btsmartlight.shake.random")) { // 随机
            img_random.setVisibility(View.VISIBLE);
            tv_yao.setTextColor(Color.parseColor("#ff6600"));
            tv_random.setTextColor(Color.parseColor("#ff6600"));
        } else if (mShakeMode.equals("com.quavidex.btsmartlight.shake.seven")) { // 七彩
            img_colorful.setVisibility(View.VISIBLE);
            tv_yao.setTextColor(Color.parseColor("#ff6600"));
            tv_colorful.setTextColor(Color.parseColor("#ff6600"));
        }

        /**
         * 判断显示什么语言
         */
        if (ActivityUtils.getLanguageIndex() == 0) {
            tv_language.setText(R.string.china);
        } else if (ActivityUtils.getLanguageIndex() == 1) {
            tv_language.setText(R.string.english);
        } else if (ActivityUtils.getLanguageIndex() == 2) {
            tv_language.setText(R.string.protugues);
        } else if (ActivityUtils.getLanguageIndex() == 3) {
            tv_language.setText(R.string.fracais);
        } else if (ActivityUtils.getLanguageIndex() == 4) {
            tv_language.setText(R.string.deutsch);
        } else {
            tv_language.setText(R.string.china);
        }

        // When isPlaying() is true, tv_version shows update_new in orange. Otherwise it shows
        // getVersionName() in the secondary text color.
        if (mainActivity.isPlaying()) {
            versionLabel = getString(R.string.update_new);
            tv_version.setTextColor(ContextCompat.getColor(getContext(), R.color.btn_orange));
        } else {
            tv_version.setTextColor(ContextCompat.getColor(getContext(), R.color.secondary_text2_shoe));
            versionLabel = getVersionName();
        }
        tv_version.setText(versionLabel);
    }

    @Override
    @OnClick({R.id.tv_about, R.id.tv_status, R.id.tv_concet, R.id.tv_no, R.id.tv_random, R.id.tv_colorful, R.id.tv_exit, R.id.tv_version,
            R.id.tv_yuyan, R.id.tv_language})
    public void onClick(View view) {
        // The base class's handler runs first; the switch then handles the ids bound to this
        // fragment.
        super.onClick(view);
        switch (view.getId()) {
            // Each shake case sets CorApp.shakeMode, shows only its own marker and turns only its
            // own label orange. For example, tapping tv_random shows img_random, hides img_no and
            // img_colorful, and colors tv_random orange and the other two black. tv_yao keeps its
            // color.
            case R.id.tv_no:  // 无
                CorApp.shakeMode = "com.quavidex.btsmartlight.shake.none";
                img_no.setVisibility(View.VISIBLE);
                img_colorful.setVisibility(View.INVISIBLE);
                img_random.setVisibility(View.INVISIBLE);

                tv_no.setTextColor(Color.parseColor("#ff6600"));
                tv_random.setTextColor(Color.parseColor("#000000"));
                tv_colorful.setTextColor(Color.parseColor("#000000"));
                break;
            case R.id.tv_random: // 随机
                CorApp.shakeMode = "com.quavidex.btsmartlight.shake.random";
                img_random.setVisibility(View.VISIBLE);
                img_no.setVisibility(View.INVISIBLE);
                img_colorful.setVisibility(View.INVISIBLE);

                tv_random.setTextColor(Color.parseColor("#ff6600"));
                tv_no.setTextColor(Color.parseColor("#000000"));
                tv_colorful.setTextColor(Color.parseColor("#000000"));
                break;
            case R.id.tv_colorful:  // 七彩
                CorApp.shakeMode = "com.quavidex.btsmartlight.shake.seven";
                img_colorful.setVisibility(View.VISIBLE);
                img_no.setVisibility(View.INVISIBLE);
                img_random.setVisibility(View.INVISIBLE);

                tv_colorful.setTextColor(Color.parseColor("#ff6600"));
                tv_no.setTextColor(Color.parseColor("#000000"));
                tv_random.setTextColor(Color.parseColor("#000000"));
                break;
            // tv_concet and tv_status both open Connect2DeviceActivity in MODE_SCAN.
            case R.id.tv_concet:
            case R.id.tv_status:
                Connect2DeviceActivity.start(context, Connect2DeviceActivity.MODE_SCAN);
                break;
            case R.id.tv_language:
            case R.id.tv_yuyan:
                ActionNames.fromNotification = false;
                // 切换语言
                startActivity(new Intent(getActivity(), LanguageActivity.class));
                break;
            // No break here, so tv_about falls through to the tv_version case and both open
            // AboutActivity.
            case R.id.tv_about:
                // 跳转到关于界面
            case R.id.tv_version:
                ActionNames.fromNotification = false;
                startActivity(new Intent(getActivity(), AboutActivity.class));
                break;
            case R.id.tv_exit: // 退出设备
                ActionNames.fromNotification = false;
                startActivity(new Intent(getActivity(), ExitDialogActivity.class));
                break;
        }
        // Runs after every case, including the navigation ones, so a non-shake click rewrites the
        // unchanged current mode.
        ActivityUtils.setShakeMode(CorApp.shakeMode);
    }

    /********************************************************
     * 选中操作
     *******************************************************/
    CompoundButton.OnCheckedChangeListener callCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only the call reminder preference is stored. Unlike the other two toggles, nothing
            // is sent to bleManager.
            if (isChecked) {
                ActivityUtils.setCallEnabled(getActivity(), true);
            } else {
                ActivityUtils.setCallEnabled(getActivity(), false);
            }
        }
    };
    CompoundButton.OnCheckedChangeListener closeCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // setSwitchFlags takes the close flag first and the open flag second. The open flag is
            // read back from storage so that both values go out together. For example, unchecking
            // close while open is stored true sends setSwitchFlags(false, true).
            if (isChecked) {
                ActivityUtils.setCloseEnabled(getActivity(), true);
                bleManager.setSwitchFlags(true, ActivityUtils.isOpenEnabled(getActivity()));
            } else {
                ActivityUtils.setCloseEnabled(getActivity(), false);
                bleManager.setSwitchFlags(false, ActivityUtils.isOpenEnabled(getActivity()));
            }
        }
    };
    CompoundButton.OnCheckedChangeListener openCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // This mirrors the close listener. The stored close flag goes first and the new open
            // value second, so checking open while close is stored false sends
            // setSwitchFlags(false, true).
            if (isChecked) {
                ActivityUtils.setOpenEnabled(getActivity(), true);
                bleManager.setSwitchFlags(ActivityUtils.isCloseEnabled(getActivity()), true);
            } else {
                ActivityUtils.setOpenEnabled(getActivity(), false);
                bleManager.setSwitchFlags(ActivityUtils.isCloseEnabled(getActivity()), false);
            }
        }
    };

    /**
     * 获取版本号
     */
    public String getVersionName() {
        // 获取packagemanager的实例
        String version = "";
        // Any exception is caught, including a NameNotFoundException or a NullPointerException
        // when getActivity() returns null after detach. In that case an empty string is returned.
        try {
            PackageManager packageManager = getActivity().getPackageManager();
            // getPackageName()是当前应用的包名，0表示不需要额外信息
            PackageInfo packageInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
            version = packageInfo.versionName;

        } catch (Exception e) {
            e.printStackTrace();
            version = "";
        }
        return version;
    }

    @Override
    protected TextView getStatusView() {
        // Gives BaseHomeFragment the status view. It is null before bind and after unbind.
        return tv_status;
    }

    @Override
    protected void updateStatus(TextView statusTv, DeviceEntity deviceEntity) {
        // The base class updates first; this override then replaces the text and color. When
        // either argument is null, the base class's result stays as it is.
        super.updateStatus(statusTv, deviceEntity);
        int connected = bleManager.getConnectedCount();
        /* 蓝牙连接状态 */
        String bleStatus = getResources().getString(R.string.ble_status_connected);
        if (statusTv != null && deviceEntity != null) {
            statusTv.setTextColor(ContextCompat.getColor(context, R.color.secondary_text2_shoe));
            // A count of 0 shows txt_unconnected. Any other count is appended in brackets, so 2
            // connected devices show the ble_status_connected string followed by "(2)".
            if (connected == 0) {
                statusTv.setText(getString(R.string.txt_unconnected));
            } else {
                statusTv.setText(bleStatus + "(" + connected + ")");
            }
        }
    }

}
