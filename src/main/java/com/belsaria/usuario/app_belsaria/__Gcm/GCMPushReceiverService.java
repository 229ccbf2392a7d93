/*
 * Receives push messages from Google Cloud Messaging and turns each one whose JSON payload parses
 * into a system notification about an "egreso" object. onMessageReceived parses the payload into
 * instance fields and then calls sendNotification. sendNotification reads those fields for the
 * title and text, and attaches the egreso object and the module name as extras for the Gasto_item
 * activity. The payload's numeric id is both the notification id and the PendingIntent request
 * code, so a later message with the same id, for example 7, replaces the earlier notification.
 */
package com.belsaria.usuario.app_belsaria.__Gcm;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.belsaria.usuario.app_belsaria.R;
import com.belsaria.usuario.app_belsaria.modulos.Gasto_item;
import com.google.android.gms.gcm.GcmListenerService;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMPushReceiverService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";
    /**
     * Shared between the two methods: onMessageReceived fills mensj, modulo, titulo and json, and
     * sendNotification reads mensj, titulo and modulo from here rather than from its parameters,
     * so these always reflect the most recently parsed message.
     */
    String mensj,datos,modulo;
    JSONObject json;
    String titulo,titulo_not;

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data)
    {
        // The payload is JSON text. Parsed values go into instance fields, which sendNotification
        // reads later. A message that is missing or does not parse posts no notification.
        final String message = data.getString("message", "");
        JSONObject obj=null;
        int id=0;
        try {
            json=new JSONObject(message);
            // Any missing key from here on throws JSONException and the method returns before a
            // notification is built; getDouble also accepts a numeric string, so "150" becomes
            // 150.0 in the text.
            obj = json.getJSONObject("egreso");
            final String proveedor=obj.getString("prv_vc200_razsoc");
            final double monto=obj.getDouble("egr_do_imp");
            mensj="Gasto del proveedor "+proveedor+" fue cargado al telecredito por el monto de"+monto;
            titulo=json.getString("titulo");
            titulo_not=json.getString("titulo_noti");
            id=json.getInt("id");
            modulo=json.getString("modulo");
        }catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        if (from.startsWith("/topics/")) {
            // message received from some topic.
        }

        try {
            // Reads the egreso object again from the stored json so it can be handed on as the
            // activity's extra.
            sendNotification(mensj,id,json.getJSONObject("egreso"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void sendNotification(String messages,int codigo,JSONObject jsonObject)
    {
        NotificationCompat.Builder mBuilder =new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.icono)
                .setLargeIcon(((BitmapDrawable) getResources().getDrawable(R.drawable.icono)).getBitmap())
                .setContentTitle(titulo)
                .setContentText(mensj)
                .setAutoCancel(false)
                .setColor(getResources().getColor(R.color.naranja))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(mensj))
                .setTicker(mensj);
        Intent resultIntent = new Intent(this, Gasto_item.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(Gasto_item.class);
        stackBuilder.addNextIntent(resultIntent);
        resultIntent.putExtra("modulo",modulo);
        resultIntent.putExtra("jsonArray",jsonObject.toString());
        // FLAG_CANCEL_CURRENT cancels an earlier matching PendingIntent with the same request
        // code, so tapping opens Gasto_item with this message's extras rather than those of an
        // older message.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        this, codigo, resultIntent,
                        PendingIntent.FLAG_CANCEL_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);
        mBuilder.setAutoCancel(true);
        Notification note = mBuilder.build();
        // Bitwise OR adds the system vibration and sound on top of the defaults the builder set,
        // without clearing them.
        note.defaults |= Notification.DEFAULT_VIBRATE;
        note.defaults |= Notification.DEFAULT_SOUND;
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(codigo, note);
    }
}
