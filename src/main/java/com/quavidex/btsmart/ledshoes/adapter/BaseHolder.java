/*
 * Binds the subclass's annotated view fields to the given row view through ButterKnife.
 */
package com.quavidex.btsmart.ledshoes.adapter;

import android.view.View;

import butterknife.ButterKnife;

public abstract class BaseHolder {
    public BaseHolder(View view) {
        ButterKnife.bind(this, view);
    }
}
