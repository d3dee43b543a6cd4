/*
 * Lists scanned Bluetooth LE devices with their connection status and lets the user pick devices
 * to connect. devices holds the full list given to setDevices, while the adapter's items hold the
 * shown, possibly filtered, subset; DeviceFilter narrows devices by name prefixes and feeds the
 * result back through updateDevices. selectedDevices, keyed by MAC in insertion order, records the
 * picks: selectDevice adds and removes them, updateDevices and updateStatus prune them, and
 * bindDeviceHolder marks them with a check icon. Picking when picks plus BleConnector's live
 * connections already total two evicts the oldest pick first.
 */
package com.quavidex.btsmart.ledshoes.adapter;

import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.quavidex.btsmart.ledshoes.R;
import com.quavidex.btsmart.ledshoes.ble.BleConnector;
import com.quavidex.btsmart.ledshoes.entity.DeviceEntity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DiscoverBleDeviceAdapter extends BaseListAdapter implements Filterable {

    private static final boolean DEBUG = false;
    private static final String TAG = "DiscoverBleDeviceAdapte";

    private static final String DEVICE_NAME_FILTER = "JTS;LED shoe";

    /**
     * Insertion order matters: selectDevice evicts the first-inserted entry when the limit is
     * reached.
     */
    private LinkedHashMap<String, DeviceEntity> selectedDevices = new LinkedHashMap<>();
    /**
     * Full, unfiltered list; getFilter hands the list held here at call time to each new
     * DeviceFilter.
     */
    private ArrayList<DeviceEntity> devices = new ArrayList<>();
    /**
     * One shared animation instance spins the loading icon of every row in a connecting or
     * disconnecting state.
     */
    private final RotateAnimation loadingAnimation;
    private final int orangeColor;

    private final int statusColor;

    public DiscoverBleDeviceAdapter(Context context) {
        super(context);
        orangeColor = ContextCompat.getColor(context, R.color.btn_orange);
        statusColor = ContextCompat.getColor(context, R.color.text_status_color);

        // Rotates 0 to 359 degrees about the icon's centre, at constant speed, one turn per 1000
        // ms, repeating without end.
        loadingAnimation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        loadingAnimation.setInterpolator(new LinearInterpolator());
        loadingAnimation.setRepeatCount(Animation.INFINITE);
        loadingAnimation.setFillAfter(true);
        loadingAnimation.setDuration(1000);
    }

    protected DeviceHolder createDeviceHolder(View view) {
        return new DeviceHolder(view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_descover_device;
    }

    @Override
    protected BaseHolder createHolder(View view) {
        return createDeviceHolder(view);
    }

    @Override
    protected void onBindViewHolder(BaseHolder holder, int position) {
        bindDeviceHolder((DeviceHolder) holder, position);
    }

    public void setDevices(ArrayList<DeviceEntity> deviceEntities) {
        // The full list is stored before showing it so later filter passes read from it.
        devices = deviceEntities;
        updateDevices(deviceEntities);
    }

    public void updateDevices(ArrayList<DeviceEntity> devices) {
        // 选中的设备也需要同步
        Iterator<Map.Entry<String, DeviceEntity>> iterator = selectedDevices.entrySet().iterator();
        // Drops every pick whose MAC is absent from the incoming list; e.g. a picked device hidden
        // by a filter pass is deselected.
        while (iterator.hasNext()) {
            boolean isSelected = false;
            DeviceEntity value = iterator.next().getValue();
            for (DeviceEntity d : devices) {
                if (value.getMac().equals(d.getMac())) {
                    isSelected = true;
                    break;
                }
            }
            if (!isSelected) {
                iterator.remove();
            }
        }

        // If even one device in the list is reconnecting, all picks are cleared.
        for (DeviceEntity d : devices) {
            if (d.isReconnecting()) {
                selectedDevices.clear();
                break;
            }
        }
        super.setItems(devices);
    }

    protected void bindDeviceHolder(DeviceHolder holder, int position) {
        final DeviceEntity deviceEntity = (DeviceEntity) getItem(position);
        holder.mTvDeviceName.setText(deviceEntity.getName());
        // Overwrites the plain name with a left- or right-shoe label when getWhichShoe is 0 or 1;
        // any other value keeps the plain name.
        showConnectedSide(holder.mTvDeviceName, deviceEntity);
        // Clears an animation left on a recycled row before the state decides whether to spin
        // again.
        holder.mLoading.clearAnimation();
        if (deviceEntity.getState() == BluetoothProfile.STATE_DISCONNECTED) {
            holder.mLoading.setVisibility(View.GONE);
            holder.mTvStatus.setTextColor(statusColor);
            holder.mTvStatus.setText(R.string.txt_unconnected);
        } else if (deviceEntity.getState() == BluetoothProfile.STATE_CONNECTED) {
            holder.mLoading.setVisibility(View.GONE);
            holder.mTvStatus.setTextColor(orangeColor);
            holder.mTvStatus.setText(R.string.txt_connected);
        } else if (deviceEntity.getState() == BluetoothProfile.STATE_CONNECTING) {
            holder.mLoading.setImageResource(R.drawable.ico_loading);
            holder.mLoading.startAnimation(loadingAnimation);
            holder.mLoading.setVisibility(View.VISIBLE);
            holder.mTvStatus.setTextColor(statusColor);
            holder.mTvStatus.setText(R.string.txt_connecting);
        } else if (deviceEntity.getState() == BluetoothProfile.STATE_DISCONNECTING) {
            holder.mLoading.setImageResource(R.drawable.ico_loading);
            holder.mLoading.startAnimation(loadingAnimation);
            holder.mLoading.setVisibility(View.VISIBLE);
            holder.mTvStatus.setTextColor(statusColor);
            holder.mTvStatus.setText(R.string.txt_connectfailed);
        } else if (deviceEntity.getState() == 4) {
            holder.mTvStatus.setTextColor(statusColor);
            holder.mTvStatus.setText(R.string.stop_connect);
            holder.mLoading.setVisibility(View.GONE);
        } else {
            holder.mLoading.setVisibility(View.GONE);
        }

        // Runs after the state branch, so a previously connected device gets orange status text
        // whatever its current state.
        if (deviceEntity.isConnectedBefore()) {
            holder.mTvStatus.setTextColor(orangeColor);
        }

        // A picked device always ends with the check icon visible, replacing whatever image the
        // state branch chose.
        if (selectedDevices.get(deviceEntity.getMac()) != null) {
            holder.mLoading.setImageResource(R.drawable.ico_ok);
            holder.mLoading.setVisibility(View.VISIBLE);
        }
    }

    private void showConnectedSide(TextView tvDeviceName, DeviceEntity deviceEntity) {
        if (deviceEntity.getWhichShoe() == 0) {// 左
            tvDeviceName.setText(context.getString(R.string.fmt_connected_leftshoe, deviceEntity.getName()));
        } else if (1 == deviceEntity.getWhichShoe()) {//右
            tvDeviceName.setText(context.getString(R.string.fmt_connected_rightshoe, deviceEntity.getName()));
        }
    }

    public void clearSelected() {
        selectedDevices.clear();
        notifyDataSetChanged();
    }

    /**
     * Searches only the shown, possibly filtered, items; when none matches it returns an empty
     * DeviceEntity rather than null, so callers cannot test for null.
     */
    public DeviceEntity findDevice(String mac) {
        for (int i = 0; i < getCount(); i++) {
            DeviceEntity deviceEntity = (DeviceEntity) getItem(i);
            if (deviceEntity.getMac().equals(mac)) {
                return deviceEntity;
            }
        }
        return new DeviceEntity();
    }

    /**
     * A shown device counts if it is connected now, has a shoe side assigned (whichShoe not -1),
     * or was connected before.
     */
    public ArrayList<DeviceEntity> getConnectedDevices() {
        ArrayList<DeviceEntity> result = new ArrayList<>();
        for (int i = 0; i < getCount(); i++) {
            DeviceEntity deviceEntity = (DeviceEntity) getItem(i);
            if (deviceEntity.isConnected() || deviceEntity.getWhichShoe() != -1
                    || deviceEntity.isConnectedBefore()) {
                result.add(deviceEntity);
            }
        }
        return result;
    }

    /**
     * Copies only the shoe side onto the shown item with the same MAC and returns that item; with
     * no match it returns null and nothing is rebound.
     */
    public DeviceEntity updateDevice(DeviceEntity deviceEntity) {
        for (int i = 0; i < getCount(); i++) {
            DeviceEntity device = (DeviceEntity) getItem(i);
            if (device.getMac().equals(deviceEntity.getMac())) {
                device.setWhichShoe(deviceEntity.getWhichShoe());
                notifyDataSetChanged();
                return device;
            }
        }
        return null;
    }

    /**
     * Copies the state onto the matching shown item; the pick is dropped based on the argument's
     * own state even when no item matches, and the list always rebinds.
     */
    public void updateStatus(DeviceEntity deviceEntity) {
        for (int i = 0; i < getCount(); i++) {
            DeviceEntity device = (DeviceEntity) getItem(i);
            if (device.getMac().equals(deviceEntity.getMac())) {
                device.setState(deviceEntity.getState());
                break;
            }
        }
        if (deviceEntity.isConnected() || deviceEntity.isReconnecting()) {
            selectedDevices.remove(deviceEntity.getMac());
        }
        notifyDataSetChanged();
    }

    /**
     * Marks every shown picked device as connecting; those rows then bind with the connecting text
     * and spinner animation, while the check icon still replaces the spinner image.
     */
    public void refreshSelected() {
        for (int i = 0; i < getCount(); i++) {
            DeviceEntity device = (DeviceEntity) getItem(i);
            if (selectedDevices.containsKey(device.getMac())) {
                device.setState(BluetoothProfile.STATE_CONNECTING);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Tapping a picked device unpicks it; tapping an unpicked one picks it. Devices already
     * connecting or reconnecting ignore the tap.
     */
    public void selectDevice(DeviceEntity item) {
        if (item.isReconnecting() || item.isConnecting()) {
            return;
        }
        DeviceEntity deviceEntity = selectedDevices.get(item.getMac());
        if (deviceEntity != null) {
            selectedDevices.remove(item.getMac());
        } else {
            // A previously connected device keeps only picks that are connected or were connected
            // before; any other device is refused once two devices are connected, and otherwise
            // drops picks that are already connected.
            if (item.isConnectedBefore()) {
                removeNonSelectable();
            } else {
                BleConnector bleConnector = BleConnector.getInstance();
                if (bleConnector.getConnectedCount() == 2) {
                    return;
                }
                removeConnected();
            }
            // E.g. one live connection and one pick give 1 + 1 = 2, so the oldest pick is evicted
            // before the new one is added.
            if (selectedDevices.size() + BleConnector.getInstance().getConnectedCount() == 2) {
                Iterator<Map.Entry<String, DeviceEntity>> iterator = selectedDevices.entrySet().iterator();
                if (iterator.hasNext()) {
                    iterator.next();
                    iterator.remove();
                }

                selectedDevices.put(item.getMac(), item);
            } else {
                selectedDevices.put(item.getMac(), item);
            }

        }

        notifyDataSetChanged();
    }

    /**
     * 移除已连接的设备
     */
    private void removeConnected() {
        Iterator<Map.Entry<String, DeviceEntity>> iterator = selectedDevices.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, DeviceEntity> next = iterator.next();
            DeviceEntity value = next.getValue();
            if (value.isConnected()) {
                iterator.remove();
            }
        }
    }

    /**
     * 移除不可以选中的项
     */
    private void removeNonSelectable() {
        Iterator<Map.Entry<String, DeviceEntity>> iterator = selectedDevices.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, DeviceEntity> next = iterator.next();
            DeviceEntity value = next.getValue();
            if (value.isConnected() || value.isConnectedBefore()) {

            } else {
                iterator.remove();
            }
        }
    }

    /**
     * Returns picks whose MAC appears among the shown items, in pick order; a MAC shown twice adds
     * its pick twice.
     */
    public ArrayList<DeviceEntity> getSelectedDevices() {
        ArrayList<DeviceEntity> result = new ArrayList<>();
        Iterator<Map.Entry<String, DeviceEntity>> iterator = selectedDevices.entrySet().iterator();
        while (iterator.hasNext()) {
            DeviceEntity deviceEntity = iterator.next().getValue();
            for (int i = 0; i < getItems().size(); i++) {
                DeviceEntity dev = (DeviceEntity) getItems().get(i);
                if (deviceEntity.getMac().equals(dev.getMac())) {
                    result.add(deviceEntity);
                }
            }
        }
        return result;
    }

    /**
     * 获取选中的状态
     *
     * @return int 未选中返回-1；选中的设备中有之前连接过的返回1；否则返回0
     */
    public int getSelectionState() {
        int result = -1;
        if (selectedDevices.size() == 0) {
            return -1;
        }
        // Stops at the first previously connected pick; e.g. picks [fresh, before] give 0 after
        // the first pass and 1 after the second.
        for (Map.Entry<String, DeviceEntity> stringDeviceEntityEntry : selectedDevices.entrySet()) {
            if (stringDeviceEntityEntry.getValue().isConnectedBefore()) {
                result = 1;
                break;
            } else {
                result = 0;
            }
        }
        return result;
    }

    @Override
    public Filter getFilter() {
        // Each call builds a filter over the full list as it is now; a filter made earlier keeps
        // the list it was given, even after setDevices replaces it.
        return new DeviceFilter(this, devices);
    }

    protected static class DeviceHolder extends BaseHolder {

        @Bind(R.id.tv_device_name)
        TextView mTvDeviceName;
        @Bind(R.id.tv_status)
        TextView mTvStatus;
        @Bind(R.id.img_loading)
        ImageView mLoading;


        public DeviceHolder(View itemView) {
            super(itemView);
        }
    }

    private static class DeviceFilter extends Filter {
        /**
         * Weak so a pending filter pass does not keep the adapter alive; results are dropped once
         * the adapter is gone.
         */
        final WeakReference<DiscoverBleDeviceAdapter> adapterRef;

        private List<DeviceEntity> devices;


        public DeviceFilter(DiscoverBleDeviceAdapter adapter, List<DeviceEntity> devices) {
            adapterRef = new WeakReference<>(adapter);
            this.devices = devices;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults constraintResults = new FilterResults();
            // A null or empty constraint returns the full list unchanged.
            if (constraint == null || constraint.length() == 0) {
                constraintResults.values = devices;
                constraintResults.count = devices.size();
            } else {
                // The constraint is split on ';' and a device is kept if its name starts with any
                // piece, ignoring case; e.g. "JTS;LED shoe" keeps "jts-01" and "LED Shoe R". The
                // break adds each device at most once.
                String[] keywords = constraint.toString().split(";");
                List<DeviceEntity> subDevices = new ArrayList<>();
                for (DeviceEntity item : devices) {
                    for (String keyword : keywords) {
                        if (item.getName().toLowerCase().startsWith(keyword.toLowerCase())) {
                            subDevices.add(item);
                            break;
                        }
                    }
                }
                constraintResults.values = subDevices;
                constraintResults.count = subDevices.size();
            }
            return constraintResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The cast holds for the new ArrayList built above and for the adapter's ArrayList
            // field passed in by getFilter.
            ArrayList<DeviceEntity> devices = (ArrayList<DeviceEntity>) results.values;
            DiscoverBleDeviceAdapter adapter = adapterRef.get();

            // updateDevices, not setDevices, so the full list stays in place for the next filter
            // pass.
            if (adapter != null)
                adapter.updateDevices(devices);

        }
    }
}
