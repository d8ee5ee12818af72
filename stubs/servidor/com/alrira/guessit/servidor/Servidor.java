// Stand-in for the game's PHP backend (wsXxx.php web services), kept in memory and seeded from
// stubs/datos.txt, for the tests and the start. Only the JDK and org.json.
package com.alrira.guessit.servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import org.json.JSONArray;
import org.json.JSONObject;

public class Servidor {
    /** Id of this game in the apps table. */
    public static final String ID_APP = "AP00000005";

    public static class Usuario {
        public String id, alias, publicidadGuessit = "SI";
        public int puntos, puntosTotales, puntosGastados;
        public final Set<String> apps = new LinkedHashSet<>();
        public Usuario(String id, String alias) { this.id = id; this.alias = alias; }
    }
    public static class Mazo {
        public String idCT, idMZ, nombre; public int precio;
    }
    public static class Carta {
        public String idMZ, nombre, nivel;
    }
    public static class App {
        public String idApp, titulo, subtitulo, rutaIcono, icono, color, esferas, promocion,
                esferasPromocion, validez, enlace, activo;
    }

    public final Map<String, String> categorias = new LinkedHashMap<>();   // idCT -> nombre
    public final List<Mazo> mazos = new ArrayList<>();
    public final List<Carta> cartas = new ArrayList<>();
    public final List<App> apps = new ArrayList<>();
    public final Map<String, Usuario> usuarios = new LinkedHashMap<>();
    public final Map<String, Integer> anuncios = new HashMap<>();          // idUser|idApp|fecha -> vistos
    public final Map<String, Integer> accesos = new HashMap<>();           // idUser|idApp|fecha -> accesos
    public final Map<String, Map<String, String>> adquiridos = new HashMap<>(); // idUser -> idMZ -> SI/NO
    public final List<String> historial = new ArrayList<>();
    public Random azar = new Random();

    private final HttpServer http;
    private int atendidas;

    public Servidor(int puerto) throws IOException {
        for (String linea : Files.readAllLines(Path.of("stubs/datos.txt"), StandardCharsets.UTF_8)) {
            if (linea.isBlank() || linea.startsWith("#")) continue;
            String[] c = linea.split("\\|", -1);
            switch (c[0]) {
                case "CT" -> categorias.put(c[1], c[2]);
                case "MZ" -> {
                    Mazo m = new Mazo();
                    m.idMZ = c[1]; m.idCT = c[2]; m.nombre = c[3]; m.precio = Integer.parseInt(c[4]);
                    mazos.add(m);
                }
                case "CA" -> {
                    for (String nombre : c[3].split(";")) {
                        Carta ca = new Carta();
                        ca.idMZ = c[1]; ca.nivel = c[2]; ca.nombre = nombre;
                        cartas.add(ca);
                    }
                }
                case "AP" -> {
                    App a = new App();
                    a.idApp = c[1]; a.titulo = c[2]; a.subtitulo = c[3]; a.rutaIcono = c[4]; a.icono = c[5];
                    a.color = c[6]; a.esferas = c[7]; a.promocion = c[8]; a.esferasPromocion = c[9];
                    a.validez = c[10]; a.enlace = c[11]; a.activo = c[12];
                    apps.add(a);
                }
                default -> throw new IOException("stubs/datos.txt: línea desconocida: " + linea);
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
        http.createContext("/", this::atender);
    }

    public void iniciar() { http.start(); }
    public void parar() { http.stop(0); }
    public int puerto() { return http.getAddress().getPort(); }
    /** How many requests have been answered: Arranque.esperar waits until it stops growing. */
    public synchronized int atendidas() { return atendidas; }

    private void atender(HttpExchange ex) throws IOException {
        int estado = 200;
        String cuerpo;
        try {
            String ruta = ex.getRequestURI().getPath();
            Map<String, String> q = parametros(ex.getRequestURI().getRawQuery());
            JSONObject r;
            synchronized (this) { r = responder(ruta.substring(ruta.lastIndexOf('/') + 1), q); }
            if (r == null) { estado = 404; r = new JSONObject().put("error", "no existe " + ruta); }
            cuerpo = r.toString();
        } catch (Exception e) {
            estado = 400;
            cuerpo = "{\"error\":" + JSONObject.quote(String.valueOf(e)) + "}";
        }
        byte[] b = cuerpo.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(estado, b.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(b); }
        synchronized (this) { atendidas++; }
    }

    private static Map<String, String> parametros(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        // The request line is read as ISO-8859-1: bring raw UTF-8 bytes back to characters.
        raw = new String(raw.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        for (String par : raw.split("&")) {
            if (par.isEmpty()) continue;
            String[] kv = par.split("=", 2);
            q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return q;
    }

    /** Answer of one endpoint, or null when it does not exist. Called holding the lock. */
    private JSONObject responder(String ws, Map<String, String> q) throws Exception {
        String idUser = q.getOrDefault("idUser", "");
        String dia = idUser + "|" + q.get("idApp") + "|" + q.get("fecha");
        Usuario u = usuarios.get(idUser);
        JSONArray lista = new JSONArray();
        switch (ws) {
            case "wsHistorial.php":
                historial.add(String.join("|", q.get("id"), q.get("idApp"), q.get("fecha"), q.get("hora"),
                        q.get("movimiento"), q.get("observaciones"), q.get("cantidad")));
                return new JSONObject();
            case "wsNuevoUsuario.php": {
                Usuario nu = usuarios.computeIfAbsent(q.getOrDefault("id", ""), id -> new Usuario(id, q.getOrDefault("alias", "")));
                nu.apps.add(ID_APP);
            }   // answers as wsExisteUsuario
            case "wsExisteUsuario.php": {
                Usuario e = usuarios.get(q.getOrDefault("id", ""));
                lista.put(e == null ? new JSONObject().put("id", "0") : new JSONObject().put("id", e.id)
                        .put("alias", e.alias).put("puntos", e.puntos).put("puntosTotales", e.puntosTotales)
                        .put("puntosGastados", e.puntosGastados).put("publicidadGuessit", e.publicidadGuessit));
                return new JSONObject().put("usuarios", lista);
            }
            case "wsControlAnuncios.php": {
                Integer vistos = anuncios.get(dia);
                lista.put(vistos == null ? new JSONObject().put("idUser", "0")
                        : new JSONObject().put("idUser", idUser).put("anunciosVistos", vistos));
                return new JSONObject().put("anuncios", lista);
            }
            case "wsActualizarControlAnuncios.php":
                anuncios.put(dia, Integer.parseInt(q.get("cantidad")));
                return new JSONObject();
            case "wsConsultarMazosAdquiridos.php":
                for (Map.Entry<String, String> m : adquiridos.getOrDefault(idUser, Map.of()).entrySet())
                    lista.put(new JSONObject().put("idMZ", m.getKey()).put("activo", m.getValue()));
                return new JSONObject().put("resultado", lista);
            case "wsConsultarResumenMazos.php": {
                String idCT = q.getOrDefault("idCT", "");
                for (Mazo m : mazos) {
                    if (!idCT.isEmpty() && !idCT.equals(m.idCT)) continue;
                    int f = 0, n = 0, d = 0;
                    for (Carta c : cartas) {
                        if (!c.idMZ.equals(m.idMZ)) continue;
                        if (c.nivel.equals("f")) f++; else if (c.nivel.equals("n")) n++; else if (c.nivel.equals("d")) d++;
                    }
                    lista.put(new JSONObject().put("idCT", m.idCT).put("idMZ", m.idMZ).put("nombreMZ", m.nombre)
                            .put("precio", m.precio).put("contF", f).put("contN", n).put("contD", d)
                            .put("contTotal", f + n + d));
                }
                return new JSONObject().put("resumen", lista);
            }
            case "wsActivarDesactivarMazos.php": {
                Map<String, String> suyos = adquiridos.get(idUser);
                if (suyos != null && suyos.containsKey(q.get("idMZ"))) suyos.put(q.get("idMZ"), q.get("activo"));
                return new JSONObject();
            }
            case "wsComprarMazos.php":
                adquiridos.computeIfAbsent(idUser, k -> new LinkedHashMap<>()).put(q.get("idMZ"), "SI");
                return new JSONObject();
            case "wsActualizarPuntos.php", "wsQuitarPublicidad.php":
                if (u != null) {
                    u.puntos = Integer.parseInt(q.get("puntos"));
                    u.puntosGastados = Integer.parseInt(q.get("puntosGastados"));
                    u.puntosTotales = Integer.parseInt(q.get("puntosTotales"));
                    if (ws.equals("wsQuitarPublicidad.php")) u.publicidadGuessit = "NO";
                }
                return new JSONObject();
            case "wsExisteAlias.php": {
                String alias = q.getOrDefault("alias", "");
                boolean existe = usuarios.values().stream().anyMatch(o -> !o.id.equals(idUser) && alias.equals(o.alias));
                if (!existe && u != null) u.alias = alias;
                lista.put(new JSONObject().put("alias", existe ? "EXISTE" : "MODIFICADO"));
                return new JSONObject().put("usuarios", lista);
            }
            case "wsConsultarApps.php":
                for (App a : apps)
                    lista.put(new JSONObject().put("idApp", a.idApp).put("titulo", a.titulo).put("subtitulo", a.subtitulo)
                            .put("rutaIcono", a.rutaIcono).put("icono", a.icono).put("color", a.color)
                            .put("esferas", a.esferas).put("promocion", a.promocion)
                            .put("esferasPromocion", a.esferasPromocion).put("validez", a.validez)
                            .put("enlace", a.enlace).put("activo", a.activo));
                return new JSONObject().put("apps", lista);
            case "wsConsultarAppsUsuario.php":
                if (u != null) for (String a : u.apps) lista.put(new JSONObject().put("idApp", a));
                return new JSONObject().put("resumen", lista);
            case "wsPrimerAccesoDia.php":
                lista.put(new JSONObject().put("count(idUser)", accesos.merge(dia, 1, Integer::sum)));
                return new JSONObject().put("accesos", lista);
            case "wsUsuarioOtrasApp.php": {
                long otras = u == null ? 0 : u.apps.stream().filter(a -> !a.equals(q.get("idApp"))).count();
                lista.put(new JSONObject().put("count(idUser)", otras));
                return new JSONObject().put("usuarios", lista);
            }
            case "wsObtenerCartasRandom.php": {
                Set<String> deMazos = new HashSet<>(Arrays.asList(q.getOrDefault("mazos", "").split(",")));
                List<String> elegibles = new ArrayList<>(new LinkedHashSet<>(cartas.stream()
                        .filter(c -> deMazos.contains(c.idMZ) && c.nivel.equals(q.get("nivel"))).map(c -> c.nombre).toList()));
                Collections.shuffle(elegibles, azar);
                int cantidad = Math.max(0, Integer.parseInt(q.getOrDefault("cantidad", "0")));
                for (String nombre : elegibles.subList(0, Math.min(cantidad, elegibles.size())))
                    lista.put(new JSONObject().put("nombre_ca", nombre));
                return new JSONObject().put("cartas", lista);
            }
            case "wsConsultarCartas.php":
                for (Carta c : cartas)
                    if (c.idMZ.equals(q.get("idMZ"))) lista.put(new JSONObject().put("nombre_ca", c.nombre).put("nivel", c.nivel));
                return new JSONObject().put("cartas", lista);
            default:
                return null;
        }
    }
}
