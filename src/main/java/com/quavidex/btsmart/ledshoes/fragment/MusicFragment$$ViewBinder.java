/*
 * Connects MusicFragment's annotated view fields and click handler to the inflated layout. bind
 * looks up each required view by id, casts it into the fragment's package-level field, and
 * attaches debounced listeners that forward four button ids to target.onClick. unbind clears the
 * nine fields and leaves the listeners in place. bind must run after the fragment's view exists,
 * and unbind before the views are dropped.
 */
package com.quavidex.btsmart.ledshoes.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.btsmart.ledshoes.R;
import com.quavidex.btsmart.ledshoes.widget.CircularImage;

public class MusicFragment$$ViewBinder<T extends MusicFragment> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.img_play, "field 'imgPlay' and method 'onClick'");
        target.imgPlay = (ImageView) finder.castView(view, R.id.img_play, "field 'imgPlay'");
        // DebouncingOnClickListener ignores a second click that arrives before the first has been
        // handled. All four buttons share this pattern and reach the same onClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.imgDisc = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.img_music_disc, "field 'imgDisc'"), R.id.img_music_disc, "field 'imgDisc'");
        target.imgMagnetNeedle = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.img_music_magnet_needle, "field 'imgMagnetNeedle'"), R.id.img_music_magnet_needle, "field 'imgMagnetNeedle'");
        target.imgHead = (CircularImage) finder.castView((View) finder.findRequiredView(source, R.id.img_head, "field 'imgHead'"), R.id.img_head, "field 'imgHead'");
        target.bg = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.bg, "field 'bg'"), R.id.bg, "field 'bg'");
        target.mCover = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.player_background, "field 'mCover'"), R.id.player_background, "field 'mCover'");
        target.mSeekBarMusic = (SeekBar) finder.castView((View) finder.findRequiredView(source, R.id.music_seekbar, "field 'mSeekBarMusic'"), R.id.music_seekbar, "field 'mSeekBarMusic'");
        target.tvStartime = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_startime, "field 'tvStartime'"), R.id.tv_startime, "field 'tvStartime'");
        target.tvEndtime = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_endtime, "field 'tvEndtime'"), R.id.tv_endtime, "field 'tvEndtime'");
        // The previous, next and playlist buttons have no field, so only a listener is attached to
        // them.
        view = (View) finder.findRequiredView(source, R.id.img_pre, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.img_next, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.img_playlist, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.imgPlay = null;
        target.imgDisc = null;
        target.imgMagnetNeedle = null;
        target.imgHead = null;
        target.bg = null;
        target.mCover = null;
        target.mSeekBarMusic = null;
        target.tvStartime = null;
        target.tvEndtime = null;
    }
}
