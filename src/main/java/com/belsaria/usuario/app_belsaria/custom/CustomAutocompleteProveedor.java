package com.belsaria.usuario.app_belsaria.custom;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.belsaria.usuario.app_belsaria.clases.combo;

import java.util.List;

/**
 * The supplier suggestions. The server has already matched the typed letters, so the filter
 * keeps every item that the list holds.
 */
public class CustomAutocompleteProveedor extends ArrayAdapter<combo> {
    List<combo> lista;

    public CustomAutocompleteProveedor(Context context, int layout, List<combo> lista) {
        super(context, layout, lista);
        this.lista = lista;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                results.count = lista.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                notifyDataSetChanged();
            }
        };
    }
}
