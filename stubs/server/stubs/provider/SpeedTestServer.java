// Stand-in for a speed test service (its configuration, its server list and one test server's
// download files and upload script), which can't be had here. The provider stand-in's server
// (ProviderServer) serves it under /speedtest/, where the app's "speedtest_url" setting points:
//   speedtest-config.php           the client: its address and position
//   speedtest-servers-static.php   the server list: one server, this machine (upload URL, position,
//                                  name, host to ping)
//   randomWxH.jpg                  a download file of W * H / 2 bytes, pseudo-random from its name
//   upload.php (POST)              reads the posted bytes and answers "size=" and their count
// The client and the server share one position (this machine), so the server is the nearest.
package stubs.provider;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class SpeedTestServer {
    private static final Pattern FILE = Pattern.compile("/speedtest/random(\\d{1,4})x(\\d{1,4})\\.jpg");
    private static final String POSITION = "lat=\"52.52\" lon=\"13.40\"";

    private SpeedTestServer() {
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String host = ex.getLocalAddress().getAddress().getHostAddress();
        String base = "http://" + host + ":" + ex.getLocalAddress().getPort() + "/speedtest/";
        Matcher file = FILE.matcher(path);
        if (path.equals("/speedtest/speedtest-config.php")) {
            String client = ex.getRemoteAddress().getAddress().getHostAddress();
            // The config holds only the client element; a real speedtest-config.php also carries
            // server-config, download and upload settings, which speedtest-cli reads.
            text(ex, 200, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<settings>\n<client ip=\"" + client + "\" " + POSITION
                    + " isp=\"This machine\" country=\"LO\"/>\n</settings>\n");
        } else if (path.equals("/speedtest/speedtest-servers-static.php")) {
            text(ex, 200, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<settings>\n<servers>\n<server url=\"" + base + "upload.php\" "
                    + POSITION + " name=\"This machine\" country=\"Local\" cc=\"LO\" sponsor=\"Speed test stand-in\" id=\"1\" host=\""
                    + host + "\"/>\n</servers>\n</settings>\n");
        } else if (file.matches()) {
            long size = Long.parseLong(file.group(1)) * Long.parseLong(file.group(2)) / 2;
            Random random = new Random(path.hashCode());
            byte[] chunk = new byte[64 * 1024];
            ex.getResponseHeaders().set("Content-Type", "image/jpeg");
            ex.sendResponseHeaders(200, size);
            try (OutputStream out = ex.getResponseBody()) {
                for (long left = size; left > 0; left -= chunk.length) {
                    random.nextBytes(chunk);
                    out.write(chunk, 0, (int) Math.min(chunk.length, left));
                }
            }
            ex.close();
        } else if (path.equals("/speedtest/upload.php") && "POST".equals(ex.getRequestMethod())) {
            long count = 0;
            try (InputStream in = ex.getRequestBody()) {
                byte[] buffer = new byte[64 * 1024];
                for (int read; (read = in.read(buffer)) >= 0; ) count += read;
            }
            text(ex, 200, "size=" + count);
        } else {
            text(ex, 404, "Not found");
        }
    }

    private static void text(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", body.startsWith("<?xml") ? "application/xml" : "text/plain");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
        ex.close();
    }
}
