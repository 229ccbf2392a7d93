/*
 * Checks the Estado de gasto screen, opened from the Panel's menu: the user fills serie,
 * documento, supplier and issue date, presses buscar, and the screen shows the stored expense with
 * its partial payments, a snackbar when nothing matches, or an error toast when the server is
 * down. buscar sets up the panel field and the two text fields that both tests build on.
 */
package com.belsaria.usuario.app_belsaria;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.belsaria.usuario.app_belsaria.modulos.Estado_gasto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;

import servidor.Servidor;

@RunWith(RobolectricTestRunner.class)
public class EstadoGastoTest extends Escenario {
    Panel panel;

    void buscar(String serie, String documento) {
        panel = panel(intentPanel());
        // Opens the screen through the menu item, and then the fragment class is checked so the
        // later view lookups hit Estado_gasto.
        shadowOf(panel).clickMenuItem(R.id.menu_estado_gasto);
        correr();
        assertEquals(Estado_gasto.class, contenido(panel).getClass());
        ((EditText) panel.findViewById(R.id.eserie)).setText(serie);
        ((EditText) panel.findViewById(R.id.edocumento)).setText(documento);
    }

    @Test
    public void elGastoSeMuestraConSusPagosParciales() {
        buscar("R001", "4455");
        AutoCompleteTextView razonsocial = panel.findViewById(R.id.razonsocialeg);
        ((ShadowViewRootImpl) Shadow.extract(panel.getWindow().getDecorView().getViewRootImpl())).callWindowFocusChanged(true);
        razonsocial.requestFocus();
        razonsocial.setText("agua");
        esperar(() -> razonsocial.isPopupShowing() && razonsocial.getAdapter().getCount() == 1);
        assertEquals("SEDAPAL AGUA POTABLE", razonsocial.getAdapter().getItem(0).toString());
        // Calls the listener directly with position 0, the only suggestion, as a tap on it would.
        razonsocial.getOnItemClickListener().onItemClick(null, null, 0, 0);
        panel.findViewById(R.id.eemision).performClick();
        DatePickerDialog fecha = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so 10 is the eleventh month.
        fecha.updateDate(2026, 10, 5);
        fecha.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        panel.findViewById(R.id.buscar).performClick();
        esperar(() -> panel.findViewById(R.id.vista_estado).getVisibility() == View.VISIBLE);

        assertEquals("EDIFICIO LOS PINOS", ((TextView) panel.findViewById(R.id.egedificio)).getText().toString());
        assertEquals("Agua de octubre", ((TextView) panel.findViewById(R.id.comentario_estado)).getText().toString());
        ExpandableListView parciales = panel.findViewById(R.id.parciales);
        // One group of partial payments with two entries under it.
        assertEquals(1, parciales.getExpandableListAdapter().getGroupCount());
        assertEquals(2, parciales.getExpandableListAdapter().getChildrenCount(0));
    }

    @Test
    public void unaBusquedaSinResultadosLoDiceYOcultaElResultado() {
        buscar("X999", "1");
        panel.findViewById(R.id.buscar).performClick();
        // The snackbar's text view exists only once the snackbar is shown, so its presence means
        // the empty reply arrived.
        esperar(() -> panel.findViewById(R.id.snackbar_text) != null);

        assertEquals("No se econtraron resultados", ((TextView) panel.findViewById(R.id.snackbar_text)).getText().toString());
        assertEquals(View.GONE, panel.findViewById(R.id.vista_estado).getVisibility());

        Servidor.detener();
        panel.findViewById(R.id.buscar).performClick();
        // With the server stopped the search ends in an error toast, and the loader is hidden
        // again.
        esperar(() -> panel.findViewById(R.id.preload_egasto).getVisibility() == View.GONE);
        assertEquals("Error , comuniquese con el area de sistema", ShadowToast.getTextOfLatestToast());
    }
}
