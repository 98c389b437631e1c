/*
 * Finds UPnP servers on the local network and reports them to a listener. startDiscoveringServer
 * binds the SSDP and event subscription ports and starts a daemon receiver thread that parses
 * every datagram arriving on the SSDP socket. It then sends the M-SEARCH from that same socket, so
 * the answers come back to the receiver. handleMessage turns a byebye into serverDisappeared, and
 * turns an answer carrying LOCATION and USN into one HTTP fetch of the description followed by
 * serverDiscovered. knownUdns, shared by the receiver and start, makes each UDN reported once per
 * run. stopDiscoveringServer closes both sockets, which ends the receiver loop.
 */
package com.welvera.android.domovea.builtin.services.network;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * UPnP control point that looks for servers: it sends an SSDP M-SEARCH from the SSDP port, reads
 * the answers (and byebye notifications) arriving there, and reads the device description at each
 * answer's LOCATION for its friendly name and UDN. The event subscription port is held while the
 * discovery runs.
 */
public class ServerDiscoverer {

    private static final String TAG = ServerDiscoverer.class.getSimpleName();

    /**
     * ST value of the M-SEARCH; it sets which devices the search asks to answer.
     */
    private static final String SEARCH_TARGET = "upnp:rootdevice";
    /**
     * The M-SEARCH is sent this many times back to back, because a single datagram can be lost;
     * duplicate answers are absorbed by knownUdns.
     */
    private static final int SEARCH_COUNT = 2;
    /**
     * Applied to both the connect and the read of the description, so a silent host holds up the
     * receiver thread for a bounded time per step.
     */
    private static final int READ_TIMEOUT_MS = 3000;

    /**
     * Both patterns keep the first element found, with surrounding whitespace trimmed; [^<] stops
     * a match from running into the next tag. Entities such as &amp; are left as they are.
     */
    private static final Pattern FRIENDLY_NAME = Pattern.compile("<friendlyName>\\s*([^<]*?)\\s*</friendlyName>");
    private static final Pattern UDN = Pattern.compile("<UDN>\\s*([^<]*?)\\s*</UDN>");

    private final NetworkService networkService;
    private final InetAddress ssdpAddress;
    private final int ssdpDestinationPort;
    private final int ssdpPort;
    private final int eventSubPort;

    private DatagramSocket ssdpSocket;
    private ServerSocket eventSocket;
    /**
     * volatile because handleMessage reads it on the receiver thread to tell whether its run is
     * still the current one; start sets it and stop sets it to null.
     */
    private volatile Thread receiver;
    /**
     * UDNs reported, or being fetched, in the current run; guarded by its own monitor because the
     * receiver thread uses it outside the object's lock.
     */
    private final Set<String> knownUdns = new HashSet<String>();

    /**
     * @param ssdpAddress         where M-SEARCH is sent (the SSDP multicast group)
     * @param ssdpDestinationPort the SSDP port of the servers (1900)
     * @param ssdpPort            local port receiving the answers
     * @param eventSubPort        local port for event subscriptions
     */
    public ServerDiscoverer(NetworkService networkService, InetAddress ssdpAddress, int ssdpDestinationPort,
                            int ssdpPort, int eventSubPort) {
        this.networkService = networkService;
        this.ssdpAddress = ssdpAddress;
        this.ssdpDestinationPort = ssdpDestinationPort;
        this.ssdpPort = ssdpPort;
        this.eventSubPort = eventSubPort;
    }

    /**
     * Starts searching; the listener hears of each server once, until stopDiscoveringServer.
     */
    public synchronized void startDiscoveringServer(final ServerDiscovererListener listener)
            throws NoLocalConnectedException, PortAlreadyInUseException {
        // Checked before anything is bound, so this failure leaves no socket open.
        if (!networkService.hasLocalConnection()) {
            throw new NoLocalConnectedException();
        }
        try {
            // Bound on all local addresses; answers to an M-SEARCH go back to the port it was sent
            // from, so this one socket both sends and receives.
            ssdpSocket = new DatagramSocket(new InetSocketAddress(ssdpPort));
        } catch (SocketException e) {
            throw new PortAlreadyInUseException("SSDP port " + ssdpPort + " already in use", e);
        }
        // The event port is only bound and never accepted on here; holding it keeps the port
        // reserved while the discovery runs.
        try {
            eventSocket = new ServerSocket();
            eventSocket.bind(new InetSocketAddress(eventSubPort));
        } catch (IOException e) {
            // Closing the SSDP socket here means a failed start leaves neither port bound.
            ssdpSocket.close();
            throw new PortAlreadyInUseException("Event subscription port " + eventSubPort + " already in use", e);
        }

        // The thread keeps its own reference, so it goes on with this socket after stop nulls the
        // field or a later start replaces it; its loop ends once this socket is closed.
        final DatagramSocket socket = ssdpSocket;
        // Emptied so that servers found in an earlier run are reported again.
        synchronized (knownUdns) {
            knownUdns.clear();
        }
        receiver = new Thread(new Runnable() {
            @Override
            public void run() {
                // One buffer is reused for every packet; a datagram longer than 2048 bytes is
                // truncated to it.
                byte[] buffer = new byte[2048];
                while (!socket.isClosed()) {
                    try {
                        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                        socket.receive(packet);
                        handleMessage(new String(packet.getData(), 0, packet.getLength(), "UTF-8"), listener);
                    } catch (IOException e) {
                        // A receive that fails because stop closed the socket is the normal exit
                        // and is not logged; other failures are logged and the loop continues.
                        if (!socket.isClosed()) {
                            Log.w(TAG, "SSDP receive failed", e);
                        }
                    }
                }
            }
        }, "ServerDiscoverer");
        receiver.setDaemon(true);
        receiver.start();

        String search = "M-SEARCH * HTTP/1.1\r\n"
                + "HOST: " + ssdpAddress.getHostAddress() + ":" + ssdpDestinationPort + "\r\n"
                + "MAN: \"ssdp:discover\"\r\n"
                + "MX: 2\r\n"
                + "ST: " + SEARCH_TARGET + "\r\n\r\n";
        try {
            byte[] data = search.getBytes("UTF-8");
            // If sending fails, the receiver keeps running and both ports stay bound until
            // stopDiscoveringServer.
            for (int i = 0; i < SEARCH_COUNT; i++) {
                socket.send(new DatagramPacket(data, data.length, ssdpAddress, ssdpDestinationPort));
            }
        } catch (IOException e) {
            Log.e(TAG, "SSDP search failed", e);
        }
    }

    /**
     * Closing the socket makes the blocked receive throw, which ends the receiver loop. Setting
     * receiver to null makes a handleMessage still running on the old thread drop its result. When
     * discovery was never started, both sockets are null and only receiver is cleared.
     */
    public synchronized void stopDiscoveringServer() {
        if (ssdpSocket != null) {
            ssdpSocket.close();
            ssdpSocket = null;
        }
        if (eventSocket != null) {
            try {
                eventSocket.close();
            } catch (IOException e) {
                Log.w(TAG, "Closing event subscription port failed", e);
            }
            eventSocket = null;
        }
        receiver = null;
    }

    private void handleMessage(String message, ServerDiscovererListener listener) {
        String location = header(message, "LOCATION");
        String usn = header(message, "USN");
        String nts = header(message, "NTS");
        // The UDN is the part of the USN before "::", e.g. "uuid:abc::upnp:rootdevice" gives
        // "uuid:abc"; a USN without "::" is used whole.
        String udn = usn == null ? null : (usn.indexOf("::") >= 0 ? usn.substring(0, usn.indexOf("::")) : usn);

        // A byebye is passed to the listener even for a UDN that was never reported. Removing the
        // UDN lets a later answer from that device be reported again.
        if (nts != null && nts.toLowerCase(Locale.US).contains("ssdp:byebye")) {
            if (udn != null) {
                synchronized (knownUdns) {
                    knownUdns.remove(udn);
                }
                listener.serverDisappeared(udn);
            }
            return;
        }
        if (location == null || udn == null) {
            return;
        }
        synchronized (knownUdns) {
            // Only the current run's receiver may claim a UDN. add returns false when the UDN is
            // already reported or being fetched, so repeated answers lead to one fetch.
            if (Thread.currentThread() != receiver || !knownUdns.add(udn)) {
                return;
            }
        }
        try {
            // A blocking HTTP fetch on the receiver thread; datagrams that arrive meanwhile wait
            // until the next receive.
            String description = readDescription(location);
            Matcher nameMatcher = FRIENDLY_NAME.matcher(description);
            Matcher udnMatcher = UDN.matcher(description);
            String friendlyName = nameMatcher.find() ? nameMatcher.group(1) : null;
            // The UDN in the description wins; the one taken from the USN is the fallback.
            String deviceUdn = udnMatcher.find() ? udnMatcher.group(1) : udn;
            // Checked again after the fetch, because stop or a new start may have run while it was
            // blocked.
            if (Thread.currentThread() != receiver) {
                return;
            }
            listener.serverDiscovered(new ServerInfo(deviceUdn, friendlyName, new URL(location).getHost()));
        } catch (IOException e) {
            Log.w(TAG, "Device description not readable at " + location, e);
            // Unclaimed so that a later answer retries the fetch, but only while this is still the
            // current run, so a newer run's set is left alone.
            synchronized (knownUdns) {
                if (Thread.currentThread() == receiver) {
                    knownUdns.remove(udn);
                }
            }
        }
    }

    private static String header(String message, String name) {
        for (String line : message.split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return null;
    }

    /**
     * Rejects any LOCATION that does not open as an HTTP(S) connection, reads the whole body and
     * decodes it as UTF-8; the connection is disconnected in every case.
     */
    private static String readDescription(String location) throws IOException {
        URLConnection opened = new URL(location).openConnection();
        if (!(opened instanceof HttpURLConnection)) {
            throw new IOException("Not an HTTP location: " + location);
        }
        HttpURLConnection connection = (HttpURLConnection) opened;
        connection.setConnectTimeout(READ_TIMEOUT_MS);
        connection.setReadTimeout(READ_TIMEOUT_MS);
        try {
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
