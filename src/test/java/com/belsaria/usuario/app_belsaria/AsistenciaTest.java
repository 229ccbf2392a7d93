/*
 * Drives the Asistencia module of Edificio Los Pinos through Robolectric: it logs in, opens the
 * module, saves a worker's attendance in a dialog and reads the result both on screen and in
 * Servidor.asistencias. The helpers share the panel and lista fields that abrir sets. Every later
 * call relies on abrir having run first. Day changes go through dia, which waits until a new
 * adapter has replaced the old one and has then stayed unchanged. This keeps assertions from
 * reading a list built by an earlier day's reply.
 */
package com.belsaria.usuario.app_belsaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import servidor.Servidor;

@RunWith(RobolectricTestRunner.class)
public class AsistenciaTest extends Escenario {
    /**
     * Same d-M-yyyy pattern the module's records are keyed with, so "1|1|" + hoy names today's
     * record for the first worker.
     */
    final String hoy = new SimpleDateFormat("d-M-yyyy").format(Calendar.getInstance().getTime());
    Panel panel;
    RecyclerView lista;

    /** Opens Asistencia for Edificio Los Pinos; it loads today's workers by itself. */
    void abrir() {
        panel = panel(intentPanel());
        abrirModulo(panel, "Edificio Los Pinos", R.id.asistencia);
        lista = panel.findViewById(R.id.lista_trabajadores);
        quieta();
    }

    /** Each day chosen sends its own request: waits until the last reply has built the list. */
    void quieta() {
        // One-element arrays let the lambda keep state across polls, since captured locals must be
        // effectively final.
        Object[] ultimo = {null};
        long[] desde = {0};
        esperar(() -> {
            // Every adapter swap restarts the clock, so a late reply for an earlier day pushes the
            // wait further out.
            if (lista.getAdapter() != ultimo[0]) {
                ultimo[0] = lista.getAdapter();
                desde[0] = System.currentTimeMillis();
            }
            // Holds only once an adapter exists and no swap has happened for more than 700 ms of
            // wall time. esperar fails after 20 s if replies keep arriving.
            return ultimo[0] != null && System.currentTimeMillis() - desde[0] > 700;
        });
    }

    /**
     * Selects a day by spinner position. It first waits for the adapter to change, then for it to
     * settle, because quieta alone could pass on the old adapter before the new request answers.
     */
    void dia(int posicion) {
        RecyclerView.Adapter anterior = lista.getAdapter();
        ((Spinner) panel.findViewById(R.id.combodia)).setSelection(posicion);
        esperar(() -> lista.getAdapter() != anterior);
        quieta();
    }

    Dialog dialogo(int trabajador) {
        // Opens the attendance dialog from the row's own button. correr idles the looper 500 ms so
        // the dialog exists before ShadowDialog is asked for it.
        fila(lista, trabajador).findViewById(R.id.dialog_asis).performClick();
        correr();
        return ShadowDialog.getLatestDialog();
    }

    static void elegir(Dialog dialogo, int spinner, int posicion) {
        ((Spinner) dialogo.findViewById(spinner)).setSelection(posicion);
        correr();
    }

    @Test
    public void unConceptoGuardadoSeVeEseDiaYNoOtro() {
        abrir();
        Dialog dialogo = dialogo(0);
        elegir(dialogo, R.id.conceptos, 1);
        dialogo.findViewById(R.id.guardar_asis).performClick();
        esperar(() -> !dialogo.isShowing());
        assertEquals("Se registró satisfactoriamente", ShadowToast.getTextOfLatestToast());
        assertEquals("Asistencia", ((Button) fila(lista, 0).findViewById(R.id.asistencia_on)).getText().toString());
        assertEquals("normal", Servidor.asistencias.get("1|1|" + hoy).get("tipo_guardado"));
        // Rebinding the rows makes fila read views built from the adapter's current data, not the
        // row as it was before the save.
        lista.getAdapter().notifyDataSetChanged();
        assertEquals(View.GONE, fila(lista, 0).findViewById(R.id.dialog_asis).getVisibility());

        Spinner dias = panel.findViewById(R.id.combodia);
        int posicionHoy = dias.getSelectedItemPosition();
        // Picks any other day: position 1 if today is at 0, else 0, so the save must not show on
        // it.
        dia(posicionHoy == 0 ? 1 : 0);
        assertEquals(View.VISIBLE, fila(lista, 0).findViewById(R.id.dialog_asis).getVisibility());
        dia(posicionHoy);
        assertEquals(View.GONE, fila(lista, 0).findViewById(R.id.dialog_asis).getVisibility());
        assertEquals("Asistencia", ((Button) fila(lista, 0).findViewById(R.id.asistencia_on)).getText().toString());
    }

    @Test
    public void unaBajaPideMotivoYDescripcion() {
        abrir();
        Dialog dialogo = dialogo(1);
        dialogo.findViewById(R.id.guardar_asis).performClick();
        assertEquals("Debe seleccionar una opcion", ShadowToast.getTextOfLatestToast());

        // Concept position 4 is the one that reveals motivo_baja. Validation then runs in order:
        // concept, then motivo, then descripción.
        elegir(dialogo, R.id.conceptos, 4);
        assertEquals(View.VISIBLE, dialogo.findViewById(R.id.motivo_baja).getVisibility());
        dialogo.findViewById(R.id.guardar_asis).performClick();
        assertEquals("Debe seleccionar un motivo", ShadowToast.getTextOfLatestToast());

        elegir(dialogo, R.id.motivo_baja, 1);
        dialogo.findViewById(R.id.guardar_asis).performClick();
        assertEquals("Ingrese una descripcion", ShadowToast.getTextOfLatestToast());
        // Lets any request the last click might have sent finish, so the null that follows proves
        // nothing was stored.
        correr();
        assertNull(Servidor.asistencias.get("1|2|" + hoy));

        ((EditText) dialogo.findViewById(R.id.descripcion_baja)).setText("Renuncia voluntaria");
        dialogo.findViewById(R.id.guardar_asis).performClick();
        esperar(() -> !dialogo.isShowing());
        Map<String, String> baja = Servidor.asistencias.get("1|2|" + hoy);
        assertEquals("baja", baja.get("tipo_guardado"));
        assertEquals("21", baja.get("codigo_motivo"));
        assertEquals("502", baja.get("codigo_proveedor"));
        assertTrue(baja.get("descripcion_baja").startsWith("Renuncia"));
    }

    @Test
    public void sinServidorElCargadorSeOcultaYLoDice() {
        abrir();
        // Stopped only after abrir, so the list is already loaded and only the save and the next
        // day's load meet a dead server.
        Servidor.detener();
        Dialog dialogo = dialogo(0);
        elegir(dialogo, R.id.conceptos, 1);
        dialogo.findViewById(R.id.guardar_asis).performClick();
        esperar(() -> dialogo.findViewById(R.id.preload_asistencia).getVisibility() == View.GONE);
        assertEquals("Error , comuniquese con el area de sistema", ShadowToast.getTextOfLatestToast());
        // A failed save leaves the dialog open, so the choice is not lost.
        assertTrue(dialogo.isShowing());

        Spinner dias = panel.findViewById(R.id.combodia);
        dias.setSelection(dias.getSelectedItemPosition() == 0 ? 1 : 0);
        // With no reply the list ends empty, and the day spinner's loader must still be hidden.
        esperar(() -> lista.getAdapter().getItemCount() == 0);
        assertEquals(View.GONE, panel.findViewById(R.id.preload_spinner).getVisibility());
    }
}
