// Stand-in for the album-information service that com.tagging.info.AlbumInfoLookup asks, which
// can't be had here. It answers from a catalogue file (artist, title, album; tab-separated) in the
// java.util.Properties form the app reads, with a cover URL on this server; a cover is a generated
// solid-colour PNG. A track it doesn't hold gets 404.
// Alone, from the project root: java stubs/server/com/tagging/server/AlbumInfoServer.java [port] [catalogue]
package com.tagging.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import javax.imageio.ImageIO;

public final class AlbumInfoServer {

  private final Map<String, String[]> tracks = new HashMap<>();
  private final HttpServer server;

  public AlbumInfoServer(int port, Path catalogue) throws IOException {
    for (String line : Files.readAllLines(catalogue, StandardCharsets.UTF_8)) {
      String[] fields = line.split("\t");
      if (fields.length == 3) {
        tracks.put(key(fields[0], fields[1]), fields);
      }
    }
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/album", this::album);
    server.createContext("/cover", this::cover);
    server.start();
  }

  public void stop() {
    server.stop(0);
  }

  private static String key(String artist, String title) {
    return artist.trim().toLowerCase() + "\t" + title.trim().toLowerCase();
  }

  private static Map<String, String> query(HttpExchange exchange) {
    Map<String, String> params = new HashMap<>();
    String raw = exchange.getRequestURI().getRawQuery();
    for (String pair : raw == null ? new String[0] : raw.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) {
        params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
      }
    }
    return params;
  }

  private void album(HttpExchange exchange) throws IOException {
    Map<String, String> params = query(exchange);
    String[] track = tracks.get(key(params.getOrDefault("artist", ""), params.getOrDefault("title", "")));
    if (track == null) {
      send(exchange, 404, new byte[0]);
      return;
    }
    Properties answer = new Properties();
    answer.setProperty("artist", track[0]);
    answer.setProperty("title", track[1]);
    answer.setProperty("album", track[2]);
    answer.setProperty("cover", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/cover?album="
        + URLEncoder.encode(track[2], StandardCharsets.UTF_8));
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    answer.store(body, null);
    send(exchange, 200, body.toByteArray());
  }

  private void cover(HttpExchange exchange) throws IOException {
    String album = query(exchange).getOrDefault("album", "");
    if (tracks.values().stream().noneMatch(track -> track[2].equals(album))) {
      send(exchange, 404, new byte[0]);
      return;
    }
    BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
    int rgb = Color.HSBtoRGB((album.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
    for (int y = 0; y < 64; y++) {
      for (int x = 0; x < 64; x++) {
        image.setRGB(x, y, rgb);
      }
    }
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    ImageIO.write(image, "png", body);
    send(exchange, 200, body.toByteArray());
  }

  private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
    exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }

  public static void main(String[] args) throws IOException {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
    Path catalogue = Path.of(args.length > 1 ? args[1] : "stubs/server/com/tagging/server/catalogue.tsv");
    new AlbumInfoServer(port, catalogue);
    System.out.println("Album-information stand-in on http://127.0.0.1:" + port + "/album");
  }
}
