/*
 * Spinner adapter for days; rows show the description text while fecha stays on the item for the
 * caller to read.
 */
package com.belsaria.usuario.app_belsaria.custom;

import android.content.Context;

import com.belsaria.usuario.app_belsaria.clases.dias;

import java.util.List;

public class CustomSpinnerDias extends CustomSpinner<dias> {

    public CustomSpinnerDias(Context context, List<dias> lista) {
        super(context, lista);
    }

    @Override
    protected String texto(dias item) {
        return item.getDescripcion();
    }
}
