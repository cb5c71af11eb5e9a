// Stand-in for the gateway's LAN side (a device): a TCP server on loopback that answers, one
// frame per connection, the three exchanges the app's gateway/net clients send to a gateway on
// its own access point. A request frame is [len lo][len hi][4-byte address]FE AE[plen]55 AA[cmd]
// [sub][data]; a reply is [any byte][body length][body]:
// - 0x82, query: the gateway's users and passwords, its snid (4 bytes, low byte first) and MAC;
// - 0x04 0x02, registry host: data = host (32 bytes, zero-padded) + MAC; a frame for this
//   gateway and its MAC is answered 04, else 00;
// - 0x0C 0x00, Wi-Fi: data = [security][BSSID 6][SSID length][SSID][password length][password];
//   kept and answered with a 3-byte body; a frame for another gateway gets a 1-byte body.
// Point gateway.net.GatewayAddress at 127.0.0.1 and start()'s port.
package gatewaylan;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.Arrays;

public class GatewayLanServer {

    private static final Charset ASCII = Charset.forName("US-ASCII");
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final byte[] snid;
    private final String password;
    private final byte[] mac;
    private ServerSocket server;

    private String registryHost;
    private String ssid;
    private String wifiPassword;
    private int security = -1;
    private String bssid;

    /** A gateway with this snid, the password it gives for binding and its MAC ("AABBCCDDEEFF"). */
    public GatewayLanServer(long snid, String password, String mac) {
        this.snid = new byte[]{(byte) snid, (byte) (snid >> 8), (byte) (snid >> 16), (byte) (snid >> 24)};
        this.password = password;
        this.mac = new byte[6];
        for (int i = 0; i < 6; i++) {
            this.mac[i] = (byte) Integer.parseInt(mac.substring(i * 2, i * 2 + 2), 16);
        }
    }

    /** Listens on a free loopback port; answers it. */
    public int start() throws IOException {
        server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try (Socket socket = server.accept()) {
                        answer(socket);
                    } catch (IOException e) {
                        // closed, or a client that went away
                    }
                }
            }
        }, "gateway-lan-stand-in");
        thread.setDaemon(true);
        thread.start();
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
    }

    private void answer(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        int total = in.readUnsignedByte() | in.readUnsignedByte() << 8;
        byte[] frame = new byte[total - 2];
        in.readFully(frame);
        byte[] address = Arrays.copyOfRange(frame, 0, 4);
        int cmd = frame[9] & 0xFF;
        byte[] body;
        if (cmd == 0x82) {
            body = query();
        } else if (cmd == 0x04) {
            body = new byte[]{registry(address, Arrays.copyOfRange(frame, 11, frame.length)) ? (byte) 0x04 : 0};
        } else if (cmd == 0x0C && Arrays.equals(address, snid)) {
            wifi(Arrays.copyOfRange(frame, 11, frame.length));
            body = new byte[]{0x0C, 0x00, 0x00};
        } else {
            body = new byte[]{0};
        }
        OutputStream out = socket.getOutputStream();
        byte[] reply = new byte[body.length + 2];
        reply[1] = (byte) body.length;
        System.arraycopy(body, 0, reply, 2, body.length);
        out.write(reply);
        out.flush();
    }

    private byte[] query() {
        byte[] body = new byte[146];
        put(body, 23, "admin", 20);
        put(body, 43, "admin", 20);
        put(body, 63, "admin", 20);
        put(body, 83, password, 20);
        System.arraycopy(snid, 0, body, 103, 4);
        if (registryHost != null) {
            put(body, 108, registryHost, 32);
        }
        System.arraycopy(mac, 0, body, 140, 6);
        return body;
    }

    private synchronized boolean registry(byte[] address, byte[] data) {
        if (!Arrays.equals(address, snid) || data.length < 38 || !Arrays.equals(Arrays.copyOfRange(data, 32, 38), mac)) {
            return false;
        }
        registryHost = new String(data, 0, 32, ASCII).trim();
        return true;
    }

    private synchronized void wifi(byte[] data) {
        security = data[0];
        StringBuilder hex = new StringBuilder();
        for (int i = 1; i <= 6; i++) {
            hex.append(String.format("%02X", data[i]));
        }
        bssid = hex.toString();
        int ssidLength = data[7] & 0xFF;
        ssid = new String(data, 8, ssidLength, UTF_8);
        int passwordLength = data[8 + ssidLength] & 0xFF;
        wifiPassword = new String(data, 9 + ssidLength, passwordLength, UTF_8);
    }

    private static void put(byte[] body, int offset, String text, int size) {
        byte[] bytes = text.getBytes(ASCII);
        System.arraycopy(bytes, 0, body, offset, Math.min(bytes.length, size));
    }

    /** The registry host the app set, or null. */
    public synchronized String registryHost() {
        return registryHost;
    }

    /** The home network the app set: "ssid/password/security/BSSID", or null. */
    public synchronized String wifi() {
        return ssid == null ? null : ssid + "/" + wifiPassword + "/" + security + "/" + bssid;
    }
}
