/*
 * Stand-in for the stations' radio server (not part of the app). It serves, on this machine:
 *   /streams/NNNNN-k           a live stream: silent MPEG audio frames at 128 kbit/s, endlessly
 *   /streams/NNNNN-k/7.html    that stream's statistics, computed from its open connections:
 *                              CURRENTLISTENERS,STATUS,PEAKLISTENERS,MAXLISTENERS,
 *                              UNIQUELISTENERS,BITRATE,SONGTITLE
 *   /playlists/RadioNNNNN.m3u  the station's expandable playlist: an extended M3U of its streams
 *   /files/NNNNN-show.mp3      a plain file to download into the cache, with an ID3v1 tag
 * for the eight stations that the app's RadioNNNNN_track_files arrays name.
 *
 * Run: java stubs/server/radio/RadioServer.java [port]   (default 8765, the arrays' port)
 */
package radio;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

/**
 * The constructor fills one map with three streams per station, keyed "station-k", and the three
 * handlers find a stream by cutting their prefix off the path. A stream's listener list and peak
 * are changed and read only under that stream's lock, so 7.html reports what the open streaming
 * loops have joined and not yet left. Each loop keeps writing until setOnAir clears its flag or
 * the write fails, and leaves in its finally block. A playlist lists only channels 2 and 3,
 * building their URLs from the request's Host header, while the checks for playlists and files
 * accept a station only if it has a channel 1.
 */
public class RadioServer {

    public static final int DEFAULT_PORT = 8765;
    static final String[] STATIONS = {"63378", "63379", "63380", "63381", "63382", "68226", "68227", "68592"};
    static final int BITRATE = 128;
    static final int MAX_LISTENERS = 32;
    /** Seconds that each song of a stream's rotation stays on air. */
    static final int SONG_SECONDS = 180;
    /** One MPEG-1 Layer III frame at 128 kbit/s and 44.1 kHz: a header and silent side data. */
    static final byte[] FRAME = new byte[417];
    static {
        FRAME[0] = (byte) 0xFF;
        FRAME[1] = (byte) 0xFB;
        FRAME[2] = (byte) 0x90;
        FRAME[3] = (byte) 0x44;
    }

    /** One live stream and what it knows of its listeners. */
    static final class Stream {
        final String name;
        final String title;
        final String[] songs;
        final long start = System.currentTimeMillis();
        volatile boolean onAir = true;
        final List<String> listeners = new ArrayList<>();
        int peak;

        Stream(String name, String title, String[] songs) {
            this.name = name;
            this.title = title;
            this.songs = songs;
        }

        synchronized void join(String address) {
            listeners.add(address);
            peak = Math.max(peak, listeners.size());
        }

        synchronized void leave(String address) {
            listeners.remove(address);
        }

        String song() {
            return songs[(int) ((System.currentTimeMillis() - start) / 1000 / SONG_SECONDS % songs.length)];
        }

        synchronized String stats() {
            Set<String> unique = new HashSet<>(listeners);
            return listeners.size() + "," + (onAir ? 1 : 0) + "," + peak + "," + MAX_LISTENERS + ","
                    + unique.size() + "," + BITRATE + "," + (onAir ? song() : "");
        }
    }

    private final HttpServer server;
    private final Map<String, Stream> streams = new HashMap<>();

    public RadioServer(int port) throws IOException {
        for (String station : STATIONS) {
            for (int k = 1; k <= 3; k++) {
                String name = station + "-" + k;
                streams.put(name, new Stream(name, "Radio " + station + " channel " + k, new String[] {
                        "Channel " + k + " Opening Theme", "Channel " + k + " Afternoon Session",
                        "Channel " + k + " Night Drive"}));
            }
        }
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/streams/", this::stream);
        server.createContext("/playlists/", this::playlist);
        server.createContext("/files/", this::file);
    }

    public RadioServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Takes a stream off the air or puts it back. */
    public void setOnAir(String name, boolean onAir) {
        streams.get(name).onAir = onAir;
    }

    private void stream(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/streams/".length());
        boolean stats = path.endsWith("/7.html");
        Stream stream = streams.get(stats ? path.substring(0, path.length() - "/7.html".length()) : path);
        if (stream == null) {
            send(exchange, 404, "text/plain", "No such stream");
        } else if (stats) {
            send(exchange, 200, "text/html", "<html><body>" + stream.stats() + "</body></html>");
        } else if (!stream.onAir) {
            send(exchange, 503, "text/plain", "Stream is off the air");
        } else {
            String address = exchange.getRemoteAddress().getAddress().getHostAddress();
            exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
            exchange.getResponseHeaders().set("icy-name", stream.title);
            exchange.getResponseHeaders().set("icy-br", String.valueOf(BITRATE));
            exchange.sendResponseHeaders(200, 0);
            stream.join(address);
            try (OutputStream out = exchange.getResponseBody()) {
                // About 38 frames a second make 128 kbit/s.
                while (stream.onAir) {
                    for (int i = 0; i < 38; i++) {
                        out.write(FRAME);
                    }
                    out.flush();
                    Thread.sleep(1000);
                }
            } catch (IOException | InterruptedException gone) {
                // The listener hung up.
            } finally {
                stream.leave(address);
            }
        }
    }

    private void playlist(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/playlists/".length());
        String station = name.replaceAll("^Radio(\\d+)\\.m3u$", "$1");
        if (station.equals(name) || !streams.containsKey(station + "-1")) {
            send(exchange, 404, "text/plain", "No such playlist");
            return;
        }
        String host = exchange.getRequestHeaders().getFirst("Host");
        StringBuilder m3u = new StringBuilder("#EXTM3U\n#PLAYLIST:Radio " + station + " channels\n"
                + "#EXTART:Radio " + station + "\n#EXTALB:Live\n#EXTGENRE:Radio\n");
        for (int k = 2; k <= 3; k++) {
            Stream stream = streams.get(station + "-" + k);
            m3u.append("#EXTINF:-1,").append(stream.title).append('\n')
               .append("http://").append(host).append("/streams/").append(stream.name).append('\n');
        }
        send(exchange, 200, "audio/x-mpegurl", m3u.toString());
    }

    private void file(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        String station = name.replaceAll("^(\\d+)-show\\.mp3$", "$1");
        if (station.equals(name) || !streams.containsKey(station + "-1")) {
            send(exchange, 404, "text/plain", "No such file");
            return;
        }
        // Five seconds of audio, then the file's ID3v1 tag.
        int frames = 5 * 38;
        byte[] tag = id3v1("The weekly show", "Radio " + station, "Weekly shows", "2026");
        exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
        exchange.sendResponseHeaders(200, (long) frames * FRAME.length + tag.length);
        try (OutputStream out = exchange.getResponseBody()) {
            for (int i = 0; i < frames; i++) {
                out.write(FRAME);
            }
            out.write(tag);
        }
    }

    /** A 128-byte ID3v1 tag: "TAG", title, artist and album of 30 bytes, year of 4. */
    static byte[] id3v1(String title, String artist, String album, String year) {
        byte[] tag = new byte[128];
        int at = 0;
        for (String[] field : new String[][] {{"TAG", "3"}, {title, "30"}, {artist, "30"}, {album, "30"}, {year, "4"}}) {
            byte[] bytes = field[0].getBytes(StandardCharsets.ISO_8859_1);
            System.arraycopy(bytes, 0, tag, at, Math.min(bytes.length, Integer.parseInt(field[1])));
            at += Integer.parseInt(field[1]);
        }
        tag[127] = (byte) 255;
        return tag;
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        new RadioServer(port).start();
        System.out.println("Radio server on http://localhost:" + port + "/");
    }
}
