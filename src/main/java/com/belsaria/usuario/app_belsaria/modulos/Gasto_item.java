/*
 * Shows one expense record in read-only labels. The record arrives as JSON text in the Intent
 * extra "jsonArray" and is parsed once in onCreate, so nothing is fetched or edited here. Text
 * fields are run through helper.ucWords, while amounts, series and numbers are shown as received.
 * The action-bar up arrow opens Panel through regresar.
 */
package com.belsaria.usuario.app_belsaria.modulos;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

import com.belsaria.usuario.app_belsaria.Panel;
import com.belsaria.usuario.app_belsaria.R;
import com.belsaria.usuario.app_belsaria.helper.Helper;

import org.json.JSONException;
import org.json.JSONObject;

public class Gasto_item extends AppCompatActivity {
    Helper helper;
    TextView lbentidad, lblvtotal, lblvprovedor, lblvtdocumento, lblvnserie, lblvndocumento, lblvnfemision, lblvccosto, lblvconcepto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gasto_item);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Vista detallada del gasto");
        helper = new Helper(getApplicationContext());
        lbentidad = findViewById(R.id.lbentidad);
        lblvtotal = findViewById(R.id.lblvtotal);
        lblvprovedor = findViewById(R.id.lblvprovedor);
        lblvtdocumento = findViewById(R.id.lblvtdocumento);
        lblvnserie = findViewById(R.id.lblvnserie);
        lblvndocumento = findViewById(R.id.lblvndocumento);
        lblvnfemision = findViewById(R.id.lblvnfemision);
        lblvccosto = findViewById(R.id.lblvccosto);
        lblvconcepto = findViewById(R.id.lblvconcepto);
        // Despite its name, this extra must hold the text of a single JSON object, since it is
        // parsed with new JSONObject below.
        String jsonArray= getIntent().getStringExtra("jsonArray");
        JSONObject json_object;
        // getString throws JSONException for a missing key. All labels share this one try, so the
        // first missing key leaves that label and every label after it unset. The error is only
        // printed and the screen still opens.
        try {
            json_object= new JSONObject(jsonArray);
            lbentidad.setText(helper.ucWords(json_object.getString("eni_vc100_des")));
            lblvtotal.setText(json_object.getString("egr_do_imp"));
            lblvprovedor.setText(helper.ucWords(json_object.getString("prv_vc200_razsoc")));
            lblvtdocumento.setText(helper.ucWords(json_object.getString("egr_vc100_tipdoc")));
            lblvnserie.setText(json_object.getString("egr_vc50_nroser"));
            lblvndocumento.setText(json_object.getString("egr_vc20_nrodoc"));
            lblvnfemision.setText(json_object.getString("egr_da_fecemi"));
            lblvccosto.setText(helper.ucWords(json_object.getString("cog_vc50_des")));
            lblvconcepto.setText(helper.ucWords(json_object.getString("con_vc200_des")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow (android.R.id.home) goes to regresar and returns true so the event is
        // consumed. Other items fall through to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                regresar();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Starts a new Panel activity rather than finishing this one. overridePendingTransition is
     * called right after startActivity so the fade replaces the default transition.
     */
    public void regresar(){
        Intent intent = new Intent(this, Panel.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
