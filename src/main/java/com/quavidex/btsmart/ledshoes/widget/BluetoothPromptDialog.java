package com.quavidex.btsmart.ledshoes.widget;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.quavidex.btsmart.ledshoes.R;

/**
 * Asks the user to turn Bluetooth on. It shows as soon as it is created; button 0 turns Bluetooth
 * on, button 1 skips.
 */
public class BluetoothPromptDialog {
    public AlertDialog dialog;

    public BluetoothPromptDialog(Activity activity, String title, String message, final DialogClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.open, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                listener.onButtonClick(0);
            }
        });
        builder.setNegativeButton(R.string.skip, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                listener.onButtonClick(1);
            }
        });
        // Only the two buttons close it, so the listener always hears the choice.
        builder.setCancelable(false);
        dialog = builder.show();
    }

    public interface DialogClickListener {
        void onButtonClick(int tag);
    }
}
