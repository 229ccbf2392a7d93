/*
 * Runs the login screen, which checks that both fields are filled, posts the credentials, and
 * parses the reply with Gson into jsonUsuario. When the reply holds at least one user, the first
 * one is written to the default shared preferences and device registration starts through
 * RegistrationIntentService. If Play services are missing, the form is restored instead. A
 * "RegistrationSuccess" broadcast, received only while the activity is resumed, hands its token
 * and imei to registrar_token. registrar_token posts them with the saved user fields and opens
 * Panel when the server answers "si". requestQueue is created by the first login attempt, and
 * registrar_token reuses it, so a login attempt must come before any token is sent.
 */
package com.belsaria.usuario.app_belsaria;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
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
import com.belsaria.usuario.app_belsaria.__Gcm.RegistrationIntentService;
import com.belsaria.usuario.app_belsaria.clases.JsonUsuario;
import com.belsaria.usuario.app_belsaria.clases.usuario;
import com.belsaria.usuario.app_belsaria.custom.DialogoCustom;
import com.belsaria.usuario.app_belsaria.helper.Helper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AppCompatActivity{

    Button acceder;
    EditText login,password;
    Context context;
    Helper helper;
    ProgressBar progressBar;
    /**
     * Replaced by each login reply; validacion and getGroup read the user list from it.
     */
    JsonUsuario jsonUsuario;
    /**
     * Stays null until attemptLogin runs for the first time.
     */
    private RequestQueue requestQueue;
    private static final String TAG = "msg";
    /**
     * Request code handed to the Play services error dialog; no result for it is handled here.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Request code used when asking for the phone state permission.
     */
    final private int MY_PERMISSIONS=100;
    private static final int REQUEST_READ_PHONE_STATE = 2;
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Title removal must be requested before setContentView, which is why it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_login);
        helper = new Helper(getApplicationContext());

        // The boolean result is ignored; on API 23 and above this may only show the system
        // permission prompt.
        mayRequestPhoneStatePermission();
        // Handles the local broadcasts registered in onResume. The token and imei from a success
        // broadcast are forwarded to registrar_token.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent.getAction().equals("RegistrationSuccess")){
                    String token = intent.getStringExtra("token");
                    // The imei is read under the extra key "emei", so the sender must use that
                    // exact key.
                    String imei = intent.getStringExtra("emei");
                    Toast.makeText(Login.this, token+"--"+imei, Toast.LENGTH_SHORT).show();
                    registrar_token(token,imei);

                } else if(intent.getAction().equals("RegistrationError")){
                    Toast.makeText(getApplicationContext(), "GCM registration error!", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Error occurred", Toast.LENGTH_LONG).show();
                }
            }
        };
        // Application context, later used by save_SP for the preferences and by registrar_token to
        // build the Panel intent.
        context=getApplicationContext();
        // Set up the login form.

        progressBar=findViewById(R.id.login_progress);
        acceder=findViewById(R.id.acceder);
        login=findViewById(R.id.usuario);

        password=findViewById(R.id.password);
        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // R.id.login is the keyboard action id assigned to the password field, and
                // IME_NULL covers a hardware Enter key; either one submits the form.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        acceder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               attemptLogin();
            }
        });
    }
    /**
     * Sends the registration token, the imei and the stored user code, name and email to
     * SAVETOKEN, reading the user fields under the keys that save_SP writes. It runs only from a
     * success broadcast, which follows a successful login, so requestQueue already exists.
     */
    private void registrar_token(final String token, final String imei){

        final SharedPreferences getData = Helper.data_sp();
        // Missing keys fall back to 0 for the code and "" for the name and email, so the request
        // is still sent.
        final  int user=getData.getInt("usu_in11_cod",0);
        final String nombusuario=getData.getString("usu_vc150_nom","");
        final String emailusuario=getData.getString("usu_vc50_ema","");

        StringRequest stringRequesttoken = new StringRequest(Request.Method.POST, Constantes.SAVETOKEN, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // The form is restored before the body is parsed, so the button comes back whether
                // the reply is accepted, refused or malformed.
                acceder.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only "si" moves on to Panel; any other value leaves the user on this screen.
                    // A body without "msg" throws JSONException, which is caught.
                    if(jsonObject.getString("msg").equals("si")){
                        Intent intent = new Intent(context,Panel.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("err",error.toString());
                acceder.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                helper.mostrar_msg("Error , comuniquese con el area de sistema");
            }
        }){

            @Override
            protected Map<String,String> getParams() throws AuthFailureError {

                Map<String,String> params = new HashMap<>();
                params.put("registrationId",token);
                params.put("cod_imei",imei);
                params.put("cod_usuario", String.valueOf(user));
                params.put("nom_usuario", nombusuario);
                params.put("mail_usuario", emailusuario);

                return params;
            }
        };
        final int socketTimeout = 60000;
        // The arguments are a 60 000 ms timeout, 0 retries and the default backoff, so the POST is
        // attempted once and never resent.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequesttoken.setRetryPolicy(policy);
        requestQueue.add(stringRequesttoken);
    }
    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false without calling super, so the activity's default key handling is skipped
        // for every key.
        return false;
    }
    @Override
    public void onStop() {
        super.onStop();
        // Finishing whenever the screen stops means that once Panel opens, this screen is not left
        // behind it in the back stack.
        finish();
    }
    /**
     * Entry point for both the button and the keyboard action. It validates the form, sends one
     * verification request and, on success, starts the registration chain that ends in
     * registrar_token.
     */
    public void attemptLogin() {
        // The queue is created on the first attempt. Later attempts and registrar_token reuse it.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getApplicationContext());

        final String usu=login.getText().toString();
        final String pass=password.getText().toString();

        // The estado guard lets only one error show at a time, with the username checked first.
        // With both fields empty, only the username gets the error and the focus.
        boolean estado=true;
        if(usu.isEmpty()){
            estado = false;
            login.requestFocus();
            login.setError("Ingrese Usuario");
        }
        if(estado && pass.isEmpty()){
            estado = false;
            password.requestFocus();
            password.setError("Ingrese Password");
        }

        if(estado) {
            // Hiding the button while the request is pending keeps a second tap from sending a
            // duplicate login.
            acceder.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, Constantes.VERIFICARACCESO, new com.android.volley.Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Gson gson = new Gson();
                        jsonUsuario = gson.fromJson(response, JsonUsuario.class);
                        // The count of users in the reply; 0 means the credentials were refused,
                        // and anything above 0 means the first entry is the logged-in user.
                        int validar=validacion();
                        if(validar>0) {
                            usuario usuarioLogueado = (usuario) getGroup(0);
                            // The user must be saved before registration, because registrar_token
                            // later reads these same keys to build its request.
                            save_SP(usuarioLogueado);

                                // The progress bar stays visible while the device registers. It is
                                // reset by registrar_token's reply, or here when Play services are
                                // missing.
                                if (checkPlayServices()) {
                                    // Login continues only if a "RegistrationSuccess" broadcast
                                    // reaches the receiver while this activity is resumed; until
                                    // then the progress bar stays up.
                                    Intent intente = new Intent(getApplication(), RegistrationIntentService.class);
                                    startService(intente);

                                } else {
                                    acceder.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                }

                        }else{
                            acceder.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            // Refused credentials restore the form and show the
                            // R.string.incorrecto text in a custom dialog.
                            DialogFragment newFragment = DialogoCustom.newInstance(getResources().getString(R.string.incorrecto));
                            newFragment.show(getSupportFragmentManager(), "custom");
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("err",error.toString());
                        acceder.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        helper.mostrar_msg("Error , comuniquese con el area de sistema");
                    }
                }){

                    @Override
                    protected Map<String,String> getParams() throws AuthFailureError {

                        Map<String,String> params = new HashMap<>();
                        params.put("usuario", usu);
                        params.put("password", pass);

                        return params;
                    }
                };

            final int socketTimeout = 60000;
            // Same single-attempt policy as registrar_token: a 60 second timeout and no retries.
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            stringRequest.setRetryPolicy(policy);
            requestQueue.add(stringRequest);

        }
    }
    /**
     * Returns true only for ConnectionResult.SUCCESS. A problem the user can fix shows Google's
     * error dialog and returns false. Any other problem logs, closes this activity and also
     * returns false.
     */
    private boolean checkPlayServices() {
        final GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        final int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.e(TAG, "Este dispositivo no es compatible.");
                finish();
            }
            return false;
        }
        return true;
    }
    /**
     * Below API 23 the permission is granted at install time, so the method returns true at once.
     * Otherwise it returns true when the permission is already granted. When it is not granted, it
     * returns false, and it asks for the permission only if no rationale should be shown first.
     */
    private boolean mayRequestPhoneStatePermission() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return true;

        if ((checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) ||
                (checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)) {

            if (shouldShowRequestPermissionRationale(android.Manifest.permission.READ_PHONE_STATE) ||
                    (shouldShowRequestPermissionRationale(android.Manifest.permission.READ_PHONE_STATE))) {

                    } else {
                requestPermissions(new String[]{android.Manifest.permission.READ_PHONE_STATE,android.Manifest.permission.READ_PHONE_STATE}, MY_PERMISSIONS);
            }

            return false;
        }

        return true;

    }
    /**
     * Writes six user fields to the default shared preferences. Each apply updates the in-memory
     * copy at once, so a read right after this call sees the new values even before they reach
     * disk.
     */
    public void save_SP(usuario usuarioLogueado){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putInt("usu_in11_cod",usuarioLogueado.getUsu_in11_cod()).apply();
        sp.edit().putString("usu_vc150_nom",usuarioLogueado.getUsu_vc150_nom()).apply();
        sp.edit().putString("usu_vc50_ape",usuarioLogueado.getUsu_vc50_ape()).apply();
        sp.edit().putString("usu_ch8_dni",usuarioLogueado.getUsu_ch8_dni()).apply();
        sp.edit().putString("usu_vc50_ema",usuarioLogueado.getUsu_vc50_ema()).apply();
        sp.edit().putString("usu_vc20_cel",usuarioLogueado.getUsu_vc20_cel()).apply();
    }

    /**
     * Return JSON Object Size calculado cuantos objetos vienen en cada json.
     **/
    public int validacion() {
        return jsonUsuario.getUsuario().size();
    }
    // Returns the user at the given position.
    public Object getGroup(int groupPosition) {
        return jsonUsuario.getUsuario().get(groupPosition);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.w("MainActivity", "onResume");
        // The same receiver is registered for both actions, and the single unregister call in
        // onPause removes both registrations. Broadcasts sent while the activity is paused are
        // therefore lost.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("RegistrationSuccess"));

        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("RegistrationError"));
    }
    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
    }
}
