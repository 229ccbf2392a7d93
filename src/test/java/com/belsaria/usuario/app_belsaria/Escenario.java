package com.belsaria.usuario.app_belsaria;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.belsaria.usuario.app_belsaria.__Gcm.RegistrationIntentService;
import com.belsaria.usuario.app_belsaria.clases.entidad;
import com.google.android.gms.common.ConnectionResult;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import servidor.Servidor;

/**
 * What the tests share: the server stand-in, the device as the host sets it up, and the app's own
 * way from Login to Panel and its modules.
 */
public abstract class Escenario {
    protected Application app;

    @Before
    public void preparar() throws Exception {
        Servidor.iniciar();
        ShadowGoogleApiAvailability.resultado = ConnectionResult.SUCCESS;
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
    }

    /** Runs the main looper, frames included, until the condition holds. */
    public static void esperar(BooleanSupplier condicion) {
        long fin = System.currentTimeMillis() + 20000;
        while (!condicion.getAsBoolean()) {
            if (System.currentTimeMillis() > fin) {
                throw new AssertionError("the condition did not hold in time");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void correr() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Types the credentials into Login and presses Acceder. */
    protected Login ingresar(String usuario, String password) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.usuario)).setText(usuario);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.acceder).performClick();
        return login;
    }

    /** Runs the service that Login started, as Android starts it. */
    protected void correrRegistro() {
        esperar(() -> shadowOf(app).peekNextStartedService() != null);
        Intent servicio = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(RegistrationIntentService.class, servicio).create().startCommand(0, 1);
    }

    /** From Login with a seeded user to the Panel that it opens. */
    protected Intent intentPanel() {
        Login login = ingresar("jperez", "clave123");
        correrRegistro();
        esperar(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    protected Panel panel(Intent intent) {
        Panel panel = Robolectric.buildActivity(Panel.class, intent).setup().get();
        Spinner entidades = panel.findViewById(R.id.entidades);
        esperar(() -> entidades.getAdapter() != null && entidades.getAdapter().getCount() > 1);
        return panel;
    }

    /** Chooses the entity in Principal's spinner and presses a module's image. */
    protected Fragment abrirModulo(Panel panel, String entidad, int imagen) {
        Spinner entidades = panel.findViewById(R.id.entidades);
        for (int i = 0; i < entidades.getCount(); i++) {
            if (((entidad) entidades.getItemAtPosition(i)).getEntidad().trim().equals(entidad)) {
                entidades.setSelection(i);
            }
        }
        panel.findViewById(imagen).performClick();
        correr();
        return contenido(panel);
    }

    protected static Fragment contenido(Panel panel) {
        return panel.getSupportFragmentManager().findFragmentById(R.id.layou_cont);
    }

    /** The row of a RecyclerView at that position, laid out as the screen shows it. */
    protected static View fila(RecyclerView lista, int posicion) {
        lista.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        lista.layout(0, 0, 1080, 4000);
        return lista.findViewHolderForAdapterPosition(posicion).itemView;
    }
}
