/*
 * Stand-in for the app's server (app.servicio.example and servicio.example), which can't be had
 * here. It listens on 127.0.0.1:80, answers every form POST that the app makes from a small
 * seeded data set, and keeps what is posted, so that a later read shows it. The JVM setting
 * -Djdk.net.hosts.file=stubs/hosts points both host names of Constantes at it.
 */
package servidor;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Servidor {

    record Usuario(int cod, String usuario, String password, String nom, String ape, String dni,
                   String ema, String cel, List<Integer> entidades) {}

    record Unidad(int cod, int entidad, String derec, double base) {}

    record Trabajador(String id, int entidad, String razsoc, String prvCod) {}

    record Proveedor(int cod, String nombre, List<Map<String, Object>> servicios, List<Map<String, Object>> suministros) {}

    private static HttpServer server;
    private static final Gson gson = new Gson();

    static final Map<Integer, String> entidades = Map.of(1, "EDIFICIO LOS PINOS", 2, "RESIDENCIAL EL SOL", 3, "CONDOMINIO LAS FLORES");
    static final List<Usuario> usuarios = List.of(
            new Usuario(1, "jperez", "clave123", "JUAN", "PEREZ", "40123456", "jperez@servicio.example", "987654321", List.of(1, 2)),
            new Usuario(2, "mrojas", "clave456", "MARIA", "ROJAS", "41234567", "mrojas@servicio.example", "912345678", List.of(3)));
    static final List<Unidad> unidades = List.of(new Unidad(101, 1, "Dpto 101", 100), new Unidad(102, 1, "Dpto 102", 250),
            new Unidad(103, 1, "Dpto 201", 80), new Unidad(201, 2, "Casa A", 500), new Unidad(202, 2, "Casa B", 420),
            new Unidad(301, 3, "Torre 1 - 101", 60));
    /** Month 1 is closed: it is shown read-only, with amounts. The administrator may close others. */
    public static final List<Integer> mesesCerrados = new CopyOnWriteArrayList<>(List.of(1));
    static final Map<Integer, String> validar = Map.of(1, "si", 2, "no", 3, "si");
    static final double PRECIO_M3 = 3.5;
    static final List<Trabajador> trabajadores = List.of(new Trabajador("1", 1, "CARLOS QUISPE MAMANI", "501"),
            new Trabajador("2", 1, "ROSA HUAMAN TORRES", "502"), new Trabajador("3", 2, "LUIS ALVAREZ PEREZ", "503"),
            new Trabajador("4", 3, "ANA FLORES DIAZ", "504"));
    static final List<Map<String, Object>> conceptos = List.of(concepto("1", "Asistencia", "concepto"),
            concepto("2", "Falta", "concepto"), concepto("3", "Tardanza", "concepto"), concepto("13", "Baja", "concepto"),
            concepto("21", "Renuncia", "motivo"), concepto("22", "Abandono de trabajo", "motivo"));
    static final Map<Integer, String> nombresConcepto = Map.of(1, "Servicios basicos", 2, "Mantenimiento");
    static final List<Proveedor> proveedores = List.of(
            new Proveedor(701, "SEDAPAL AGUA POTABLE", List.of(servicio(1, 11, "Agua potable")), List.of(suministro("2345678", 15))),
            new Proveedor(702, "LUZ DEL SUR SAA", List.of(servicio(1, 12, "Energia electrica")),
                    List.of(suministro("8899001", 20), suministro("8899002", 20))),
            new Proveedor(703, "LIMPIEZA TOTAL SAC", List.of(servicio(2, 21, "Limpieza de areas comunes"), servicio(2, 22, "Jardineria")),
                    List.of(suministro("Contrato 2026-01", 30))));
    static final List<Map<String, Object>> documentos = List.of(opcion(1, "Factura"), opcion(2, "Boleta de venta"),
            opcion(3, "Recibo por servicios"));

    /** Readings by "unidad-mes". */
    public static final Map<String, Double> lecturas = new ConcurrentHashMap<>();
    /** Attendance by "entidad|trabajador|fecha": the concept, reason and description saved. */
    public static final Map<String, Map<String, String>> asistencias = new ConcurrentHashMap<>();
    /** Push tokens by user code, as savetoken stores them. */
    public static final Map<String, Map<String, String>> tokens = new ConcurrentHashMap<>();
    public static final List<Map<String, Object>> egresos = new ArrayList<>();
    /** Uploaded document photos by expense code. */
    public static final Map<Integer, byte[]> archivos = new ConcurrentHashMap<>();

    static {
        double[] enero = {115, 270, 90, 530, 440, 70};
        for (int i = 0; i < unidades.size(); i++) {
            lecturas.put(unidades.get(i).cod() + "-1", enero[i]);
        }
        guardarEgreso(formulario("proveedor=701&entidad=1&usuario=1&especifica=11&suministro=2345678&tipo_documento=3"
                + "&serie=R001&numero=4455&fecha_emision=2026-11-05&monto=350.5&comentario=Agua+de+octubre"));
        egresos.get(0).put("egr_in1_est", 2);
        egresos.get(0).put("parcial_egreso", List.of(parcial("2026-11-10", "OP-1001", "BCP", 200.0),
                parcial("2026-11-20", "OP-1002", "BCP", 150.5)));
    }

    /** Starts the stand-in once; later calls find it running. */
    public static synchronized void iniciar() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", Servidor::atender);
        server.start();
    }

    /** Stops the stand-in, as a lost connection does; the next iniciar starts it again. */
    public static synchronized void detener() {
        server.stop(0);
        server = null;
    }

    public static void main(String[] args) throws IOException {
        iniciar();
    }

    private static void atender(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String tipo = ex.getRequestHeaders().getFirst("Content-Type");
        Object respuesta;
        synchronized (Servidor.class) {
            respuesta = tipo != null && tipo.startsWith("multipart/form-data")
                    ? subir(partes(body, tipo))
                    : responder(ex.getRequestURI().getPath(), formulario(new String(body, StandardCharsets.UTF_8)));
        }
        byte[] salida = gson.toJson(respuesta).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(respuesta == null ? 404 : 200, salida.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(salida);
        }
    }

    public static Object responder(String ruta, Map<String, String> p) {
        switch (ruta) {
            case "/Login/verificarAcceso": {
                List<Object> lista = new ArrayList<>();
                for (Usuario u : usuarios) {
                    if (u.usuario().equals(p.get("usuario")) && u.password().equals(p.get("password"))) {
                        lista.add(mapa("usu_in11_cod", u.cod(), "usu_vc150_nom", u.nom(), "usu_vc50_ape", u.ape(),
                                "usu_ch8_dni", u.dni(), "usu_vc50_ema", u.ema(), "usu_vc20_cel", u.cel()));
                    }
                }
                return mapa("usuario", lista);
            }
            case "/Login/savetoken":
                tokens.put(p.get("cod_usuario"), p);
                return mapa("msg", "si");
            case "/Login/cerrarsession":
                tokens.remove(p.get("usuario"));
                return mapa("msg", "si");
            case "/proceso/lista_entidades_adm": {
                List<Object> lista = new ArrayList<>();
                for (Usuario u : usuarios) {
                    if (String.valueOf(u.cod()).equals(p.get("usuario"))) {
                        for (int e : u.entidades()) {
                            lista.add(mapa("eni_in11_cod", e, "eni_vc100_des", entidades.get(e)));
                        }
                    }
                }
                return mapa("entidades", lista);
            }
            case "/proceso/consumo_agua":
                return consumoAgua(Integer.parseInt(p.get("entidad")), Integer.parseInt(p.get("mes")));
            case "/proceso/save_lectura_agua": {
                int mes = Integer.parseInt(p.get("mes"));
                if (mesesCerrados.contains(mes)) {
                    return mapa("msg", "no");
                }
                lecturas.put(p.get("unidad") + "-" + mes, Double.parseDouble(p.get("lectura_actual")));
                return mapa("msg", "si");
            }
            case "/proceso/trabajadores_por_entidad": {
                List<Object> lista = new ArrayList<>();
                for (Trabajador t : trabajadores) {
                    if (String.valueOf(t.entidad()).equals(p.get("entidad"))) {
                        Map<String, String> guardada = asistencias.get(t.entidad() + "|" + t.id() + "|" + p.get("fecha"));
                        lista.add(mapa("id", t.id(), "prv_vc200_razsoc", t.razsoc(), "prv_in11_cod", t.prvCod(),
                                "concepto", guardada == null ? "" : guardada.get("descripcion_concepto")));
                    }
                }
                return mapa("trabajadores", lista);
            }
            case "/proceso/concepto_asistencia":
                return mapa("conceptos", conceptos);
            case "/proceso/guardar_asistencia": {
                for (Map<String, Object> c : conceptos) {
                    if (c.get("id_concepto_asis").equals(p.get("concepto"))) {
                        Map<String, String> guardada = new HashMap<>(p);
                        guardada.put("descripcion_concepto", (String) c.get("descripcion"));
                        asistencias.put(p.get("entidad") + "|" + p.get("usuario") + "|" + p.get("fecha"), guardada);
                        return mapa("msg", "si");
                    }
                }
                return mapa("msg", "no");
            }
            case "/proceso/autocompletadorproveedor": {
                List<Object> lista = new ArrayList<>();
                for (Proveedor pr : proveedores) {
                    if (pr.nombre().toLowerCase().contains(p.getOrDefault("sletra", "").toLowerCase())) {
                        lista.add(mapa("prv_in11_cod", pr.cod(), "proveedor", pr.nombre()));
                    }
                }
                return mapa("provedores", lista);
            }
            case "/proceso/obtener_data": {
                Proveedor pr = proveedor(p.get("proveedor"));
                return mapa("servicios", pr == null ? List.of() : pr.servicios());
            }
            case "/proceso/cargar_tdocumento": {
                Proveedor pr = proveedor(p.get("proveedor"));
                return mapa("suministros", pr == null ? List.of() : pr.suministros(), "documentos", documentos);
            }
            case "/proceso/estado_gasto":
                for (Map<String, Object> e : egresos) {
                    if (e.get("egr_vc50_nroser").equals(p.get("egr_vc50_nroser")) && e.get("egr_vc20_nrodoc").equals(p.get("egr_vc20_nrodoc"))
                            && (p.getOrDefault("egr_da_fecemi", "").isEmpty() || e.get("egr_da_fecemi").equals(p.get("egr_da_fecemi")))
                            && (p.getOrDefault("proveedor", "0").equals("0") || String.valueOf(e.get("proveedor")).equals(p.get("proveedor")))) {
                        return mapa("msg", "si", "egreso", mapa("cuenta", e.get("cuenta"), "prv_vc200_razsoc", e.get("prv_vc200_razsoc"),
                                "eni_vc100_des", e.get("eni_vc100_des"), "egr_te_com", e.get("egr_te_com"),
                                "egr_do_imp", e.get("egr_do_imp"), "egr_in1_est", e.get("egr_in1_est")),
                                "parcial_egreso", e.get("parcial_egreso"));
                    }
                }
                return mapa("msg", "no");
            case "/Administrador/gasto/controllerapp.php":
                return guardarEgreso(p);
            default:
                return null;
        }
    }

    static Map<String, Object> consumoAgua(int entidad, int mes) {
        List<Object> lista = new ArrayList<>();
        double suma = 0;
        int cuenta = 0;
        for (Unidad u : unidades) {
            if (u.entidad() != entidad) {
                continue;
            }
            double anterior = u.base();
            double consumos = 0;
            int meses = 0;
            for (int m = 1; m < mes; m++) {
                Double lectura = lecturas.get(u.cod() + "-" + m);
                if (lectura != null) {
                    consumos += lectura - anterior;
                    meses++;
                    anterior = lectura;
                }
            }
            double promedio = meses == 0 ? 0 : consumos / meses;
            suma += promedio;
            cuenta++;
            Double actual = lecturas.get(u.cod() + "-" + mes);
            lista.add(mapa("cod_unidad", u.cod(), "derec", u.derec(), "cns_do_lec", numero(anterior),
                    "actual", actual == null ? "" : numero(actual), "promedio", numero(promedio)));
        }
        return mapa("unidades", lista, "precio_m3", PRECIO_M3, "flag", mesesCerrados.contains(mes) ? "no" : "si",
                "promedio_general", numero(cuenta == 0 ? 0 : suma / cuenta), "validar", validar.get(entidad));
    }

    static Map<String, Object> guardarEgreso(Map<String, String> p) {
        Proveedor pr = proveedor(p.get("proveedor"));
        String entidad = entidades.get(Integer.parseInt(p.get("entidad")));
        Map<String, Object> servicio = null;
        for (Map<String, Object> s : pr == null ? List.<Map<String, Object>>of() : pr.servicios()) {
            if (String.valueOf(s.get("especifica")).equals(p.get("especifica"))) {
                servicio = s;
            }
        }
        String documento = null;
        for (Map<String, Object> d : documentos) {
            if (String.valueOf(d.get("value")).equals(p.get("tipo_documento"))) {
                documento = (String) d.get("description");
            }
        }
        if (servicio == null || entidad == null || documento == null) {
            return mapa("msg", "no");
        }
        Map<String, Object> egreso = new LinkedHashMap<>();
        egreso.put("codegreso", egresos.size() + 1);
        egreso.put("proveedor", pr.cod());
        egreso.put("usuario", Integer.parseInt(p.get("usuario")));
        egreso.put("cuenta", p.get("suministro"));
        egreso.put("prv_vc200_razsoc", pr.nombre());
        egreso.put("eni_vc100_des", entidad);
        egreso.put("egr_te_com", p.get("comentario"));
        egreso.put("egr_do_imp", Double.parseDouble(p.get("monto")));
        egreso.put("egr_in1_est", 1);
        egreso.put("egr_vc100_tipdoc", documento);
        egreso.put("egr_vc50_nroser", p.get("serie"));
        egreso.put("egr_vc20_nrodoc", p.get("numero"));
        egreso.put("egr_da_fecemi", p.get("fecha_emision"));
        egreso.put("cog_vc50_des", servicio.get("descripcion"));
        egreso.put("con_vc200_des", nombresConcepto.get((Integer) servicio.get("concepto")));
        egreso.put("parcial_egreso", List.of());
        egresos.add(egreso);
        return mapa("msg", "si", "codegreso", egreso.get("codegreso"));
    }

    /** dq.php: the document photo of an expense, as ServerFile sends it. */
    static Object subir(Map<String, byte[]> partes) {
        int codigo = Integer.parseInt(new String(partes.get("codegreso"), StandardCharsets.UTF_8));
        if (codigo < 1 || codigo > egresos.size() || partes.get("myfile1") == null) {
            return mapa("msg", "no");
        }
        archivos.put(codigo, partes.get("myfile1"));
        egresos.get(codigo - 1).put("orientacion", new String(partes.get("porientacion"), StandardCharsets.UTF_8));
        return mapa("msg", "si");
    }

    static Map<String, String> formulario(String cuerpo) {
        Map<String, String> p = new HashMap<>();
        for (String par : cuerpo.split("&")) {
            int igual = par.indexOf('=');
            if (igual > 0) {
                p.put(URLDecoder.decode(par.substring(0, igual), StandardCharsets.UTF_8),
                        URLDecoder.decode(par.substring(igual + 1), StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    static Map<String, byte[]> partes(byte[] cuerpo, String tipo) {
        String limite = "--" + tipo.substring(tipo.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
        String texto = new String(cuerpo, StandardCharsets.ISO_8859_1);
        Map<String, byte[]> partes = new HashMap<>();
        for (String parte : texto.split(java.util.regex.Pattern.quote(limite))) {
            int fin = parte.indexOf("\r\n\r\n");
            int nombre = parte.indexOf("name=\"");
            if (fin < 0 || nombre < 0 || nombre > fin) {
                continue;
            }
            String contenido = parte.substring(fin + 4, parte.length() - 2);
            partes.put(parte.substring(nombre + 6, parte.indexOf('"', nombre + 6)), contenido.getBytes(StandardCharsets.ISO_8859_1));
        }
        return partes;
    }

    static Proveedor proveedor(String codigo) {
        for (Proveedor pr : proveedores) {
            if (String.valueOf(pr.cod()).equals(codigo)) {
                return pr;
            }
        }
        return null;
    }

    static String numero(double valor) {
        return new BigDecimal(String.valueOf(valor)).stripTrailingZeros().toPlainString();
    }

    static Map<String, Object> mapa(Object... pares) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < pares.length; i += 2) {
            m.put((String) pares[i], pares[i + 1]);
        }
        return m;
    }

    static Map<String, Object> concepto(String id, String descripcion, String tipo) {
        return mapa("id_concepto_asis", id, "descripcion", descripcion, "tipo", tipo);
    }

    static Map<String, Object> servicio(int concepto, int especifica, String descripcion) {
        return mapa("concepto", concepto, "especifica", especifica, "descripcion", descripcion);
    }

    static Map<String, Object> suministro(String suministro, int diaVencimiento) {
        return mapa("suministro", suministro, "dia_vencimiento", diaVencimiento);
    }

    static Map<String, Object> opcion(int value, String description) {
        return mapa("value", value, "description", description);
    }

    static Map<String, Object> parcial(String fecha, String operacion, String banco, double importe) {
        return mapa("epa_da_fecpag", fecha, "epa_vc30_nroope", operacion, "epa_vc60_ban", banco, "epa_do_imp", importe);
    }
}
