/*
 * Spinner adapter over entidad items; each row shows the value returned by getEntidad.
 */
package com.belsaria.usuario.app_belsaria.custom;

import android.content.Context;

import com.belsaria.usuario.app_belsaria.clases.entidad;

import java.util.List;

public class CustomSpinnerEntidad extends CustomSpinner<entidad> {

    public CustomSpinnerEntidad(Context context, List<entidad> lista) {
        super(context, lista);
    }

    @Override
    protected String texto(entidad item) {
        return item.getEntidad();
    }
}
