/*
 * Binds a DiscoverBleDeviceAdapter.DeviceHolder to its row: bind finds the device-name text, the
 * status text and the loading image by id and assigns them to the holder's fields, each lookup
 * carrying a description naming its field for error messages, and unbind nulls all three fields.
 */
package com.quavidex.btsmart.ledshoes.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.quavidex.btsmart.ledshoes.R;

public class DiscoverBleDeviceAdapter$DeviceHolder$$ViewBinder<T extends DiscoverBleDeviceAdapter.DeviceHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_device_name, "field 'mTvDeviceName'");
    target.mTvDeviceName = finder.castView(view, R.id.tv_device_name, "field 'mTvDeviceName'");
    view = finder.findRequiredView(source, R.id.tv_status, "field 'mTvStatus'");
    target.mTvStatus = finder.castView(view, R.id.tv_status, "field 'mTvStatus'");
    view = finder.findRequiredView(source, R.id.img_loading, "field 'mLoading'");
    target.mLoading = finder.castView(view, R.id.img_loading, "field 'mLoading'");
  }

  @Override public void unbind(T target) {
    target.mTvDeviceName = null;
    target.mTvStatus = null;
    target.mLoading = null;
  }
}
