/*
 * Uploads the resized image to SAVE_EGRESO_FILE as a multipart POST and tells the Gasto whether it
 * went out. Callers must pass two integers to execute: the first is sent as codegreso and the
 * second as porientacion. doInBackground turns IOException and JSONException into false.
 * onPostExecute then calls gasto.mostrar_msg on true or gasto.msg_error_subida on false.
 */
package com.belsaria.usuario.app_belsaria.AsyncTask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.belsaria.usuario.app_belsaria.Constantes.Constantes;
import com.belsaria.usuario.app_belsaria.modulos.Gasto;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.json.JSONException;

public class ServerFile extends AsyncTask<Integer,Integer,Boolean> {
    Context context;
    Gasto gasto;
    String uriImagenRedimensionado;

    public ServerFile(Context context, Gasto gasto, String uriImagenRedimensionado) {
        this.context = context;
        this.gasto = gasto;
        this.uriImagenRedimensionado = uriImagenRedimensionado;
    }

    @Override
    protected Boolean doInBackground(Integer... params) {
        try {
            // Passing fewer than two params throws ArrayIndexOutOfBoundsException, which these
            // catches do not handle.
            return ProcesarImagen(params[0],params[1]);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        try {
            // This catch is here because the Gasto callbacks declare InterruptedException.
            if (aBoolean) {
                gasto.mostrar_msg();
            } else {
                gasto.msg_error_subida();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new HttpClient on each call and sets it to HTTP/1.1.
     */
    public Boolean ProcesarImagen(Integer param, int porientacion)
            throws ClientProtocolException, IOException, JSONException {
        HttpClient httpclient = new DefaultHttpClient();
        httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
                HttpVersion.HTTP_1_1);
        HttpPost httppost = new HttpPost(Constantes.SAVE_EGRESO_FILE);
        MultipartEntity mpEntity = new MultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE);
        Log.e("porocesar imagen","->"+String.valueOf(porientacion));
        File archivo = new File(uriImagenRedimensionado);
        // A missing or unreadable file returns false without contacting the server.
        if (archivo!=null && archivo.exists() && archivo.canRead()) {
            FileBody fileBody = new FileBody(archivo);
            // The server receives the form field names myfile1, codegreso and porientacion, so
            // renaming them changes the request.
            mpEntity.addPart("myfile1", fileBody);
            mpEntity.addPart("codegreso", new StringBody(String.valueOf(param)));
            mpEntity.addPart("porientacion", new StringBody(String.valueOf(porientacion)));
            httppost.setEntity(mpEntity);
            // The response is not read, so true only means the request finished without throwing,
            // whatever status the server sent back.
            httpclient.execute(httppost);
            httpclient.getConnectionManager().shutdown();
            return true;
        }else{
            return false;
        }

    }
}
