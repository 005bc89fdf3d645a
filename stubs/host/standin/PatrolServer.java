package standin;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

// Stand-in for the patrol server (not to be had here), on a free port of 127.0.0.1. It keeps
// every request it gets, answers 401 without an Authorization header, a PNG QR code of a pay
// link for the two QR paths and {"code":"200"} for an urge.
public class PatrolServer {

    public static class Received {
        public String path, query, authorization;
        public final Map<String, String> form = new HashMap<>();
    }

    private static final String BY_PLATE = "/app/urge/payer/generateRQ/";

    public final List<Received> received = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public PatrolServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Received r = new Received();
        r.path = exchange.getRequestURI().getPath();
        r.query = exchange.getRequestURI().getQuery();
        r.authorization = exchange.getRequestHeaders().getFirst("Authorization");
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) r.form.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        received.add(r);
        byte[] body = new byte[0];
        int status = 200;
        if (r.authorization == null) {
            status = 401;
        } else if (r.path.startsWith(BY_PLATE)) {
            body = qr("/pay/" + exchange.getRequestURI().getRawPath().substring(BY_PLATE.length()));
        } else if (r.path.equals("/app/appPay/QRCodePayment")) {
            body = qr("/pay?type=" + r.form.get("type") + "&" + exchange.getRequestURI().getRawQuery());
        } else if (r.path.equals("/urgeToPay/urgeToPDAPay")) {
            body = "{\"code\":\"200\"}".getBytes(StandardCharsets.UTF_8);
        } else {
            status = 404;
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private byte[] qr(String payPath) throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            MatrixToImageWriter.writeToStream(
                    new QRCodeWriter().encode(url() + payPath, BarcodeFormat.QR_CODE, 200, 200), "PNG", png);
        } catch (WriterException e) {
            throw new IOException(e);
        }
        return png.toByteArray();
    }
}
