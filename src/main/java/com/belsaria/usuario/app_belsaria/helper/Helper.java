/*
 * String, date, session and toast utilities built around one Context. The constructor stores the
 * Context in a static field that the static methods and mostrar_msg read, so a Helper must be
 * created first, and the latest one's Context serves every caller.
 */
package com.belsaria.usuario.app_belsaria.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Toast;

import com.belsaria.usuario.app_belsaria.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Helper {
   static Context context;

    public Helper(Context context) {
        this.context = context;
    }

    /**
     * For example, "hOLA" gives "Hola"; null or empty input gives "".
     */
    public static String ucFirst(String cadena){
        if(cadena!=null&&!cadena.isEmpty()){
            return Character.toUpperCase(cadena.charAt(0))+cadena.substring(1,cadena.length()).toLowerCase();
        }
        return "";

    }

    /**
     * Splits on single spaces and skips the empty pieces that runs of spaces leave; each kept word
     * is followed by a space, so "ana  MARIA" gives "Ana Maria ".
     */
    public static String ucWords(String cadena){
        String[] parts = cadena.split(" ");
        String cad = "";
        for (int i = 0; i < parts.length; i++) {
            String words = parts[i];
            if (!words.isEmpty()) {
                cad += Character.toUpperCase(words.charAt(0)) + words.substring(1, words.length()).toLowerCase() + " ";
            }
        }
        return cad;
    }

    /**
     * Drops the last character; an empty string makes substring(0, -1) throw
     * StringIndexOutOfBoundsException.
     */
    public static String reducir(String cadena){
        return cadena.substring(0,cadena.length()-1);
    }

    public static SharedPreferences data_sp() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static int usuario() {
        SharedPreferences data_sp = PreferenceManager.getDefaultSharedPreferences(context);
        return data_sp.getInt("usu_in11_cod",0);
    }

    public static String nombre_usuario() {
        SharedPreferences data_sp = PreferenceManager.getDefaultSharedPreferences(context);
        return data_sp.getString("usu_vc50_ape","") + " "+ data_sp.getString("usu_vc150_nom","");
    }

    /**
     * Writes 0 or "" rather than removing the keys, so usuario() then returns 0, the same as when
     * nothing was ever stored.
     */
    public static void clearsesion() {
        SharedPreferences data_sp = PreferenceManager.getDefaultSharedPreferences(context);
        data_sp.edit().putInt("usu_in11_cod",0).apply();
        data_sp.edit().putString("usu_vc150_nom","").apply();
        data_sp.edit().putString("usu_vc50_ape","").apply();
        data_sp.edit().putString("usu_ch8_dni","").apply();
        data_sp.edit().putString("usu_vc50_ema","").apply();
        data_sp.edit().putString("usu_vc20_cel","").apply();
    }

    public static String imei(){
        TelephonyManager teleServiceManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        return teleServiceManager.getDeviceId();
    }

    /**
     * Pins day 1 of the current month so getActualMaximum gives that month's length, for example
     * 29 for a leap-year February.
     */
    public int obtenerUltimoDiaMes(){
       int day= 1;
        int year, month, ultimoDia;
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        calendar.set(year, month, day);
        ultimoDia = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        return ultimoDia;
    }

    /**
     * mes is used as a zero-based Calendar month, so day 1 of mes minus one day is the last day of
     * one-based month mes: 2 gives 28 or 29 February; 12 rolls over to next January and steps back
     * to 31-12.
     */
    public String obtener_fecha_anterior(int mes){
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        c.set(year,mes,1);
        c.add(Calendar.DAY_OF_MONTH,-1);
        return df.format(c.getTime());
    }

    /**
     * Zero-based, so 0 is Enero; an index outside 0 to 11 throws.
     */
    public String nombre_mes(int mes){
    String[] meses=new String[]{"Enero","Febrero","Marzo","Abril","Mayo","Junio","Julio","Agosto","Septiembre","Octubre","Noviembre","Diciembre"};
        return meses[mes];
    }

    public void mostrar_msg(String msg){
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        View view = toast.getView();
        view.setPadding(10, 10, 10, 10);
        view.setBackgroundResource(R.drawable.backgroundnarback);
        toast.show();
    }

}
