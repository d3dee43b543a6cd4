/*
 * Fills a ColorfulHolder's image and text fields from the row view by resource id. Each lookup
 * carries a field description that findRequiredView uses when reporting a missing view. unbind
 * clears both fields again.
 */
package com.quavidex.btsmart.ledshoes.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.quavidex.btsmart.ledshoes.R;

public class StrobeAdapter$ColorfulHolder$$ViewBinder<T extends StrobeAdapter.ColorfulHolder> implements ButterKnife.ViewBinder<T> {
    public void bind(final ButterKnife.Finder finder, T target, Object source) {
        target.imgColorful = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.img_colorful, "field 'imgColorful'"), R.id.img_colorful, "field 'imgColorful'");
        target.tvName = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_name_color, "field 'tvName'"), R.id.tv_name_color, "field 'tvName'");
    }

    public void unbind(T target) {
        // Nulling the fields drops the holder's references to the row's views.
        target.imgColorful = null;
        target.tvName = null;
    }
}
