/*
 * Spinner adapter for months; rows show the month name while the numeric codigo stays on the item.
 */
package com.belsaria.usuario.app_belsaria.custom;

import android.content.Context;

import com.belsaria.usuario.app_belsaria.clases.meses;

import java.util.List;

public class CustomSpinnerMes extends CustomSpinner<meses> {

    public CustomSpinnerMes(Context context, List<meses> lista) {
        super(context, lista);
    }

    @Override
    protected String texto(meses item) {
        return item.getMes();
    }
}
