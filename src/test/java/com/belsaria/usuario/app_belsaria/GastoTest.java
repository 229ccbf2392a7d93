/*
 * Covers Registro de gasto: a supplier is picked from suggestions, the document fields and date
 * are filled in, a camera photo is written where the app asked for it, and guardar uploads the
 * expense and the reduced photo. The tests check Servidor.egresos and Servidor.archivos, and look
 * the expense up again through Servidor.responder. olvidarCarpetas must run before each test
 * because FileProvider keeps its file roots in a static map across tests. foto reports success or
 * failure only through toasts.
 */
package com.belsaria.usuario.app_belsaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.view.View;
import android.support.v4.content.FileProvider;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import servidor.Servidor;

@RunWith(RobolectricTestRunner.class)
public class GastoTest extends Escenario {
    Panel panel;

    /** FileProvider keeps the files folder of an earlier test; each test has its own. */
    @Before
    public void olvidarCarpetas() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** Opens Registro de gasto and picks the supplier that the letters find. */
    void proveedor(String letras) {
        panel = panel(intentPanel());
        abrirModulo(panel, "Edificio Los Pinos", R.id.registrogasto);
        AutoCompleteTextView razonsocial = panel.findViewById(R.id.razonsocial);
        razonsocial.setText(letras);
        // Waits until the letters narrow the suggestions to one, so position 0 is that supplier.
        esperar(() -> razonsocial.getAdapter().getCount() == 1);
        razonsocial.getOnItemClickListener().onItemClick(null, null, 0, 0);
        Spinner tdocumento = panel.findViewById(R.id.tdocumento);
        // Picking a supplier refills the document type and service spinners. Both must be back at
        // position 0 before the tests type into the form.
        esperar(() -> tdocumento.getSelectedItemPosition() == 0
                && ((Spinner) panel.findViewById(R.id.servicio)).getSelectedItemPosition() == 0);
    }

    /** The camera writes the photo where Gasto asked for it and hands back its result. */
    void foto(boolean legible) throws Exception {
        panel.findViewById(R.id.foto).performClick();
        // Peeks without consuming the intent, so receiveResult can answer the same request.
        Intent camara = shadowOf(panel).peekNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camara.getAction());
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "gasto.jpg"))) {
            if (legible) {
                Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            } else {
                // Bytes that no image decoder can read, used for the unreadable-photo path.
                out.write("no es una foto".getBytes());
            }
        }
        // The result carries no data. The app is expected to read the file it asked the camera to
        // write.
        shadowOf(panel).receiveResult(camara, Activity.RESULT_OK, null);
    }

    void escribir(int campo, String texto) {
        ((EditText) panel.findViewById(campo)).setText(texto);
    }

    @Test
    public void unGastoSeGuardaConSuFotoYSeEncuentra() throws Exception {
        proveedor("luz del");
        escribir(R.id.serie, "F010");
        escribir(R.id.numero, "000777");
        escribir(R.id.monto, "180.40");
        escribir(R.id.comentario, "Luz de noviembre");
        panel.findViewById(R.id.femision).performClick();
        DatePickerDialog fecha = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 10 counts from 0, which is why the lookup below sends "-11-" in egr_da_fecemi.
        fecha.updateDate(2026, 10, 20);
        fecha.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        foto(true);
        esperar(() -> "Foto del documento lista".equals(ShadowToast.getTextOfLatestToast()));

        int antes = Servidor.egresos.size();
        panel.findViewById(R.id.guardar).performClick();
        esperar(() -> "Se registro satisfactoriamente el gasto".equals(ShadowToast.getTextOfLatestToast()));

        // Exactly one egreso is appended, and it is read at index antes.
        assertEquals(antes + 1, Servidor.egresos.size());
        Map<String, Object> egreso = Servidor.egresos.get(antes);
        assertEquals("LUZ DEL SUR SAA", egreso.get("prv_vc200_razsoc"));
        assertEquals("8899001", egreso.get("cuenta"));
        // The upload for this expense is stored under antes + 1. It arrives 200 pixels wide, half
        // the 400 written by foto.
        Bitmap subida = BitmapFactory.decodeByteArray(Servidor.archivos.get(antes + 1), 0, Servidor.archivos.get(antes + 1).length);
        assertEquals(200, subida.getWidth());

        Map<String, String> busqueda = Map.of("egr_vc50_nroser", "F010", "egr_vc20_nrodoc", "000777",
                "egr_da_fecemi", "2026-11-20", "proveedor", "702");
        // Asks the server directly whether serie, number, date and supplier now find the saved
        // expense and its amount.
        Map<?, ?> estado = (Map<?, ?>) Servidor.responder("/proceso/estado_gasto", busqueda);
        assertEquals("si", estado.get("msg"));
        assertEquals(180.4, (Double) ((Map<?, ?>) estado.get("egreso")).get("egr_do_imp"), 0);
    }

    @Test
    public void unaFotoQueNoSeSubeNoSeDaPorGuardada() throws Exception {
        proveedor("sedapal");
        escribir(R.id.serie, "S2");
        escribir(R.id.numero, "88");
        escribir(R.id.femision, "2026-12-02");
        escribir(R.id.monto, "20");
        foto(true);
        esperar(() -> "Foto del documento lista".equals(ShadowToast.getTextOfLatestToast()));
        // Deleting the reduced copy after the ready toast makes the upload fail while the form is
        // otherwise complete.
        new File(app.getFilesDir(), "gasto_reducido.jpg").delete();

        panel.findViewById(R.id.guardar).performClick();
        esperar(() -> "No se pudo subir la foto del documento".equals(ShadowToast.getTextOfLatestToast()));
        // A failed upload ends with the loader hidden and the gasto not reported as saved.
        assertEquals(View.GONE, panel.findViewById(R.id.preload_gasto).getVisibility());
    }

    @Test
    public void unValorRequeridoVacioNoSeGuarda() throws Exception {
        proveedor("sedapal");
        escribir(R.id.numero, "1");
        int antes = Servidor.egresos.size();
        panel.findViewById(R.id.guardar).performClick();
        // Validation stops at the first empty required field, here serie.
        assertEquals("Ingrese Serie", ((EditText) panel.findViewById(R.id.serie)).getError().toString());

        escribir(R.id.serie, "S1");
        escribir(R.id.femision, "2026-12-01");
        escribir(R.id.monto, "10");
        panel.findViewById(R.id.guardar).performClick();
        // With every field filled but no photo, only the photo is asked for.
        assertEquals("Tome la foto del documento", ShadowToast.getTextOfLatestToast());
        // Lets any request that might have been sent land, so the unchanged count proves nothing
        // was stored.
        correr();
        assertEquals(antes, Servidor.egresos.size());
    }

    @Test
    public void unaFotoIlegibleAvisaYLaPantallaSigueUsable() throws Exception {
        proveedor("limpieza");
        foto(false);
        esperar(() -> "No se pudo leer la foto del documento".equals(ShadowToast.getTextOfLatestToast()));
        // A photo that cannot be decoded leaves no dialog open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        panel.findViewById(R.id.guardar).performClick();
        // The form still validates normally after the failed photo.
        assertTrue(((EditText) panel.findViewById(R.id.serie)).getError() != null);
    }
}
