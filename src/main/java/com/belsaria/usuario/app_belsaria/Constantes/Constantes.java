/*
 * Holds the server endpoint URLs as public static fields, which callers read as they build each
 * request. For example, ServerFile uses SAVE_EGRESO_FILE and recy_asistencia uses SAVE_ASISTENCIA.
 */
package com.belsaria.usuario.app_belsaria.Constantes;

/**
 * The fields are not final, so an assignment anywhere at runtime changes the URL for every later
 * request.
 */
public class Constantes {
    public static String VERIFICARACCESO="http://app.servicio.example/Login/verificarAcceso";
    public static String SAVETOKEN="http://app.servicio.example/Login/savetoken";
    public static String BUSCADORPROVEEDOR="http://app.servicio.example/proceso/autocompletadorproveedor";
    public static String OBTENERCUENTASERVICIO="http://app.servicio.example/proceso/obtener_data";
    public static String CARGARSUMINISTRO_DOCUMENTO="http://app.servicio.example/proceso/cargar_tdocumento";
    /**
     * SAVE_EGRESO and SAVE_EGRESO_FILE point to a different host and path layout from the other
     * entries.
     */
    public static String SAVE_EGRESO="http://servicio.example/Administrador/gasto/controllerapp.php";
    public static String SAVE_EGRESO_FILE="http://servicio.example/Administrador/gasto/dq.php";
    public static String MOSTRARENTIDADESUSUARIO="http://app.servicio.example/proceso/lista_entidades_adm";
    public static String ESTADOEGRESO="http://app.servicio.example/proceso/estado_gasto";

    public static String CERRARSESSION="http://app.servicio.example/Login/cerrarsession";
    public static String CONSUMO_AGUA="http://app.servicio.example/proceso/consumo_agua";
    public static String SAVE_LECTURA_AGUA="http://app.servicio.example/proceso/save_lectura_agua";
    public static String LISTAR_TRABAJADORES_ENTIDAD="http://app.servicio.example/proceso/trabajadores_por_entidad";
    public static String CONCEPTO_ASISTENCIA="http://app.servicio.example/proceso/concepto_asistencia";
    public static String SAVE_ASISTENCIA ="http://app.servicio.example/proceso/guardar_asistencia";
}
