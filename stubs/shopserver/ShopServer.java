// Stand-in for the shop server: serves the pack catalog, pack thumbnails and the zipped packs on this machine.
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

public final class ShopServer {

    /** One catalog entry; folder equals id. */
    private record Pack(String id, boolean frame, String color, String category,
                        boolean isNew, boolean locked, boolean watchVideo) { }

    private static final List<Pack> PACKS = List.of(
            new Pack("hearts", false, "#F8BBD0", "Love", true, false, false),
            new Pack("roses", false, "#E57373", "Love", false, false, false),
            new Pack("smileys", false, "#FFD54F", "Fun", true, false, false),
            new Pack("stars", false, "#90CAF9", "Fun", false, true, true),
            new Pack("gold", true, "#FFC107", "Classic", false, false, false),
            new Pack("wood", true, "#8D6E63", "Classic", false, false, false),
            new Pack("confetti", true, "#BA68C8", "Party", true, false, false));

    private static final int CHUNK = 8192;

    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "shopserver");
        t.setDaemon(true);
        return t;
    });
    private final HttpServer server;
    private volatile int packDelayMillis;

    private ShopServer(HttpServer server) {
        this.server = server;
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /** Starts the server on the given port (0 = any free port). */
    public static ShopServer start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        HttpServer http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        ShopServer shop = new ShopServer(http);
        // The JDK's dispatcher thread takes its daemon flag from the thread that starts it.
        Thread starter = new Thread(http::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return shop;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://localhost:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Pause before each 8 KiB chunk of a pack download (default 0), so tests can cancel mid-way. */
    public void setPackDelayMillis(int millis) {
        packDelayMillis = millis;
    }

    public static void main(String[] args) throws Exception {
        ShopServer shop = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println(shop.baseUrl());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) {
        try (ex) {
            String path = "GET".equals(ex.getRequestMethod()) ? ex.getRequestURI().getPath() : "";
            Pack thumb = find(path, "/thumbs/", ".png");
            Pack pack = find(path, "/packs/", ".zip");
            if (path.equals("/catalog.json")) {
                send(ex, "application/json", catalog().getBytes("UTF-8"), 0);
            } else if (thumb != null) {
                send(ex, "image/png", png(thumb(thumb)), 0);
            } else if (pack != null) {
                send(ex, "application/zip", zip(pack), packDelayMillis);
            } else {
                ex.sendResponseHeaders(404, -1);
            }
        } catch (IOException e) {
            // The client went away (for example a cancelled download); nothing to do.
        }
    }

    /** The pack whose path is prefix + id + suffix, or null. */
    private static Pack find(String path, String prefix, String suffix) {
        return PACKS.stream().filter(p -> path.equals(prefix + p.id() + suffix)).findFirst().orElse(null);
    }

    private static void send(HttpExchange ex, String type, byte[] body, int delay) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        OutputStream out = ex.getResponseBody();
        for (int off = 0; off < body.length; off += CHUNK) {
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                throw new IOException("interrupted", e);
            }
            out.write(body, off, Math.min(CHUNK, body.length - off));
            out.flush();
        }
        out.close();
    }

    private String catalog() {
        return "{\"stickers\":[" + items(false) + "],\"frames\":[" + items(true) + "]}";
    }

    private String items(boolean frames) {
        String base = baseUrl();
        return PACKS.stream().filter(p -> p.frame() == frames).map(p -> String.format(
                "{\"id\":\"%1$s\",\"folder\":\"%1$s\",\"url\":\"%2$sthumbs/%1$s.png\","
                        + "\"file\":\"%2$spacks/%1$s.zip\",\"color\":\"%3$s\",\"category\":\"%4$s\","
                        + "\"new\":%5$b,\"locked\":%6$b,\"watch_video\":%7$b}",
                p.id(), base, p.color(), p.category(), p.isNew(), p.locked(), p.watchVideo()))
                .collect(Collectors.joining(","));
    }

    private static BufferedImage thumb(Pack p) {
        BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = graphics(img);
        g.setColor(Color.decode(p.color()));
        g.fillOval(10, 10, 100, 100);
        g.dispose();
        return img;
    }

    private static byte[] zip(Pack p) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.setLevel(Deflater.NO_COMPRESSION); // PNGs are compressed already
            int count = p.frame() ? 2 : 3;
            for (int i = 0; i < count; i++) {
                zip.putNextEntry(new ZipEntry((i + 1) + ".png"));
                zip.write(png(p.frame() ? frame(p, i) : sticker(p, i)));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** Sticker i: one shape (which shape depends on pack and index), hue turned by a third per index. */
    private static BufferedImage sticker(Pack p, int i) {
        BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = graphics(img);
        g.setColor(turnHue(Color.decode(p.color()), i / 3f));
        switch ((PACKS.indexOf(p) + i) % 4) {
            case 0 -> g.fillOval(20, 20, 160, 160);
            case 1 -> g.fillRect(30, 30, 140, 140);
            case 2 -> g.fillPolygon(new int[] {100, 180, 20}, new int[] {20, 170, 170}, 3);
            default -> g.fillPolygon(star());
        }
        g.dispose();
        return img;
    }

    /** Frame i: a 60 px border around a transparent window, square corners for 0, rounded for 1. */
    private static BufferedImage frame(Pack p, int i) {
        BufferedImage img = new BufferedImage(600, 800, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = graphics(img);
        Color c = Color.decode(p.color());
        g.setColor(i == 0 ? c : c.darker());
        g.fillRect(0, 0, 600, 800);
        g.setComposite(AlphaComposite.Clear);
        if (i == 0) {
            g.fillRect(60, 60, 480, 680);
        } else {
            g.fillRoundRect(60, 60, 480, 680, 80, 80);
        }
        g.dispose();
        return img;
    }

    private static Polygon star() {
        Polygon star = new Polygon();
        for (int k = 0; k < 10; k++) {
            double r = k % 2 == 0 ? 85 : 35;
            double a = -Math.PI / 2 + k * Math.PI / 5;
            star.addPoint((int) Math.round(100 + r * Math.cos(a)), (int) Math.round(105 + r * Math.sin(a)));
        }
        return star;
    }

    private static Color turnHue(Color c, float turn) {
        float[] hsb = Color.RGBtoHSB(c.getRed(), c.getGreen(), c.getBlue(), null);
        return Color.getHSBColor(hsb[0] + turn, Math.max(hsb[1], 0.4f), hsb[2]);
    }

    private static Graphics2D graphics(BufferedImage img) {
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        return g;
    }

    private static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
