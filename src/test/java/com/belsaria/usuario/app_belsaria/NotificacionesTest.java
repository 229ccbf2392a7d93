/*
 * Checks that a push message handed to either listener service posts a notification with the
 * expected title and text, and that tapping it ends on the expense screen. Each message carries
 * the expense seeded in Servidor, so the screen must show that expense's entity, amount, series
 * and concept. entregar builds the Intent with the message under "message" and the sender under
 * "from", starts the service once, and reads the notification back by the message's "id". The two
 * services take the expense in different forms and open it by different routes: directly, or
 * through Panel.
 */
package com.belsaria.usuario.app_belsaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.widget.TextView;

import com.belsaria.usuario.app_belsaria.__Gcm.GCMPushReceiverService;
import com.belsaria.usuario.app_belsaria.modulos.Gasto_item;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import servidor.Servidor;

@RunWith(RobolectricTestRunner.class)
public class NotificacionesTest extends Escenario {

    /** The seeded expense, as the server holds it. */
    static JSONObject egreso() {
        // Servidor's static block seeds this expense from provider 701 (SEDAPAL AGUA POTABLE),
        // entity 1, series R001 and amount 350.5, so every expected text below derives from it.
        return new JSONObject(Servidor.egresos.get(0));
    }

    /** Delivers the message to the declared service as the push service does. */
    Notification entregar(Class<? extends Service> servicio, JSONObject mensaje) throws Exception {
        Intent intent = new Intent(app, servicio).putExtra("from", "1234").putExtra("message", mensaje.toString());
        // startCommand(0, 1) runs onStartCommand once with start id 1, so the notification is
        // already posted when the next line reads it.
        Robolectric.buildService(servicio, intent).create().startCommand(0, 1);
        // The lookup uses the message's "id", so a service that posts under any other id makes
        // this return null and the caller's first assertion fail.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(mensaje.getInt("id"));
    }

    /**
     * egreso is an Object so callers can choose its form: the GCMPushReceiverService test nests a
     * JSONObject, while the MyGcmListenerService tests send the same expense as a JSON string.
     */
    static JSONObject mensaje(int id, String modulo, Object egreso) throws Exception {
        return new JSONObject().put("mensaje", "Nuevo gasto").put("titulo", "Telecredito").put("titulo_noti", "Gasto")
                .put("id", id).put("modulo", modulo).put("egreso", egreso);
    }

    /**
     * Shared by both routes: whatever intent reaches Gasto_item must fill its labels from the
     * seeded expense and lead back to Panel.
     */
    static void muestraElGasto(Intent intent) {
        Gasto_item item = Robolectric.buildActivity(Gasto_item.class, intent).setup().get();
        assertEquals("Edificio Los Pinos ", ((TextView) item.findViewById(R.id.lbentidad)).getText().toString());
        assertEquals("350.5", ((TextView) item.findViewById(R.id.lblvtotal)).getText().toString());
        assertEquals("R001", ((TextView) item.findViewById(R.id.lblvnserie)).getText().toString());
        assertEquals("Servicios Basicos ", ((TextView) item.findViewById(R.id.lblvconcepto)).getText().toString());

        // The home (up) button must start Panel, not merely finish.
        shadowOf(item).clickMenuItem(android.R.id.home);
        assertEquals(Panel.class.getName(), shadowOf(item).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void gcmPushReceiverNotificaYAbreElGasto() throws Exception {
        Notification aviso = entregar(GCMPushReceiverService.class, mensaje(7, "telecredito", egreso()));

        assertEquals("Telecredito", aviso.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Gasto del proveedor SEDAPAL AGUA POTABLE fue cargado al telecredito por el monto de350.5",
                aviso.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // This service's content intent carries a single Intent, which opens Gasto_item directly.
        muestraElGasto(shadowOf(aviso.contentIntent).getSavedIntent());
    }

    @Test
    public void myGcmListenerNotificaYPanelAbreElGasto() throws Exception {
        Notification aviso = entregar(MyGcmListenerService.class, mensaje(8, "telecredito", egreso().toString()));

        assertEquals("Gasto del proveedor SEDAPAL AGUA POTABLE se acaba de subir al telecredito con monto de 350.5",
                aviso.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // This service's content intent carries a stack of intents; only the last, which opens
        // Panel, is built here, and Panel in turn must start Gasto_item from what it receives.
        Intent[] pila = shadowOf(aviso.contentIntent).getSavedIntents();
        Panel panel = Robolectric.buildActivity(Panel.class, pila[pila.length - 1]).setup().get();
        muestraElGasto(shadowOf(panel).getNextStartedActivity());
    }

    @Test
    public void unReembolsoLlevaLaEntidadYElAdministrador() throws Exception {
        // A "reembolso" message takes its title from nombre_entidad and its text from the
        // administrator, so the expense fields play no part in these assertions.
        JSONObject mensaje = mensaje(9, "reembolso", egreso().toString())
                .put("nombre_entidad", "EDIFICIO LOS PINOS").put("nombre_administrador", "JUAN PEREZ");
        Notification aviso = entregar(MyGcmListenerService.class, mensaje);

        assertEquals("EDIFICIO LOS PINOS", aviso.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("reemb: JUAN PEREZ", aviso.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void unMensajeIlegibleNoNotificaNiDejaDatosViejos() throws Exception {
        NotificationManager avisos = app.getSystemService(NotificationManager.class);
        // A "message" that is not JSON must neither throw out of the service nor post anything.
        Intent ilegible = new Intent(app, GCMPushReceiverService.class).putExtra("from", "1234").putExtra("message", "no es json");
        Robolectric.buildService(GCMPushReceiverService.class, ilegible).create().startCommand(0, 1);
        assertEquals(0, shadowOf(avisos).size());

        JSONObject sinEgreso = mensaje(11, "telecredito", egreso().toString());
        sinEgreso.remove("egreso");
        // One service instance receives all three starts, so anything kept from the good message
        // (id 8) could leak into the later message without "egreso".
        ServiceController<MyGcmListenerService> servicio = Robolectric.buildService(MyGcmListenerService.class).create();
        servicio.withIntent(new Intent().putExtra("from", "1234").putExtra("message", sinEgreso.toString())).startCommand(0, 1);
        servicio.withIntent(new Intent().putExtra("from", "1234").putExtra("message", mensaje(8, "telecredito", egreso().toString()).toString())).startCommand(0, 2);
        servicio.withIntent(new Intent().putExtra("from", "1234").putExtra("message", sinEgreso.toString())).startCommand(0, 3);
        // Exactly one notification, the one with id 8; the messages without "egreso" must post
        // nothing, neither under id 11 nor with the earlier data.
        assertEquals(1, shadowOf(avisos).size());
        assertNull(shadowOf(avisos).getNotification(11));
    }
}
