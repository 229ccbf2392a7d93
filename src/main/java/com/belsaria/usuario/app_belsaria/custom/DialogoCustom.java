/*
 * A dialog fragment whose message travels in its arguments. It must be built through newInstance,
 * because onCreateDialog reads the "mensaje" argument and fails without it.
 */
package com.belsaria.usuario.app_belsaria.custom;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * Shows one message with a single button that closes it.
 */
public class DialogoCustom extends DialogFragment {

    /**
     * Keeping the text in the arguments lets it survive when the system recreates the fragment.
     */
    public static DialogoCustom newInstance(String mensaje) {
        DialogoCustom dialogo = new DialogoCustom();
        Bundle bundle = new Bundle();
        bundle.putString("mensaje", mensaje);
        dialogo.setArguments(bundle);
        return dialogo;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null click listener still closes the dialog, since AlertDialog dismisses on a button
        // press.
        return new AlertDialog.Builder(getActivity())
                .setMessage(getArguments().getString("mensaje"))
                .setPositiveButton("Aceptar", null)
                .create();
    }
}
