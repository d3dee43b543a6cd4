/*
 * Screen for choosing the shoes' LED color. Swatch taps and drags on the color disk split a
 * six-digit hex color into two-character red, green and blue strings and pass them, with the touch
 * position, to the BLE connector. The on/off checkbox sends black to switch off and resends the
 * connector's last stored color to switch on. Each time the screen becomes visible, it reapplies
 * the stored color after a short delay, or black if the switch is off. Nothing is sent unless
 * CorApp.ledEnabled is true, and color picks are ignored while the switch is off.
 */
package com.quavidex.btsmart.ledshoes.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import app.util.ConvertUtils;
import app.util.LocalDataStore;

import butterknife.Bind;
import butterknife.OnClick;

import com.quavidex.btsmart.ledshoes.CorApp;
import com.quavidex.btsmart.ledshoes.R;
import com.quavidex.btsmart.ledshoes.widget.ColorPickerView;

public class LightFragment extends BaseHomeFragment implements CompoundButton.OnCheckedChangeListener {

    @Bind(R.id.colorPickerDisk)
    ColorPickerView colorDisk;
    @Bind(R.id.cb_light_on)
    CheckBox cbLightOn;


    private static final String TAG = "LightFragment";
    /**
     * Mirrors the checkbox; it starts true, so the screen opens with the light on.
     */
    private boolean lightOn = true;
    /**
     * Counts drag events skipped since the color disk last sent a color.
     */
    private int throttleCount = 0;
    private String red = "FF", green = "FF", blue = "FF";
    private String brightness = "255";
    private String colorPoint = "206，206";

    @Override
    public int getLayoutId() {
        return R.layout.fragment_light;
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        initViews();
    }

    @Override
    protected void onVisibleChanged(boolean visible) {
        super.onVisibleChanged(visible);
        if (visible) {
            // Posted with a 150 ms delay on the checkbox's view queue, so the send runs on the
            // main thread after the current visibility change finishes.
            cbLightOn.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (lightOn) {
                        String lastColor = bleManager.readRgb();
                        if (lastColor == null || lastColor.equals("")) {
                            // Nothing is stored yet, so the shoes start white.
                            bleManager.applyRgb("FFFFFF", 100);
                        } else {
                            bleManager.applyRgb(lastColor, 100);
                        }
                    } else {
                        turnOffLight();// 如果之前已经关掉灯
                    }
                }
            }, 150);


        }
    }

    @Override
    @OnClick({ R.id.tv_white, R.id.tv_yellow, R.id.tv_red, R.id.tv_blue, R.id.tv_green, R.id.tv_cyan, R.id.tv_purple, R.id.tv_orange})
    public void onClick(View view) {
        super.onClick(view);
        // Clicks are ignored unless LEDs are enabled and the switch is on.
        if (CorApp.ledEnabled && lightOn) {
            switch (view.getId()) {
                case R.id.tv_white:
                    // Positions are given in dp and converted to pixels so they scale with screen
                    // density.
                    applyColor("FFFFFF",
                            ConvertUtils.dpToPx(103),
                            ConvertUtils.dpToPx(103));
                    // Reloads the disk from the connector's stored color and the saved position
                    // for the first connected device.
                    refreshColorPicker();
                    break;
                case R.id.tv_yellow:
                    applyColor("FFFF00",
                            ConvertUtils.dpToPx(33),
                            ConvertUtils.dpToPx(57));
                    refreshColorPicker();
                    break;
                case R.id.tv_red:
                    applyColor("Ff0000",
                            ConvertUtils.dpToPx(100),
                            ConvertUtils.dpToPx(23));
                    refreshColorPicker();
                    break;
                case R.id.tv_blue:
                    applyColor("0000FF",
                            ConvertUtils.dpToPx(200),
                            ConvertUtils.dpToPx(160));
                    refreshColorPicker();
                    break;
                case R.id.tv_green:
                    applyColor("00FF00",
                            ConvertUtils.dpToPx(27),
                            ConvertUtils.dpToPx(143));
                    refreshColorPicker();
                    break;
                case R.id.tv_cyan:
                    applyColor("00FFFF",
                            ConvertUtils.dpToPx(113),
                            ConvertUtils.dpToPx(180));
                    refreshColorPicker();
                    break;
                case R.id.tv_purple:
                    applyColor("FF00FF",
                            ConvertUtils.dpToPx(160),
                            ConvertUtils.dpToPx(52));
                    refreshColorPicker();
                    break;
                case R.id.tv_orange:
                    applyColor("FF7A00",
                            ConvertUtils.dpToPx(77),
                            ConvertUtils.dpToPx(27));
                    refreshColorPicker();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Expects at least six hex characters; "FF7A00" gives red "FF", green "7A" and blue "00". A
     * shorter string throws StringIndexOutOfBoundsException.
     */
    private void applyColor(String color, float x, float y) {
        red = color.substring(0, 2);
        green = color.substring(2, 4);
        blue = color.substring(4, 6);
        bleManager.setRgbAndPosition(red, green, blue, x, y, color);
    }

    /**
     * Switching off is sent as all-zero channels.
     */
    private void turnOffLight() {
        bleManager.sendRgb("00", "00", "00");
    }

    /**
     * 按当前颜色刷新取色盘并设置颜色变化监听
     */
    private void refreshColorPicker() {
        String currentColor = bleManager.readRgb();
        // Falls back to white when nothing is stored yet, so the substrings below always have six
        // characters.
        if (currentColor == null || currentColor.equals("")) {
            currentColor = "FFFFFF";
        }
        red = currentColor.substring(0, 2);
        green = currentColor.substring(2, 4);
        blue = currentColor.substring(4, 6);

        // The marker position is saved per device and looked up under the first connected device's
        // address.
        colorPoint = LocalDataStore.getDeviceXy(bleManager.getFirstConnectedAddress());
        colorDisk.setPoint(colorPoint);
        colorDisk.invalidate();
        colorDisk
                .setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {

                    @Override
                    public void onColorChanged(int color, String rgbStr, float xPosition, float yPosition, boolean isUpEvent) {
                        if (CorApp.ledEnabled && lightOn) {
                            // A finger lift always sends and resets the counter, while move events
                            // send only once the counter has reached 10. Starting from 0, the
                            // first ten moves raise it to 10 and the eleventh sends and resets it,
                            // so a drag sends one color per eleven move events.
                            if (isUpEvent) {
                                // 按下抬起手指事件，发送
                                applyColor(rgbStr, xPosition, yPosition);
                                throttleCount = 0;

                            } else if (throttleCount == 10) {// 每count次手指滑动事件选择
                                // 发送一次
                                applyColor(rgbStr, xPosition, yPosition);
                                throttleCount = 0;
                            } else {
                                throttleCount++;
                            }

                        }
                    }
                });
    }

    private void initViews() {
        // The listener is set before setChecked so that, if this call changes the checked state,
        // onCheckedChanged runs and sends the matching color.
        cbLightOn.setOnCheckedChangeListener(this);
        cbLightOn.setChecked(lightOn);

        updateSwitchState();

        refreshColorPicker();
    }

    /**
     * Selected only when LEDs are enabled and the light is on, so the switch looks off whenever
     * LEDs are disabled.
     */
    private void updateSwitchState() {
        if (CorApp.ledEnabled) {
            if (lightOn) {
                cbLightOn.setSelected(true);
            } else {
                cbLightOn.setSelected(false);
            }
        } else
            cbLightOn.setSelected(false);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // When LEDs are disabled nothing is sent, but lightOn below still records the new state,
        // and the next visibility change acts on it.
        if (CorApp.ledEnabled) {
            if (!isChecked) {// 如果关灯
                turnOffLight();
            } else {// 如果开灯
                // 使用上一次的颜色重新开灯
                String lastColor = bleManager.readRgb();
                if (lastColor == null || lastColor.equals("")) {
                    lastColor = "FFFFFF";
                }
                red = lastColor.substring(0, 2);
                green = lastColor.substring(2, 4);
                blue = lastColor.substring(4, 6);
                bleManager.sendRgb(red, green, blue);
            }
        }
        lightOn = isChecked; // 记录当前开关状态
        updateSwitchState();
    }
}
