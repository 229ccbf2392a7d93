/*
 * Shows one row per unit with its previous water-meter reading, and lets the user type the current
 * reading and save it to a server. While the user types, a TextWatcher works out the consumption
 * and its cost and compares the consumption with the unit's own average and a general average. It
 * writes a status code into the row's hidden bandera field. The save click reads that code and
 * then shows a warning, opens a dialog that asks for an observation, or posts right away through
 * save_lectura_agua. The adapter fields consumo, dlec_actual and mensaje_dialogo are shared by all
 * rows and hold the values from the latest keystroke in any row.
 */
package com.belsaria.usuario.app_belsaria.Recycler;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import com.belsaria.usuario.app_belsaria.clases.consumoAgua;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class recy_consumo_agua extends RecyclerView.Adapter<recy_consumo_agua.Holder> {
    /**
     * Backing list for the rows. SetFiltrado swaps it for a new list, and a successful save writes
     * the reading into the matching items.
     */
    List<consumoAgua> listado;
    Context context;
    RelativeLayout relativeLayout;
    ProgressBar progressBar;
    private RequestQueue requestQueue;
    /**
     * Written by each row's TextWatcher on every keystroke, so it always holds the last edited
     * row's reading.
     */
    double dlec_actual;
    double consumo;
    /**
     * Sent as the "mes" form field with every save.
     */
    int mes;
    /**
     * Multiplied by the consumption to fill monto_soles, so 15.5 m3 at 2.0 shows "31".
     */
    double precio_m3;

    /**
     * Second threshold, shared by every row, checked alongside each item's own promedio.
     */
    double promedio_general;
    /**
     * Set to "individual", "general" or "ambos" by the watcher and read on save to choose the
     * dialog's warning text.
     */
    String mensaje_dialogo="";
    String msg_valid="";
    String msg="";
    /**
     * The value "no" puts every row in read-only mode.
     */
    String flag;
    /**
     * With "si" the watcher checks for negative and above-average consumption. With any other
     * value, every reading is coded "2".
     */
    String valid;

    public recy_consumo_agua(   List<consumoAgua> listado,
                                Context context,
                                RelativeLayout ctn_consumo_agua,
                                int cmes,
                                ProgressBar preload_consumo_gasto,
                                double precio_m3,
                                String flag,
                                String valid,
                                double promedio_general)
    {
        this.listado=listado;
        this.context=context;
        this.relativeLayout=ctn_consumo_agua;
        this.mes=cmes;
        this.progressBar=preload_consumo_gasto;
        this.precio_m3=precio_m3;
        this.flag=flag;
        this.valid=valid;
        this.promedio_general=promedio_general;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row view itself.
        View view=LayoutInflater.from(parent.getContext()).inflate(R.layout.row_unida_consumo,parent,false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.unidad.setText(listado.get(position).getUnidad());
        // Setting lactual's text below runs the row's TextWatcher, which refreshes conm and
        // bandera; an empty reading resets them to "0.00" and "".
        holder.lectura.setText(listado.get(position).getLectura());
        holder.lactual.setText(listado.get(position).getActual());

        // Read-only mode hides the save icon, shows the amount and locks the input.
        if(flag.equals("no"))
        {
            holder.save_consumo.setVisibility(View.GONE);
            holder.monto_soles.setVisibility(View.VISIBLE);
            holder.lactual.setEnabled(false);
        }else{
            // In edit mode an empty current reading means the row is not saved yet. A saved row
            // shows the feliz icon and locks the input instead. The setActual call in
            // save_lectura_agua lets a rebound row keep its saved state.
            if(listado.get(position).getActual().equals(""))
            {
                holder.save_consumo.setVisibility(View.VISIBLE);
                holder.monto_soles.setVisibility(View.GONE);
                holder.feliz.setVisibility(View.GONE);
                holder.lactual.setEnabled(true);
            }else{
                holder.save_consumo.setVisibility(View.GONE);
                holder.monto_soles.setVisibility(View.GONE);
                holder.feliz.setVisibility(View.VISIBLE);
                holder.lactual.setEnabled(false);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Follows listado, so a new list from SetFiltrado changes the count.
        return listado.size();
    }

    /**
     * Finds the row's views and wires its listeners once per holder. The listeners look up the
     * item with getAdapterPosition on each event, so they follow the holder when it is recycled.
     */
    public class Holder extends RecyclerView.ViewHolder{
        TextView unidad,lectura,conm,monto_soles;
        /**
         * bandera and row_codigo_unidad are not for user input; they store the row's status code
         * and unit code for the save click.
         */
        EditText lactual,bandera,row_codigo_unidad;
        ImageView save_consumo,feliz;

        public Holder(final View itemView) {
            super(itemView);
            unidad=itemView.findViewById(R.id.unidad);
            lectura=itemView.findViewById(R.id.lectura);
            lactual=itemView.findViewById(R.id.lactual);
            conm=itemView.findViewById(R.id.conm);
            bandera=itemView.findViewById(R.id.bandera);
            row_codigo_unidad=itemView.findViewById(R.id.row_codigo_unidad);
            save_consumo=itemView.findViewById(R.id.save_consumo);
            feliz=itemView.findViewById(R.id.feliz);
            monto_soles=itemView.findViewById(R.id.monto_soles);
            lactual.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Each keystroke recomputes this row's state. bandera stores the result for
                    // the save click: "" for no reading, "0" for a reading below the previous one,
                    // "1" for consumption above an average (which needs an observation) and "2"
                    // for a plain save.
                    // A lone sign or point is not a number yet, so it counts as no reading.
                    if(!s.toString().matches("-?\\.?"))
                    {
                        // Example: previous reading "120" and typed "135.5" give consumo 15.5.
                        String lec_anterior=listado.get(getAdapterPosition()).getLectura();
                        dlec_actual=Double.parseDouble(s.toString());
                        double dlec_an=Double.parseDouble(lec_anterior);
                        consumo=dlec_actual-dlec_an;

                        // The unit's own average comes as a string on the item and is parsed on
                        // every keystroke.
                        double promedio=Double.parseDouble(listado.get(getAdapterPosition()).getPromedio());

                        // "#.##" keeps up to two decimals and drops trailing zeros: 15.5 shows
                        // "15.5" and 15.456 shows "15.46".
                        DecimalFormat twoDForm = new DecimalFormat("#.##");
                        conm.setText(twoDForm.format(consumo));
                        monto_soles.setText(twoDForm.format(consumo*precio_m3));
                        // Copies the unit code so the observation dialog can send it.
                        row_codigo_unidad.setText(String.valueOf(listado.get(getAdapterPosition()).getUni_in11_cod()));

                        if(valid.equals("si"))
                        {
                            // A reading below the previous one gives a negative consumption; code
                            // "0" makes the save click refuse it.
                            if(dlec_actual<dlec_an)
                            {
                                bandera.setText("0");
                                conm.setTextColor(Color.GRAY);
                                conm.setText(twoDForm.format(consumo));
                            }else{
                                //si el consumo es mayor que el promedio
                                if(((consumo>promedio)) || ((consumo>promedio_general))){
                                    conm.setText(twoDForm.format(consumo));
                                    conm.setTextColor(Color.RED);

                                    bandera.setText("1");

                                    // Only reached when consumo passes at least one average, so
                                    // exactly one of the three tests matches. With promedio 10 and
                                    // promedio_general 20, a consumo of 15 gives "individual", and
                                    // 25 gives "ambos".
                                    if( ( consumo > promedio ) && (consumo <= promedio_general) )
                                    {
                                        mensaje_dialogo="individual";
                                    }

                                    if( ( consumo > promedio_general ) && (consumo <= promedio) )
                                    {
                                        mensaje_dialogo="general";
                                    }

                                    if( ( (consumo > promedio) && (consumo > promedio_general) ) )
                                    {
                                        mensaje_dialogo="ambos";
                                    }

                                }else{
                                    // At or below both averages the reading can be saved directly.
                                    conm.setTextColor(Color.GRAY);
                                    conm.setText(twoDForm.format(consumo));
                                    bandera.setText("2");
                                }
                            }
                        }else{
                            // With checks off, even a negative consumption is coded "2" and saved
                            // without a warning.
                            conm.setTextColor(Color.GRAY);
                            conm.setText(twoDForm.format(consumo));
                            bandera.setText("2");
                        }
                    }else{
                        // An empty field also lands here, so clearing the input resets the row.
                        conm.setText("0.00");
                        conm.setTextColor(Color.GRAY);
                        bandera.setText("");
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            save_consumo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This local variable hides the adapter's flag field: here it is the row's
                    // status code, not the read-only mode.
                    String flag=bandera.getText().toString();

                    // Codes "" and "0" only show a toast and move focus back to the input; no
                    // request is made.
                    if(flag.equals("") || flag.equals("0"))
                    {
                        if(flag.equals("")){ msg="Debe ingresar la lectura"; }else{ msg="No puede haber un consumo negativo"; }

                        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
                        View view = toast.getView();
                        view.setPadding(10, 10, 10, 10);
                        view.setBackgroundResource(R.drawable.backgroundnarback);
                        toast.show();
                        lactual.requestFocus();
                    }

                    if(flag.equals("1")){
                        // The layout is inflated with no parent because the dialog becomes its
                        // owner through setView.
                        LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View layout = li.inflate(R.layout.observacion, null);

                        final EditText observacion=layout.findViewById(R.id.observacion);
                        final EditText dlectura_actual=layout.findViewById(R.id.dlectura_actual);
                        final EditText codigo_unidad=layout.findViewById(R.id.codigo_unidad);
                        final EditText dconsumo=layout.findViewById(R.id.dconsumo);
                        TextView msg_validar=layout.findViewById(R.id.msg_validar);
                        Button btn_save_con=layout.findViewById(R.id.btn_save_con);

                        // The row's values are copied into the dialog's own fields, and the
                        // dialog's button sends what they hold.
                        dlectura_actual.setText(lactual.getText().toString());
                        codigo_unidad.setText(row_codigo_unidad.getText().toString());
                        dconsumo.setText(conm.getText().toString());

                        // mensaje_dialogo is an adapter field, so the text reflects the most
                        // recent keystroke in any row.
                        if(mensaje_dialogo.equals("individual")){ msg_valid=" - El consumo es mayor que el promedio individual"; }
                        if(mensaje_dialogo.equals("general")){ msg_valid=" - El consumo es mayor que el promedio general"; }
                        if(mensaje_dialogo.equals("ambos")){ msg_valid=" - El consumo es mayor que el promedio individual\n";                                       msg_valid+=" - El consumo es mayor que el promedio general"; }

                        msg_validar.setText(msg_valid);

                        AlertDialog.Builder alertaDialog = new AlertDialog.Builder(context);
                        alertaDialog.setIcon(R.drawable.icono);
                        alertaDialog.setView(layout);

                        final AlertDialog dialog = alertaDialog.create();
                        // The animation is set on the window before show so it applies when the
                        // dialog opens.
                        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
                        dialog.show();

                        // This button belongs to the custom layout, so the dialog does not close
                        // on its own; it is dismissed only once an observation is given.
                        btn_save_con.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // An empty observation keeps the dialog open and marks the field
                                // with an error.
                                if(observacion.getText().toString().equals(""))
                                {
                                    observacion.setError("Debe ingresar observacion");
                                }else{
                                    dialog.dismiss();

                                    // The JSON object only carries the values; getParams reads
                                    // them back when the request body is built.
                                    JSONObject data_enviar=new JSONObject();
                                    try {

                                        data_enviar.put("unidad",codigo_unidad.getText().toString());
                                        data_enviar.put("lectura_actual",dlectura_actual.getText().toString());
                                        data_enviar.put("consumo",dconsumo.getText().toString());
                                        data_enviar.put("observacion",observacion.getText().toString());

                                        save_lectura_agua(data_enviar,save_consumo,feliz);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });

                    }

                    if(flag.equals("2"))
                    {
                        JSONObject data_enviar=new JSONObject();
                        try {

                            // This direct path reads the unit code from the item, not from
                            // row_codigo_unidad.
                            data_enviar.put("unidad",String.valueOf(listado.get(getAdapterPosition()).getUni_in11_cod()));
                            data_enviar.put("lectura_actual",lactual.getText().toString());
                            data_enviar.put("consumo",conm.getText().toString());
                            data_enviar.put("observacion","");

                            save_lectura_agua(data_enviar,save_consumo,feliz);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Shows the progress bar and queues a form POST of the reading. The callbacks hide the bar and
     * report the result in a toast. save_consumo and feliz are the clicking row's icons, so a
     * success changes only that row's icons.
     */
    public void save_lectura_agua(final JSONObject data, final ImageView save_consumo, final ImageView feliz) throws JSONException {
        progressBar.setVisibility(View.VISIBLE);

         StringRequest save = new StringRequest(Request.Method.POST, Constantes.SAVE_LECTURA_AGUA, new Response.Listener<String>() {

             @Override
             public void onResponse(String response) {
                 try {
                     // The bar is hidden before parsing, so a bad response also clears it.
                     progressBar.setVisibility(View.GONE);
                     JSONObject jsonObject= new JSONObject(response);
                     String opc = jsonObject.getString("msg");
                     String mensaje="";
                     // Only a "msg" of "si" counts as success: the row switches to the saved
                     // state and its unit keeps the reading. Any other value shows the error toast.
                     if(opc.equals("si"))
                     {
                         mensaje="Se registro satisfactoriamente el consumo de agua";
                         save_consumo.setVisibility(View.GONE);
                         feliz.setVisibility(View.VISIBLE);
                         // Every item with the same unit code gets the reading, so rebinding after
                         // a save shows the row as saved.
                         for (consumoAgua c : listado) {
                             if (String.valueOf(c.getUni_in11_cod()).equals(data.getString("unidad"))) {
                                 c.setActual(data.getString("lectura_actual"));
                             }
                         }
                     }else{
                         mensaje="Error , comuniquese con el area de sistema";
                     }

                     Toast toast = Toast.makeText(context, mensaje, Toast.LENGTH_LONG);
                     View view = toast.getView();
                     view.setPadding(10, 10, 10, 10);
                     view.setBackgroundResource(R.drawable.backgroundnarback);
                     toast.show();

                 } catch (JSONException e) {
                     // A body that is not JSON or has no "msg" key ends up here with the generic
                     // error toast.
                     e.printStackTrace();
                     Toast.makeText(context, "Error , comuniquese con el area de sistema", Toast.LENGTH_LONG).show();
                 }

             }
         }, new Response.ErrorListener() {
             @Override
             public void onErrorResponse(VolleyError error) {
                 // The save icon stays available, so the user can save again.
                 Log.e("MSG",error.toString());
                 progressBar.setVisibility(View.GONE);
                 Toast.makeText(context, "Error , comuniquese con el area de sistema", Toast.LENGTH_LONG).show();
             }
         }) {
             @Override
             protected Map<String, String> getParams() throws AuthFailureError {
                 // Volley calls this when it encodes the body. The month comes from the
                 // constructor, and a missing key leaves the map without the fields after it.
                 Map<String, String> params = new HashMap<String, String>();
                 try {
                     params.put("unidad",data.getString("unidad"));
                     params.put("lectura_actual",data.getString("lectura_actual"));
                     params.put("consumo",data.getString("consumo"));
                     params.put("observacion",data.getString("observacion"));
                     params.put("mes",String.valueOf(mes));
                 } catch (JSONException e) {
                     e.printStackTrace();
                 }


                 return params;
             }

             @Override
             public Map<String, String> getHeaders() throws AuthFailureError {
                 // Declares the body as form-encoded to match the getParams fields.
                 Map<String, String> params = new HashMap<String, String>();
                 params.put("Content-Type","application/x-www-form-urlencoded");
                 return params;
             }
         };
         int socketTimeout = 60000;
         // 60-second timeout with zero retries, so a timed-out POST is not sent again.
         RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
         save.setRetryPolicy(policy);
         // The adapter owns one Volley queue, made at its first save.
         if (requestQueue == null) requestQueue = Volley.newRequestQueue(context);
         requestQueue.add(save);
     }

     /**
      * addAll copies the item references into a new list, so later changes to the given list do
      * not affect the adapter, but both lists share the same items. notifyDataSetChanged then
      * rebinds every row.
      */
     public void SetFiltrado(List<consumoAgua> listado_filter)
     {
        this.listado=new ArrayList<>();
        this.listado.addAll(listado_filter);
        notifyDataSetChanged();
     }
}
