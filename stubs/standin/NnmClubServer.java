// Stand-in for the NNM-Club tracker site: a small working replacement run on 127.0.0.1 for tests and the
// start command. POST /forum/tracker.php answers a windows-1251 results page in the markup NNMClubAdapter
// reads; GET /forum/download.php?id=ID serves the entry's .torrent.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class NnmClubServer {
    private static final Charset CP1251 = Charset.forName("windows-1251");

    private static final class Entry {
        final String id, title, name;
        final String[] files;
        final long[] sizes;
        final int seeds;

        Entry(String id, String title, int seeds, String name, String[] files, long[] sizes) {
            this.id = id;
            this.title = title;
            this.seeds = seeds;
            this.name = name;
            this.files = files;
            this.sizes = sizes;
        }

        long total() {
            long t = 0;
            for (long s : sizes) t += s;
            return t;
        }
    }

    private static final long MB = 1024L * 1024;
    /**
     * Searches and downloads only ever see these four fixed entries, not the site's own listing.
     */
    private final List<Entry> entries = Arrays.asList(
            new Entry("1001", "Ubuntu 22.04 LTS Desktop (amd64)", 120, "Ubuntu 22.04 Desktop",
                    new String[]{"ubuntu-22.04-desktop-amd64.iso", "SHA256SUMS"}, new long[]{3600 * MB, 1200}),
            new Entry("1002", "Ubuntu Server 20.04 LTS", 45, "ubuntu-20.04-live-server-amd64.iso",
                    new String[]{"ubuntu-20.04-live-server-amd64.iso"}, new long[]{700 * MB}),
            new Entry("1003", "Debian 12 netinst + firmware", 30, "Debian 12",
                    new String[]{"debian-12.0.0-amd64-netinst.iso", "firmware/readme.txt"}, new long[]{628 * MB, 12}),
            new Entry("1004", "Пример фильма / Sample Movie (2020) HDRip", 7, "Sample Movie (2020)",
                    new String[]{"Sample.Movie.2020.avi", "Sample.Movie.2020.srt"}, new long[]{1400 * MB + 512 * 1024, 700 * 1024}));
    private HttpServer server;

    public NnmClubServer() {
    }

    public int start(int port) throws IOException {
        server = DownloadMasterServer.serve(port, this::handle);
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.equals("/forum/tracker.php") && "POST".equalsIgnoreCase(ex.getRequestMethod())) {
            DownloadMasterServer.Part nm = DownloadMasterServer.multipart(ex).get("nm");
            String query = nm == null ? "" : new String(nm.data, CP1251).trim().toLowerCase(Locale.ROOT);
            StringBuilder html = new StringBuilder("<html><head><title>Трекер :: NNM-Club</title></head><body>\n"
                    + "<table class=\"forumline tablesorter\"><thead><tr><th>Тема</th><th>Размер</th><th>S</th></tr></thead><tbody>\n");
            int n = 0;
            for (Entry e : entries) {
                if (query.isEmpty() || !e.title.toLowerCase(Locale.ROOT).contains(query)) continue;
                html.append("<tr class=\"prow").append(n++ % 2 + 1).append("\">")
                        .append("<td><a class=\"topictitle\" href=\"viewtopic.php?t=").append(e.id).append("\"><b>")
                        .append(e.title).append("</b></a></td>")
                        .append("<td><a href=\"download.php?id=").append(e.id).append("\" rel=\"nofollow\"><img src=\"dl.gif\"></a></td>")
                        .append("<td class=\"gensmall\" nowrap=\"nowrap\"><u>").append(e.total()).append("</u> ")
                        .append(DownloadMasterServer.sizeText(e.total())).append("</td>")
                        .append("<td title=\"Seeders\" class=\"seedmed\"><b>").append(e.seeds).append("</b></td></tr>\n");
            }
            html.append("</tbody></table></body></html>\n");
            DownloadMasterServer.send(ex, 200, "text/html; charset=windows-1251", html.toString().getBytes(CP1251));
        } else if (path.equals("/forum/download.php")) {
            String id = DownloadMasterServer.query(ex.getRequestURI().getRawQuery()).get("id");
            for (Entry e : entries) {
                if (e.id.equals(id)) {
                    DownloadMasterServer.send(ex, 200, "application/x-bittorrent", torrent(e.name, e.files, e.sizes));
                    return;
                }
            }
            DownloadMasterServer.send(ex, 404, "text/plain", "no such torrent");
        } else {
            DownloadMasterServer.send(ex, 404, "text/plain", "not found");
        }
    }

    /**
     * Bencoded .torrent. One file: single-file torrent (info.name = name, info.length = sizes[0]);
     * several: info.name = name and info.files with each path split at '/'.
     */
    public static byte[] torrent(String name, String[] fileNames, long[] sizes) {
        Map<String, Object> info = new TreeMap<String, Object>();
        info.put("name", name);
        info.put("piece length", 262144L);
        // pieces is a single 20-byte block of zeros whatever the total size. A real .torrent holds
        // one SHA-1 hash per 262144-byte piece, so the 3600 MB entry would need 14400 hashes
        // (288000 bytes), and these hashes match no data.
        info.put("pieces", new byte[20]);
        if (fileNames.length == 1) {
            info.put("length", sizes[0]);
        } else {
            List<Object> files = new ArrayList<Object>();
            for (int i = 0; i < fileNames.length; i++) {
                Map<String, Object> f = new TreeMap<String, Object>();
                f.put("length", sizes[i]);
                f.put("path", new ArrayList<Object>(Arrays.asList((Object[]) fileNames[i].split("/"))));
                files.add(f);
            }
            info.put("files", files);
        }
        Map<String, Object> root = new TreeMap<String, Object>();
        root.put("announce", "http://bt.nnm-club.info:2710/announce");
        root.put("info", info);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        encode(root, out);
        return out.toByteArray();
    }

    private static void encode(Object o, ByteArrayOutputStream out) {
        if (o instanceof Long) {
            bytes(out, "i" + o + "e");
        } else if (o instanceof String || o instanceof byte[]) {
            byte[] b = o instanceof String ? ((String) o).getBytes(DownloadMasterServer.UTF8) : (byte[]) o;
            bytes(out, b.length + ":");
            out.write(b, 0, b.length);
        } else if (o instanceof List) {
            out.write('l');
            for (Object x : (List<?>) o) encode(x, out);
            out.write('e');
        } else { // TreeMap with String keys: sorted as bencode requires (keys here are ASCII)
            out.write('d');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                encode(e.getKey(), out);
                encode(e.getValue(), out);
            }
            out.write('e');
        }
    }

    private static void bytes(ByteArrayOutputStream out, String s) {
        byte[] b = s.getBytes(DownloadMasterServer.UTF8);
        out.write(b, 0, b.length);
    }

    public static void main(String[] args) throws IOException {
        int port = new NnmClubServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
        System.out.println("NnmClubServer on 127.0.0.1:" + port);
    }
}
