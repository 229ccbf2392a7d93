/*
 * Shared string constants in two groups: registration and token status names, and user record
 * field names. Callers use them so the same literal is spelled the same way everywhere.
 */
package com.belsaria.usuario.app_belsaria.sp;

public class QuickstartPreferences {

    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";

    public static final String REGISTRATION_SUCCESS = "RegistrationSuccess";
    public static final String REGISTRATION_ERROR = "RegistrationError";

    /**
     * Each constant from ENTIDAD to USU_VC50_EMA equals its own name in lowercase, except
     * CODIGO_TOKEN, whose value is token.
     */
    public static final String ENTIDAD="entidad";
    public static final String IMEI = "imei";
    public static final String USU_IN11_COD = "usu_in11_cod";
    public static final String USU_VC50_APE="usu_vc50_ape";
    public static final String USU_VC150_NOM="usu_vc150_nom";
    public static final String CODIGO_TOKEN="token";
    public static final String USU_CH8_DNI="usu_ch8_dni";
    public static final String USU_VC20_CEL="usu_vc20_cel";
    public static final String USU_VC50_EMA="usu_vc50_ema";
}
