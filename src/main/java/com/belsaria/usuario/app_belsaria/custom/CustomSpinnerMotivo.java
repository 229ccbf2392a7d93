/*
 * Spinner adapter for dismissal reasons; rows show the description while id_motivo stays on the
 * item for the caller to read.
 */
package com.belsaria.usuario.app_belsaria.custom;

import android.content.Context;

import com.belsaria.usuario.app_belsaria.clases.motivos_baja;

import java.util.List;

public class CustomSpinnerMotivo extends CustomSpinner<motivos_baja> {

    public CustomSpinnerMotivo(Context context, List<motivos_baja> lista) {
        super(context, lista);
    }

    @Override
    protected String texto(motivos_baja item) {
        return item.getDescripcion();
    }
}
