/*
 * Shows a per-unit water consumption table for one entity and one month, fetched from the server.
 * onCreateView reads the entity code from the fragment arguments, and onViewCreated builds the
 * month spinner. Picking a real month posts entity and month, parses the reply into the shared
 * consumoAguas list and binds a new recy_consumo_agua adapter over it. The search box filters that
 * same list by unit name and passes the result to the adapter, so filtering only has an effect
 * once a month has loaded. Each new month replaces both the list contents and the adapter.
 */
package com.belsaria.usuario.app_belsaria.modulos;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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
import com.belsaria.usuario.app_belsaria.R;
import com.belsaria.usuario.app_belsaria.Recycler.recy_consumo_agua;
import com.belsaria.usuario.app_belsaria.clases.consumoAgua;
import com.belsaria.usuario.app_belsaria.clases.meses;
import com.belsaria.usuario.app_belsaria.custom.CustomSpinnerMes;
import com.belsaria.usuario.app_belsaria.custom.DividerItemDecoration;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Consumo_agua extends Fragment {

    RecyclerView lista_unidades;
    TextView medidor;
    Spinner cbomeses;


    CustomSpinnerMes customSpinnerMes;
    List<meses> lmeses = new ArrayList<>();
    /**
     * Shared by three users: the response handler clears and refills it, the search listener
     * filters it, and every adapter is handed this same list instance.
     */
    List<consumoAgua> consumoAguas = new ArrayList<>();



    /**
     * Entity code from the fragment arguments; it stays 0 when no arguments were passed, and it is
     * sent with every month request.
     */
    int entidad;
    private RequestQueue requestQueue;
    ProgressBar preload_consumo_gasto;
    recy_consumo_agua recy_consumo_agua;
    public RelativeLayout ctn_consumo_agua;

    public Consumo_agua() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Read before the view is built because the month listener set up in onViewCreated sends
        // entidad; a missing bundle means requests go out for entity 0.
        if (getArguments() != null) {
            Bundle bundle = this.getArguments();
            entidad = bundle.getInt("entidad");
        }
        return inflater.inflate(R.layout.fragment_consumo_agua, container, false);
    }

    @Override
    public void onViewCreated(View view,  @Nullable  Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);

        getActivity().setTitle("Con. individual de agua");
        SearchView searchView = getView().findViewById(R.id.buscar_cagua);
        searchView.setQueryHint("Buscar");
        searchView.onActionViewExpanded();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                // The adapter only exists once a month has been loaded
                if (recy_consumo_agua != null) {
                    // Submitting hands the adapter the full list rather than a filtered one, so
                    // pressing enter undoes the current filter.
                    recy_consumo_agua.SetFiltrado(consumoAguas);
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText)
            {
                // Runs on every keystroke; an empty query matches every unit, since any string
                // contains the empty string.
                List<consumoAgua> filtrados = filter(consumoAguas, newText);

                if (recy_consumo_agua != null) {
                    recy_consumo_agua.SetFiltrado(filtrados);
                }

                return true;
            }
        });



        preload_consumo_gasto = getView().findViewById(R.id.preload_consumo_gasto);
        ctn_consumo_agua = getView().findViewById(R.id.ctn_consumo_agua);

        cbomeses = getView().findViewById(R.id.meses);
        medidor = getView().findViewById(R.id.medidor);
        lista_unidades =getView().findViewById(R.id.lista_unidades);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        lista_unidades.setLayoutManager(layoutManager);
        lista_unidades.addItemDecoration(new DividerItemDecoration(getActivity()));

        // Index 0 is a placeholder, so each month's code equals its calendar number; for example,
        // Marzo gets code 3.
        String[] mes = {"Seleccione mes", "Enero", "Febrero", "Marzo", "Abril", "Mayo", "Junio", "Julio", "Agosto",
                "Septiembre", "Octubre", "Noviembre", "Diciembre"};
        for (int i = 0; i < mes.length; i++) {
            meses meses = new meses();
            meses.setCodigo(i);
            meses.setMes(mes[i]);

            lmeses.add(meses);
        }
        customSpinnerMes = new CustomSpinnerMes(getActivity(),lmeses);
        cbomeses.setAdapter(customSpinnerMes);
        customSpinnerMes.notifyDataSetChanged();

        cbomeses.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The spinner list was built in code order, so position and code coincide:
                // selecting Marzo yields cmes 3, and the toast shows "-3".
                final int cmes = lmeses.get(position).getCodigo();

                Toast.makeText(getContext(), "-"+cmes, Toast.LENGTH_SHORT).show();

                Log.e("mensaje","mes : "+cmes+" entidad :"+entidad);

                // Code 0 is the placeholder entry, so choosing it sends no request and leaves the
                // current table as it is.
                if(cmes > 0){
                    preload_consumo_gasto.setVisibility(ProgressBar.VISIBLE);
                    // The request queue is created on the first month selection and reused.
                    if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());
                    StringRequest stringRequest = new StringRequest(Request.Method.POST, Constantes.CONSUMO_AGUA ,
                            new Response.Listener<String>()
                            {
                                @Override
                                public void onResponse(String response) {
                                    preload_consumo_gasto.setVisibility(ProgressBar.GONE);
                                    // Cleared before parsing so that units from the previous month
                                    // never mix with the new ones.
                                    consumoAguas.clear();

                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        JSONArray unidades = jsonObject.optJSONArray("unidades");
                                        // A month with no units may come without the array.
                                        if (unidades == null) unidades = new JSONArray();
                                        // A reply missing precio_m3, flag, promedio_general or
                                        // validar throws JSONException, which is only printed, so
                                        // no new adapter is bound.
                                        double precio_m3 = jsonObject.getDouble("precio_m3");
                                        String flag = jsonObject.getString("flag");
                                        // promedio_general arrives as a JSON string and is parsed
                                        // to a double here.
                                        double promedio_general = Double.parseDouble(jsonObject.getString("promedio_general"));
                                        String valid = jsonObject.getString("validar");

                                        // A flag of "si" hides the price line. Any other value
                                        // shows the price per cubic metre with at most two
                                        // decimals: 3.456 shows as "S/. 3.46" and 2.0 as "S/. 2".
                                        if(flag.equals("si")){
                                            medidor.setVisibility(TextView.GONE);
                                        }
                                        else{
                                            medidor.setVisibility(TextView.VISIBLE);
                                            DecimalFormat twoDForm = new DecimalFormat("#.##");
                                            medidor.setText("S/. "+twoDForm.format(precio_m3));
                                        }

                                        for (int i = 0; i < unidades.length(); i++) {
                                            JSONObject json = unidades.getJSONObject(i);
                                            consumoAgua consumoAgua = new consumoAgua();

                                            consumoAgua.setUni_in11_cod(json.getInt("cod_unidad"));
                                            consumoAgua.setUnidad(json.getString("derec"));
                                            consumoAgua.setLectura(json.getString("cns_do_lec"));
                                            consumoAgua.setActual(json.getString("actual"));
                                            // Every unit starts with a consumption of "0.00",
                                            // because the reply carries no such field.
                                            consumoAgua.setConsumo("0.00");
                                            consumoAgua.setPromedio(json.getString("promedio"));

                                            consumoAguas.add(consumoAgua);
                                        }

                                        // A fresh adapter is built for each month. Along with the
                                        // rows, it carries the month code, price, flag, validation
                                        // value and general average, plus the container and the
                                        // progress bar.
                                        recy_consumo_agua = new recy_consumo_agua(consumoAguas,
                                                getActivity(),
                                                ctn_consumo_agua,
                                                cmes,
                                                preload_consumo_gasto,
                                                precio_m3,flag,valid,promedio_general);

                                        lista_unidades.setAdapter(recy_consumo_agua);
                                        recy_consumo_agua.notifyDataSetChanged();
                                        // The cache size equals the row count, so rows scrolled
                                        // off screen keep their views instead of being rebound.
                                        lista_unidades.setItemViewCacheSize(consumoAguas.size());

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d("err",error.toString());
                            preload_consumo_gasto.setVisibility(ProgressBar.GONE);
                            Toast.makeText(getContext(), "Error , comuniquese con el area de sistema", Toast.LENGTH_LONG).show();
                        }
                    }){
                        @Override
                        protected Map<String,String> getParams() throws AuthFailureError {
                            Map<String,String> params = new HashMap<String, String>();
                            // Sent as form fields in decimal text; for example, entity 7 and month
                            // 3 go out as "7" and "3".
                            params.put("entidad",String.valueOf(entidad));
                            params.put("mes",String.valueOf(cmes));
                            return params;
                        }
                    };

                    // A 60000 ms timeout with 0 retries gives a slow server a single attempt
                    // before the error toast appears.
                    int socketTimeout = 60000;
                    RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                    stringRequest.setRetryPolicy(policy);
                    requestQueue.add(stringRequest);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private List<consumoAgua> filter(List<consumoAgua> lisModelos, String texto)
    {
        // Case-insensitive substring match on the unit name; for example, "b2" matches "Dpto B2".
        // The source list is left unchanged, and matches keep their original order.
        String s = texto.toLowerCase();
        final List<consumoAgua> filtrando = new ArrayList<>();

        for(consumoAgua mod : lisModelos)
        {
            String dato = mod.getUnidad().toLowerCase();
            if(dato.contains(s))
            {
                filtrando.add(mod);
            }
        }
        return filtrando;
    }

}
