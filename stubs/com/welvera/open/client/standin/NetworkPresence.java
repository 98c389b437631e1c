// Stand-in for the home server's presence on the local network: it answers UPnP discovery (SSDP M-SEARCH, with a
// device description over HTTP) and NetBIOS name queries and node status requests, for the stand-in server's address.
package com.welvera.open.client.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;

/**
 * Started by a run that needs discovery. The ports are the system properties that the app's network service reads:
 * network.ssdp.port (default 1900) and network.netbios.port (default 137); the machine name is standin.server.name.
 */
public final class NetworkPresence {

    private static final Charset ASCII = Charset.forName("US-ASCII");
    private static final String UDN = "uuid:5f6b1c20-7d3e-4a51-9c42-standin000001";

    private static DatagramSocket ssdpSocket;
    private static DatagramSocket netbiosSocket;
    private static HttpServer httpServer;

    private NetworkPresence() {
    }

    public static String getName() {
        return System.getProperty("standin.server.name", "HOMESERVER");
    }

    /**
     * Points the app's discovery at this machine (unless a run set it already: the stand-in's address and two free
     * ports) and starts answering. Called when the stand-in server is created.
     */
    public static synchronized void ensureStarted() {
        try {
            String host = HouseServer.getInstance().getHost();
            for (String property : new String[] { "network.ssdp.address", "network.netbios.address" }) {
                if (System.getProperty(property) == null) {
                    System.setProperty(property, host);
                }
            }
            for (String property : new String[] { "network.ssdp.port", "network.netbios.port" }) {
                if (System.getProperty(property) == null) {
                    DatagramSocket free = new DatagramSocket(0, InetAddress.getByName(host));
                    System.setProperty(property, Integer.toString(free.getLocalPort()));
                    free.close();
                }
            }
            start();
        } catch (java.net.BindException e) {
            // Another copy of the stand-in in this JVM (another Robolectric sandbox) answers on these ports already.
        } catch (IOException e) {
            throw new IllegalStateException("Discovery answers not started", e);
        }
    }

    public static synchronized void start() throws IOException {
        // Creating the server starts the answers already.
        HouseServer server = HouseServer.getInstance();
        if (ssdpSocket != null) {
            return;
        }
        final InetAddress address = InetAddress.getByName(server.getHost());
        httpServer = HttpServer.create(new InetSocketAddress(address, 0), 0);
        httpServer.createContext("/description.xml", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = ("<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\"><device>"
                        + "<deviceType>urn:schemas-upnp-org:device:Basic:1</deviceType><friendlyName>" + getName()
                        + "</friendlyName><UDN>" + UDN + "</UDN></device></root>").getBytes(Charset.forName("UTF-8"));
                exchange.getResponseHeaders().add("Content-Type", "text/xml");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        httpServer.start();

        ssdpSocket = new DatagramSocket(new InetSocketAddress(address, Integer.parseInt(System.getProperty("network.ssdp.port", "1900"))));
        netbiosSocket = new DatagramSocket(new InetSocketAddress(address, Integer.parseInt(System.getProperty("network.netbios.port", "137"))));
        final String location = "http://" + address.getHostAddress() + ":" + httpServer.getAddress().getPort() + "/description.xml";
        serve(ssdpSocket, new Answer() {
            @Override
            public byte[] answer(byte[] data, int length) {
                String request = new String(data, 0, length, ASCII);
                if (!request.startsWith("M-SEARCH") || !(request.contains("ssdp:all") || request.contains("upnp:rootdevice"))) {
                    return null;
                }
                return ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\nLOCATION: " + location
                        + "\r\nST: upnp:rootdevice\r\nUSN: " + UDN + "::upnp:rootdevice\r\n\r\n").getBytes(ASCII);
            }
        });
        serve(netbiosSocket, new Answer() {
            @Override
            public byte[] answer(byte[] data, int length) {
                return answerNetbios(data, length, address);
            }
        });
    }

    public static synchronized void stop() {
        if (ssdpSocket != null) {
            ssdpSocket.close();
            netbiosSocket.close();
            httpServer.stop(0);
            ssdpSocket = null;
            netbiosSocket = null;
            httpServer = null;
        }
    }

    private interface Answer {
        byte[] answer(byte[] data, int length);
    }

    private static void serve(final DatagramSocket socket, final Answer answer) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[1500];
                while (!socket.isClosed()) {
                    try {
                        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                        socket.receive(packet);
                        if (!HouseServer.getInstance().isRunning()) {
                            continue;
                        }
                        byte[] reply = answer.answer(packet.getData(), packet.getLength());
                        if (reply != null) {
                            socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                        }
                    } catch (IOException e) {
                        // closed, or a bad packet: go on while open
                    }
                }
            }
        }, "NetworkPresence");
        thread.setDaemon(true);
        thread.start();
    }

    /** The 16-byte name (15 characters padded with spaces, then the suffix) from a first-level encoded question. */
    private static String decodeName(byte[] data, int offset) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 15; i++) {
            int c = ((data[offset + 1 + 2 * i] - 'A') << 4) | (data[offset + 2 + 2 * i] - 'A');
            sb.append((char) c);
        }
        return sb.toString();
    }

    private static byte[] answerNetbios(byte[] data, int length, InetAddress address) {
        if (length < 12 + 34 + 4 || (data[2] & 0x80) != 0 || data[12] != 32) {
            return null;
        }
        int type = ((data[12 + 34] & 0xff) << 8) | (data[12 + 35] & 0xff);
        String name = decodeName(data, 12).trim();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(data[0]);
        out.write(data[1]);
        if (type == 0x20) {
            if (!name.equalsIgnoreCase(getName())) {
                return null;
            }
            out.write(0x85);
            out.write(0x00);
        } else if (type == 0x21) {
            out.write(0x84);
            out.write(0x00);
        } else {
            return null;
        }
        out.write(new byte[] { 0, 0, 0, 1, 0, 0, 0, 0 }, 0, 8);
        out.write(data, 12, 34);
        out.write(new byte[] { 0, (byte) type, 0, 1, 0, 0, 0, 0 }, 0, 8);
        if (type == 0x20) {
            out.write(new byte[] { 0, 6, 0, 0 }, 0, 4);
            byte[] ip = address.getAddress();
            out.write(ip, 0, ip.length);
        } else {
            byte[] entry = new byte[18];
            byte[] padded = String.format("%-15s", getName().toUpperCase()).getBytes(ASCII);
            System.arraycopy(padded, 0, entry, 0, 15);
            entry[15] = 0x00;
            entry[16] = 0x04;
            entry[17] = 0x00;
            int rdLength = 1 + 18 + 6;
            out.write(rdLength >> 8);
            out.write(rdLength & 0xff);
            out.write(1);
            out.write(entry, 0, entry.length);
            out.write(new byte[6], 0, 6);
        }
        return out.toByteArray();
    }
}
