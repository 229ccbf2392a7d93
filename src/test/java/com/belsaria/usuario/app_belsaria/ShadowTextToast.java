package com.belsaria.usuario.app_belsaria;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part: Android gives a text toast its text view up to target 29, Robolectric gives
 * none, and the app pads and colours that view.
 */
@Implements(Toast.class)
public class ShadowTextToast extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        TextView vista = new TextView(context);
        vista.setText(text);
        toast.setView(vista);
        return toast;
    }
}
