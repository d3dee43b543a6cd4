/*
 * Shows strobe animations in a grid. Row 0 shows the strobe animation resource. Each other row
 * shows the AnimationDrawable stored at its own position in the list, and each label comes from
 * the colorName array offset by 11. The selected position decides which animation runs.
 * setSelectedPosition starts or stops the row-0 strobe at once, while other rows only follow the
 * new value when they are bound again.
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

public class StrobeAdapter extends BaseListAdapter {

    /**
     * itemDrawable is overwritten by each bound row. strobeDrawable holds the drawable from the
     * latest bind of row 0 and stays null until then.
     */
    private AnimationDrawable itemDrawable, strobeDrawable;
    private String[] colorNames = null;
    /**
     * -1 matches no row, so every animation is stopped when bound.
     */
    private int selectedPosition= -1;

    public StrobeAdapter(Context context, List list) {
        super(context, list);
    }

    /**
     * Only the row-0 strobe reacts right away. Other rows read selectedPosition during their next
     * bind.
     */
    public void setSelectedPosition(int selectedPosition) {

        if (strobeDrawable != null) {
            if (selectedPosition == 0) {
                strobeDrawable.start();
            } else {
                strobeDrawable.stop();
            }
        }

        this.selectedPosition = selectedPosition;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_gridview_colorful;
    }

    protected static class ColorfulHolder extends BaseHolder {
        @Bind(R.id.img_colorful)
        ImageView imgColorful;
        @Bind(R.id.tv_name_color)
        TextView tvName;

        public ColorfulHolder(View view) {
            super(view);
        }
    }

    @Override
    protected BaseHolder createHolder(View view) {
        return createColorfulHolder(view);
    }

    protected ColorfulHolder createColorfulHolder(View view) {
        return new ColorfulHolder(view);
    }

    @Override
    protected void onBindViewHolder(BaseHolder holder, int position) {
        bindColorfulHolder((ColorfulHolder) holder, position);
    }

    protected void bindColorfulHolder(ColorfulHolder holder, int position) {
        ViewGroup.LayoutParams params = holder.imgColorful.getLayoutParams();
        // Every image is forced to a 96dp square, and FIT_XY stretches the frame to fill it.
        params.width = params.height = DensityUtils.dpToPx(context, 96);
        holder.imgColorful.setLayoutParams(params);
        holder.imgColorful.setScaleType(ImageView.ScaleType.FIT_XY);


        // The array is loaded once, on the first bind, and then reused.
        if (colorNames == null) {
            colorNames = context.getResources().getStringArray(R.array.colorName);
        }

        if (position>0) {
            // Binding any row from position 9 upward stops the strobe and rewinds it to its first
            // frame.
            if (strobeDrawable != null && position > 8) {
                strobeDrawable.stop();
                strobeDrawable.selectDrawable(0);
            }

            // For positions above 0 the list element must be an AnimationDrawable. The element at
            // index 0 is never read.
            itemDrawable = (AnimationDrawable) items.get(position);
            holder.imgColorful.setImageDrawable(itemDrawable);
            if (selectedPosition == position) {
                itemDrawable.start();
            } else {
                itemDrawable.stop();
            }
        } else {
                holder.imgColorful.setImageResource(R.drawable.img_animation_strobe);
                // The cast relies on the resource being a frame animation.
                strobeDrawable = (AnimationDrawable) holder.imgColorful.getDrawable();
            if(selectedPosition==0){
                strobeDrawable.start();
            }else {
                strobeDrawable.stop();
            }
        }
        // strobe color names start at index 11 of the colorName array
        holder.tvName.setText(colorNames[position + 11]);
    }
}
