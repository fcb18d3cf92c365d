/*
 * A plain stand-in for the ad network, for tests and the example; it is not the real service.
 * JDK only, on 127.0.0.1:  java stubs/AdServer.java PORT FOLDER   (PORT 0 takes a free port)
 *
 * POST /requests  answers FOLDER/<placement name>.json, the name read from the request body,
 *                 or 404 with {"message":...,"code":404} when the folder has no such file.
 * GET /track/...  registers an impression: {"message":...,"code":0}.
 * other GETs      serve files from FOLDER (images), or 404.
 * "$BASE" in a placement file becomes this server's address, so ads can point at its images and
 * trackers. It prints the address it listens on, then a line for every request.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdServer {

  private static final Pattern PLACEMENT_NAME =
      Pattern.compile("\"placement\"\\s*:\\s*\\{[^}]*\"name\"\\s*:\\s*\"([^\"]*)\"");

  public static void main(String[] args) throws IOException {
    Path folder = Path.of(args[1]);
    HttpServer server = HttpServer.create(
        new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
    String base = "http://127.0.0.1:" + server.getAddress().getPort();
    server.createContext("/", exchange -> answer(exchange, folder, base));
    server.start();
    System.out.println("listening on " + base);
  }

  private static void answer(HttpExchange exchange, Path folder, String base) throws IOException {
    String method = exchange.getRequestMethod();
    String path = exchange.getRequestURI().getPath();
    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    int status = 200;
    byte[] answer;
    if (method.equals("POST") && path.equals("/requests")) {
      Matcher name = PLACEMENT_NAME.matcher(body);
      Path file = name.find() ? folder.resolve(name.group(1) + ".json") : null;
      if (file != null && Files.isRegularFile(file)) {
        answer = Files.readString(file).replace("$BASE", base).getBytes(StandardCharsets.UTF_8);
      } else {
        status = 404;
        answer = message("No placement of that name", 404);
      }
    } else if (method.equals("GET") && path.startsWith("/track/")) {
      answer = message("Impression registered", 0);
    } else {
      Path file = folder.resolve(path.substring(1));
      if (method.equals("GET") && Files.isRegularFile(file)) {
        answer = Files.readAllBytes(file);
      } else {
        status = 404;
        answer = message("Not found", 404);
      }
    }
    System.out.println(method + " " + path + " Authorization=" + exchange.getRequestHeaders().getFirst("Authorization")
        + " " + body + " -> " + status);
    exchange.sendResponseHeaders(status, answer.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(answer);
    }
  }

  private static byte[] message(String message, int code) {
    return ("{\"message\":\"" + message + "\",\"code\":" + code + "}").getBytes(StandardCharsets.UTF_8);
  }
}
