/*
 * Spinner adapter for attendance concepts that shows each concept's description; the base adapter
 * keeps the given list as its data.
 */
package com.belsaria.usuario.app_belsaria.custom;

import android.content.Context;

import com.belsaria.usuario.app_belsaria.clases.conceptos;

import java.util.List;

public class CustomSpinnerConceptos extends CustomSpinner<conceptos> {

    public CustomSpinnerConceptos(Context context, List<conceptos> lista) {
        super(context, lista);
    }

    @Override
    protected String texto(conceptos item) {
        return item.getDescripcion();
    }
}
