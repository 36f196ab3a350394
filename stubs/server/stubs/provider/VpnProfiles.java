// Stand-in for a VPN provider's profile downloads (OpenVPN client profiles, one .ovpn file or a
// zip of them), which can't be had here. The provider stand-in's server (ProviderServer) serves
// them under /vpn/, each built from the request:
//   /vpn/NAME.ovpn[?auth=1]            the profile NAME
//   /vpn/NAME.zip?names=A,B[&auth=1]   a zip of A.ovpn and B.ovpn (without names: NAME.ovpn)
// A profile names its remote on this machine; auth=1 adds "auth-user-pass", so connecting asks
// for a username and password (see the OpenVPN stand-in, de.blinkt.openvpn.OpenVpnApi).
package stubs.provider;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class VpnProfiles {
    private static final Pattern FILE = Pattern.compile("/vpn/([\\w .-]+)\\.(ovpn|zip)");

    private VpnProfiles() {
    }

    static void handle(HttpExchange ex) throws IOException {
        Matcher file = FILE.matcher(ex.getRequestURI().getPath());
        String query = ex.getRequestURI().getRawQuery();
        String names = param(query, "names");
        boolean auth = "1".equals(param(query, "auth"));
        byte[] body;
        String type;
        if (!file.matches()) {
            body = "Not found".getBytes(StandardCharsets.UTF_8);
            type = null;
        } else if (file.group(2).equals("ovpn")) {
            body = profile(file.group(1), auth).getBytes(StandardCharsets.UTF_8);
            type = "application/x-openvpn-profile";
        } else {
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(zip)) {
                for (String name : (names == null || names.isEmpty() ? file.group(1) : names).split(",")) {
                    out.putNextEntry(new ZipEntry(name.trim() + ".ovpn"));
                    out.write(profile(name.trim(), auth).getBytes(StandardCharsets.UTF_8));
                    out.closeEntry();
                }
            }
            body = zip.toByteArray();
            type = "application/zip";
        }
        ex.getResponseHeaders().set("Content-Type", type == null ? "text/plain" : type);
        ex.sendResponseHeaders(type == null ? 404 : 200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
        ex.close();
    }

    /** An OpenVPN client profile for name; its server stands on this machine. */
    private static String profile(String name, boolean auth) {
        // The profile carries no ca, cert or key, so remote-cert-tls server has nothing to check
        // against; profiles from real providers embed these.
        return "# " + name + " (VPN profile stand-in)\nclient\ndev tun\nproto udp\nremote 127.0.0.1 1194\n"
                + "resolv-retry infinite\nnobind\npersist-key\npersist-tun\nremote-cert-tls server\nverb 3\n"
                + (auth ? "auth-user-pass\n" : "");
    }

    private static String param(String query, String key) {
        if (query == null) return null;
        for (String pair : query.split("&")) {
            if (pair.startsWith(key + "=")) return URLDecoder.decode(pair.substring(key.length() + 1), StandardCharsets.UTF_8);
        }
        return null;
    }
}
