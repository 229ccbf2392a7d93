/*
 * Looks up one expense record by series, document number, emission date and provider, and shows it
 * with its partial payments in an expandable list. The provider box queries the server on each
 * text change and refills listproveedores, which backs the suggestion adapter; picking a
 * suggestion stores the provider code in proveedor. The date picker writes fecha_emision. The
 * search button posts these values along with the current user. The reply either fills the header
 * and payments or hides the result view and shows a snackbar. One request queue serves both
 * searches: it is created when the view is built and stopped when the view is destroyed.
 */
package com.belsaria.usuario.app_belsaria.modulos;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.belsaria.usuario.app_belsaria.Constantes.Constantes;
import com.belsaria.usuario.app_belsaria.EstadoEgreso.JSONegreso;
import com.belsaria.usuario.app_belsaria.EstadoEgreso.egreso;
import com.belsaria.usuario.app_belsaria.EstadoEgreso.parcial_egreso;
import com.belsaria.usuario.app_belsaria.R;
import com.belsaria.usuario.app_belsaria.clases.combo;
import com.belsaria.usuario.app_belsaria.custom.AdaptadorAcordeon_estado_gasto;
import com.belsaria.usuario.app_belsaria.custom.CustomAutocompleteProveedor;
import com.belsaria.usuario.app_belsaria.helper.Helper;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import self.philbrown.droidQuery.$;
import self.philbrown.droidQuery.Function;

public class Estado_gasto extends Fragment {

    AutoCompleteTextView razonsocial;
    CustomAutocompleteProveedor customAutocompleteProveedor;

    List<combo> listproveedores = new ArrayList<>();

    ProgressBar preload_egasto;
    RelativeLayout div_estado_gasto;
    private RequestQueue requestQueue;
    LinearLayout vista_estado;

    /**
     * Empty until a date is picked, and sent empty in that case.
     */
    String fecha_emision = "";
    TextView egedificio,comentario_estado;

    ExpandableListView parciales;
    AdaptadorAcordeon_estado_gasto listAdapter;
    List<egreso> listDataHeader;
    HashMap<egreso, List<parcial_egreso>> listDataChild;
    JSONegreso jsoNegreso;
    List<parcial_egreso> pegreso;

    Context context;
    /**
     * Provider code from the last picked suggestion. It is 0 until one is picked, and it keeps its
     * value if the text is edited afterwards.
     */
    int proveedor;

    private DatePickerDialog fromDatePickerDialogEMISION;
    private SimpleDateFormat dateFormatter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_estado_gasto, container, false);
    }

    @Override
    public void onViewCreated(View view,  @Nullable  Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);

        getActivity().setTitle("Estado de gasto");

        razonsocial = getView().findViewById(R.id.razonsocialeg);
        final $ razon_social = $.with(getActivity(), R.id.razonsocialeg);

        preload_egasto = getView().findViewById(R.id.preload_egasto);
        div_estado_gasto = getView().findViewById(R.id.div_estado_gasto);

        vista_estado = getView().findViewById(R.id.vista_estado);
        egedificio = getView().findViewById(R.id.egedificio);
        comentario_estado = getView().findViewById(R.id.comentario_estado);

        parciales = getView().findViewById(R.id.parciales);

        context = getActivity();

        // One queue per view: onDestroyView stops it, and a recreated view builds a new one here.
        requestQueue = Volley.newRequestQueue(getContext());

        // The "yyy" pattern still prints the full year, while month and day are zero-padded; for
        // example, day 5 of month index 2 ends in "-03-05".
        dateFormatter = new SimpleDateFormat("yyy-MM-dd", Locale.US);

        // Must run before the emission click handler below is registered, because that handler
        // shows the dialog created here.
        setDateTimeField();

        razon_social.change(new Function() {
            @Override
            public void invoke($ $, Object... args) {
                // Fires on each text change. It sends the current text to the provider search and
                // replaces the adapter, which wraps the same listproveedores list that the reply
                // later refills.
                CharSequence valor = $.val().toString();

                buscar_proveedores(valor);
                customAutocompleteProveedor = new CustomAutocompleteProveedor(getContext(),
                        R.layout.customer_proveedor,
                        listproveedores);

                razonsocial.setThreshold(0);
                razonsocial.setAdapter(customAutocompleteProveedor);

            }
        });

        razonsocial.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is used directly as an index into listproveedores, the list behind
                // the adapter.
                combo combo = listproveedores.get(position);

                proveedor = combo.getValue();

            }
        });

        FloatingActionButton buscar = getView().findViewById(R.id.buscar);
        buscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                preload_egasto.setVisibility(ProgressBar.VISIBLE);

                // Rebuilt on every search, so headers and payments from earlier searches are
                // dropped.
                listDataHeader = new ArrayList<egreso>();
                listDataChild = new HashMap<egreso, List<parcial_egreso>>();
                pegreso = new ArrayList<parcial_egreso>();

                // Series and document are read once at click time and captured, whereas
                // fecha_emision and proveedor are read from the fields when getParams runs.
                final String bserie =  $.with(getActivity(), R.id.eserie).val().toString();
                final String bdocumento = $.with(getActivity(), R.id.edocumento).val().toString();

                StringRequest estado_egreso = new StringRequest(Request.Method.POST,Constantes.ESTADOEGRESO,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject dataBd = new JSONObject(response);
                                    // A msg of "si" means a record was found; any other value
                                    // takes the no-results branch.
                                    if(dataBd.getString("msg").equals("si")){
                                        Gson gson = new Gson();
                                        // Gson maps the text of the egreso value onto the egreso
                                        // class.
                                        egreso e = gson.fromJson(dataBd.getString("egreso"), egreso.class);

                                        egedificio.setTypeface(null, Typeface.BOLD);
                                        egedificio.setText(e.getEni_vc100_des());
                                        comentario_estado.setText(e.getEgr_te_com());

                                        // The list header is a new egreso with only five fields
                                        // copied: provider name, amount, account, comment and
                                        // state. The building name goes to egedificio instead.
                                        egreso egreso = new egreso();

                                        egreso.setPrv_vc200_razsoc(e.getPrv_vc200_razsoc());
                                        egreso.setEgr_do_imp(e.getEgr_do_imp());
                                        egreso.setCuenta(e.getCuenta());
                                        egreso.setEgr_te_com(e.getEgr_te_com());
                                        egreso.setEstado(e.getEstado());

                                        listDataHeader.add(egreso);

                                        // The payments array is required. A reply without it
                                        // throws JSONException, which only hides the progress bar;
                                        // the building and comment texts set above stay as they
                                        // are.
                                        JSONArray body = dataBd.getJSONArray("parcial_egreso");

                                        for (int i = 0; i < body.length(); i++) {
                                            JSONObject row = body.getJSONObject(i);
                                            parcial_egreso parcial_egreso = new parcial_egreso();

                                            // Each payment row needs all four fields (payment
                                            // date, amount, operation number and bank), and the
                                            // amount is read as a double.
                                            parcial_egreso.setEpa_da_fecpag(row.getString("epa_da_fecpag"));
                                            parcial_egreso.setEpa_do_imp(row.getDouble("epa_do_imp"));
                                            parcial_egreso.setEpa_vc30_nroope(row.getString("epa_vc30_nroope"));
                                            parcial_egreso.setEpa_vc60_ban(row.getString("epa_vc60_ban"));

                                            pegreso.add(parcial_egreso);

                                        }
                                        // listDataHeader was recreated on this click, so index 0
                                        // is the header just added, and the whole payment list
                                        // belongs to it.
                                        listDataChild.put(listDataHeader.get(0), pegreso);
                                        listAdapter = new AdaptadorAcordeon_estado_gasto(getActivity(), listDataHeader, listDataChild);

                                        parciales.setAdapter(listAdapter);
                                        listAdapter.notifyDataSetChanged();

                                        vista_estado.setVisibility(LinearLayout.VISIBLE);

                                        preload_egasto.setVisibility(ProgressBar.GONE);
                                    }
                                    else
                                    {
                                        // No match: the progress bar and any earlier result are
                                        // hidden before the styled snackbar appears.
                                        preload_egasto.setVisibility(ProgressBar.GONE);
                                        vista_estado.setVisibility(LinearLayout.GONE);
                                        Snackbar snackbar =  Snackbar.make(div_estado_gasto, "No se econtraron resultados", Snackbar.LENGTH_SHORT)
                                                .setActionTextColor(Color.WHITE);

                                        View snackBarView = snackbar.getView();
                                        snackBarView.setBackgroundResource(R.drawable.backgroundnarback);
                                        TextView tv = snackBarView.findViewById(R.id.snackbar_text);
                                        tv.setTextColor(Color.WHITE);
                                        tv.setTypeface(null, Typeface.BOLD);
                                        snackbar.show();

                                    }


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    preload_egasto.setVisibility(ProgressBar.GONE);
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.e("mensaje",error.toString());
                                preload_egasto.setVisibility(ProgressBar.GONE);
                                new Helper(context).mostrar_msg("Error , comuniquese con el area de sistema");
                            }
                        }){
                    // Volley calls this when it builds the request body. The user comes from
                    // Helper.usuario(), and the provider is sent as its numeric code, which is 0
                    // when none was picked.
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError{
                        Map<String,String> params = new HashMap<String, String>();
                        params.put("egr_vc50_nroser",bserie);
                        params.put("egr_vc20_nrodoc",bdocumento);
                        params.put("egr_da_fecemi",fecha_emision);
                        params.put("usuario",String.valueOf(Helper.usuario()));
                        params.put("proveedor",String.valueOf(proveedor));
                        return params;
                    }};

                // A 60000 ms socket timeout with zero retries means a single attempt, after which
                // the error listener shows the message.
                int socketTimeout = 60000;
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                estado_egreso.setRetryPolicy(policy);
                requestQueue.add(estado_egreso);
            }
        });

        $.with(getActivity(), R.id.eemision).click(new Function() {
            @Override
            public void invoke($ $, Object... args) {
                fromDatePickerDialogEMISION.show();
            }
        });

    }

    private void setDateTimeField() {
        Calendar newCalendar = Calendar.getInstance();
        // The dialog opens on today's date; each pick overwrites fecha_emision, and nothing clears
        // it between searches.
        fromDatePickerDialogEMISION = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // monthOfYear is zero-based, as Calendar expects, so it passes through unchanged,
                // and the formatter prints it one higher.
                newDate.set(year, monthOfYear, dayOfMonth);
                fecha_emision = dateFormatter.format(newDate.getTime());
            }

        },newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
    }

    private void buscar_proveedores(final CharSequence sletra){
        StringRequest buscador_proveedor = new StringRequest(Request.Method.POST, Constantes.BUSCADORPROVEEDOR,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Suggestions come from the "provedores" array. The list is cleared
                            // only after the reply parses as JSON, so an unparsable reply keeps
                            // the previous suggestions.
                            JSONArray datoProveedor = jsonObject.optJSONArray("provedores");

                            listproveedores.clear();

                            for (int x = 0; x < datoProveedor.length(); x++) {
                                combo opt = new combo();
                                JSONObject row = datoProveedor.getJSONObject(x);

                                // Each suggestion keeps the provider code as its value and the
                                // display text as its description; onItemClick later reads the
                                // value.
                                opt.setValue(row.getInt("prv_in11_cod"));
                                opt.setDescription(row.getString("proveedor"));

                                listproveedores.add(opt);

                            }
                            // Volley delivers responses on the main thread after invoke() has
                            // already set the adapter, so the adapter exists by the time this
                            // runs, and the suggestions show the refilled list.
                            customAutocompleteProveedor.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged, and the suggestion list keeps its previous entries.
                Log.d("err", error.toString());
            }
        }){
            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<String, String>();
                // The text typed so far is posted as sletra.
                params.put("sletra",sletra.toString());

                return params;
            }
        };
        requestQueue.add(buscador_proveedor);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stopping the queue halts its dispatchers, so queued requests are not processed after the
        // view is gone.
        requestQueue.stop();
    }
}
