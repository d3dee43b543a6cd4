/*
 * Base for home-screen fragments that watch the shared BleConnector singleton. Attaching captures
 * the host BaseHomeActivity and the connector; creating the view subscribes to the connector's
 * observers, inflates and binds the subclass layout, runs setupViews and then reports the fragment
 * visible. Each CONNECT_STATUS event's device is stored in a static cache shared by every
 * instance, shown in the subclass's status view and passed to onDeviceUpdated. Destroying the
 * fragment removes the subscription and clears both that shared cache and the connector's callback
 * handler.
 */
package com.quavidex.btsmart.ledshoes.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.util.ActivityUtils;

import butterknife.ButterKnife;

import com.quavidex.btsmart.ledshoes.R;
import com.quavidex.btsmart.ledshoes.activities.BaseHomeActivity;
import com.quavidex.btsmart.ledshoes.ble.BleCallback;
import com.quavidex.btsmart.ledshoes.ble.BleConnector;
import com.quavidex.btsmart.ledshoes.ble.BleMessageType;
import com.quavidex.btsmart.ledshoes.entity.DeviceEntity;
import com.quavidex.btsmart.ledshoes.entity.ObserverEntity;
import com.quavidex.btsmart.ledshoes.widget.TitleBar;

import java.util.Observable;
import java.util.Observer;

public abstract class BaseHomeFragment extends Fragment implements View.OnClickListener, Observer {
    private static final String TAG = "BaseHomeFragment";
    protected Context context;
    protected boolean destroyed;
    protected BaseHomeActivity activity;
    protected BleConnector bleManager;
    protected View rootView;
    /**
     * Static, so every subclass instance reads and clears the same value; when any fragment is
     * destroyed, it nulls the value for the others.
     */
    private static DeviceEntity cachedDevice;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Casts the host, so attaching to any activity other than a BaseHomeActivity throws
        // ClassCastException.
        this.context = activity = (BaseHomeActivity) context;
        this.bleManager = BleConnector.getInstance();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.bleManager.addObserver(this);
        this.rootView = inflater.inflate(getLayoutId(), container, false);
        // Binding must come before setupViews because subclasses use their bound fields there.
        ButterKnife.bind(this, this.rootView);
        setupViews(savedInstanceState);
        // Called after setupViews so subclass overrides of onVisibleChanged can already use the
        // bound views.
        onVisibleChanged(true);
        return this.rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        onVisibleChanged(!hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A pager may set the hint before the fragment is attached and has its views;
        // onCreateView reports the visibility then.
        if (rootView != null) onVisibleChanged(isVisibleToUser);
    }

    /**
     * Does nothing when bleManager is null, which is the case before onAttach.
     */
    protected void runTask(Class<? extends BleCallback> callback) {
        if (null != bleManager) {
            bleManager.registerCallback(callback, getHandler());
        }
    }

    public TitleBar getTitleBar() {
        return activity.getTitleBar();
    }

    /**
     * Subclasses override this to supply a Handler for registerCallback; the base passes null.
     */
    protected Handler getHandler() {
        return null;
    }

    protected void onDeviceUpdated(DeviceEntity cachedDevice) {
    }

    protected TextView getStatusView() {
        return null;
    }

    /**
     * Text is orange for every state except 2, which switches to the primary colour. States 0 and
     * 4 both read as disconnected, and any other code, such as 3, keeps the previous text.
     */
    protected void updateStatus(TextView tvStatus, DeviceEntity deviceEntity) {
        if (null != tvStatus && deviceEntity != null) {
            tvStatus.setTextColor(ContextCompat.getColor(context, R.color.text_status_orange_color));
            if (deviceEntity.getState() == 4) {
                tvStatus.setText(R.string.ble_status_disconnected);

            } else if (deviceEntity.getState() == 1) {
                tvStatus.setText(R.string.ble_status_reconnecting);

            } else if (deviceEntity.getState() == 2) {
                tvStatus.setTextColor(ContextCompat.getColor(context, R.color.primary_text_shoe));
                tvStatus.setText(R.string.ble_status_connected);
                if (ActivityUtils.isRunning(getActivity())) {
                }
            } else if (deviceEntity.getState() == 0) {
                tvStatus.setText(R.string.ble_status_disconnected);
            }
        }
    }

    @Override
    public void update(Observable observable, Object o) {
        // Assumes every notification carries an ObserverEntity; any other argument type throws
        // ClassCastException.
        ObserverEntity observerEntity = (ObserverEntity) o;
        if (BleConnector.BleEvent.of(observerEntity.eventType) == BleConnector.BleEvent.CONNECT_STATUS) {
            cachedDevice = (DeviceEntity) observerEntity.payload;
            updateStatus(getStatusView(), cachedDevice);
            onDeviceUpdated(cachedDevice);
        }
    }

    /**
     * Only registers for BleMessageType on becoming visible; becoming hidden does not unregister.
     */
    protected void onVisibleChanged(boolean visible) {
        if (visible) {
            bleManager.registerCallback(BleMessageType.class, getHandler());
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
        bleManager.deleteObserver(this);
        cachedDevice = null;
        // Leaves the connector with no callback Handler once this fragment is gone.
        BleConnector.getInstance().setCallbackHandler(null);
        this.destroyed = true;

    }

    public abstract int getLayoutId();

    protected abstract void setupViews(Bundle savedInstanceState);

}
