/*
 * Holds one Bluetooth shoe's identity (address, name, serial number, side) plus its mesh value,
 * connection state and a once-connected flag. It moves between components as a Parcel and into
 * storage as JSON. The Parcel path carries all seven fields, while the JSON path carries only
 * name, address, serial number, side and history, so fromJson returns mesh and state as 0. equals
 * and hashCode use the address alone, so collections treat copies in different states as the same
 * device.
 */
package com.quavidex.btsmart.ledshoes.entity;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceEntity implements Parcelable {
    /**
     * Values stored in whichShoe; -1, the field default, means the side is not yet known.
     */
    public static final int LEFT_SHOE = 0;
    public static final int RIGHT_SHOE = 1;
    String mac;
    String name;
    int mesh;
    String serialNumber = "";

    // 当前蓝牙连接状态
    int state = 0;

    // 代表该设备是左鞋还是右鞋
    int whichShoe = -1;

    // 连接历史记录,判断该设备是否曾经连接过（连接过为1）
    int connectHistory = 0;

    public DeviceEntity() {
    }

    /**
     * Takes the address and advertised name from the system BluetoothDevice object; state, side
     * and history keep their defaults.
     */
    public DeviceEntity(BluetoothDevice device, int mesh, String serialNumber) {
        this.mac = device.getAddress();
        this.name = device.getName();
        this.mesh = mesh;
        this.serialNumber = serialNumber;
    }

    /**
     * Unlike the constructor above, this one leaves serialNumber at its default empty string.
     */
    public DeviceEntity(BluetoothDevice device, int mesh, byte[] scanRecord) {
        this.mac = device.getAddress();
        this.name = device.getName();
        this.mesh = mesh;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side would
     * shift every later value.
     */
    protected DeviceEntity(Parcel in) {
        mac = in.readString();
        name = in.readString();
        serialNumber = in.readString();
        mesh = in.readInt();
        state = in.readInt();
        whichShoe = in.readInt();
        connectHistory = in.readInt();
    }

    /**
     * Required by Parcelable so the platform can rebuild instances and arrays from a Parcel.
     */
    public static final Creator<DeviceEntity> CREATOR = new Creator<DeviceEntity>() {
        @Override
        public DeviceEntity createFromParcel(Parcel in) {
            return new DeviceEntity(in);
        }

        @Override
        public DeviceEntity[] newArray(int size) {
            return new DeviceEntity[size];
        }
    };

    public DeviceEntity(String name, String mac) {
        this.name = name;
        this.mac = mac;
    }

    public DeviceEntity(String name, String mac, String serialNumber, int whichShoe) {
        this.name = name;
        this.mac = mac;
        this.serialNumber = serialNumber;
        this.whichShoe = whichShoe;
    }

    /**
     * Any JSONException is printed, and the object is returned with whatever keys were already
     * put.
     */
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("name", name);
            obj.put("mac", mac);
            obj.put("serialNumber", serialNumber);
            obj.put("whichShoe", whichShoe);
            obj.put("connectHistory", connectHistory);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * optString and optInt give "" and 0 for absent keys, so a record without whichShoe restores
     * as LEFT_SHOE rather than -1.
     */
    public static DeviceEntity fromJson(JSONObject object) {
        DeviceEntity deviceEntity = new DeviceEntity();
        deviceEntity.setName(object.optString("name"));
        deviceEntity.setMac(object.optString("mac"));
        deviceEntity.setSerialNumber(object.optString("serialNumber"));
        deviceEntity.setWhichShoe(object.optInt("whichShoe"));
        deviceEntity.setConnectHistory(object.optInt("connectHistory"));
        return deviceEntity;

    }

    public boolean isConnected() {
        return state == 2;
    }

    public boolean isReconnecting() {
        return state == 1;
    }

    public boolean isConnecting() {
        return state == 3;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public int getMesh() {
        return mesh;
    }

    public void setMesh(int mesh) {
        this.mesh = mesh;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getWhichShoe() {
        return whichShoe;
    }

    public void setWhichShoe(int whichShoe) {
        this.whichShoe = whichShoe;
    }

    public int getConnectHistory() {
        return connectHistory;
    }

    public void setConnectHistory(int connectHistory) {
        this.connectHistory = connectHistory;
    }

    /**
     * True only when connectHistory is exactly 1, the value markConnectedBefore sets.
     */
    public boolean isConnectedBefore() {
        return this.connectHistory == 1;
    }

    public void markConnectedBefore() {
        this.connectHistory = 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mac);
        dest.writeString(name);
        dest.writeString(serialNumber);
        dest.writeInt(mesh);
        dest.writeInt(state);
        dest.writeInt(whichShoe);
        dest.writeInt(connectHistory);
    }

    /**
     * Compares only mac, matching hashCode below, so HashMap and List lookups find a device
     * regardless of its state or name.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DeviceEntity deviceEntity = (DeviceEntity) o;
        return mac.equals(deviceEntity.mac);

    }

    @Override
    public int hashCode() {
        return mac.hashCode();
    }

}
