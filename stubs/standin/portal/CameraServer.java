// Stand-in for the house's IP cameras: an HTTP endpoint on this machine (127.0.0.1:18080, moved by the system property
// standin.port.offset so that parallel test JVMs each have their own) serving a placeholder JPEG
// as a still image and as an MJPEG stream, at the paths that the house data (stubs/house/house.xml, read through the
// home-server stand-in) gives each camera pointing here, behind that camera's login and password (HTTP basic).
package standin.portal;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.welvera.open.client.standin.HouseServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.imageio.ImageIO;

public final class CameraServer {

    public static final String HOST = "127.0.0.1";
    public static final int PORT = 18080 + 2 * Integer.getInteger("standin.port.offset", 0);

    /** Time between two frames of a stream, in ms. */
    private static final int FRAME_INTERVAL_MS = 200;
    private static final String BOUNDARY = "frame";

    private static HttpServer server;
    private static int frameCount;

    private CameraServer() {
    }

    /** Starts the cameras once; later calls do nothing. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        HttpServer http;
        try {
            http = HttpServer.create(new InetSocketAddress(HOST, PORT), 0);
        } catch (BindException e) {
            // Already started by an earlier class loader of this process: it serves the same house.
            return;
        }
        HouseServer house = HouseServer.getInstance();
        for (String urn : house.getDeviceUrns()) {
            Map<String, String> p = house.getDeviceProperties(urn, false).Properties;
            if (!HOST.equals(p.get("IpAddress")) || !Integer.toString(PORT).equals(p.get("Port"))) {
                continue;
            }
            BasicAuthenticator auth = authenticator(p.get("Login"), p.get("Password"));
            if (p.get("StillImageUrl") != null) {
                http.createContext(path(p.get("StillImageUrl")), new StillImageHandler()).setAuthenticator(auth);
            }
            if (p.get("MotionImageUrl") != null) {
                http.createContext(path(p.get("MotionImageUrl")), new StreamHandler()).setAuthenticator(auth);
            }
        }
        http.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "camera-standin");
                t.setDaemon(true);
                return t;
            }
        }));
        http.start();
        server = http;
    }

    /** The path part of a camera URL (full or already a path), without its query. */
    private static String path(String url) {
        String path = url.replaceFirst("^[a-z]+://[^/]+", "");
        int query = path.indexOf('?');
        return query < 0 ? path : path.substring(0, query);
    }

    private static BasicAuthenticator authenticator(final String login, final String password) {
        return new BasicAuthenticator("camera") {
            @Override
            public boolean checkCredentials(String user, String pwd) {
                return login == null || (login.equals(user) && (password == null ? "" : password).equals(pwd));
            }
        };
    }

    /** The camera's current picture: a plain JPEG whose shade moves from one frame to the next. */
    public static synchronized byte[] frame() {
        int shade = 64 + (frameCount++ % 8) * 16;
        BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(shade / 2, shade, shade / 2));
        g.fillRect(0, 0, 320, 240);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static final class StillImageHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            byte[] jpeg = frame();
            exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
            exchange.sendResponseHeaders(200, jpeg.length);
            OutputStream out = exchange.getResponseBody();
            out.write(jpeg);
            out.close();
        }
    }

    /** Frames follow each other until the viewer closes the connection. */
    private static final class StreamHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", "multipart/x-mixed-replace; boundary=" + BOUNDARY);
            exchange.sendResponseHeaders(200, 0);
            OutputStream out = exchange.getResponseBody();
            try {
                while (true) {
                    byte[] jpeg = frame();
                    out.write(("--" + BOUNDARY + "\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.length
                            + "\r\n\r\n").getBytes("US-ASCII"));
                    out.write(jpeg);
                    out.write("\r\n".getBytes("US-ASCII"));
                    out.flush();
                    Thread.sleep(FRAME_INTERVAL_MS);
                }
            } catch (IOException e) {
                // the viewer went away
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } finally {
                exchange.close();
            }
        }
    }
}
