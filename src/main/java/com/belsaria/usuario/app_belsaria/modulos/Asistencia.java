/*
 * Shows one day's attendance list for one entity. When the view is created, it fills a month
 * spinner with a placeholder plus the twelve months of the current year, selects today's month and
 * requests the attendance concepts. Choosing a month rebuilds the day spinner. Choosing a day
 * posts the entity and date to the server and builds a recy_asistencia adapter from the returned
 * workers, the concept and motivos_bajas lists, and that date. Both requests share one Volley
 * queue, which is stopped with the view, and nothing orders the concept response before the worker
 * response.
 */
package com.belsaria.usuario.app_belsaria.modulos;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Spinner;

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
import com.belsaria.usuario.app_belsaria.Recycler.recy_asistencia;
import com.belsaria.usuario.app_belsaria.clases.conceptos;
import com.belsaria.usuario.app_belsaria.clases.dias;
import com.belsaria.usuario.app_belsaria.clases.list_conceptos;
import com.belsaria.usuario.app_belsaria.clases.list_trabajadores;
import com.belsaria.usuario.app_belsaria.clases.meses;
import com.belsaria.usuario.app_belsaria.clases.motivos_baja;
import com.belsaria.usuario.app_belsaria.clases.trabajadores;
import com.belsaria.usuario.app_belsaria.custom.CustomSpinnerDias;
import com.belsaria.usuario.app_belsaria.custom.CustomSpinnerMes;
import com.belsaria.usuario.app_belsaria.custom.DividerItemDecoration;
import com.belsaria.usuario.app_belsaria.helper.Helper;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Asistencia extends Fragment {
    Spinner combodia, combo_mes;
    List<dias> arraydias;
    recy_asistencia recy_asistencia;
    List<trabajadores> list_trabajadores;
    List<conceptos> list_conceptos;
    List<motivos_baja> motivos_bajas;
    RecyclerView lista_trabajadores;
    Context context;
    Helper helper;
    /**
     * Entity code from the fragment arguments, 0 when there are none; it is sent with every worker
     * request and passed to the adapter.
     */
    int entidad = 0;
    CustomSpinnerDias customSpinnerDias;
    private RequestQueue requestQueue;
    /**
     * Month entries whose codigo equals their spinner position: 0 is the placeholder and 1 to 12
     * are January to December.
     */
    List<meses> lmeses = new ArrayList<>();
    /**
     * Today's day, one-based month and year, parsed in onViewCreated.
     */
    int dia_actual,mes_actual,anio;
    ProgressBar preload_spinner;
    CustomSpinnerMes customSpinnerMes;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        entidad = getArguments()!=null ? getArguments().getInt("entidad") : 0;
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_asistencia, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle("Asistencia del dia");
        Calendar fecha = Calendar.getInstance();
        // The d-M-yyyy pattern has no zero padding, so each part parses directly and matches the
        // day strings the month listener builds.
        SimpleDateFormat df = new SimpleDateFormat("d-M-yyyy");
        String []str = df.format(fecha.getTime()).split("-");
         dia_actual = Integer.parseInt(str[0]);
         mes_actual = Integer.parseInt(str[1]);
         anio = Integer.parseInt(str[2]);
         context = getActivity();
        preload_spinner = getView().findViewById(R.id.preload_spinner);
        requestQueue = Volley.newRequestQueue(context);
        // Creating the Helper also sets the static Context that its toast and other methods use.
        helper = new Helper(context);
        arraydias = new ArrayList<>();
        list_trabajadores = new ArrayList<>();
        list_conceptos = new ArrayList<>();
        motivos_bajas = new ArrayList<>();
        combodia = getView().findViewById(R.id.combodia);
        combo_mes = getView().findViewById(R.id.combo_mes);
        lista_trabajadores = getView().findViewById(R.id.lista_trabajadores);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        lista_trabajadores.setLayoutManager(layoutManager);
        lista_trabajadores.addItemDecoration(new DividerItemDecoration(getActivity()));

        // Position 0 is a placeholder, so each month's position equals its one-based number.
        String[] mes = new String[]{"Seleccione mes", "Enero - " + anio, "Febrero - " + anio, "Marzo - " + anio, "Abril - " + anio, "Mayo - " + anio, "Junio - " + anio, "Julio - " + anio,
                "Agosto - " + anio, "Septiembre - " + anio, "Octubre - " + anio, "Noviembre - " + anio, "Diciembre - " + anio};

        for (int i = 0; i < mes.length; i++) {
            meses meses = new meses();
            meses.setCodigo(i);
            meses.setMes(mes[i]);
            lmeses.add(meses);
        }
        customSpinnerMes = new CustomSpinnerMes(getActivity(), lmeses);
        combo_mes.setAdapter(customSpinnerMes);
         // mes_actual is one-based and lines up with the placeholder offset; in March it selects
         // "Marzo - year".
         combo_mes.setSelection(mes_actual);
        customSpinnerMes.notifyDataSetChanged();

        // Requested before any day is chosen, though its response may still arrive after a worker
        // list.
        concepto_asistencia();
        combo_mes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Cleared first because arraydias is reused for every month, and the day listener
                // reads its entries by position.
                arraydias.clear();
                int numero_mes = lmeses.get(position).getCodigo();
                // numero_mes is one-based here, and obtener_fecha_anterior returns the last day of
                // that month. For example, 2 in 2024 gives "29-02-2024", so days "1-2-2024" to
                // "29-2-2024" are built in the same unpadded form as posicionar_seleccion's today
                // string.
                if(numero_mes>0) {
                    String[] info_fecha = helper.obtener_fecha_anterior(numero_mes).split("-");
                    int dia = Integer.parseInt(info_fecha[0]);
                    int mes = Integer.parseInt(info_fecha[1]);
                    int anio = Integer.parseInt(info_fecha[2]);
                    for (int a = 1; a <= dia; a++) {
                        dias dias2 = new dias();
                        dias2.setFecha(a + "-" + mes + "-" + anio);
                        dias2.setDescripcion(String.valueOf(a));
                        arraydias.add(dias2);
                    }

                    customSpinnerDias = new CustomSpinnerDias(context, arraydias);
                    combodia.setAdapter(customSpinnerDias);
                    combodia.setSelection(posicionar_seleccion(arraydias));
                }else{
                    dias dias = new dias();
                    dias.setFecha("0");
                    dias.setDescripcion("Seleccione dia");
                    arraydias.add(dias);
                    customSpinnerDias = new CustomSpinnerDias(context, arraydias);
                    combodia.setAdapter(customSpinnerDias);

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        combodia.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Every day selection, the placeholder included, starts a worker request with that
                // entry's fecha.
                String fecha = arraydias.get(position).getFecha();
                Log.e("mensaje",fecha);
                preload_spinner.setVisibility(View.VISIBLE);
                listar_trabajadores_entidad(fecha);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * pos advances only on entries that do not match, so at the match it equals that entry's
     * index. With today 5-3-2024, entries 1 to 4 miss, pos reaches 4 and pactual becomes 4. With
     * no match, as in another month, the result is 0, the first day.
     */
    public int posicionar_seleccion(List<dias> arraydias){
      int pos=0,pactual=0;
        Calendar fecha = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("d-M-yyyy");
       String hoy =  df.format(fecha.getTime());
        for (dias idias : arraydias){
            if(hoy.equals(idias.getFecha()))pactual=pos;
            else pos++;
        }
        return pactual;
    }

    /**
     * Zero-based index of today in a day list starting at 1; for example, the 5th gives 4.
     */
    public int seleccionar_dia(){
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH)-1;
    }

    /**
     * Posts entidad and fecha as form parameters; fecha is either a d-M-yyyy date or "0" from the
     * placeholder day.
     */
    public void listar_trabajadores_entidad(final String fecha) {
        StringRequest save = new StringRequest(Request.Method.POST, Constantes.LISTAR_TRABAJADORES_ENTIDAD, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    // The loader is hidden and the old rows are cleared before parsing, so a JSON
                    // error leaves an empty list on screen.
                    preload_spinner.setVisibility(View.GONE);
                    list_trabajadores.clear();

                    // Parsing into a JSONObject first makes malformed text raise JSONException
                    // before Gson maps it.
                    JSONObject dataBd = new JSONObject(response);
                    Gson gson = new Gson();
                    list_trabajadores respuesta = gson.fromJson(dataBd.toString(), list_trabajadores.class);
                    // Each worker is copied into a new object carrying only its id,
                    // Prv_vc200_razsoc, Prv_in11_cod and concepto values.
                    for (trabajadores p : respuesta.getTrabajadores()) {
                        trabajadores trabajadores = new trabajadores();
                        trabajadores.setId(p.getId());
                        trabajadores.setPrv_vc200_razsoc(p.getPrv_vc200_razsoc());
                        trabajadores.setPrv_in11_cod(p.getPrv_in11_cod());
                        trabajadores.setConcepto(p.getConcepto());
                        list_trabajadores.add(trabajadores);
                    }

                    // A new adapter is built for each response with this day's fecha; the concept
                    // and motivos_bajas lists it receives are the same instances that
                    // concepto_asistencia fills.
                    recy_asistencia = new recy_asistencia(context, list_trabajadores, list_conceptos, motivos_bajas, fecha, entidad);
                    lista_trabajadores.setAdapter(recy_asistencia);
                    recy_asistencia.notifyDataSetChanged();
                    // Caching as many item views as there are workers keeps rows that scroll off
                    // screen from being rebound.
                    lista_trabajadores.setItemViewCacheSize(list_trabajadores.size());

                } catch (JSONException e) {
                    e.printStackTrace();
                    if (recy_asistencia != null) recy_asistencia.notifyDataSetChanged();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("MSG", error.toString());
                // The workers shown belong to another day: they go, with the loader.
                preload_spinner.setVisibility(View.GONE);
                list_trabajadores.clear();
                if (recy_asistencia != null) recy_asistencia.notifyDataSetChanged();
                helper.mostrar_msg("Error , comuniquese con el area de sistema");
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("entidad", String.valueOf(entidad));
                params.put("fecha", fecha);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };

        // 60-second timeout with zero retries, so a slow POST is not sent twice; the backoff
        // multiplier has no effect without retries.
        int socketTimeout = 60000;//60 segundos
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        save.setRetryPolicy(policy);
        requestQueue.add(save);
    }

    /**
     * Posts with no parameters and splits the returned items by tipo: "concepto" goes to
     * list_conceptos and any other tipo goes to motivos_bajas.
     */
    public void concepto_asistencia() {
        StringRequest concepto_asis = new StringRequest(Request.Method.POST, Constantes.CONCEPTO_ASISTENCIA, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Clearing first keeps a repeated call from duplicating entries; each list
                    // then starts with a placeholder whose id is "0".
                    list_conceptos.clear();
                    motivos_bajas.clear();
                    JSONObject dataBd_asis = new JSONObject(response);
                    Gson gson = new Gson();
                    list_conceptos respuesta = gson.fromJson(dataBd_asis.toString(), list_conceptos.class);

                    conceptos conceptos = new conceptos();
                    conceptos.setId_concepto_asis(String.valueOf(0));
                    conceptos.setDescripcion("[ Seleccione ]");
                    list_conceptos.add(conceptos);

                    motivos_baja motivos_baja = new motivos_baja();
                    motivos_baja.setId_motivo("0");
                    motivos_baja.setDescripcion("[ Seleccione Motivo ]");
                    motivos_bajas.add(motivos_baja);

                    for (conceptos con : respuesta.getConceptos()) {
                        if(con.getTipo().equals("concepto")) {
                            conceptos conceptos2 = new conceptos();
                            conceptos2.setId_concepto_asis(con.getId_concepto_asis());
                            conceptos2.setDescripcion(con.getDescripcion());
                            list_conceptos.add(conceptos2);
                        }else{
                            motivos_baja motivos_baja2 = new motivos_baja();
                            motivos_baja2.setId_motivo(con.getId_concepto_asis());
                            motivos_baja2.setDescripcion(con.getDescripcion());
                            motivos_bajas.add(motivos_baja2);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Only a log entry is written, so both lists stay as they were, which is empty on the
            // first load.
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("MSG", error.toString());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };
        int socketTimeout = 60000;//60 segundos
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        concepto_asis.setRetryPolicy(policy);
        requestQueue.add(concepto_asis);
    }

    /**
     * Stopping the queue halts its dispatchers, so pending requests are not processed once the
     * views they update are gone; onViewCreated builds a new queue.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        requestQueue.stop();
    }
}
