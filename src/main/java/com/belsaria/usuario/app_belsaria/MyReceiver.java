/*
 * Writes a fixed line to the error log for every broadcast it receives and does nothing else.
 */
package com.belsaria.usuario.app_belsaria;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("console","eso");
    }
}
