/*
 * Obtains a GCM registration token for the sender id in resources and reads the device id from
 * TelephonyManager. It stores both, plus a success flag, in the default SharedPreferences. It then
 * announces the outcome through a local broadcast. Success carries the extras "token" and "emei";
 * an IOException yields an error broadcast and the flag set to false.
 */
package com.belsaria.usuario.app_belsaria.__Gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;

import com.belsaria.usuario.app_belsaria.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegistroGCM";
    /**
     * Action strings that receivers must register with LocalBroadcastManager to learn the
     * registration outcome.
     */
    public static final String REGISTRATION_SUCCESS = "RegistrationSuccess";
    public static final String REGISTRATION_ERROR = "RegistrationError";

    /**
     * IntentService needs a no-argument constructor; the name passed up labels its worker thread.
     */
    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Intent registrationComplete = null;
        //Almacenamos en una referencia el token id del usuario
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        //InstanceID para el token
        InstanceID instanceID = InstanceID.getInstance(this);
        try {
            //Recuperamos el token
            String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            TelephonyManager tele=(TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            // getDeviceId needs the READ_PHONE_STATE permission; only IOException is caught, so a
            // SecurityException here would end the method without any broadcast.
            String cod_imei=tele.getDeviceId();

            // Guardar el estado
            sp.edit().putBoolean("sentTokenToServer", true).apply();
            sp.edit().putString("token", token).apply();
            sp.edit().putString("imei", cod_imei).apply();

            registrationComplete = new Intent(REGISTRATION_SUCCESS);
            registrationComplete.putExtra("token", token);
            // The extra key is "emei" while the preference key above is "imei"; receivers must
            // read "emei".
            registrationComplete.putExtra("emei", cod_imei);
        } catch (IOException e) {
            sp.edit().putBoolean("sentTokenToServer", false).apply();
            registrationComplete = new Intent(REGISTRATION_ERROR);
        }

        //Enviando el broadcast, podemos enviarlo si la transacción concluyó con éxito o no
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }
}
