package com.belsaria.usuario.app_belsaria;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import servidor.Servidor;

/**
 * The start (README): the server stand-in, then Login launched from the launcher intent as Android
 * launches it, with the device set up as the host does (the phone permission and a device id).
 * Robolectric's native graphics (robolectric.properties) draw the screen: it is saved as
 * target/login.png, and the texts shown are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Servidor.iniciar();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Login login = Robolectric.buildActivity(Login.class, launcher).setup().get();

        View pantalla = login.getWindow().getDecorView();
        Bitmap captura = Bitmap.createBitmap(pantalla.getWidth(), pantalla.getHeight(), Bitmap.Config.ARGB_8888);
        pantalla.draw(new Canvas(captura));
        try (FileOutputStream out = new FileOutputStream("target/login.png")) {
            captura.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + login.getClass().getSimpleName() + ", saved as target/login.png");
        imprimir(pantalla);
    }

    private static void imprimir(View vista) {
        if (vista instanceof TextView && vista.isShown()) {
            TextView texto = (TextView) vista;
            System.out.println("  " + (texto.getText().length() > 0 ? texto.getText() : "[" + texto.getHint() + "]"));
        }
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                imprimir(((ViewGroup) vista).getChildAt(i));
            }
        }
    }
}
