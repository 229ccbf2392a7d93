/*
 * Lists workers in a RecyclerView and lets the user record one attendance concept per worker for a
 * given date and entity. Each row shows either the worker's saved concept or a button that opens a
 * dialog with a concept spinner. Choosing concept "13" also shows a reason spinner and a
 * description field. The save button checks the choices and calls save_asistencia, which POSTs the
 * form to SAVE_ASISTENCIA through Volley. On a "si" reply, it stores the concept on the worker and
 * swaps the row's buttons. The flag field carries the dialog's concept choice over to the save
 * check.
 */
package com.belsaria.usuario.app_belsaria.Recycler;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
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
import com.belsaria.usuario.app_belsaria.R;
import com.belsaria.usuario.app_belsaria.clases.conceptos;
import com.belsaria.usuario.app_belsaria.clases.motivos_baja;
import com.belsaria.usuario.app_belsaria.clases.trabajadores;
import com.belsaria.usuario.app_belsaria.custom.CustomSpinnerConceptos;
import com.belsaria.usuario.app_belsaria.custom.CustomSpinnerMotivo;
import com.belsaria.usuario.app_belsaria.helper.Helper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class recy_asistencia extends RecyclerView.Adapter<recy_asistencia.Holder> {
    /**
     * Rows are read from this list by position, and save_asistencia writes each saved concept back
     * into its entries.
     */
    List<trabajadores> lista;
    Context context;
    Helper helper;
    /**
     * An entry with id "0" counts as no choice, and id "13" needs a reason. The save handler reads
     * by spinner position, so the order here must match the spinner adapter built from this same
     * list.
     */
    List<conceptos> conceptos;
    /**
     * An entry with id "0" here counts as no reason chosen.
     */
    List<motivos_baja> motivos_bajas;
    CustomSpinnerConceptos customSpinnerConceptos;
    CustomSpinnerMotivo customSpinnerMotivo;
    private RequestQueue requestQueue;
    String fecha;
    int entidad;
    /**
     * Shared by every dialog this adapter opens. It is false while concept "13" is selected in the
     * latest dialog, and that makes the save handler ask for a reason and a description.
     */
    boolean flag=true;
    public recy_asistencia(Context context, List<trabajadores> lista, List<conceptos> conceptos,List<motivos_baja> motivos_bajas,String fecha,int entidad) {
        this.context=context;
        this.lista=lista;
        this.conceptos=conceptos;
        this.motivos_bajas=motivos_bajas;
        this.fecha=fecha;
        this.entidad=entidad;
        helper=new Helper(context);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_unida_asistencia, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.personal.setText(Helper.ucWords(lista.get(position).getPrv_vc200_razsoc()));
        // getConcepto must not return null, since equals is called on it. An empty string marks a
        // worker with nothing saved yet.
        if(!lista.get(position).getConcepto().equals("")){
            holder.asistencia_on.setVisibility(View.VISIBLE);
            holder.asistencia_on.setText(lista.get(position).getConcepto());
            holder.dialog_asis.setVisibility(View.GONE);
        }else{
            holder.asistencia_on.setVisibility(View.GONE);
            holder.dialog_asis.setVisibility(View.VISIBLE);
        }
        // Clearing the transformation method removes the button's default all-caps display, so
        // concepts and labels keep their own casing.
        holder.asistencia_on.setTransformationMethod(null);
        holder.dialog_asis.setTransformationMethod(null);

    }


    @Override
    public int getItemCount() {
        return lista.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        TextView personal;
        Button dialog_asis,asistencia_on;


        public Holder(View itemView) {
            super(itemView);
            personal = itemView.findViewById(R.id.personal);
            dialog_asis=itemView.findViewById(R.id.dialog_asis);
            asistencia_on=itemView.findViewById(R.id.asistencia_on);
            // The listener is attached once per holder and reads getAdapterPosition on each click,
            // so a recycled holder acts on the row it shows at that moment.
            dialog_asis.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // posicion is fixed when the dialog opens, and the save handler later uses it
                    // to pick the worker from lista.
                    final int posicion=getAdapterPosition();
                    LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View layout  = li.inflate(R.layout.dialog_asistencia,null);
                    final Spinner spinnerconceptos = layout.findViewById(R.id.conceptos);
                    final Spinner motivo_baja = layout.findViewById(R.id.motivo_baja);
                    final TextView descripcion_baja=layout.findViewById(R.id.descripcion_baja);
                    Button guardar_asis=layout.findViewById(R.id.guardar_asis);
                    final ProgressBar preload_asistencia=layout.findViewById(R.id.preload_asistencia);

                    // Each dialog gets new spinner adapters, which overwrite the adapter-wide
                    // fields.
                    customSpinnerConceptos=new CustomSpinnerConceptos(context,conceptos);
                    spinnerconceptos.setAdapter(customSpinnerConceptos);

                    customSpinnerMotivo = new CustomSpinnerMotivo(context,motivos_bajas);
                    motivo_baja.setAdapter(customSpinnerMotivo);

                    // Every selection, including the spinner's first one after layout, sets flag,
                    // so the reason and description fields appear only for concept 13.
                    spinnerconceptos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // concept "13" is a dismissal and needs a reason and a description
                            if(conceptos.get(position).getId_concepto_asis().equals("13")){
                                motivo_baja.setVisibility(View.VISIBLE);
                                descripcion_baja.setVisibility(View.VISIBLE);
                                flag=false;
                            }else{
                                motivo_baja.setVisibility(View.GONE);
                                descripcion_baja.setVisibility(View.GONE);
                                flag=true;
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });

                    AlertDialog.Builder builder=new AlertDialog.Builder(context);
                    builder.setTitle("Control de asistencia");
                    builder.setIcon(R.drawable.icono);
                    builder.setView(layout);
                    final AlertDialog dialog=builder.create();
                    // The animation style is set before show so that it applies when this dialog
                    // opens.
                    dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
                    dialog.show();



                    guardar_asis.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            boolean fsave;
                            // Both spinners are read by position and looked up in the lists their
                            // adapters were built from.
                            int posconcepto=spinnerconceptos.getSelectedItemPosition();
                            String codigo_usuario=lista.get(posicion).getId();
                            String codigo_proveedor=lista.get(posicion).getPrv_in11_cod();
                            String codigo_concepto=conceptos.get(posconcepto).getId_concepto_asis();
                            String descripcion_concepto=conceptos.get(posconcepto).getDescripcion();
                            String descripcion_b="";
                            String codigo_motivo="";
                            String tipo_guardado;
                            // Checks run in order: a concept of "0" stops the save first. Then,
                            // when flag is false, a reason of "0" and after it an empty
                            // description each stop the save with a message. For example, concept
                            // 13 with reason "0" shows "Debe seleccionar un motivo" and sends
                            // nothing.
                            if(codigo_concepto.equals("0")){
                                fsave=false;
                                helper.mostrar_msg("Debe seleccionar una opcion");
                            }else{
                                if(!flag){
                                    int posmotivo=motivo_baja.getSelectedItemPosition();
                                    codigo_motivo=motivos_bajas.get(posmotivo).getId_motivo();
                                    descripcion_b=descripcion_baja.getText().toString();
                                    tipo_guardado="baja";
                                    if(codigo_motivo.equals("0")){
                                        fsave=false;
                                        helper.mostrar_msg("Debe seleccionar un motivo");
                                    }else{
                                        if(descripcion_b.equals("")){
                                            fsave=false;
                                            helper.mostrar_msg("Ingrese una descripcion");
                                        }else{
                                            fsave=true;
                                        }
                                    }
                                }else{
                                    // Normal saves still send codigo_motivo and descripcion_b, as
                                    // empty strings.
                                    tipo_guardado="normal";
                                    fsave=true;
                                }
                                if(fsave){
                                    // The progress bar is shown here, and every response path in
                                    // save_asistencia hides it again.
                                    preload_asistencia.setVisibility(View.VISIBLE);
                                    save_asistencia(codigo_usuario,codigo_concepto,fecha,dialog,dialog_asis,asistencia_on,preload_asistencia,descripcion_concepto,tipo_guardado,codigo_motivo,codigo_proveedor,descripcion_b);
                                }


                            }
                        }
                    });

                }
            });
        }
    }
    /**
     * Sends one attendance record as form fields and updates the row in place from the reply.
     * Every path hides preload_asistencia. Only a reply whose msg is "si" marks the row as saved,
     * and any other msg closes the dialog with an error. A parse failure or a network error leaves
     * the dialog open so the user can try again.
     */
    private void save_asistencia(final String codigo_usuario, final String codigo_concepto, final String fecha, final AlertDialog dialog, final Button dialog_asis, final Button asistencia_on, final ProgressBar preload_asistencia, final String descripcion_concepto, final String tipo_guardado, final String codigo_motivo, final String codigo_proveedor, final String descripcion_b) {
        StringRequest save=new StringRequest(Request.Method.POST, Constantes.SAVE_ASISTENCIA,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject respuesta=new JSONObject(response);
                            // getString throws JSONException when the reply has no msg key, and
                            // that sends control to the catch below.
                            String msg=respuesta.getString("msg");
                            String mensaje;
                            preload_asistencia.setVisibility(View.GONE);
                            // The loop updates every worker with this id, so workers that share an
                            // id all get the concept.
                            if(msg.equals("si")){
                                // The worker keeps the saved concept, so the row shows it when bound again.
                                for (trabajadores t : lista) {
                                    if (t.getId().equals(codigo_usuario)) t.setConcepto(descripcion_concepto);
                                }
                                dialog.dismiss();
                                // These buttons belong to the holder that opened the dialog, so
                                // the visible row changes without a rebind.
                                dialog_asis.setVisibility(View.GONE);
                                asistencia_on.setVisibility(View.VISIBLE);
                                asistencia_on.setText(descripcion_concepto);
                                mensaje="Se registró satisfactoriamente";
                            }else{
                                // A reply other than "si" closes the dialog and saves nothing
                                // locally.
                                dialog.dismiss();
                                mensaje="Error , comuniquese con el area de sistema";
                            }
                            helper.mostrar_msg(mensaje);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            preload_asistencia.setVisibility(View.GONE);
                            helper.mostrar_msg("Error , comuniquese con el area de sistema");
                        }
                    }
                },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("MSG",error.toString());
                // The dialog stays open, so the user can save again.
                preload_asistencia.setVisibility(View.GONE);
                helper.mostrar_msg("Error , comuniquese con el area de sistema");
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // entidad is converted to text, and the other values are sent as given, empty
                // strings included.
                Map<String,String> params=new HashMap<>();
                params.put("usuario",codigo_usuario);
                params.put("concepto",codigo_concepto);
                params.put("fecha",fecha);
                params.put("tipo_guardado",tipo_guardado);
                params.put("codigo_motivo",codigo_motivo);
                params.put("codigo_proveedor",codigo_proveedor);
                params.put("entidad",String.valueOf(entidad));
                params.put("descripcion_baja",descripcion_b);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> params=new HashMap<>();
                // This header marks the body as URL-encoded form data, which is how the params
                // above are sent.
                params.put("Content-Type","application/x-www-form-urlencoded");
                return params;
            }
        };
        int socketTimeout = 60000;//60 seconds
        // Zero retries means a single attempt, so a server that never answers reaches
        // onErrorResponse after about 60 seconds.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        save.setRetryPolicy(policy);
        // One queue for this adapter, made at its first save.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(context);
        requestQueue.add(save);
    }

}
