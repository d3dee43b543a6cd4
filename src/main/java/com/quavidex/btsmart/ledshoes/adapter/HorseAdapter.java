/*
 * Shows a grid of animated cells captioned from the coolName string array: position 0 holds a
 * header animation loaded from a drawable resource, and every later position shows the
 * AnimationDrawable stored at that index of items. Only the cell whose position equals
 * playPosition animates; each bind starts it and stops the rest. headDrawable keeps the header's
 * drawable from its latest bind so setPlayPosition can start or stop it right away.
 */
package com.quavidex.btsmart.ledshoes.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.DensityUtils;

import butterknife.Bind;

import com.quavidex.btsmart.ledshoes.R;

import java.util.List;

public class HorseAdapter extends BaseListAdapter {

    private AnimationDrawable currentDrawable;
    private AnimationDrawable headDrawable;
    private String[] colorNames = null;

    /**
     * -1 means no cell plays; 0 selects the header.
     */
    private int playPosition = -1;

    public HorseAdapter(Context context, List items) {
        super(context, items);
    }

    /**
     * 动态改变头部状态
     */
    public void setPlayPosition(int position) {
        // Before the header is first bound there is nothing to toggle; its first bind reads
        // playPosition instead.
        if (headDrawable != null) {
            if (position == 0) {
                headDrawable.start();
            } else {
                headDrawable.stop();
            }
        }
        playPosition = position;
    }

    protected ColorfulHolder createColorfulHolder(View view) {
        return new ColorfulHolder(view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_gridview_colorful;
    }

    @Override
    protected BaseHolder createHolder(View view) {
        return createColorfulHolder(view);
    }

    @Override
    protected void onBindViewHolder(BaseHolder holder, int position) {
        bindColorfulHolder((ColorfulHolder) holder, position);
    }

    protected void bindColorfulHolder(ColorfulHolder holder, final int position) {
        ViewGroup.LayoutParams layoutParams = holder.imgColorful.getLayoutParams();
        // Every cell is forced to a 96dp square; FIT_XY then stretches the frame to fill it.
        layoutParams.width = layoutParams.height = DensityUtils.dpToPx(context, 96);
        holder.imgColorful.setLayoutParams(layoutParams);
        holder.imgColorful.setScaleType(ImageView.ScaleType.FIT_XY);

        if (colorNames == null) {
            // Loaded on first bind and cached; it is indexed by the same position as items, so it
            // needs one name per row, header included.
            colorNames = context.getResources().getStringArray(R.array.coolName);
        }

        if (position > 0) {
            // A bind past index 8 stops the header and rewinds it to frame 0; e.g. binding
            // position 9 leaves a previously running header halted on its first frame.
            if (headDrawable != null && position > 8) {
                headDrawable.stop();
                headDrawable.selectDrawable(0);
            }
            currentDrawable = (AnimationDrawable) items.get(position);

            holder.imgColorful.setImageDrawable(currentDrawable);

            if (playPosition == position) {
                currentDrawable.start();
            } else {
                currentDrawable.stop();
            }

        } else {
            // 头部是Animation
            holder.imgColorful.setImageResource(R.drawable.img_animation_horse);
            // Taken from the image view after setImageResource, so it is the instance this row
            // displays and the one setPlayPosition later toggles.
            headDrawable = ((AnimationDrawable) holder.imgColorful.getDrawable());
            if (playPosition == 0) {
                headDrawable.start();
            } else {
                headDrawable.stop();
            }

        }

        holder.tvName.setText(colorNames[position]);
    }

    protected static class ColorfulHolder extends BaseHolder {

        @Bind(R.id.img_colorful)
        ImageView imgColorful;
        @Bind(R.id.tv_name_color)
        TextView tvName;

        public ColorfulHolder(View itemView) {
            super(itemView);
        }
    }
}
