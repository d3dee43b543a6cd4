/*
 * Binds the connect screen's views into the activity's annotated fields and wires its clicks. Each
 * view is looked up by id in the source and cast to the field's type, and the description strings
 * name the field or method for the error ButterKnife raises when a view is missing. The connect
 * button and the home view both get debounced click listeners that forward to the activity's
 * single onClick, which tells them apart by id. unbind clears only the five stored fields.
 */
package com.quavidex.btsmart.ledshoes.activities;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.btsmart.ledshoes.R;
import com.quavidex.btsmart.ledshoes.widget.ListViewScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

public class Connect2DeviceActivity$$ViewBinder<T extends Connect2DeviceActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.mListView = finder.castView(finder.findRequiredView(source, R.id.lv_device, "field 'mListView'"), R.id.lv_device, "field 'mListView'");
        target.mTvEmpty = finder.castView(finder.findRequiredView(
                source, android.R.id.empty, "field 'mTvEmpty'"), android.R.id.empty, "field 'mTvEmpty'");
        // The connect button is looked up once, and that view serves both as the field value and
        // as the target of the click listener.
        View view = finder.findRequiredView(
                source, R.id.btn_connect_device, "field 'mBtnConnectDevice' and method 'onClick'");
        target.mBtnConnectDevice = finder.castView(view, R.id.btn_connect_device, "field 'mBtnConnectDevice'");
        // Debouncing drops a second click that arrives before the first has been handled, so a
        // double tap cannot start two connect runs.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.mPullToRefreshScrollView = finder.castView(finder.findRequiredView(
                source, R.id.pull_refresh_scrollview, "field 'mPullToRefreshScrollView'"), R.id.pull_refresh_scrollview, "field 'mPullToRefreshScrollView'");
        target.mIvScanLoading = finder.castView(finder.findRequiredView(
                source, R.id.iv_scan_loading, "field 'mIvScanLoading'"), R.id.iv_scan_loading, "field 'mIvScanLoading'");
        ((View) finder.findRequiredView(source, R.id.home, "method 'onClick'")).setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View p0) {
                        // Home clicks reach the same handler, but this view is never stored on the
                        // target, so unbind has nothing to clear for it.
                        target.onClick(p0);
                    }
                });
    }

    /**
     * Only the field references are nulled; the click listeners set in bind stay attached to the
     * views.
     */
    @Override
    public void unbind(T target) {
        target.mListView = null;
        target.mTvEmpty = null;
        target.mBtnConnectDevice = null;
        target.mPullToRefreshScrollView = null;
        target.mIvScanLoading = null;
    }
}
