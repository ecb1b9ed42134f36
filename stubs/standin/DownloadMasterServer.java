// Stand-in for the router's Download Master web console: a small working replacement run on 127.0.0.1
// for tests and the start command, its task list kept in memory. It serves check.asp / Logout.asp
// (cookie login; Basic auth is taken too), dm_print_status.cgi (a ["id","name",...] row a line),
// dm_apply.cgi (add or control tasks: ACK_SUCESS) and dm_uploadbt.cgi (a .torrent: ACK_SUCESS, or
// BT_ACK_SUCESS= and an "index#file#size" line for each file to choose from, then the choice).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class DownloadMasterServer {
    static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String OK = "ACK_SUCESS";
    private static final String FAIL = "ACK_FAIL";

    public volatile boolean acceptGetLogin = true, acceptPostLogin = true;

    private final String login, password;
    private final List<String[]> rows = new ArrayList<String[]>();
    private final Map<String, List<String>> chosen = new HashMap<String, List<String>>();
    private final Map<String, Pending> pending = new HashMap<String, Pending>(); // by uploaded file name
    private final Set<String> tokens = new HashSet<String>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1;
    private HttpServer server;

    public DownloadMasterServer(String login, String password) {
        this.login = login;
        this.password = password;
    }

    public int start(int port) throws IOException {
        server = serve(port, this::handle);
        return server.getAddress().getPort();
    }

    /** An HTTP server on 127.0.0.1 (port 0: any free one) handing every request to the handler. */
    static HttpServer serve(int port, HttpHandler handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ex -> {
            try {
                handler.handle(ex);
            } catch (RuntimeException e) {
                send(ex, 500, "text/plain", e.toString());
            } finally {
                ex.close();
            }
        });
        server.start();
        return server;
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    /**
     * Tasks live only in memory and never run. Progress, status and speeds change only through
     * setTask, setSpeeds and control requests, whereas the router updates them as it downloads.
     */
    public synchronized String addTask(String name, String progress, String size, String status) {
        String id = String.valueOf(nextId++);
        rows.add(new String[]{id, name, progress, size, status, "BT", "00:00:00", "0 KB/s", "0 KB/s", "0", ""});
        return id;
    }

    public synchronized void setTask(String id, String progress, String status) {
        String[] row = find(id);
        if (row == null) throw new IllegalArgumentException("no task " + id);
        row[2] = progress;
        row[4] = status;
    }

    public synchronized void setSpeeds(String id, String up, String down) {
        String[] row = find(id);
        if (row == null) throw new IllegalArgumentException("no task " + id);
        row[7] = up;
        row[8] = down;
    }

    public synchronized List<String[]> tasks() {
        List<String[]> copy = new ArrayList<String[]>();
        for (String[] r : rows) copy.add(r.clone());
        return copy;
    }

    public synchronized List<String> chosenFiles(String taskId) {
        List<String> files = chosen.get(taskId);
        return files == null ? new ArrayList<String>() : new ArrayList<String>(files);
    }

    private String[] find(String id) {
        for (String[] r : rows) if (r[0].equals(id)) return r;
        return null;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/downloadmaster")) path = path.substring("/downloadmaster".length());
        boolean post = "POST".equalsIgnoreCase(ex.getRequestMethod());
        if (path.equals("/check.asp")) {
            boolean ok;
            if (post) {
                Map<String, String> form = query(new String(readAll(ex.getRequestBody()), UTF8));
                ok = acceptPostLogin && login.equals(unbase64(form.get("login_username")))
                        && password.equals(unbase64(form.get("login_passwd")));
            } else {
                Map<String, String> q = query(ex.getRequestURI().getRawQuery());
                ok = acceptGetLogin && login.equals(q.get("login_username")) && password.equals(q.get("login_passwd"));
            }
            if (ok) {
                String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
                synchronized (this) { tokens.add(token); }
                ex.getResponseHeaders().add("Set-Cookie", "asus_token=" + token + "; HttpOnly;");
            }
            send(ex, 200, "text/html", "");
        } else if (path.equals("/Logout.asp")) {
            String token = cookieToken(ex);
            if (token != null) {
                synchronized (this) { tokens.remove(token); }
                ex.getResponseHeaders().add("Location", "/");
                send(ex, 307, "text/html", "");
            } else {
                send(ex, 200, "text/html", "");
            }
        } else if (!path.equals("/dm_print_status.cgi") && !path.equals("/dm_apply.cgi") && !path.equals("/dm_uploadbt.cgi")) {
            send(ex, 404, "text/plain", "not found");
        } else if (cookieToken(ex) == null && !basicOk(ex.getRequestHeaders().getFirst("Authorization"))) {
            send(ex, 401, "text/plain", "unauthorized");
        } else if (path.equals("/dm_print_status.cgi")) {
            send(ex, 200, "text/plain", list());
        } else if (path.equals("/dm_apply.cgi")) {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (post) q.putAll(query(new String(readAll(ex.getRequestBody()), UTF8)));
            int code = apply(q);
            send(ex, code, "text/plain", code == 200 ? OK : code == 404 ? "no such task" : "bad request");
        } else if (post) {
            Part file = multipart(ex).get("file");
            send(ex, 200, "text/plain", file == null ? FAIL : upload(file.filename, file.data));
        } else {
            String raw = ex.getRequestURI().getRawQuery();
            send(ex, 200, "text/plain", confirm(rawValue(raw, "filename"), query(raw).get("download_type")));
        }
    }

    private synchronized String list() {
        StringBuilder sb = new StringBuilder();
        for (String[] r : rows) {
            sb.append('[');
            for (int i = 0; i < r.length; i++) {
                if (i > 0) sb.append(',');
                sb.append('"').append(r[i].replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
            }
            sb.append("]\n");
        }
        return sb.toString();
    }

    private synchronized int apply(Map<String, String> q) {
        String mode = q.get("action_mode"), ctrl = q.get("dm_ctrl");
        if ("DM_ADD".equals(mode)) {
            String link = q.get("usb_dm_url");
            if (link == null || link.isEmpty()) return 400;
            // Unlike the router, this stub fetches nothing from the link, so the task stays at
            // size 0 B and progress 0 until setTask changes it.
            addTask(linkName(link), "0", "0 B", "Downloading");
            return 200;
        }
        if (!"DM_CTRL".equals(mode) || ctrl == null) return 400;
        if (ctrl.equals("paused") || ctrl.equals("start") || ctrl.equals("cancel")) {
            String[] row = find(q.get("task_id") == null ? "" : q.get("task_id"));
            if (row == null) return 404;
            if (ctrl.equals("cancel")) rows.remove(row);
            else row[4] = ctrl.equals("paused") ? "Paused" : "Downloading";
        } else if (ctrl.equals("pause_all") || ctrl.equals("start_all")) {
            String from = ctrl.equals("pause_all") ? "Downloading" : "Paused";
            for (String[] r : rows) if (r[4].equals(from)) r[4] = ctrl.equals("pause_all") ? "Paused" : "Downloading";
        } else if (ctrl.equals("clear")) {
            for (int i = rows.size() - 1; i >= 0; i--) {
                String[] r = rows.get(i);
                if (r[4].equals("Finished") || r[4].equals("Completed") || isOne(r[2])) rows.remove(i);
            }
        } else {
            return 400;
        }
        return 200;
    }

    private static boolean isOne(String progress) {
        try {
            return Double.parseDouble(progress) == 1.0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static String linkName(String link) {
        if (link.startsWith("magnet:")) {
            int q = link.indexOf('?');
            String dn = q < 0 ? null : query(link.substring(q + 1)).get("dn");
            return dn == null || dn.isEmpty() ? link : dn;
        }
        String p = link.replaceAll("[?#].*$", "");
        String last = p.substring(p.lastIndexOf('/') + 1);
        return last.isEmpty() ? link : decode(last, false);
    }

    private static final class Pending {
        String name;
        final List<String> files = new ArrayList<String>();
        final List<Long> sizes = new ArrayList<Long>();
    }

    private synchronized String upload(String fileName, byte[] data) {
        Pending t = new Pending();
        try {
            // Only the torrent's info dictionary is read, for names and sizes; no peer is
            // contacted and no data is downloaded.
            Map<?, ?> info = (Map<?, ?>) ((Map<?, ?>) new Bencode(data).next()).get("info");
            t.name = new String((byte[]) info.get("name"), UTF8);
            if (info.get("files") == null) {
                t.files.add(t.name);
                t.sizes.add((Long) info.get("length"));
            } else {
                for (Object o : (List<?>) info.get("files")) {
                    Map<?, ?> f = (Map<?, ?>) o;
                    StringBuilder p = new StringBuilder();
                    for (Object seg : (List<?>) f.get("path")) p.append(p.length() > 0 ? "/" : "").append(new String((byte[]) seg, UTF8));
                    t.files.add(p.toString());
                    t.sizes.add((Long) f.get("length"));
                }
            }
        } catch (RuntimeException e) { // not bencode, no info dict, wrong types
            return FAIL;
        }
        if (t.files.isEmpty() || t.sizes.contains(null)) return FAIL;
        if (t.files.size() == 1) {
            addTask(t.name, "0", sizeText(t.sizes.get(0)), "Downloading");
            return OK;
        }
        pending.put(fileName, t);
        StringBuilder sb = new StringBuilder("BT_ACK_SUCESS=").append(fileName).append('\n');
        for (int i = 0; i < t.files.size(); i++) sb.append(i).append('#').append(t.files.get(i)).append('#').append(sizeText(t.sizes.get(i))).append('\n');
        return sb.toString();
    }

    /** rawName: the filename query value as sent; '+' is tried literally first (OkHttp sends it encoded-as-is). */
    private synchronized String confirm(String rawName, String type) {
        String key = rawName == null ? null : decode(rawName, false);
        if (key != null && !pending.containsKey(key)) key = decode(rawName, true);
        Pending t = key == null ? null : pending.get(key);
        if (t == null || type == null) return FAIL;
        List<String> picked = new ArrayList<String>();
        long total = 0;
        for (int i = 0; i < t.files.size(); i++) {
            boolean take = type.equalsIgnoreCase("All");
            for (String id : type.split("#")) take |= id.trim().equals(String.valueOf(i));
            if (take) {
                picked.add(t.files.get(i));
                total += t.sizes.get(i);
            }
        }
        if (picked.isEmpty()) return FAIL;
        pending.remove(key);
        chosen.put(addTask(t.name, "0", sizeText(total), "Downloading"), picked);
        return OK;
    }

    private synchronized String cookieToken(HttpExchange ex) {
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        if (headers == null) return null;
        for (String h : headers)
            for (String pair : h.split(";")) {
                String v = pair.substring(pair.indexOf('=') + 1).trim();
                if (tokens.contains(v)) return v;
            }
        return null;
    }

    private boolean basicOk(String header) {
        if (header == null || !header.startsWith("Basic ")) return false;
        try {
            return (login + ":" + password).equals(new String(Base64.getMimeDecoder().decode(header.substring(6).trim()), UTF8));
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private static String unbase64(String s) {
        if (s == null) return null;
        try {
            return new String(Base64.getMimeDecoder().decode(s), UTF8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    // ---- small helpers, also used by NnmClubServer ----

    static String sizeText(long bytes) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double v = bytes;
        int u = 0;
        while (v >= 1024 && u < units.length - 1) {
            v /= 1024;
            u++;
        }
        String s = u == 0 ? String.valueOf(bytes) : String.format(Locale.US, "%.1f", v);
        if (s.endsWith(".0")) s = s.substring(0, s.length() - 2);
        return s + " " + units[u];
    }

    static String decode(String s, boolean plusIsSpace) {
        try {
            return URLDecoder.decode(plusIsSpace ? s : s.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        if (raw == null) return m;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            m.put(decode(eq < 0 ? pair : pair.substring(0, eq), true), eq < 0 ? "" : decode(pair.substring(eq + 1), true));
        }
        return m;
    }

    private static String rawValue(String raw, String key) {
        if (raw == null) return null;
        for (String pair : raw.split("&")) if (pair.startsWith(key + "=")) return pair.substring(key.length() + 1);
        return null;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(UTF8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(body);
            os.close();
        }
    }

    static final class Part {
        String filename;
        byte[] data;
    }

    /** Parts of a multipart/form-data body by name; bytes as sent. */
    static Map<String, Part> multipart(HttpExchange ex) throws IOException {
        Map<String, Part> parts = new HashMap<String, Part>();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) return parts;
        String boundary = type.substring(b + 9).split(";")[0].trim().replace("\"", "");
        byte[] body = readAll(ex.getRequestBody());
        byte[] delim = ("--" + boundary).getBytes(UTF8);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(UTF8), start);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(UTF8), headEnd < 0 ? start : headEnd);
            if (headEnd < 0 || next < 0) break;
            String headers = new String(body, start, headEnd - start, UTF8);
            String name = null, filename = null;
            for (String line : headers.split("\r\n")) {
                if (!line.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) continue;
                name = attr(line, "name");
                filename = attr(line, "filename");
            }
            Part p = new Part();
            p.filename = filename;
            p.data = new byte[next - headEnd - 4];
            System.arraycopy(body, headEnd + 4, p.data, 0, p.data.length);
            if (name != null) parts.put(name, p);
            pos = next + 2;
        }
        return parts;
    }

    private static String attr(String line, String key) {
        for (String piece : line.split(";")) {
            piece = piece.trim();
            if (piece.startsWith(key + "=")) {
                String v = piece.substring(key.length() + 1);
                return v.startsWith("\"") && v.endsWith("\"") && v.length() > 1 ? v.substring(1, v.length() - 1) : v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** Tiny bencode reader: Long, byte[], List, Map(String key). Throws RuntimeException on bad input. */
    private static final class Bencode {
        private final byte[] d;
        private int i;

        Bencode(byte[] d) {
            this.d = d;
        }

        Object next() {
            byte c = d[i];
            if (c == 'i') {
                int e = end('e');
                long v = Long.parseLong(new String(d, i + 1, e - i - 1, UTF8));
                i = e + 1;
                return v;
            }
            if (c == 'l' || c == 'd') {
                i++;
                List<Object> list = new ArrayList<Object>();
                Map<String, Object> map = new LinkedHashMap<String, Object>();
                while (d[i] != 'e') {
                    if (c == 'l') list.add(next());
                    else map.put(new String((byte[]) next(), UTF8), next());
                }
                i++;
                return c == 'l' ? list : map;
            }
            int colon = end(':');
            int len = Integer.parseInt(new String(d, i, colon - i, UTF8));
            byte[] s = new byte[len];
            System.arraycopy(d, colon + 1, s, 0, len);
            i = colon + 1 + len;
            return s;
        }

        private int end(char ch) {
            for (int j = i; j < d.length; j++) if (d[j] == ch) return j;
            throw new IllegalArgumentException("bad bencode");
        }
    }

    public static void main(String[] args) throws IOException {
        DownloadMasterServer s = new DownloadMasterServer("admin", "admin");
        s.addTask("ubuntu-22.04-desktop-amd64.iso", "0.456", "3.4 GB", "Downloading");
        s.addTask("debian-12-netinst.iso", "1", "628 MB", "Finished");
        s.addTask("Big Buck Bunny", "0.12", "276.1 MB", "Paused");
        s.addTask("archlinux-2024.01.01-x86_64.iso", "1", "846 MB", "Seeding");
        int port = s.start(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
        System.out.println("DownloadMasterServer on 127.0.0.1:" + port + " (login admin / admin)");
    }
}
