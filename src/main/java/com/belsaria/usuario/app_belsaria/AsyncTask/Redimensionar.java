/*
 * Shrinks an image file on a background thread, writes it back out as a JPEG and reports the
 * outcome to a Gasto. The constructor takes the source path, the destination path and a sample
 * size. onPreExecute shows a spinner dialog, and doInBackground decodes the image at reduced size
 * and writes the file. onPostExecute closes the dialog and calls gasto.msg_foto_lista on success
 * or gasto.msgerror on failure.
 */
package com.belsaria.usuario.app_belsaria.AsyncTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.belsaria.usuario.app_belsaria.modulos.Gasto;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class Redimensionar extends AsyncTask<Void,Integer,Boolean> {
    Gasto gasto;
    Context context;
    ProgressDialog pDialogRedimensionar;
    String uriImagenOrigen;
    String uriImagenRedimensionado;
    /**
     * Passed to BitmapFactory as inSampleSize, so each side is divided by it: a 4000x3000 photo
     * with tamano 4 decodes to 1000x750. A value of 1 or below decodes at full size.
     */
    int tamano;

    public Redimensionar(Context context, Gasto gasto, String uriImagenOrigen, String uriImagenRedimensionado, int tamanio) {
        this.gasto = gasto;
        this.context = context;
        this.uriImagenOrigen = uriImagenOrigen;
        this.uriImagenRedimensionado = uriImagenRedimensionado;
        this.tamano=tamanio;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pDialogRedimensionar = new ProgressDialog(context);
        pDialogRedimensionar.setMessage("Creando archivo PDF");

        pDialogRedimensionar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pDialogRedimensionar.setCancelable(false);
        pDialogRedimensionar.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pDialogRedimensionar.dismiss();
            }
        });
        pDialogRedimensionar.setProgress(0);
        pDialogRedimensionar.show();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            FileInputStream fin=new FileInputStream(new File(uriImagenOrigen));
            Bitmap bitmap = reducirProporcional(fin);
            fin.close();
            FileOutputStream salida = new FileOutputStream(new File(uriImagenRedimensionado));
            // Quality 100 keeps the JPEG at its highest setting, so the file gets smaller only
            // through the reduced pixel count.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, salida);
            salida.flush();
            salida.close();
            return true;
        }catch (Exception ex){
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        pDialogRedimensionar.dismiss();
        if(aBoolean){
            gasto.msg_foto_lista();
        }else{
            gasto.msgerror();
        }
    }

    private Bitmap reducirProporcional(InputStream f) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = tamano;
        return BitmapFactory.decodeStream(f, null, options);
    }
}
