/*
 * Hosts the main screen. onCreate puts Principal into the container once and sends a telecredito
 * launch on to Gasto_item. The options menu either swaps in Estado_gasto or logs out. Logging out
 * posts the user code to the server, and only a reply clears the session and returns to Login.
 */
package com.belsaria.usuario.app_belsaria;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.belsaria.usuario.app_belsaria.Constantes.Constantes;
import com.belsaria.usuario.app_belsaria.helper.Helper;
import com.belsaria.usuario.app_belsaria.modulos.Estado_gasto;
import com.belsaria.usuario.app_belsaria.modulos.Gasto_item;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the screens in R.id.layou_cont: Principal first, then the module that Principal or the
 * menu opens. A notification of MyGcmListenerService opens it with the expense to show.
 */
public class Panel extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_panel);
        // The Helper instance is not kept; later calls such as Helper.usuario() in cerrar_sesion
        // go through the class itself.
        new Helper(getApplicationContext());
        // When the activity is recreated, for example after a rotation, the fragment manager
        // restores the fragment that was showing. Principal is therefore added only on the first
        // creation, so it does not replace an open module.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.layou_cont, new Principal()).commit();
        }
        // Comparing from the literal side means a launch without the "modulo" extra does not
        // throw. Gasto_item opens above this activity and gets the jsonArray text unchanged.
        if ("telecredito".equals(getIntent().getStringExtra("modulo"))) {
            Intent intent = new Intent(this, Gasto_item.class);
            intent.putExtra("jsonArray", getIntent().getStringExtra("jsonArray"));
            startActivity(intent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_panel, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_estado_gasto:
                // The transaction is not added to the back stack, so Back leaves the activity
                // instead of returning to Principal.
                getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                        .replace(R.id.layou_cont, new Estado_gasto()).commit();
                return true;
            case R.id.menu_cerrar_sesion:
                cerrar_sesion();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Tells the server that the user leaves, then clears the stored user and shows Login.
     */
    private void cerrar_sesion() {
        // Read once before the request, so the posted code is the user logged in when the menu
        // item was chosen.
        final int usuario = Helper.usuario();
        StringRequest salir = new StringRequest(Request.Method.POST, Constantes.CERRARSESSION, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Only a reply clears the session. finish() removes Panel so that Back from Login
                // does not return to it.
                Helper.clearsesion();
                startActivity(new Intent(Panel.this, Login.class));
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the session stays and the user remains on this screen.
                Log.e("mensaje", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("usuario", String.valueOf(usuario));
                return params;
            }
        };
        // A 60-second timeout with zero retries, so the logout POST is sent at most once.
        salir.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(getApplicationContext()).add(salir);
    }
}
