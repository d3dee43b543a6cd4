package com.quavidex.btsmart.ledshoes.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.Calendar;
import java.util.UUID;

/**
 * The shoe protocol. Each command is one frame written to characteristic 1 of the device's
 * CommunicationChannel (setColor writes to the music-fade characteristic): byte 0 names the
 * command, the bytes after it are its arguments.
 *
 *   00 00 00                    reset: effects stop, the shoe shows its own default
 *   FE cc mm ll                 level: channel cc (01 all LEDs), mode mm (00 current colour),
 *                               level ll in percent (AudioRecordActivity's header/channel/mode code)
 *   F1 pp ss vv                 effect at speed vv: with send mode ss 1 or 2, pp is an LED pattern
 *                               (one bit per LED group, see BleConnector.setMode(int, byte)), 2 cycling
 *                               through the groups; with ss 3, pp is a cool scene number 1..10
 *   F2 rr gg bb ww              colour: red, green, blue, white
 *   F3 rr gg bb ll              colour that the shoe fades to level ll in percent (music-fade characteristic)
 *   F4 ll mm tt                 white light: level ll, mode mm, colour tag tt
 *   F5 ll                       brightness 00..FF
 *   F6 oo                       lights on (01) or off (00)
 *   F7 mm                       work mode: the app's tab + 1 (1 music, 2 light, 3 mode, 4 setting)
 *   F8 yy MM dd hh mi ss ww f1 f2  time: year - 2000, month 1..12, day, hour, minute, second,
 *                               weekday 1..7 (Sunday 1), then syncTime's two flags (01/00)
 *   F9 oo                       music mode on (01) or off (00)
 *   FA cc oo                    switch flags: lights on closing cc, lights on opening oo (01/00)
 */
public class BleMessageType extends BleCallback {
    public static final UUID UUID_SERVICE_PAIRS = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_CHARACTERISTIC_PAIRS = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_SERVICE_DEFAULT = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_CHARACTERISTIC_DEFAULT_1 = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_CHARACTERISTIC_DEFAULT_2 = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_CHARACTERISTIC_DEFAULT_3 = UUID.fromString("0000fff3-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_CHARACTERISTIC_DEFAULT_4 = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_CHARACTERISTIC_MUSIC_FADE = UUID.fromString("0000fff5-0000-1000-8000-00805f9b34fb");

    public static final int LEVEL = 0xFE;
    public static final int CHANNEL_ALL = 0x01;
    public static final int MODE_COLOUR = 0x00;
    private static final int EFFECT = 0xF1;
    private static final int RGB = 0xF2;
    private static final int FADE = 0xF3;
    private static final int WHITE = 0xF4;
    private static final int BRIGHTNESS = 0xF5;
    private static final int ON_OFF = 0xF6;
    private static final int WORK_MODE = 0xF7;
    private static final int TIME = 0xF8;
    private static final int MUSIC_MODE = 0xF9;
    private static final int SWITCH_FLAGS = 0xFA;

    private BleApi bleApi;

    public void setBleApi(BleApi bleApi) {
        this.bleApi = bleApi;
    }

    /** Two hex digits for a 0..255 value, as ConvertUtils.hexStringToByte reads them. */
    public static String levelToHex(int level) {
        return String.format("%02x", level);
    }

    /** Writes one frame to characteristic 1 of addr; 0 when written, 1 otherwise. */
    public int sendCommand(String addr, byte... frame) {
        CommunicationChannel channel = getChannel(addr);
        return write(addr, channel == null ? null : channel.getCharacteristic1(), frame);
    }

    public void setMode(String addr, byte pattern, byte sendMode, byte speed) {
        sendCommand(addr, (byte) EFFECT, pattern, sendMode, speed);
    }

    public void setLevel(String addr, int level) {
        sendCommand(addr, (byte) LEVEL, (byte) CHANNEL_ALL, (byte) MODE_COLOUR, (byte) level);
    }

    public void disable(String addr) {
        setOnOff(addr, (byte) 0);
    }

    public void setWhite(String addr, byte level, byte mode, byte colorTag) {
        sendCommand(addr, (byte) WHITE, level, mode, colorTag);
    }

    public int setRgb(String addr, byte r, byte g, byte b, byte w) {
        return sendCommand(addr, (byte) RGB, r, g, b, w);
    }

    /** Sent only to a shoe with a music-fade characteristic (see checkFade). */
    public void setColor(String addr, byte r, byte g, byte b, int level) {
        write(addr, checkFade(addr), (byte) FADE, r, g, b, (byte) level);
    }

    /** The music-fade characteristic of addr, or null when the shoe has none. */
    public BluetoothGattCharacteristic checkFade(String addr) {
        CommunicationChannel channel = getChannel(addr);
        return channel == null ? null : channel.getMusicFadeCharacteristic();
    }

    public void setBrightness(String addr, byte brightness) {
        sendCommand(addr, (byte) BRIGHTNESS, brightness);
    }

    public void setOnOff(String addr, byte onOff) {
        sendCommand(addr, (byte) ON_OFF, onOff);
    }

    public void reset(String addr) {
        sendCommand(addr, (byte) 0, (byte) 0, (byte) 0);
    }

    public void writeMode(String addr, byte mode) {
        sendCommand(addr, (byte) WORK_MODE, mode);
    }

    public void setMusicMode(String addr, boolean on) {
        sendCommand(addr, (byte) MUSIC_MODE, (byte) (on ? 1 : 0));
    }

    public void setSwitchFlags(String addr, boolean close, boolean open) {
        sendCommand(addr, (byte) SWITCH_FLAGS, (byte) (close ? 1 : 0), (byte) (open ? 1 : 0));
    }

    public void syncTime(String addr, Calendar time, boolean mTag, boolean dateModel) {
        sendCommand(addr, (byte) TIME,
                (byte) (time.get(Calendar.YEAR) - 2000),
                (byte) (time.get(Calendar.MONTH) + 1),
                (byte) time.get(Calendar.DAY_OF_MONTH),
                (byte) time.get(Calendar.HOUR_OF_DAY),
                (byte) time.get(Calendar.MINUTE),
                (byte) time.get(Calendar.SECOND),
                (byte) time.get(Calendar.DAY_OF_WEEK),
                (byte) (mTag ? 1 : 0),
                (byte) (dateModel ? 1 : 0));
    }

    private CommunicationChannel getChannel(String addr) {
        return bleApi == null ? null : (CommunicationChannel) bleApi.bleCommunication.getChannel(addr, this);
    }

    private int write(String addr, BluetoothGattCharacteristic characteristic, byte... frame) {
        return bleApi != null && bleApi.writeCharacteristic(addr, characteristic, frame) ? 0 : 1;
    }
}
