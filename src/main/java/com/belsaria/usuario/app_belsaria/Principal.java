/*
 * Home screen fragment that loads the user's entities from the server into a spinner and opens one
 * of three module screens for the chosen entity. A Volley POST fills Listaentidad, with a code 0
 * placeholder at index 0, and the spinner's adapter is built over that list. Each of the three
 * image buttons reads the spinner position through entidad_seleccionado, saves the entity name
 * under the "entidad" preference and replaces the layou_cont container with the module fragment,
 * passing the code in its arguments. A code of 0 shows a snackbar instead. On start the fragment
 * clears the stored entity and asks for fine location permission.
 */
package com.belsaria.usuario.app_belsaria;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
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
import com.belsaria.usuario.app_belsaria.clases.entidad;
import com.belsaria.usuario.app_belsaria.custom.CustomSpinnerEntidad;
import com.belsaria.usuario.app_belsaria.helper.Helper;
import com.belsaria.usuario.app_belsaria.modulos.Asistencia;
import com.belsaria.usuario.app_belsaria.modulos.Consumo_agua;
import com.belsaria.usuario.app_belsaria.modulos.Gasto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Principal extends Fragment {
    /**
     * Image views used as the three module buttons; their click listeners are attached in
     * onActivityCreated.
     */
    ImageView consumoagua , registrogasto , asistencia ;
    /**
     * Working slots shared by all three click handlers and overwritten on every click; they keep
     * only the last module opened.
     */
    Fragment fragment = null;
    FragmentManager fragmentManager;
    Class fragmentClass = null;
    private Location loc;
    private LocationManager locManager;
    /**
     * Request code passed to requestPermissions in mayRequestLocationPermission.
     */
    private final int MY_PERMISSIONS  = 100;
    CustomSpinnerEntidad customSpinnerEntidad;
    Spinner entidades;
    /**
     * Index 0 always holds the placeholder (code 0); server rows follow in response order. Spinner
     * positions index straight into this list.
     */
    List<entidad> Listaentidad = new ArrayList<>();
    SharedPreferences sp;
    private RequestQueue requestQueue;
    RelativeLayout rprincipal;

    Helper helper;
    /**
     * codigo_entidad is 0 while nothing real is chosen. usuario comes from the "usu_in11_cod"
     * preference, and its default of 0 is sent as "0".
     */
    int codigo_entidad = 0 , usuario = 0;
    String nombre_entidad="";
    public Principal() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Empties the stored entity each time the fragment is created, so an entity picked on an
        // earlier visit does not stay saved.
        sp.edit().putString("entidad", "").apply();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_principal, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle("Modulos Principales");
        mayRequestLocationPermission();
        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        sp.getString("entidad","");
        rprincipal = getView().findViewById(R.id.rprincipal);
        // The queue must exist before cargar_entidades runs below, since that call enqueues on it;
        // onDestroyView stops it.
        requestQueue = Volley.newRequestQueue(getContext());

        helper = new Helper(getActivity());

        // The spinner must be looked up before cargar_entidades, because the asynchronous response
        // sets its adapter.
        entidades = getView().findViewById(R.id.entidades);
        cargar_entidades();
        registrogasto = getView().findViewById(R.id.registrogasto);
        consumoagua   = getView().findViewById(R.id.consumoagua);
        asistencia    = getView().findViewById(R.id.asistencia);


        consumoagua.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pressing this before the entities load, or with the placeholder chosen, yields
                // code 0 and falls to the snackbar branch.
                JSONObject jentidad = entidad_seleccionado();
                try {
                    codigo_entidad = jentidad.getInt("codigo_entidad");
                    nombre_entidad = jentidad.getString("entidad");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Example: the spinner on position 0 gives Listaentidad.get(0), code 0, so
                // entidad_msg runs; position 1 gives the first server row's code.
                if(codigo_entidad > 0) {
                    // The name is saved before the fragment is built, so it stays stored even if
                    // instantiation fails below.
                    session_entidad(nombre_entidad);
                    fragmentClass = Consumo_agua.class;
                    try {
                        // newInstance needs an accessible no-argument constructor. If it fails,
                        // the exception is only printed and no screen change happens.
                        fragment = (Fragment) fragmentClass.newInstance();
                        fragmentManager = getFragmentManager();
                        Bundle bundle = new Bundle();
                        // Only the code is passed to the water consumption module. The other two
                        // modules also receive "nombre_entidad".
                        bundle.putInt("entidad", codigo_entidad);
                        fragment.setArguments(bundle);

                        // replace swaps out whatever fragment is in layou_cont, this one included.
                        // No back stack entry is added.
                        fragmentManager.beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out).replace(R.id.layou_cont, fragment).commit();
                    } catch (java.lang.InstantiationException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }else{
                    entidad_msg();
                }
            }
        });
        // Same flow as the water consumption button, but it opens Gasto and also passes the entity
        // name.
        registrogasto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONObject jentidad = entidad_seleccionado();
                try {
                    codigo_entidad = jentidad.getInt("codigo_entidad");
                    nombre_entidad = jentidad.getString("entidad");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(codigo_entidad > 0) {
                    session_entidad(nombre_entidad);
                    fragmentClass = Gasto.class;
                    try {
                        fragment = (Fragment) fragmentClass.newInstance();
                        fragmentManager = getFragmentManager();
                        Bundle bundle = new Bundle();
                        bundle.putInt("entidad", codigo_entidad);
                        bundle.putString("nombre_entidad",nombre_entidad );
                        fragment.setArguments(bundle);
                        fragmentManager.beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out).replace(R.id.layou_cont, fragment).commit();
                    } catch (java.lang.InstantiationException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }else{
                    entidad_msg();
                }
            }
        });

        // Same flow again, opening Asistencia with both code and name.
        asistencia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject jentidad = entidad_seleccionado();
                try {
                    codigo_entidad = jentidad.getInt("codigo_entidad");
                    nombre_entidad = jentidad.getString("entidad");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(codigo_entidad > 0) {
                    session_entidad(nombre_entidad);
                    fragmentClass = Asistencia.class;
                    try {
                        fragment = (Fragment) fragmentClass.newInstance();
                        fragmentManager = getFragmentManager();
                        Bundle bundle = new Bundle();
                        bundle.putInt("entidad", codigo_entidad);
                        bundle.putString("nombre_entidad",nombre_entidad );
                        fragment.setArguments(bundle);
                        fragmentManager.beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out).replace(R.id.layou_cont, fragment).commit();
                    } catch (java.lang.InstantiationException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }else{
                    entidad_msg();
                }
            }
        });
    }

    /**
     * Reads the spinner position and returns {"codigo_entidad", "entidad"} from the entry at that
     * index of Listaentidad. This relies on the adapter and Listaentidad sharing the same order.
     * Until the entities arrive nothing is selected, which reads as the placeholder, code 0.
     */
    private JSONObject entidad_seleccionado() {

        /*Devuelve el valor de la seleccion del usuario*/
        int posentidad = entidades.getSelectedItemPosition();
        JSONObject jsonentidad = new JSONObject();
        try {
            // The spinner reports INVALID_POSITION while it has no adapter or no items, for
            // example before the server answers or after a failed load.
            if (posentidad == Spinner.INVALID_POSITION) {
                jsonentidad.put("codigo_entidad", 0);
                jsonentidad.put("entidad", "");
                return jsonentidad;
            }
            // Example: position 2 reads Listaentidad.get(2), the second server row, since index 0
            // is the placeholder.
            jsonentidad.put("codigo_entidad",Listaentidad.get(posentidad).getCodigo());
            jsonentidad.put("entidad",Listaentidad.get(posentidad).getEntidad());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonentidad;
    }

    /**
     * Writes the same "entidad" key that onCreate empties; apply saves in the background.
     */
    public void session_entidad(String entidad){
        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        sp.edit().putString("entidad", entidad).apply();
    }

    private void entidad_msg() {
        // The snackbar is anchored to the root layout found in onActivityCreated.
        Snackbar snackbar = Snackbar.make(rprincipal, "Seleccione Entidad", Snackbar.LENGTH_SHORT).setActionTextColor(Color.WHITE);
        View snackBarView = snackbar.getView();
        snackBarView.setBackgroundResource(R.drawable.backgroundnarback);
        // snackbar_text is the design library's id for the snackbar's message view.
        TextView tv = snackBarView.findViewById(R.id.snackbar_text);
        tv.setTextColor(Color.WHITE);
        tv.setTypeface(null, Typeface.BOLD);// agregamos el color lo ponemos en  negrita
        snackbar.show();
    }

    /*Carga las entidades de acuerdo al usuario*/
    private void cargar_entidades() {
        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // usuario is stored in a field because getParams reads it later, when Volley builds the
        // request body.
        usuario = sp.getInt("usu_in11_cod",0);

        StringRequest ventidades = new StringRequest(Request.Method.POST, Constantes.MOSTRARENTIDADESUSUARIO,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                 Log.e("mensaje", response);
                JSONArray dataEntidad = null;
                try {
                    // The response must be a JSON object holding an "entidades" array. Each row
                    // needs an int "eni_in11_cod" and a string "eni_vc100_des", or parsing stops
                    // at that row.
                    dataEntidad = new JSONObject(response).getJSONArray("entidades");

                    // Clearing first keeps a repeated load from adding a second placeholder and
                    // duplicate rows.
                    Listaentidad.clear();
                    entidad lstcombo = new entidad();
                    lstcombo.setCodigo(0);
                    lstcombo.setEntidad("[ Seleccione Entidad ");
                    Listaentidad.add(lstcombo);
                    for(int i = 0; i < dataEntidad.length(); i++) {
                        entidad entidad = new entidad();

                        JSONObject row = dataEntidad.getJSONObject(i);
                        entidad.setCodigo(row.getInt("eni_in11_cod"));
                        // The description goes through Helper.ucWords before it is stored as the
                        // display name.
                        entidad.setEntidad(Helper.ucWords(row.getString("eni_vc100_des")));
                        Listaentidad.add(entidad);
                    }

                    // If any row failed to parse, control jumps to the catch and these lines are
                    // skipped, so no new adapter is set.
                    customSpinnerEntidad = new CustomSpinnerEntidad(getActivity(), Listaentidad);
                    entidades.setAdapter(customSpinnerEntidad);
                    customSpinnerEntidad.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }}
                }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged. The spinner then keeps no adapter, and every button
                // shows the snackbar.
                Log.e("mensaje",error.toString());
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<String, String>();
                params.put("usuario", String.valueOf(usuario));
                return params;
            }
        };
        // One attempt (0 retries) that may wait up to 60000 ms for the server.
        int socketTimeout = 60000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        ventidades.setRetryPolicy(policy);
        requestQueue.add(ventidades);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops this view's queue. onActivityCreated creates a fresh queue the next time the view
        // is built.
        requestQueue.stop();
    }

    /**
     * Returns true on versions below Android M. Otherwise, if fine location is not granted, it
     * returns false, and it asks for the permission only when no rationale should be shown. Both
     * checks test the same permission.
     */
    private boolean mayRequestLocationPermission() {
        boolean response = true;
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            response = true;
        else
        if((ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) ||
                (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            if ((shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) ||
                    (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION))) {

            } else
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS);
            response = false;
        }
        return response;
    }

    /**
     * LocationListener whose four callbacks are empty, so any update delivered to it does nothing.
     * It holds a Principal reference set through its setter.
     */
    public class Localizacion implements LocationListener {
        Principal mainActivity;

        public Principal getMainActivity() {
            return mainActivity;
        }

        public void setMainActivity(Principal mainActivity) {
            this.mainActivity = mainActivity;
        }

        @Override
        public void onLocationChanged(Location loc) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }

}
