/*
 * Feeds an ExpandableListView from a header list and a map keyed by those same egreso objects.
 * Group rows and child rows both go through fila, which fills the two text lines of a built-in
 * layout.
 */
package com.belsaria.usuario.app_belsaria.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.belsaria.usuario.app_belsaria.EstadoEgreso.egreso;
import com.belsaria.usuario.app_belsaria.EstadoEgreso.parcial_egreso;

import java.util.HashMap;
import java.util.List;

/**
 * The expense is the group (supplier, amount, account, state); its partial payments are the
 * children (payment date, operation number, bank, amount).
 */
public class AdaptadorAcordeon_estado_gasto extends BaseExpandableListAdapter {
    Context context;
    List<egreso> listDataHeader;
    /**
     * Every header needs an entry here, even an empty list; a missing key makes get return null
     * and getChildrenCount fails. Lookups rely on egreso's equals and hashCode.
     */
    HashMap<egreso, List<parcial_egreso>> listDataChild;

    public AdaptadorAcordeon_estado_gasto(Context context, List<egreso> listDataHeader,
                                          HashMap<egreso, List<parcial_egreso>> listDataChild) {
        this.context = context;
        this.listDataHeader = listDataHeader;
        this.listDataChild = listDataChild;
    }

    @Override
    public int getGroupCount() {
        return listDataHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return listDataChild.get(listDataHeader.get(groupPosition)).size();
    }

    @Override
    public egreso getGroup(int groupPosition) {
        return listDataHeader.get(groupPosition);
    }

    @Override
    public parcial_egreso getChild(int groupPosition, int childPosition) {
        return listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Ids are only positions, not identities, so they are declared unstable.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        egreso egreso = getGroup(groupPosition);
        // Amounts are joined as the getters return them, with no number formatting.
        return fila(android.R.layout.simple_expandable_list_item_2, convertView, parent,
                egreso.getPrv_vc200_razsoc() + "  S/. " + egreso.getEgr_do_imp(),
                "Cuenta: " + egreso.getCuenta() + "  Estado: " + egreso.getEstado());
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        parcial_egreso parcial = getChild(groupPosition, childPosition);
        return fila(android.R.layout.simple_list_item_2, convertView, parent,
                parcial.getEpa_da_fecpag() + "  S/. " + parcial.getEpa_do_imp(),
                "Op. " + parcial.getEpa_vc30_nroope() + "  " + parcial.getEpa_vc60_ban());
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Payment rows cannot be clicked or selected.
        return false;
    }

    private View fila(int layout, View convertView, ViewGroup parent, String texto1, String texto2) {
        // A recycled row is reused as is. Both built-in layouts contain text1 and text2, so the
        // same filling works for groups and children.
        View fila = convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, parent, false);
        ((TextView) fila.findViewById(android.R.id.text1)).setText(texto1);
        ((TextView) fila.findViewById(android.R.id.text2)).setText(texto2);
        return fila;
    }
}
