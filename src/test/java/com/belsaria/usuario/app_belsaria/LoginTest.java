/*
 * Tests the Login screen up to the Panel it opens: valid credentials store the user in default
 * SharedPreferences, start the registration service, and then send the device token to the server.
 * The tests also cover empty fields, rejected credentials, a missing Play Services, pausing, and a
 * dead server at two points. Escenario's preparar marks Play Services available and sets the
 * device id, and single tests change that before calling ingresar.
 */
package com.belsaria.usuario.app_belsaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import servidor.Servidor;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends Escenario {

    @Test
    public void unUsuarioSembradoEntraYSuTokenQuedaEnElServidor() {
        // intentPanel completes the whole path: login, the registration service, and the Panel
        // intent.
        Intent panel = intentPanel();

        assertEquals(Panel.class.getName(), panel.getComponent().getClassName());
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals(1, sp.getInt("usu_in11_cod", 0));
        assertEquals("jperez@servicio.example", sp.getString("usu_vc50_ema", ""));
        // Tokens are keyed by the user code, 1 here, and hold the same token the app saved locally
        // together with the device id set in preparar.
        Map<String, String> guardado = Servidor.tokens.get("1");
        assertEquals(sp.getString("token", null), guardado.get("registrationId"));
        assertEquals("356938035643809", guardado.get("cod_imei"));
        assertEquals("JUAN", guardado.get("nom_usuario"));
    }

    @Test
    public void unCampoVacioMuestraSuError() {
        Login login = ingresar("", "clave123");
        assertEquals("Ingrese Usuario", ((EditText) login.findViewById(R.id.usuario)).getError().toString());

        // A new Login activity each time, so the user field's earlier error cannot carry over.
        login = ingresar("jperez", "");
        assertNull(((EditText) login.findViewById(R.id.usuario)).getError());
        assertEquals("Ingrese Password", ((EditText) login.findViewById(R.id.password)).getError().toString());
        correr();
        // Field errors stop the flow before the registration service starts.
        assertNull(shadowOf(app).peekNextStartedService());
    }

    @Test
    public void credencialesRechazadasMuestranElDialogoYNoAbrenPanel() {
        Login login = ingresar("jperez", "otra");
        esperar(() -> login.getSupportFragmentManager().findFragmentByTag("custom") != null);

        DialogFragment dialogo = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag("custom");
        // Lets the dialog fragment finish showing before its dialog is read.
        correr();
        assertTrue(dialogo.getDialog().isShowing());
        TextView mensaje = dialogo.getDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.incorrecto), mensaje.getText().toString());
        assertNull(shadowOf(app).peekNextStartedService());
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void sinPlayServicesNoSeRegistraElDispositivo() {
        // Must be set before ingresar, since the availability check happens during login.
        ShadowGoogleApiAvailability.resultado = ConnectionResult.SERVICE_MISSING;
        Login login = ingresar("jperez", "clave123");
        esperar(() -> ShadowDialog.getLatestDialog() != null);

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, login.findViewById(R.id.acceder).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.login_progress).getVisibility());
        // The credentials were accepted and stored. Only device registration is skipped, and the
        // button comes back.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("usu_in11_cod", 0));
        assertNull(shadowOf(app).peekNextStartedService());
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void laPantallaSigueAlPausarseComoAlPedirElPermiso() {
        // Pausing, which also happens while a permission request is shown, must not finish the
        // activity.
        Login login = Robolectric.buildActivity(Login.class).setup().pause().get();
        assertFalse(login.isFinishing());
    }

    @Test
    public void sinServidorElBotonVuelveYSeAvisa() throws Exception {
        Servidor.detener();
        Login login = ingresar("jperez", "clave123");
        // The button reappearing marks the end of the failed login request.
        esperar(() -> login.findViewById(R.id.acceder).getVisibility() == View.VISIBLE);
        assertEquals("Error , comuniquese con el area de sistema", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).peekNextStartedService());

        Servidor.iniciar();
        login.findViewById(R.id.acceder).performClick();
        // Waits until login succeeded and queued the service, then stops the server so only the
        // token upload fails.
        esperar(() -> shadowOf(app).peekNextStartedService() != null);
        Servidor.detener();
        // Clears the earlier toast so the later check only sees the registration's error.
        ShadowToast.reset();
        correrRegistro();
        // After a failed registration the button returns, the progress is hidden, and Panel is
        // never opened.
        esperar(() -> login.findViewById(R.id.acceder).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, login.findViewById(R.id.login_progress).getVisibility());
        assertEquals("Error , comuniquese con el area de sistema", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).peekNextStartedActivity());
    }
}
