/*
 * Fills and sends an expense form for the entity passed in the arguments. Each change in the
 * supplier box queries the server and refills the suggestion list. Picking a supplier loads its
 * services, supplies and document types into three spinners whose list indexes match their
 * selected positions. The camera writes the photo into a private file, which is shrunk in the
 * background, and foto_lista blocks saving until that finishes. guardar validates the form and
 * posts the expense; only on a "si" reply does it hand the returned code and the EXIF orientation
 * to ServerFile, whose result calls mostrar_msg or msg_error_subida.
 */
package com.belsaria.usuario.app_belsaria.modulos;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.media.ExifInterface;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.belsaria.usuario.app_belsaria.AsyncTask.Redimensionar;
import com.belsaria.usuario.app_belsaria.AsyncTask.ServerFile;
import com.belsaria.usuario.app_belsaria.Constantes.Constantes;
import com.belsaria.usuario.app_belsaria.R;
import com.belsaria.usuario.app_belsaria.clases.combo;
import com.belsaria.usuario.app_belsaria.clases.servicios;
import com.belsaria.usuario.app_belsaria.clases.suministro;
import com.belsaria.usuario.app_belsaria.custom.CustomAutocompleteProveedor;
import com.belsaria.usuario.app_belsaria.custom.CustomSpinner;
import com.belsaria.usuario.app_belsaria.helper.Helper;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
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

/**
 * Registers an expense of the entity: the supplier, its service and supply, the document and its
 * photo. The expense is saved first; its code then goes with the shrunk photo to the server.
 */
public class Gasto extends Fragment {
    /**
     * Request code that matches the camera result in onActivityResult to the capture started by
     * the photo button.
     */
    private static final int FOTO = 1;

    AutoCompleteTextView razonsocial;
    CustomAutocompleteProveedor customAutocompleteProveedor;
    /**
     * The same list object backs the suggestion adapter. Clearing and refilling it, then notifying
     * the adapter, changes what is shown, and dropdown positions index it directly.
     */
    List<combo> listproveedores = new ArrayList<>();
    /**
     * Each of these three lists backs one spinner adapter; guardar reads the item at the spinner's
     * selected position from the matching list.
     */
    List<servicios> lservicios = new ArrayList<>();
    List<suministro> lsuministros = new ArrayList<>();
    List<combo> ldocumentos = new ArrayList<>();
    Spinner servicio, cbosuministro, tdocumento;
    EditText serie, numero, femision, monto, comentario;
    ProgressBar preload_gasto;
    Helper helper;
    private RequestQueue requestQueue;
    /**
     * proveedor stays 0 until a suggestion is chosen, and guardar treats 0 as no supplier.
     * orientacion holds the last EXIF orientation read and goes with the upload.
     */
    int entidad, proveedor, orientacion;
    String nombre_entidad = "";
    /**
     * Fixed names in the app's private files directory, so each new photo overwrites the previous
     * one.
     */
    File foto_original, foto_reducida;
    /**
     * True only between a finished shrink and the next photo or successful save; guardar refuses
     * to send without it.
     */
    boolean foto_lista = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments, entidad stays 0 and the title shows an empty entity name.
        if (getArguments() != null) {
            entidad = getArguments().getInt("entidad");
            nombre_entidad = getArguments().getString("nombre_entidad");
        }
        return inflater.inflate(R.layout.fragment_gasto, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle("Registro de gasto - " + nombre_entidad);
        helper = new Helper(getActivity());
        // One queue per view, shared by every request this screen sends through enviar.
        requestQueue = Volley.newRequestQueue(getContext());
        foto_original = new File(getActivity().getFilesDir(), "gasto.jpg");
        foto_reducida = new File(getActivity().getFilesDir(), "gasto_reducido.jpg");

        razonsocial = view.findViewById(R.id.razonsocial);
        servicio = view.findViewById(R.id.servicio);
        cbosuministro = view.findViewById(R.id.suministro);
        tdocumento = view.findViewById(R.id.tdocumento);
        serie = view.findViewById(R.id.serie);
        numero = view.findViewById(R.id.numero);
        femision = view.findViewById(R.id.femision);
        monto = view.findViewById(R.id.monto);
        comentario = view.findViewById(R.id.comentario);
        preload_gasto = view.findViewById(R.id.preload_gasto);

        // The anonymous subclasses only choose which field each row shows. The adapters keep these
        // list objects, so refilling the lists and notifying updates the spinners.
        servicio.setAdapter(new CustomSpinner<servicios>(getActivity(), lservicios) {
            @Override
            protected String texto(servicios item) {
                return item.getDescripcion();
            }
        });
        cbosuministro.setAdapter(new CustomSpinner<suministro>(getActivity(), lsuministros) {
            @Override
            protected String texto(suministro item) {
                return item.getSuministro();
            }
        });
        tdocumento.setAdapter(new CustomSpinner<combo>(getActivity(), ldocumentos) {
            @Override
            protected String texto(combo item) {
                return item.toString();
            }
        });

        customAutocompleteProveedor = new CustomAutocompleteProveedor(getContext(), R.layout.customer_proveedor, listproveedores);
        // AutoCompleteTextView treats a threshold below 1 as 1, so suggestions can appear from the
        // first typed character.
        razonsocial.setThreshold(0);
        razonsocial.setAdapter(customAutocompleteProveedor);
        // Each change of the text sends a new search with the whole current text.
        $.with(getActivity(), R.id.razonsocial).change(new Function() {
            @Override
            public void invoke($ $, Object... args) {
                buscar_proveedores($.val().toString());
            }
        });
        razonsocial.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The supplier filter keeps every item in order, so the clicked position is also
                // the index in listproveedores.
                proveedor = listproveedores.get(position).getValue();
                cargar_datos_proveedor();
            }
        });

        // Locale.US keeps the digits ASCII in the yyyy-MM-dd text posted as fecha_emision.
        final SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar hoy = Calendar.getInstance();
        // The dialog opens on the day the view was created. monthOfYear is zero-based like
        // Calendar's month, so a month index of 2 is written as 03.
        final DatePickerDialog fecha = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar elegida = Calendar.getInstance();
                elegida.set(year, monthOfYear, dayOfMonth);
                femision.setText(formato.format(elegida.getTime()));
            }
        }, hoy.get(Calendar.YEAR), hoy.get(Calendar.MONTH), hoy.get(Calendar.DAY_OF_MONTH));
        femision.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fecha.show();
            }
        });

        view.findViewById(R.id.foto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent camara = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // EXTRA_OUTPUT makes the camera write the full picture into foto_original through
                // a FileProvider URI, so the result intent carries no image. The write grant lets
                // the camera app reach the private file.
                camara.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getActivity(),
                        "com.belsaria.usuario.app_belsaria.fileprovider", foto_original));
                camara.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(camara, FOTO);
            }
        });
        view.findViewById(R.id.guardar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guardar();
            }
        });
    }

    /**
     * The camera has written the photo: its orientation is kept for the upload and Redimensionar
     * shrinks it into foto_reducida.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FOTO && resultCode == Activity.RESULT_OK) {
            // Cleared before shrinking, so a save cannot go out while the new photo is still being
            // reduced.
            foto_lista = false;
            try {
                // If the EXIF read fails, orientacion keeps its previous value, which is 0 on the
                // first photo.
                orientacion = new ExifInterface(foto_original.getPath())
                        .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Shrinks from the original path into the reduced path; the last argument, 2, is
            // handed to Redimensionar unchanged.
            new Redimensionar(getActivity(), this, foto_original.getPath(), foto_reducida.getPath(), 2).execute();
        }
    }

    /**
     * Sets the flag that guardar checks; until it is set, a save only asks for the photo.
     */
    public void msg_foto_lista() {
        foto_lista = true;
        helper.mostrar_msg("Foto del documento lista");
    }

    /**
     * Leaves foto_lista false, so the user must take the photo again before saving.
     */
    public void msgerror() {
        foto_lista = false;
        helper.mostrar_msg("No se pudo leer la foto del documento");
    }

    /**
     * ServerFile's result when the photo could not be sent.
     */
    public void msg_error_subida() {
        // The upload only starts after the server has accepted the expense, so here only the
        // progress bar and a message are handled.
        preload_gasto.setVisibility(View.GONE);
        helper.mostrar_msg("No se pudo subir la foto del documento");
    }

    /**
     * ServerFile's result: the expense and its photo are on the server.
     */
    public void mostrar_msg() throws InterruptedException {
        preload_gasto.setVisibility(View.GONE);
        // Cleared so the next expense needs a new photo; the form fields keep their values.
        foto_lista = false;
        helper.mostrar_msg("Se registro satisfactoriamente el gasto");
    }

    /**
     * Posts the typed text as sletra and rebuilds the suggestions from the reply's "provedores"
     * array. Each row gives its code in prv_in11_cod and its text in proveedor.
     */
    private void buscar_proveedores(String sletra) {
        Map<String, String> params = new HashMap<>();
        params.put("sletra", sletra);
        enviar(Constantes.BUSCADORPROVEEDOR, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray datoProveedor = new JSONObject(response).getJSONArray("provedores");
                    // The list is cleared before the rows are read, so a JSON error partway
                    // through leaves only the rows read so far.
                    listproveedores.clear();
                    for (int x = 0; x < datoProveedor.length(); x++) {
                        JSONObject row = datoProveedor.getJSONObject(x);
                        combo opt = new combo();
                        opt.setValue(row.getInt("prv_in11_cod"));
                        opt.setDescription(row.getString("proveedor"));
                        listproveedores.add(opt);
                    }
                    customAutocompleteProveedor.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads the chosen supplier's services, its supplies for this entity and the document types.
     */
    private void cargar_datos_proveedor() {
        // Both requests below send the same supplier and entity and run independently, so either
        // reply can arrive first; each refreshes only its own spinners.
        Map<String, String> params = new HashMap<>();
        params.put("proveedor", String.valueOf(proveedor));
        params.put("entidad", String.valueOf(entidad));
        final Gson gson = new Gson();
        enviar(Constantes.OBTENERCUENTASERVICIO, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject data = new JSONObject(response);
                    lservicios.clear();
                    // The "servicios" field holds a JSON array; getString returns its text, which
                    // Gson maps into servicios objects.
                    lservicios.addAll(Arrays.asList(gson.fromJson(data.getString("servicios"), servicios[].class)));
                    ((ArrayAdapter) servicio.getAdapter()).notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        enviar(Constantes.CARGARSUMINISTRO_DOCUMENTO, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject data = new JSONObject(response);
                    lsuministros.clear();
                    lsuministros.addAll(Arrays.asList(gson.fromJson(data.getString("suministros"), suministro[].class)));
                    ldocumentos.clear();
                    // Gson fills combo by its field names, so each document row needs value and
                    // description keys.
                    ldocumentos.addAll(Arrays.asList(gson.fromJson(data.getString("documentos"), combo[].class)));
                    ((ArrayAdapter) cbosuministro.getAdapter()).notifyDataSetChanged();
                    ((ArrayAdapter) tdocumento.getAdapter()).notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Checks the form, saves the expense and, with the code that the server gives it, uploads the
     * shrunk photo.
     */
    private void guardar() {
        // An empty spinner reports position -1, so this also catches a supplier whose lists came
        // back empty or have not yet arrived.
        if (proveedor == 0 || servicio.getSelectedItemPosition() < 0 || cbosuministro.getSelectedItemPosition() < 0
                || tdocumento.getSelectedItemPosition() < 0) {
            helper.mostrar_msg("Seleccione proveedor, servicio, suministro y tipo de documento");
            return;
        }
        // The fields are checked in this order, and the first empty one gets the focus and an
        // error built from its hint. comentario may stay empty.
        for (EditText campo : new EditText[]{serie, numero, femision, monto}) {
            if (campo.getText().toString().isEmpty()) {
                campo.requestFocus();
                campo.setError("Ingrese " + campo.getHint());
                return;
            }
        }
        if (!foto_lista) {
            helper.mostrar_msg("Tome la foto del documento");
            return;
        }
        // Spinner positions index the lists directly because each adapter wraps its list.
        servicios elegido = lservicios.get(servicio.getSelectedItemPosition());
        Map<String, String> params = new HashMap<>();
        params.put("proveedor", String.valueOf(proveedor));
        params.put("entidad", String.valueOf(entidad));
        params.put("usuario", String.valueOf(Helper.usuario()));
        // concepto and especifica both come from the chosen service, not from separate inputs.
        params.put("concepto", String.valueOf(elegido.getConcepto()));
        params.put("especifica", String.valueOf(elegido.getEspecifica()));
        params.put("suministro", lsuministros.get(cbosuministro.getSelectedItemPosition()).getSuministro());
        params.put("tipo_documento", String.valueOf(ldocumentos.get(tdocumento.getSelectedItemPosition()).getValue()));
        params.put("serie", serie.getText().toString());
        params.put("numero", numero.getText().toString());
        params.put("fecha_emision", femision.getText().toString());
        params.put("monto", monto.getText().toString());
        params.put("comentario", comentario.getText().toString());

        // Stays visible through the save and the upload; ServerFile's result or a request error
        // hides it.
        preload_gasto.setVisibility(View.VISIBLE);
        enviar(Constantes.SAVE_EGRESO, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject data = new JSONObject(response);
                    // Only "si" counts as saved. codegreso identifies the new expense and goes
                    // with orientacion to ServerFile.
                    if (data.getString("msg").equals("si")) {
                        new ServerFile(getActivity(), Gasto.this, foto_reducida.getPath()).execute(data.getInt("codegreso"), orientacion);
                    } else {
                        preload_gasto.setVisibility(View.GONE);
                        helper.mostrar_msg("Error , comuniquese con el area de sistema");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts the parameters once, with the same 60 s timeout and no retries as the other screens.
     */
    private void enviar(String url, final Map<String, String> params, Response.Listener<String> listener) {
        // The error listener hides the progress bar for every request, including searches that
        // never showed it, and logs the error.
        StringRequest request = new StringRequest(Request.Method.POST, url, listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                preload_gasto.setVisibility(View.GONE);
                Log.e("mensaje", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Returns the caller's map as is; Volley reads it when it builds the request body.
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }
}
