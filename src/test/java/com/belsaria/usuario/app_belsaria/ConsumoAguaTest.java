/*
 * Exercises Consumo de agua for Edificio Los Pinos: a month is chosen, a meter reading is typed
 * into a unit's row and saved, and the tests check the row, the panel and Servidor.lecturas. mes
 * opens the panel once per test and reuses it on later calls, so the tests switch months on one
 * screen. Client checks (empty, negative, over the average) come before any request, and server
 * failures must leave the row editable. Servidor.mesesCerrados and Servidor.detener make the
 * server side fail on purpose.
 */
package com.belsaria.usuario.app_belsaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import servidor.Servidor;

@RunWith(RobolectricTestRunner.class)
public class ConsumoAguaTest extends Escenario {
    Panel panel;

    /** Opens Consumo de agua for Edificio Los Pinos and chooses the month. */
    RecyclerView mes(int mes) {
        // Panel and module are opened only on the first call of a test. Later calls only change
        // the month.
        if (panel == null) {
            panel = panel(intentPanel());
            abrirModulo(panel, "Edificio Los Pinos", R.id.consumoagua);
        }
        RecyclerView lista = panel.findViewById(R.id.lista_unidades);
        RecyclerView.Adapter anterior = lista.getAdapter();
        ((Spinner) panel.findViewById(R.id.meses)).setSelection(mes);
        // Waits for a new, non-null adapter. This works only if the selection actually changes,
        // which is why month 5 is visited before returning to month 2.
        esperar(() -> lista.getAdapter() != null && lista.getAdapter() != anterior);
        return lista;
    }

    static View guardar(RecyclerView lista, int fila, String lectura) {
        View row = fila(lista, fila);
        ((EditText) row.findViewById(R.id.lactual)).setText(lectura);
        row.findViewById(R.id.save_consumo).performClick();
        return row;
    }

    static long hilosDeVolley() {
        // Counts live threads whose class belongs to the com.android.volley package, to see
        // whether switching months starts new request queues.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getName().startsWith("com.android.volley")).count();
    }

    @Test
    public void unaLecturaGuardadaQuedaEnElMes() {
        RecyclerView lista = mes(2);
        View row = guardar(lista, 0, "125");
        esperar(() -> row.findViewById(R.id.feliz).getVisibility() == View.VISIBLE);
        // Lecturas are keyed by unit and month, here "101-2" for the first unit in month 2.
        assertEquals(125.0, Servidor.lecturas.get("101-2"), 0);
        // Consumption is the new reading minus the previous one: 125 − 115 = 10, with 115 being
        // the lectura shown when the month is reloaded.
        assertEquals("10", ((TextView) row.findViewById(R.id.conm)).getText().toString());
        ((SearchView) panel.findViewById(R.id.buscar_cagua)).setQuery("dpto", false);
        assertEquals("125", ((EditText) fila(lista, 0).findViewById(R.id.lactual)).getText().toString());
        assertEquals(View.VISIBLE, fila(lista, 0).findViewById(R.id.feliz).getVisibility());

        long hilos = hilosDeVolley();
        mes(5);
        View again = fila(mes(2), 0);
        // Reopening months may reuse request threads but must not add any.
        assertTrue(hilosDeVolley() <= hilos);
        assertEquals("115", ((TextView) again.findViewById(R.id.lectura)).getText().toString());
        assertEquals("125", ((EditText) again.findViewById(R.id.lactual)).getText().toString());
        // A reloaded row whose month already has a reading comes back locked with the happy icon.
        assertFalse(again.findViewById(R.id.lactual).isEnabled());
        assertEquals(View.VISIBLE, again.findViewById(R.id.feliz).getVisibility());
    }

    @Test
    public void lecturasVaciasNegativasOSobreElPromedio() {
        RecyclerView lista = mes(3);
        guardar(lista, 1, "");
        assertEquals("Debe ingresar la lectura", ShadowToast.getTextOfLatestToast());
        // A lone "." counts as no reading, just like an empty field.
        guardar(lista, 1, ".");
        assertEquals("Debe ingresar la lectura", ShadowToast.getTextOfLatestToast());
        // 200 is below this unit's previous reading, so the consumption would be negative and
        // nothing is sent.
        guardar(lista, 1, "200");
        assertEquals("No puede haber un consumo negativo", ShadowToast.getTextOfLatestToast());
        assertNull(Servidor.lecturas.get("102-3"));

        // 320 passes the negative check but is above the unit's average, so a confirmation dialog
        // asks for an observation first.
        View row = guardar(lista, 1, "320");
        Dialog dialogo = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialogo.findViewById(R.id.msg_validar)).getText().toString().contains("promedio individual"));
        dialogo.findViewById(R.id.btn_save_con).performClick();
        // Without an observation the dialog sets a field error and stays open. It does not close
        // and save.
        assertEquals("Debe ingresar observacion", ((EditText) dialogo.findViewById(R.id.observacion)).getError().toString());
        assertTrue(dialogo.isShowing());

        ((EditText) dialogo.findViewById(R.id.observacion)).setText("Fuga en el baño");
        dialogo.findViewById(R.id.btn_save_con).performClick();
        esperar(() -> row.findViewById(R.id.feliz).getVisibility() == View.VISIBLE);
        assertEquals(320.0, Servidor.lecturas.get("102-3"), 0);
    }

    @Test
    public void unaLecturaNoGuardadaSigueEditableYSeAvisa() throws Exception {
        RecyclerView lista = mes(6);
        View row = fila(lista, 0);
        String anterior = ((TextView) row.findViewById(R.id.lectura)).getText().toString();
        // Month 6 is marked closed on the server only, so the client accepts the save and the
        // server's refusal is what the row must survive.
        Servidor.mesesCerrados.add(6);
        try {
            // Typing the previous reading gives zero consumption, which clears the client checks.
            guardar(lista, 0, anterior);
            esperar(() -> "Error , comuniquese con el area de sistema".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(View.VISIBLE, row.findViewById(R.id.save_consumo).getVisibility());
            assertEquals(View.GONE, row.findViewById(R.id.feliz).getVisibility());
        } finally {
            // Boxing the 6 makes remove drop the value 6, not an element at an index.
            Servidor.mesesCerrados.remove(Integer.valueOf(6));
        }

        Servidor.detener();
        // Clearing toasts first stops esperar from matching the same text left over from the
        // closed-month step.
        ShadowToast.reset();
        row.findViewById(R.id.save_consumo).performClick();
        esperar(() -> "Error , comuniquese con el area de sistema".equals(ShadowToast.getTextOfLatestToast()));
        // Both with the server refusing and with no server at all, the loader is hidden again and
        // the save button stays available.
        assertEquals(View.GONE, panel.findViewById(R.id.preload_consumo_gasto).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.save_consumo).getVisibility());

        ShadowToast.reset();
        ((Spinner) panel.findViewById(R.id.meses)).setSelection(7);
        esperar(() -> "Error , comuniquese con el area de sistema".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, panel.findViewById(R.id.preload_consumo_gasto).getVisibility());
    }

    @Test
    public void unMesCerradoMuestraLosMontosSinGuardar() {
        View row = fila(mes(1), 0);
        // A closed month shows the meter price on the panel and the computed amount in the row.
        assertEquals("S/. 3.5", ((TextView) panel.findViewById(R.id.medidor)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.save_consumo).getVisibility());
        assertEquals("52.5", ((TextView) row.findViewById(R.id.monto_soles)).getText().toString());
        assertFalse(row.findViewById(R.id.lactual).isEnabled());
    }

    @Test
    public void laBusquedaFiltraLasUnidades() {
        RecyclerView lista = mes(4);
        ((SearchView) panel.findViewById(R.id.buscar_cagua)).setQuery("dpto 2", false);
        // "dpto 2" must match "Dpto 201" and nothing else, so the filter ignores case and matches
        // on prefix or substring.
        assertEquals(1, lista.getAdapter().getItemCount());
        assertEquals("Dpto 201", ((TextView) fila(lista, 0).findViewById(R.id.unidad)).getText().toString());
    }
}
