/*
 * Base adapter for the app's spinners. Subclasses supply texto, and both the closed spinner and
 * its dropdown show that text instead of the item's toString.
 */
package com.belsaria.usuario.app_belsaria.custom;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * A spinner adapter over the given list; each row shows texto() of its item.
 */
public abstract class CustomSpinner<T> extends ArrayAdapter<T> {

    public CustomSpinner(Context context, List<T> lista) {
        super(context, android.R.layout.simple_spinner_dropdown_item, lista);
    }

    protected abstract String texto(T item);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The root of the built-in dropdown layout is a text view, so the cast holds; the text the
        // superclass set is then replaced.
        TextView fila = (TextView) super.getView(position, convertView, parent);
        fila.setText(texto(getItem(position)));
        return fila;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView fila = (TextView) super.getDropDownView(position, convertView, parent);
        fila.setText(texto(getItem(position)));
        return fila;
    }
}
