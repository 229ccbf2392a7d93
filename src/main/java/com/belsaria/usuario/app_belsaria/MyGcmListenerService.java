/*
 * Turns GCM downstream messages into system notifications. onMessageReceived parses the "message"
 * extra as JSON and stores the title, the body text and the nested "egreso" object in fields. It
 * then calls sendNotification, which reads those fields to build a notification that opens Panel
 * with the "egreso" JSON attached. The fields carry data from one call to the next, so
 * sendNotification is correct only right after a message parsed without error.
 */
package com.belsaria.usuario.app_belsaria;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

import org.json.JSONException;
import org.json.JSONObject;

public class  MyGcmListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";
    int cont = 0;

    /**
     * These are fields, filled by each message. A payload that fails to parse, even partway,
     * posts no notification.
     */
    JSONObject json,eg;
    String cuerpo;
    String titulo,titulo_not,mensj,modulo,egreso,datos;

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // A missing extra becomes "", which JSONObject rejects; the catch then returns and no
        // notification is posted.
        String message = data.getString("message", "");
        // It doubles as the notification id and the PendingIntent request code.
        int id = 0;
        try {
            json = new JSONObject(message);
            Log.e("mensaje", "->" + json.toString(1));
            mensj= json.getString("mensaje");
            titulo = json.getString("titulo");
            // titulo_noti must be present even though it is not shown; without it the whole
            // message is dropped.
            titulo_not = json.getString("titulo_noti");
            id = json.getInt("id");
            modulo=json.getString("modulo");

            // For "reembolso", the title becomes nombre_entidad and the body becomes "reemb: "
            // plus nombre_administrador. Every other module keeps titulo and builds the body from
            // the egreso provider and amount. For example, provider "X" and amount "100" give
            // "Gasto del proveedor X se acaba de subir al telecredito con monto de 100". Both
            // branches parse "egreso", so eg is set for the intent extra.
            if(modulo.equals("reembolso")){

                String egreso = json.getString("egreso");
                eg = new JSONObject(egreso);

                titulo=json.getString("nombre_entidad");
                cuerpo="reemb: "+json.getString("nombre_administrador");

            }else{

                String egreso = json.getString("egreso");
                eg = new JSONObject(egreso);

                cuerpo = "Gasto del proveedor "+eg.getString("prv_vc200_razsoc") +" se acaba de subir al telecredito con monto de "+eg.getString("egr_do_imp");
            }


        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // Topic and direct messages are handled the same way and both reach sendNotification.
        if (from.startsWith("/topics/")) {

        } else {
            // normal downstream message.

        }
        sendNotification(cuerpo,id);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void sendNotification(String msg,int codigo) {

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.icono)
                .setContentTitle(titulo)
                .setContentText(msg)
                .setAutoCancel(true)
                .setColor(getResources().getColor(R.color.naranja))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setTicker(msg);


        // Every notification opens Panel with module "telecredito", whatever the message's modulo
        // was.
        Intent intent = new Intent(this, Panel.class);
        intent.putExtra("modulo","telecredito");
        intent.putExtra("jsonArray",eg.toString());
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        // Adding Panel's declared parent stack means Back from the opened Panel goes to its parent
        // screens and does not leave the app.
        stackBuilder.addParentStack(Panel.class);
        stackBuilder.addNextIntent(intent);

        // The message id serves as the request code, and FLAG_UPDATE_CURRENT makes a later message
        // with the same id replace the extras of the earlier pending intent.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(codigo,PendingIntent. FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);

        mBuilder.setAutoCancel(true);

        Notification note=mBuilder.build();
        // Vibration and sound defaults are added to the built Notification instead of through the
        // builder.
        note.defaults |= Notification.DEFAULT_VIBRATE;
        note.defaults |= Notification.DEFAULT_SOUND;

        NotificationManager mNotificationManager =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifying with the same id replaces an existing notification. For example, two messages
        // with id 5 leave only the second one visible.
        mNotificationManager.notify(codigo, note);
    }
}
