/*
 * Tests Panel with the scenario's logged-in user 1, whose entities the server lists as 1 and 2.
 * They cover the entity spinner, opening each module fragment for the chosen entity, the prompt
 * shown when no entity is chosen or the list never arrives, and logout. Server state such as
 * Servidor.tokens is read directly to confirm what the app posted.
 */
package com.belsaria.usuario.app_belsaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.widget.Spinner;
import android.widget.TextView;

import com.belsaria.usuario.app_belsaria.clases.entidad;
import com.belsaria.usuario.app_belsaria.modulos.Asistencia;
import com.belsaria.usuario.app_belsaria.modulos.Consumo_agua;
import com.belsaria.usuario.app_belsaria.modulos.Gasto;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import servidor.Servidor;

@RunWith(RobolectricTestRunner.class)
public class PanelTest extends Escenario {

    @Test
    public void cadaModuloAbreConLaEntidadElegida() {
        Intent intent = intentPanel();
        Spinner entidades = panel(intent).findViewById(R.id.entidades);
        List<String> filas = new ArrayList<>();
        for (int i = 0; i < entidades.getCount(); i++) {
            filas.add(((entidad) entidades.getItemAtPosition(i)).getEntidad());
        }
        // A placeholder row comes first, then entities 1 and 2 of user 1 in the server's order;
        // the app shows them title-cased with a trailing space.
        assertEquals(List.of("[ Seleccione Entidad ", "Edificio Los Pinos ", "Residencial El Sol "), filas);

        int[] imagenes = {R.id.consumoagua, R.id.registrogasto, R.id.asistencia};
        Class<?>[] modulos = {Consumo_agua.class, Gasto.class, Asistencia.class};
        for (int i = 0; i < imagenes.length; i++) {
            // A fresh Panel for each module, so each click starts from the home screen and not
            // from the previous fragment.
            Fragment modulo = abrirModulo(panel(intent), "Residencial El Sol", imagenes[i]);
            assertEquals(modulos[i], modulo.getClass());
            // 2 is the code of RESIDENCIAL EL SOL in Servidor.entidades, so the argument is the
            // chosen row's code, not its spinner position.
            assertEquals(2, modulo.getArguments().getInt("entidad"));
            // Index 0 is Consumo_agua, which gets no nombre_entidad argument; Gasto and Asistencia
            // get the displayed name.
            assertEquals(i == 0 ? null : "Residencial El Sol ", modulo.getArguments().getString("nombre_entidad"));
            // Opening a module also stores the chosen name in the default preferences under
            // "entidad".
            assertEquals("Residencial El Sol ", PreferenceManager.getDefaultSharedPreferences(app).getString("entidad", ""));
        }
    }

    @Test
    public void sinEntidadElegidaPideUnaYNoAbreNada() {
        Panel panel = panel(intentPanel());
        // Only the placeholder row is selected, so the click must leave Principal as the content
        // and show the prompt.
        panel.findViewById(R.id.registrogasto).performClick();
        correr();

        assertTrue(contenido(panel) instanceof Principal);
        assertEquals("Seleccione Entidad", ((TextView) panel.findViewById(R.id.snackbar_text)).getText().toString());
    }

    @Test
    public void antesDeLlegarLasEntidadesTambienPideUna() throws Exception {
        Intent intent = intentPanel();
        // With the server stopped before setup, the entity request never succeeds, so the click
        // happens before any real entity can be chosen.
        Servidor.detener();
        Panel panel = Robolectric.buildActivity(Panel.class, intent).setup().get();
        panel.findViewById(R.id.consumoagua).performClick();
        correr();

        assertTrue(contenido(panel) instanceof Principal);
        assertEquals("Seleccione Entidad", ((TextView) panel.findViewById(R.id.snackbar_text)).getText().toString());
    }

    @Test
    public void cerrarSesionBorraElUsuarioYMuestraLogin() {
        Panel panel = panel(intentPanel());
        // Setting up the panel already made the app post savetoken for user 1, which stores the
        // token under "1".
        assertTrue(Servidor.tokens.containsKey("1"));

        shadowOf(panel).clickMenuItem(R.id.menu_cerrar_sesion);
        // Logout waits on a server round trip, so the test polls until an activity has been
        // started.
        esperar(() -> shadowOf(panel).peekNextStartedActivity() != null);

        assertEquals(Login.class.getName(), shadowOf(panel).getNextStartedActivity().getComponent().getClassName());
        // The stored user code is reset to 0; the default of -1 tells a reset value apart from a
        // removed key.
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt("usu_in11_cod", -1));
        // cerrarsession removes the token keyed by the posted "usuario", so the app must have sent
        // "1".
        assertFalse(Servidor.tokens.containsKey("1"));
        assertTrue(panel.isFinishing());
    }
}
