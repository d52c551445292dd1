/*
 * Serves in one process what the app would ask of the taxi server and of outside services, but
 * several outside services are only imitated. The address searches that public geocoder, suggest
 * and catalogue services run over their full address data run here only over the small
 * addresses.json table. Map tiles, which a tile service draws from map data, are all one blank
 * image. The card binding page, where a bank takes the user's card data, takes none. Card charges
 * reach no bank or payment gateway.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.AesCipher;

/**
 * Stand-in for the taxi company's server, which cannot be reached here: a small HTTP server on
 * 127.0.0.1 (port chosen at start) speaking the app's protocol: POST bodies of key=value lines,
 * AES-encrypted with the app's key and IV, replies in the JSON envelope {"response":{...}}, errors
 * doubly nested with an answer_code (1001: client unknown). It also answers the service desk,
 * server discovery, driver photos, its web pages and the geocoders (AddressBook). Everything is
 * kept in memory and computed from the requests and its data files (taxi-server.json,
 * addresses.json). Dispatch moves on only through the control calls (assignCar, arrive, ...).
 */
public final class TaxiServer {
    private static final String[] CLIENT_KEYS = {"uid", "client_uid", "member_info"};
    private static final String[] CLIENT_ID_KEYS = {"id_client", "client_id", "id_member"};

    /** A refusal, sent as the error envelope (to a control call: what it cannot do). */
    static final class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static final class Client {
        int id;
        String uid;
        String phone;
        String name = "";
        String surname = "";
        String email = "";
        String referralCode;
        long hash = 1;
        int bonuses;
        int reserved;
        int deskUnread;
        String paymentParams = "";
        final Map<String, String> extras = new HashMap<>();
        final List<String> promoUsed = new ArrayList<>();
        final List<String> tokens = new ArrayList<>();
        final JSONArray bonusHistory = new JSONArray();
        final List<JSONObject> guaranteed = new ArrayList<>();
        final List<JSONObject> bankCards = new ArrayList<>();
    }

    static final class Point {
        String name = "";
        String type = "";
        String id = "";
        String entrance = "";
        String comment = "";
        double lat;
        double lon;
    }

    static final class Car {
        int id;
        int driverId;
        String driver;
        String phone;
        String mark;
        String color;
        String number;
        double lat;
        double lon;
        boolean busy;
        double rating = 5.0;
        int ratings;
        byte[] photo;
        long photoCrc;
    }

    static final class Offer {
        Car car;
        int price;
        int minutes;
    }

    static final class Order {
        int id;
        Client client;
        int state = 1;
        long hash = 1;
        String created;
        String completed = "";
        String creationId = "";
        JSONObject tariff;
        final List<Point> points = new ArrayList<>();
        final List<String> options = new ArrayList<>();
        double km;
        double cost;
        boolean customPrice;
        String comment = "";
        String phone = "";
        String dateTime = "";
        boolean specifiedTime;
        int legalId;
        boolean payByCard;
        boolean auction;
        boolean gpay;
        String gpayToken = "";
        int bonusesUsed;
        double bonusesDiscount;
        Car car;
        int arriveMinutes;
        final List<Offer> offers = new ArrayList<>();
        int closeResult;
        String cancelReason = "";
        /** The dispatcher's request to raise the price (0: none), until the app confirms it. */
        int priceOperation;
        String priceMessage = "";
        int score = -1;
        final List<String> ratingComments = new ArrayList<>();
        boolean rated;
        boolean paid;
        boolean editing;
    }

    static final class Ticket {
        int id;
        Client client;
        String theme;
        String message;
        String reply;
        boolean read;
    }

    private final String key;
    private final String iv;
    private final JSONObject data;
    private final AddressBook book;
    private final Random random = new Random();
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.ROOT);
    private HttpServer http;
    private ExecutorService executor;
    private String address = "";

    private final List<Client> clients = new ArrayList<>();
    private final Map<String, JSONObject> activations = new HashMap<>();
    private final Map<String, String> smsByPhone = new HashMap<>();
    private final Map<String, Client> invitations = new HashMap<>();
    private final Map<Integer, Order> orders = new LinkedHashMap<>();
    private final List<Car> cars = new ArrayList<>();
    private final JSONArray news;
    private final List<Ticket> tickets = new ArrayList<>();
    private final JSONArray legal;
    private final List<String> callbacks = new ArrayList<>();
    private boolean approveCardPayments;
    /** Calls (an API name such as get_app, or a path) answered with an error, and how often each came. */
    private final Set<String> refused = new HashSet<>();
    private final Map<String, Integer> calls = new HashMap<>();
    private String updateMessage = "";
    private int nextId = 1;
    /** Order numbers run apart from the other ids (an app posts notifications under both). */
    private int nextOrderId = 1001;

    /**
     * The server, not yet listening. key and iv are the app's AES key and IV (AppSettings'
     * cipherKey/cipherIv), with which bodies and replies are encrypted.
     */
    public TaxiServer(String key, String iv) throws IOException, JSONException {
        this.key = key;
        this.iv = iv;
        data = new JSONObject(read("taxi-server.json"));
        book = new AddressBook(new JSONArray(read("addresses.json")));
        news = data.getJSONArray("news");
        legal = data.getJSONArray("legal");
        JSONArray fleet = data.getJSONArray("cars");
        for (int i = 0; i < fleet.length(); i++) {
            JSONObject c = fleet.getJSONObject(i);
            Car car = new Car();
            car.id = c.getInt("id");
            car.driverId = c.getInt("driver_id");
            car.driver = c.getString("driver");
            car.phone = c.getString("phone");
            car.mark = c.getString("mark");
            car.color = c.getString("color");
            car.number = c.getString("num");
            car.lat = c.getDouble("lat");
            car.lon = c.getDouble("lon");
            car.photo = photo(car.driverId);
            CRC32 crc = new CRC32();
            crc.update(car.photo);
            car.photoCrc = crc.getValue();
            cars.add(car);
        }
    }

    /** Starts listening on 127.0.0.1 on a free port. */
    public synchronized TaxiServer start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in taxi server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
        address = "127.0.0.1:" + http.getAddress().getPort();
        return this;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** host:port, as the app's settings take a server address. */
    public String getAddress() {
        return address;
    }

    // ---------------------------------------------------------------------------------------
    // Control calls (tests and the start command): what the phone network, the dispatcher and
    // the drivers would do.

    /** The last activation code "sent by SMS" to this phone (digits compared), or null. */
    public synchronized String activationCode(String phone) {
        return smsByPhone.get(digits(phone));
    }

    /**
     * An earlier trip of the client with this phone, finished and rated, between two places of the
     * address table, with the pickup's entrance and comment. Returns the order's id.
     */
    public synchronized int pastOrder(String phone, String from, String to, String entrance, String comment) {
        Order o = new Order();
        o.client = byPhone(phone);
        try {
            o.tariff = tariff(0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        for (String name : new String[] {from, to}) {
            AddressBook.Entry e = book.find(name);
            Point pt = new Point();
            pt.name = e.fullName;
            pt.type = e.type;
            pt.id = String.valueOf(e.id);
            pt.lat = e.lat;
            pt.lon = e.lon;
            o.points.add(pt);
        }
        o.points.get(0).entrance = entrance;
        o.points.get(0).comment = comment;
        o.id = nextOrderId++;
        o.created = o.completed = now();
        o.state = 6;
        o.rated = true;
        orders.put(o.id, o);
        return o.id;
    }

    /** Bonuses the company credits to the client with this phone (they show in the bonus history). */
    public synchronized void addBonus(String phone, int delta, String comment) {
        bonus(byPhone(phone), delta, comment);
    }

    /** The phone of the client who invited this friend's phone by SMS, or null. */
    public synchronized String inviter(String friendPhone) {
        Client c = invitations.get(digits(friendPhone));
        return c == null ? null : c.phone;
    }

    /** The id of the last order created, or 0. */
    public synchronized int lastOrderId() {
        int last = 0;
        for (int id : orders.keySet()) {
            last = id;
        }
        return last;
    }

    /** Changes one of the settings the server hands the app (get_app), e.g. required_addr_to. */
    public synchronized void configure(String key, Object value) throws JSONException {
        data.getJSONObject("config").put(key, value);
    }

    /** The order as the server holds it: its JSON for the app, with the options, a custom price and whether it is paid. */
    public synchronized JSONObject orderRecord(int orderId) throws JSONException {
        Order o = order(orderId);
        return orderJson(o).put("options", new JSONArray(o.options)).put("custom_price", o.customPrice).put("paid", o.paid)
                .put("cancel_reason", o.cancelReason).put("rating_comments", new JSONArray(o.ratingComments)).put("editing", o.editing);
    }

    /** The dispatcher gives the order the nearest free car (state 2, on the way). */
    public synchronized void assignCar(int orderId) {
        Order o = order(orderId);
        Point from = o.points.get(0);
        Car best = null;
        for (Car c : cars) {
            if (!c.busy && (best == null || AddressBook.distance(from.lat, from.lon, c.lat, c.lon)
                    < AddressBook.distance(from.lat, from.lon, best.lat, best.lon))) {
                best = c;
            }
        }
        if (best == null) {
            throw new Refusal(1, "Нет свободных машин");
        }
        assign(o, best, (int) Math.max(1, AddressBook.distance(from.lat, from.lon, best.lat, best.lon) / 500));
    }

    /** The car is at the pickup point (state 3). */
    public synchronized void arrive(int orderId) {
        Order o = withCar(orderId);
        o.car.lat = o.points.get(0).lat;
        o.car.lon = o.points.get(0).lon;
        o.arriveMinutes = 0;
        change(o, 3);
    }

    /** The client is in the car (state 4). */
    public synchronized void startTrip(int orderId) {
        change(withCar(orderId), 4);
    }

    /**
     * The trip is over (state 6): the car is free at the last point, bonuses are accrued and a
     * corporate order is charged to its company's balance.
     */
    public synchronized void finishTrip(int orderId) {
        Order o = withCar(orderId);
        Point end = o.points.get(o.points.size() - 1);
        o.car.lat = end.lat;
        o.car.lon = end.lon;
        o.car.busy = false;
        o.completed = now();
        Client me = o.client;
        me.reserved -= o.bonusesUsed; // the bonuses held for the order are spent
        me.hash++;
        if (o.tariff.optBoolean("allow_bonuses")) {
            bonus(me, (int) Math.round(o.cost * data.optInt("bonus_percent") / 100.0), "Бонусы за поездку №" + o.id);
        }
        if (o.legalId > 0) {
            JSONObject company = company(o.legalId);
            try {
                company.put("balance", company.getDouble("balance") - o.cost);
                company.getJSONArray("operations").put(new JSONObject().put("date", o.completed)
                        .put("name", "Поездка №" + o.id).put("value", -o.cost));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        change(o, 6);
    }

    /** A free driver offers a price for an auction order that is still searching. */
    public synchronized void offerPrice(int orderId, int price, int minutes) {
        Order o = order(orderId);
        if (!o.auction || o.state != 1) {
            throw new Refusal(1, "Заказ не на торгах");
        }
        for (Car c : cars) {
            boolean offered = false;
            for (Offer f : o.offers) {
                offered |= f.car == c;
            }
            if (!c.busy && !offered) {
                Offer f = new Offer();
                f.car = c;
                f.price = price;
                f.minutes = minutes;
                o.offers.add(f);
                o.hash++;
                return;
            }
        }
        throw new Refusal(1, "Нет свободных машин");
    }

    /** The dispatcher asks the client of a searching order to raise the price; the app offers its price steps. */
    public synchronized void askToRaisePrice(int orderId, String message) {
        Order o = order(orderId);
        o.priceOperation = nextId++;
        o.priceMessage = message;
        o.hash++;
    }

    /** The service desk answers the client's last unanswered message. */
    public synchronized void answerTicket(String text) {
        for (int i = tickets.size() - 1; i >= 0; i--) {
            Ticket t = tickets.get(i);
            if (t.reply == null) {
                t.reply = text;
                t.client.deskUnread++;
                t.client.hash++;
                return;
            }
        }
        throw new Refusal(1, "Нет обращений без ответа");
    }

    /** A guaranteed message to the client with this phone, shown until the app confirms it. */
    public synchronized void sendGuaranteedMessage(String phone, String title, String body) {
        Client c = byPhone(phone);
        if (c == null) {
            throw new Refusal(1001, "Информация по клиенту не найдена");
        }
        try {
            c.guaranteed.add(new JSONObject().put("id", nextId++).put("title", title).put("body", body));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        c.hash++;
    }

    /** Test switch for the server's own card charges and card binding: declined unless set. */
    public synchronized void approveCardPayments(boolean approve) {
        approveCardPayments = approve;
    }

    /** The card the client with this phone made his default (PAYMENT_PARAMS decrypted), or "". */
    public synchronized String defaultCard(String phone) throws Exception {
        Client c = byPhone(phone);
        return c == null || c.paymentParams.isEmpty() ? "" : AesCipher.getInstance().decrypt(c.paymentParams.replace("\\n", "\n"), key, iv);
    }

    /** get_app tells the app that it must be updated (a blank message: it need not). */
    public synchronized void requireUpdate(String message) {
        updateMessage = message == null ? "" : message;
    }

    /** A news item for every client. */
    public synchronized void addNews(String title, String text) {
        try {
            news.put(new JSONObject().put("id", news.length() + 1).put("date", now()).put("title", title)
                    .put("text", text).put("valid_until", 0));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A link for the drawer's custom menu, handed out with the settings (get_app). */
    public synchronized void addMenuLink(String title, String url) {
        try {
            data.getJSONObject("config").getJSONArray("menus").put(new JSONObject().put("title", title).put("url", url));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The push tokens the app registered for the client with this phone (empty: none or no client). */
    public synchronized List<String> deviceTokens(String phone) {
        Client c = byPhone(phone);
        return c == null ? new ArrayList<>() : new ArrayList<>(c.tokens);
    }

    /** Phones that asked the dispatcher to call back, oldest first. */
    public synchronized List<String> callbackRequests() {
        return new ArrayList<>(callbacks);
    }

    /** From now on the call is answered with an error (true), or served again (false). */
    public synchronized void refuse(String call, boolean refuse) {
        if (refuse) {
            refused.add(call);
        } else {
            refused.remove(call);
        }
    }

    /** How many times the call (an API name or a path) has come. */
    public synchronized int calls(String call) {
        return calls.getOrDefault(call, 0);
    }

    // ---------------------------------------------------------------------------------------
    // HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> p = new HashMap<>();
            String query = exchange.getRequestURI().getRawQuery();
            if (query != null) {
                for (String pair : query.split("&")) {
                    int i = pair.indexOf('=');
                    if (i > 0) {
                        p.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                    }
                }
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            boolean encrypted = false;
            if (!body.trim().isEmpty() && path.startsWith("/clientapi_2/")) {
                try {
                    body = AesCipher.getInstance().decrypt(body, key, iv);
                    encrypted = true;
                } catch (Exception e) {
                    // a plain body
                }
            }
            for (String line : body.split("\n")) {
                int i = line.indexOf('=');
                if (i > 0) {
                    p.put(line.substring(0, i).trim(), line.substring(i + 1).replace("\r", ""));
                }
            }
            Object reply;
            synchronized (this) {
                reply = dispatch(path, p);
            }
            if (reply == null) {
                send(exchange, 404, "text/plain", new byte[0]);
            } else if (reply instanceof java.net.URI) { // a page that sends the browser on
                exchange.getResponseHeaders().set("Location", reply.toString());
                send(exchange, 302, "text/plain", new byte[0]);
            } else if (reply instanceof byte[]) {
                send(exchange, 200, "image/png", (byte[]) reply);
            } else if (reply instanceof String && ((String) reply).startsWith("<")) {
                send(exchange, 200, "text/html; charset=utf-8", ((String) reply).getBytes(StandardCharsets.UTF_8));
            } else {
                String text = reply.toString();
                if (encrypted || path.equals("/clientapi_2/find_address")) {
                    text = AesCipher.getInstance().encrypt(text, key, iv);
                }
                send(exchange, 200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            exchange.getResponseBody().write(bytes);
        }
        exchange.close();
    }

    /** The reply for a path: a JSON value or text, HTML, image bytes, or null (not served). */
    private Object dispatch(String path, Map<String, String> p) throws Exception {
        String call = path.startsWith("/clientapi_2/") ? path.substring("/clientapi_2/".length()) : path;
        calls.merge(call, 1, Integer::sum);
        if (path.equals("/clientapi_2/find_address")) {
            return AddressBook.localReply(book.search(p.getOrDefault("addr", "").replace('+', ' '), null, 20));
        }
        if (path.startsWith("/clientapi_2/")) {
            try {
                if (refused.contains(call)) {
                    throw new Refusal(1, "Сервис недоступен");
                }
                return new JSONObject().put("response", api(call, p));
            } catch (Refusal r) {
                return new JSONObject().put("response", new JSONObject().put("response", new JSONObject()
                        .put("result", "error").put("answer_code", r.code).put("message", r.getMessage())));
            }
        }
        if (refused.contains(call)) {
            return "ERROR\nСервис недоступен";
        }
        switch (path) {
            case "/clientapi/get_driver_small_foto":
                for (Car c : cars) {
                    if (String.valueOf(c.driverId).equals(p.get("id_driver"))) {
                        return c.photo;
                    }
                }
                return null;
            case "/get_server_address_by_id":
            case "/route":
                return new JSONObject().put("server", address);
            case "/feed":
                return new JSONObject().put("feed", new JSONObject().put("entry", new JSONArray()
                        .put(new JSONObject().put("title", new JSONObject().put("$t", address)))));
            case "/get_chain_categoryes":
                return serviceDesk("/get_chain_categoryes", p);
            case "/new_chain_and_ticket":
                return serviceDesk("/new_chain_and_ticket", p);
            case "/get_reply":
                return serviceDesk("/get_reply", p);
            case "/reply_read":
                return serviceDesk("/reply_read", p);
            // A public geocoder searches all its address data; this one answers only from the
            // address table. A geocode that parses as "lat,lon" gives the entries nearest that
            // point, as reverse geocoding. Any other text goes to the word-prefix search, ranked
            // by distance to ll when ll is given.
            case "/1.x/":
            case "/1.x": {
                int limit = Integer.parseInt(p.getOrDefault("results", "10"));
                double[] point = AddressBook.point(p.get("geocode"), false);
                return AddressBook.geocoderReply(point != null ? book.nearest(point[0], point[1], limit)
                        : book.search(p.get("geocode"), AddressBook.point(p.get("ll"), false), limit));
            }
            // Only the address table is searched, not a suggest service's own data. ll is read
            // longitude first, so "ll=37.6,55.7" ranks the entries by nearness to latitude 55.7,
            // longitude 37.6.
            case "/suggest-geo":
                return AddressBook.suggestReply(p.get("part"), book.search(p.get("part"),
                        AddressBook.point(p.get("ll"), true), Integer.parseInt(p.getOrDefault("results", "7"))));
            // Both catalogue searches cover only the address table, at most 20 entries. The region
            // is not looked up in a catalogue but kept by the bounding box of that id in
            // catalog_regions.json, and an unknown id gives no results.
            case "/2.0/geo/search":
                return AddressBook.catalogReply(book.search(p.get("q"), null, 20, p.get("region_id")), true);
            case "/search":
                return AddressBook.catalogReply(book.search(p.get("what"), null, 20, p.get("project")), false);
            case "/receipt": {
                Order o = orders.get(Integer.parseInt(p.getOrDefault("order_id", "0")));
                return o == null ? null : page("Чек", "Заказ №" + o.id + ": " + money(o.cost) + " ₽, " + (o.paid ? "оплачен" : "не оплачен"));
            }
            // A bank's binding page takes the card's number and data from the user; this one takes
            // nothing. When approveCardPayments is on and the uid names a client, it adds a fixed
            // masked card at once. It then redirects to itself with status=confirmed or refused,
            // and that second request gets the result page.
            case "/bcp_link": { // the bank's page: it binds a card, then returns to the app's status address
                Client c = clientOrNull(p);
                if (p.containsKey("status")) {
                    return page("Привязка карты", p.get("status").equals("confirmed") ? "Карта привязана" : "Привязка карты отклонена");
                }
                boolean bound = c != null && approveCardPayments;
                if (bound) {
                    c.bankCards.add(new JSONObject().put("id", "bc" + nextId++).put("pan", "411111******1111").put("status", "active"));
                }
                return java.net.URI.create("http://" + address + "/bcp_link?uid=" + p.get("uid") + "&status=" + (bound ? "confirmed" : "refused") + "&order=" + nextId++);
            }
            default:
                // A tile service draws each 256×256 tile from map data. Here every path under
                // /tiles/ ending in .png gets the same blank tile, whatever zoom and coordinates
                // it names.
                if (path.startsWith("/tiles/") && path.endsWith(".png")) {
                    return tile();
                }
                if (path.startsWith("/page/")) {
                    return page(path.substring(6), "Страница сервиса такси: " + path.substring(6));
                }
                return null;
        }
    }

    private static String page(String title, String text) {
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><p>" + text + "</p></body></html>";
    }

    // ---------------------------------------------------------------------------------------
    // The taxi API (/clientapi_2/...)

    private JSONObject api(String op, Map<String, String> p) throws Exception {
        switch (op) {
            case "ping":
                return ok();
            case "get_app":
                return config(p);
            case "get_app_extra":
                return scores(placeholders(data.getJSONObject("extra")), p);
            case "get_by_geo": {
                double[] at = AddressBook.point(p.get("geo"), false);
                JSONObject region = placeholders(data.getJSONObject("region"));
                boolean inside = at != null && AddressBook.distance(at[0], at[1], region.getDouble("lat"),
                        region.getDouble("lon")) <= region.getInt("radius_meters");
                return inside ? region.put("address", address) : new JSONObject().put("id_org", 0).put("id_disp", 0);
            }
            case "get_by_id": {
                JSONObject region = placeholders(data.getJSONObject("region"));
                boolean same = p.getOrDefault("id_o", "").equals(region.getString("id_org"))
                        && p.getOrDefault("id_d", "").equals(region.getString("id_disp"));
                return same ? region.put("address", address) : new JSONObject().put("id_org", 0).put("id_disp", 0);
            }
            case "get_code":
                return requestCode(p);
            case "check_code":
                return checkCode(p);
            case "get_profile":
            case "get_client_id":
                return profile(client(p));
            case "device_token": {
                Client me = client(p);
                me.tokens.remove(p.get("token_for_remove"));
                if (p.containsKey("token") && !me.tokens.contains(p.get("token"))) {
                    me.tokens.add(p.get("token"));
                }
                return ok();
            }
            case "chng_prfl": {
                Client me = client(p);
                if (p.containsKey("email")) {
                    me.email = p.get("email");
                }
                if (p.containsKey("name")) {
                    me.name = p.get("name");
                    me.surname = p.getOrDefault("surname", "");
                }
                me.hash++;
                return new JSONObject().put("email", me.email).put("name", me.name).put("surname", me.surname);
            }
            case "change_profile_extra": {
                Client me = client(p);
                for (int i = 0; i < Integer.parseInt(p.getOrDefault("chenge_fields_counter", "0")); i++) {
                    String change = p.getOrDefault("change" + i, "");
                    int colon = change.indexOf(':');
                    if (colon > 0) {
                        me.extras.put(change.substring(0, colon), change.substring(colon + 1));
                    }
                }
                me.paymentParams = me.extras.getOrDefault("PAYMENT_PARAMS", me.paymentParams);
                me.hash++;
                return ok();
            }
            case "get_tariffs":
                return new JSONObject().put("tariffs", tariffs());
            case "get_extra_order_options":
                return new JSONObject().put("options", data.getJSONArray("options"));
            case "get_pre_order_price":
                return prePrice(p);
            case "create_order":
                return createOrder(p);
            case "orders_list":
                return ordersList(client(p), p.getOrDefault("exist", ""));
            case "get_order_info": {
                Client me = client(p);
                JSONArray list = new JSONArray();
                for (String id : p.getOrDefault("order_id", "").split(",")) {
                    Order o = id.trim().isEmpty() ? null : orders.get(Integer.parseInt(id.trim()));
                    if (o != null && o.client == me) {
                        list.put(orderJson(o));
                    }
                }
                return new JSONObject().put("orders", list);
            }
            case "get_order_detail_info":
                return detail(client(p), p);
            case "edit_order__start":
            case "edit_order__canceled": {
                Order o = mine(p, "id_order");
                if (o.state >= 6) {
                    throw new Refusal(1, "Заказ уже завершён");
                }
                o.editing = op.equals("edit_order__start");
                return ok();
            }
            case "edit_order__complited": {
                Order o = mine(p, "order_id");
                if (o.state >= 6) {
                    throw new Refusal(1, "Заказ уже завершён");
                }
                readOrder(o, p);
                o.editing = false;
                o.hash++;
                return ok();
            }
            case "get_order_cancel_reasons":
                return new JSONObject().put("reasons", data.getJSONArray("cancel_reasons"));
            case "cancel_order": {
                Order o = mine(p, "order_id");
                if (o.state >= 6) {
                    throw new Refusal(1, "Заказ уже завершён");
                }
                o.closeResult = Integer.parseInt(p.getOrDefault("reason_id", "0"));
                o.cancelReason = p.getOrDefault("reason", "");
                o.completed = now();
                if (o.car != null) {
                    o.car.busy = false;
                }
                o.client.bonuses += o.bonusesUsed;
                o.client.reserved -= o.bonusesUsed;
                o.bonusesUsed = 0;
                change(o, 7);
                return new JSONObject().put("result", "success").put("message", "Заказ отменён");
            }
            case "change_order_price": {
                Order o = mine(p, "order_id");
                o.cost = Double.parseDouble(p.get("new_manual_cost"));
                o.customPrice = true;
                o.hash++;
                return ok();
            }
            case "confirm_custom_price_operation": {
                Client me = client(p);
                for (Order o : orders.values()) {
                    if (o.client == me && String.valueOf(o.priceOperation).equals(p.get("id_operation"))) {
                        o.priceOperation = 0;
                    }
                }
                return ok();
            }
            case "auction_confirmation": {
                Order o = mine(p, "order_id");
                for (Offer f : o.offers) {
                    if (String.valueOf(f.car.id).equals(p.get("id_crew")) && o.state == 1 && !f.car.busy) {
                        o.cost = f.price;
                        o.customPrice = true;
                        assign(o, f.car, f.minutes);
                        return ok();
                    }
                }
                throw new Refusal(1, "Предложение водителя уже не действует");
            }
            case "request_call": {
                Client me = client(p);
                callbacks.add(p.getOrDefault("phone", me.phone));
                return new JSONObject().put("allow_direct_call", false).put("message",
                        data.getJSONObject("texts").getString("callback")).put("direct_phone", data.getJSONObject("config").getString("callback"));
            }
            case "request_drver_call": {
                Order o = mine(p, "order_id");
                if (o.car == null || o.state >= 6) {
                    throw new Refusal(1, "Водитель не назначен");
                }
                return new JSONObject().put("allow_direct_call", true).put("driver_phone", o.car.phone).put("message", "");
            }
            case "request_crews_info": {
                double[] at = AddressBook.point(p.get("pos"), false);
                return new JSONObject().put("crews_online", crewsNear(at));
            }
            case "geocode": {
                // The reverse geocoding comes only from the address table: the nearest entry is
                // returned however far away it is.
                AddressBook.Entry e = book.nearest(Double.parseDouble(p.get("lat")), Double.parseDouble(p.get("lon")), 1).get(0);
                return new JSONObject().put("name", e.name).put("full_name", e.fullName).put("lat", e.lat).put("lon", e.lon);
            }
            case "get_ref_params": {
                Client me = client(p);
                JSONObject texts = data.getJSONObject("texts");
                // the bonuses of the referral program: the inviter's per friend, the friend's own
                return new JSONObject().put("inviting", data.getInt("referral_bonus")).put("invited", data.getInt("referral_bonus"))
                        .put("promo", me.referralCode).put("sms", texts.getString("sms")).put("share", texts.getString("share"));
            }
            case "prompt_friend": {
                Client me = client(p);
                String friend = digits(p.getOrDefault("friend_phone", ""));
                if (friend.isEmpty()) {
                    throw new Refusal(1, "Не указан телефон");
                }
                invitations.put(friend, me);
                return ok();
            }
            case "activate_promo_code":
                return promo(client(p), p.getOrDefault("promo", "").trim());
            case "bnshst":
                return new JSONObject().put("items", client(p).bonusHistory);
            case "ord_hist":
                return history(client(p));
            case "push_msg":
                return newsSince(p.getOrDefault("msg_idents", ""));
            case "messages_confirm": {
                Client me = client(p);
                List<String> ids = Arrays.asList(p.getOrDefault("id_list", "").split(","));
                me.guaranteed.removeIf(m -> ids.contains(String.valueOf(m.optInt("id"))));
                me.hash++;
                return ok();
            }
            case "confirm_read_service_desk_messages": {
                Client me = client(p);
                me.deskUnread = 0;
                me.hash++;
                return ok();
            }
            case "trip_ratings": {
                Order o = mine(p, "id_order");
                o.score = Integer.parseInt(p.getOrDefault("trip", "0"));
                o.rated = true;
                o.ratingComments.clear();
                for (int i = 0; i < Integer.parseInt(p.getOrDefault("count", "0")); i++) {
                    o.ratingComments.add(p.getOrDefault("text" + i, ""));
                }
                int driver = Integer.parseInt(p.getOrDefault("driver", "0"));
                if (o.car != null && driver > 0) {
                    o.car.rating = (o.car.rating * (o.car.ratings + 1) + driver) / (o.car.ratings + 2);
                    o.car.ratings++;
                }
                o.hash++;
                return ok();
            }
            // Nothing is charged to any card or bank. The approveCardPayments switch alone
            // decides: when it is off the reply is declined, and when it is on the order is marked
            // paid, with a receipt page that this server itself serves.
            case "card_payment_start": {
                Order o = mine(p, "order_id");
                if (!approveCardPayments) {
                    return new JSONObject().put("pay_result", "declined").put("check_url", "");
                }
                o.paid = true;
                o.hash++;
                return new JSONObject().put("pay_result", "success").put("check_url", "http://" + address + "/receipt?order_id=" + o.id);
            }
            case "card_payment_finished": {
                Order o = mine(p, "order_id");
                o.paid = "1".equals(p.get("is_success"));
                o.hash++;
                return ok();
            }
            case "bcp_cards":
                return new JSONObject().put("cards", new JSONArray(client(p).bankCards));
            case "bcp_add_card": {
                // The binding address handed out is this server's own /bcp_link page, not a
                // bank's, so binding completes without any card data.
                Client me = client(p);
                return new JSONObject().put("method", "web").put("web", new JSONObject()
                        .put("url", "http://" + address + "/bcp_link?uid=" + me.uid).put("method", "GET"));
            }
            case "bcp_remove_card": {
                Client me = client(p);
                if (!me.bankCards.removeIf(c -> c.optString("id").equals(p.get("card_id")))) {
                    throw new Refusal(1, "Карта не найдена");
                }
                return ok();
            }
            case "corp_op":
                return corporate(client(p), p);
            default:
                throw new Refusal(1, "Неизвестный запрос: " + op);
        }
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("result", "success");
    }

    private JSONObject config(Map<String, String> p) throws Exception {
        JSONObject config = placeholders(data.getJSONObject("config"));
        config.put("need_update", !updateMessage.isEmpty()).put("update_message", updateMessage);
        // only the corporate accounts of companies that list the client's phone
        JSONArray all = config.getJSONArray("corporate");
        JSONArray mine = new JSONArray();
        Client me = clientOrNull(p);
        for (int i = 0; i < all.length(); i++) {
            JSONArray phones = company(all.getJSONObject(i).getInt("id_legal")).getJSONArray("phones");
            if (me != null && phones.toString().contains("\"" + digits(me.phone) + "\"")) {
                mine.put(all.getJSONObject(i));
            }
        }
        config.put("corporate", mine);
        return scores(config, p);
    }

    /** The rating comments, left out when the app already has this list (same checksum). */
    private JSONObject scores(JSONObject reply, Map<String, String> p) throws JSONException {
        JSONArray scores = data.getJSONArray("scores");
        CRC32 crc = new CRC32();
        crc.update(scores.toString().getBytes(StandardCharsets.UTF_8));
        reply.put("scores_crc", crc.getValue());
        if (!String.valueOf(crc.getValue()).equals(p.get("scores_crc"))) {
            reply.put("scores", scores);
        }
        return reply;
    }

    /** A copy of a data object with {server} replaced by this server's address. */
    private JSONObject placeholders(JSONObject source) throws JSONException {
        return new JSONObject(source.toString().replace("{server}", address));
    }

    // ---------------------------------------------------------------------------------------
    // Clients

    private static String digits(String phone) {
        return phone == null ? "" : phone.replaceAll("\\D", "");
    }

    private Client byPhone(String phone) {
        for (Client c : clients) {
            if (digits(c.phone).equals(digits(phone))) {
                return c;
            }
        }
        return null;
    }

    private Client clientOrNull(Map<String, String> p) {
        for (Client c : clients) {
            for (String k : CLIENT_KEYS) {
                if (c.uid.equals(p.get(k))) {
                    return c;
                }
            }
            for (String k : CLIENT_ID_KEYS) {
                if (String.valueOf(c.id).equals(p.get(k))) {
                    return c;
                }
            }
        }
        return null;
    }

    /** The client the request's session lines name; refused with 1001 when there is none. */
    private Client client(Map<String, String> p) {
        Client c = clientOrNull(p);
        if (c == null) {
            throw new Refusal(1001, "Информация по клиенту не найдена");
        }
        return c;
    }

    /**
     * No SMS goes out. The random four-digit code, for example 7 as "0007", is only stored: by the
     * phone's digits for activationCode, and under the new guid for check_code.
     */
    private JSONObject requestCode(Map<String, String> p) throws Exception {
        String phone = p.getOrDefault("phone", "");
        if (digits(phone).length() < 10) {
            throw new Refusal(1, "Неверный номер телефона");
        }
        String guid = UUID.randomUUID().toString();
        String code = String.format("%04d", random.nextInt(10000));
        activations.put(guid, new JSONObject().put("phone", phone).put("code", code)
                .put("name", p.getOrDefault("name", "")).put("promo", p.getOrDefault("promo", "")));
        smsByPhone.put(digits(phone), code);
        String promo = p.getOrDefault("promo", "");
        Client inviter = referrer(promo);
        return new JSONObject().put("status", "OK").put("phone", phone).put("guid", guid)
                .put("activation_message", String.format(data.getJSONObject("texts").getString("code_sent"), phone))
                .put("activation_mode", 1).put("activation_phones", "").put("use_promo_code", true)
                .put("invited", inviter != null).put("invited_by", inviter == null ? "" : inviter.name);
    }

    private Client referrer(String code) {
        for (Client c : clients) {
            if (c.referralCode.equalsIgnoreCase(code)) {
                return c;
            }
        }
        return null;
    }

    private JSONObject checkCode(Map<String, String> p) throws Exception {
        JSONObject pending = activations.get(p.get("guid"));
        if (pending == null || !pending.getString("code").equals(p.getOrDefault("code", "").trim())) {
            throw new Refusal(2, "Неверный код активации");
        }
        activations.remove(p.get("guid"));
        String phone = pending.getString("phone");
        Client c = byPhone(phone);
        if (c == null) {
            c = new Client();
            c.id = nextId++;
            c.uid = UUID.randomUUID().toString();
            c.phone = phone;
            c.name = pending.getString("name");
            c.referralCode = "R" + (1000 + c.id);
            clients.add(c);
            String promo = p.getOrDefault("promo", "").isEmpty() ? pending.getString("promo") : p.get("promo");
            Client inviter = referrer(promo);
            if (inviter == null) {
                inviter = invitations.get(digits(phone));
            }
            if (inviter != null) {
                bonus(inviter, data.getInt("referral_bonus"), "Приглашённый друг " + c.name);
                bonus(c, data.getInt("referral_bonus"), "Регистрация по приглашению");
            }
        }
        c.hash++;
        return new JSONObject().put("status", "OK").put("uid", c.uid).put("phone", c.phone).put("name", c.name)
                .put("surname", c.surname).put("patronymic", "").put("hash", c.hash).put("extra_message", "");
    }

    private void bonus(Client c, int delta, String comment) {
        if (delta == 0) {
            return;
        }
        c.bonuses += delta;
        c.hash++;
        try {
            c.bonusHistory.put(new JSONObject().put("date", now()).put("comment", comment).put("delta", delta));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject profile(Client c) throws JSONException {
        // as the app reads them: "activated" can be spent, "availible" is all the client holds
        JSONObject bonuses = new JSONObject().put("availible", c.bonuses + c.reserved).put("reserved", c.reserved)
                .put("activated", c.bonuses).put("for_activation", 0);
        return new JSONObject().put("uid", c.uid).put("id", c.id).put("name", c.name).put("surname", c.surname)
                .put("patronymic", "").put("phone", c.phone).put("referal_code", c.referralCode).put("hash", c.hash)
                .put("email", c.email).put("need_autorization", false).put("allow_input_promo", c.promoUsed.isEmpty())
                .put("service_desk_answers", c.deskUnread > 0).put("service_desk_messages_counter", c.deskUnread)
                .put("bonuses", bonuses).put("messages_confirm", new JSONArray(c.guaranteed))
                .put("payment_params", c.paymentParams);
    }

    private JSONObject promo(Client me, String code) throws Exception {
        if (me.promoUsed.contains(code.toUpperCase(Locale.ROOT))) {
            throw new Refusal(3, "Промокод уже использован");
        }
        int amount;
        JSONObject codes = data.getJSONObject("promo_codes");
        Client inviter = referrer(code);
        if (codes.has(code.toUpperCase(Locale.ROOT))) {
            amount = codes.getInt(code.toUpperCase(Locale.ROOT));
        } else if (inviter != null && inviter != me) {
            amount = data.getInt("referral_bonus");
            bonus(inviter, amount, "Приглашённый друг " + me.name);
        } else {
            throw new Refusal(3, "Промокод не найден");
        }
        me.promoUsed.add(code.toUpperCase(Locale.ROOT));
        bonus(me, amount, "Промокод " + code);
        return new JSONObject().put("msg", "Начислено бонусов: " + amount);
    }

    // ---------------------------------------------------------------------------------------
    // Orders

    private Order order(int id) {
        Order o = orders.get(id);
        if (o == null) {
            throw new Refusal(1, "Заказ не найден");
        }
        return o;
    }

    private Order withCar(int id) {
        Order o = order(id);
        if (o.car == null || o.state >= 6) {
            throw new Refusal(1, "Заказу не назначена машина");
        }
        return o;
    }

    private Order mine(Map<String, String> p, String idKey) {
        Client me = client(p);
        Order o = orders.get(Integer.parseInt(p.getOrDefault(idKey, "0").trim()));
        if (o == null || o.client != me) {
            throw new Refusal(1, "Заказ не найден");
        }
        return o;
    }

    private void assign(Order o, Car car, int minutes) {
        if (o.state != 1) {
            throw new Refusal(1, "Заказ не в поиске машины");
        }
        o.car = car;
        car.busy = true;
        o.arriveMinutes = minutes;
        o.offers.clear();
        change(o, 2);
    }

    private static void change(Order o, int state) {
        o.state = state;
        o.hash++;
    }

    private String now() {
        return dateFormat.format(new Date());
    }

    private static String money(double value) {
        return String.valueOf(Math.round(value));
    }

    private JSONArray tariffs() throws JSONException {
        return data.getJSONArray("tariffs");
    }

    private JSONObject tariff(int id) throws JSONException {
        JSONArray all = tariffs();
        JSONObject fallback = all.getJSONObject(0);
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getInt("id") == id) {
                return all.getJSONObject(i);
            }
            if (all.getJSONObject(i).optBoolean("is_default")) {
                fallback = all.getJSONObject(i);
            }
        }
        return fallback;
    }

    private static Point point(Map<String, String> p, String prefix) {
        Point pt = new Point();
        pt.name = p.getOrDefault(prefix, "");
        double[] at = AddressBook.point(p.get(prefix + "_geo"), false);
        if (at != null) {
            pt.lat = at[0];
            pt.lon = at[1];
        }
        pt.type = p.getOrDefault(prefix + "_type", "");
        pt.id = p.getOrDefault(prefix + "_id", "");
        pt.entrance = p.getOrDefault(prefix + "_entrance", "");
        pt.comment = p.getOrDefault(prefix + "_comment", "");
        return pt;
    }

    /** Reads an order's fields as the app writes them, and prices it. */
    private void readOrder(Order o, Map<String, String> p) throws JSONException {
        o.tariff = tariff(Integer.parseInt(p.getOrDefault("id_tariff", "0")));
        o.legalId = Integer.parseInt(p.getOrDefault("id_legal", "0"));
        o.points.clear();
        o.points.add(point(p, "from"));
        for (int i = 1; i <= Integer.parseInt(p.getOrDefault("to_count", "0")); i++) {
            o.points.add(point(p, "to" + i));
        }
        o.specifiedTime = "true".equals(p.get("is_specified_time"));
        o.dateTime = o.specifiedTime ? p.getOrDefault("date_time", "") : "";
        o.phone = p.getOrDefault("phone", "");
        o.comment = p.getOrDefault("comment", "");
        o.payByCard = "1".equals(p.get("is_payment_by_card"));
        o.auction = "true".equals(p.get("is_auction"));
        // The Google Pay token is only stored and echoed back in the order JSON. No gateway
        // receives it and nothing is charged with it.
        o.gpay = "1".equals(p.get("is_gpay"));
        o.gpayToken = p.getOrDefault("gpay_token", "");
        o.options.clear();
        for (int i = 0; i < Integer.parseInt(p.getOrDefault("prefs_counter", "0")); i++) {
            o.options.add(p.getOrDefault("option_" + i, ""));
        }
        o.km = 0;
        for (int i = 1; i < o.points.size(); i++) {
            Point a = o.points.get(i - 1);
            Point b = o.points.get(i);
            o.km += AddressBook.distance(a.lat, a.lon, b.lat, b.lon) / 1000 * data.getDouble("road_factor");
        }
        double cost = Math.max(o.tariff.getDouble("minimum"), o.tariff.getDouble("boarding") + o.tariff.getDouble("per_km") * o.km);
        JSONArray options = data.getJSONArray("options");
        for (int i = 0; i < options.length(); i++) {
            if (o.options.contains(options.getJSONObject(i).getString("value"))) {
                cost += options.getJSONObject(i).getDouble("price");
            }
        }
        o.cost = Math.round(cost);
        o.customPrice = p.containsKey("custom_price") && !p.get("custom_price").trim().isEmpty();
        if (o.customPrice) {
            o.cost = Double.parseDouble(p.get("custom_price").trim());
        }
    }

    private String plan(Order o) throws JSONException {
        return String.format(Locale.ROOT, "%s, %.1f км", o.tariff.getString("name"), o.km);
    }

    private JSONObject prePrice(Map<String, String> p) throws JSONException {
        Order o = new Order();
        readOrder(o, p);
        JSONArray prices = new JSONArray();
        int[] waits = {600, 420, 300};
        for (int i = 0; i < waits.length; i++) {
            prices.put(new JSONObject().put("cost", Math.round(o.cost * (1 + i * 0.1))).put("wait_time_sec", waits[i]));
        }
        JSONObject pricing = new JSONObject().put("is_fix_price", true).put("default_price", money(o.cost))
                .put("allow_prices", prices).put("default_price_idx", 0).put("bonus_koeff", 1.0);
        return new JSONObject().put("plan", plan(o)).put("alg", "").put("extra_pricing", pricing)
                .put("autochange_info", new JSONObject().put("exists", 0).put("info", ""));
    }

    private JSONObject createOrder(Map<String, String> p) throws Exception {
        Client me = client(p);
        String creation = p.getOrDefault("creation_id", "");
        for (Order o : orders.values()) {
            if (!creation.isEmpty() && o.client == me && creation.equals(o.creationId)) {
                return new JSONObject().put("id", o.id).put("order", orderJson(o)).put("plan", plan(o)).put("fact", "");
            }
        }
        Order o = new Order();
        readOrder(o, p);
        if (o.points.get(0).lat == 0 && o.points.get(0).lon == 0) {
            throw new Refusal(1, "Не указан адрес подачи");
        }
        if (o.legalId > 0) {
            company(o.legalId);
        }
        o.id = nextOrderId++;
        o.client = me;
        o.creationId = creation;
        o.created = now();
        if ("1".equals(p.get("use_bonuses"))) {
            o.bonusesUsed = Math.min(me.bonuses, Integer.parseInt(p.getOrDefault("bonuses_used", "0")));
            o.bonusesDiscount = o.bonusesUsed;
            me.bonuses -= o.bonusesUsed;
            me.reserved += o.bonusesUsed;
            me.hash++;
        }
        orders.put(o.id, o);
        return new JSONObject().put("id", o.id).put("order", orderJson(o)).put("plan", plan(o)).put("fact", "");
    }

    private JSONObject identJson(int id) throws JSONException {
        JSONObject region = data.getJSONObject("region");
        return new JSONObject().put("id_o", region.getInt("id_org")).put("id_d", region.getInt("id_disp")).put("id", id);
    }

    /** An order point; its short name comes from the address table when the address is there. */
    private JSONObject placeJson(Point pt) throws JSONException {
        AddressBook.Entry known = book.find(pt.name);
        return new JSONObject().put("id", pt.id.isEmpty() ? 0 : Integer.parseInt(pt.id))
                .put("name", known == null ? pt.name : known.name).put("full_name", pt.name).put("lat", pt.lat).put("lon", pt.lon).put("type", pt.type)
                .put("ent", pt.entrance).put("comment", pt.comment);
    }

    private static JSONObject carJson(Car c) throws JSONException {
        return new JSONObject().put("id", c.id).put("mark", c.mark).put("color", c.color).put("num", c.number)
                .put("pos", new JSONObject().put("lat", c.lat).put("lon", c.lon))
                .put("driver_info", new JSONObject().put("id", c.driverId).put("crc_small", c.photoCrc).put("fio", c.driver));
    }

    private JSONObject orderJson(Order o) throws JSONException {
        JSONArray places = new JSONArray();
        for (Point pt : o.points) {
            places.put(placeJson(pt));
        }
        JSONObject json = new JSONObject().put("ident", identJson(o.id)).put("id", o.id).put("hash", o.hash)
                .put("state", o.state).put("created", o.created).put("cost", o.cost).put("addresses", places)
                .put("is_payment_by_card", o.payByCard).put("is_auction", o.auction).put("is_gpay", o.gpay)
                .put("gpay_token", o.gpayToken).put("id_tariff_plan", o.tariff.optInt("plan")).put("id_legal", o.legalId)
                .put("id_tariff", o.tariff.getInt("id")).put("tariff", o.tariff.getString("name"))
                .put("plan", plan(o)).put("comment", o.comment).put("is_finished", o.state == 6)
                .put("is_specified_time", o.specifiedTime).put("is_preliminary", o.specifiedTime)
                .put("score_info", new JSONObject().put("allow", o.state == 6 && !o.rated).put("score", o.score));
        if (o.specifiedTime && !o.dateTime.isEmpty()) {
            json.put("date_from", o.dateTime);
        }
        if (o.bonusesUsed > 0) {
            json.put("bonuses_use", true).put("bonuses_used", o.bonusesUsed).put("bonuses_discount", o.bonusesDiscount)
                    .put("has_bonus_discount", true).put("cost_without_bonuses", o.cost + o.bonusesDiscount);
        }
        // the numbers whose SMS and calls are about this order: the dispatcher's, then the driver's
        json.put("sms_notify", data.getJSONObject("config").getString("callback"))
                .put("call_notify", o.car == null ? "" : o.car.phone);
        if (o.car != null) {
            json.put("crew", carJson(o.car)).put("driver_phone", o.car.phone);
            if (o.state == 2) {
                json.put("arrive_time", o.arriveMinutes + " мин");
            }
        }
        if (o.state >= 6) {
            json.put("complite_date", o.completed).put("close_result", o.closeResult)
                    .put("fact", String.format(Locale.ROOT, "%.1f км, %s ₽", o.km, money(o.cost)));
        }
        return json;
    }

    /** Orders still open for the client, and deleted:true for the idents it holds that are not. */
    private JSONObject ordersList(Client me, String exist) throws JSONException {
        JSONArray list = new JSONArray();
        List<String> open = new ArrayList<>();
        for (Order o : orders.values()) {
            boolean closed = o.state == 7 || (o.state == 6 && o.rated && (o.paid || !o.payByCard));
            if (o.client == me && !closed) {
                list.put(orderJson(o));
                open.add(String.valueOf(o.id));
            }
        }
        for (String ident : exist.split(",")) {
            String[] parts = ident.trim().split(":");
            if (parts.length == 3 && !open.contains(parts[2])) {
                list.put(new JSONObject().put("ident", new JSONObject().put("id_o", Integer.parseInt(parts[0]))
                        .put("id_d", Integer.parseInt(parts[1])).put("id", Integer.parseInt(parts[2])))
                        .put("id", Integer.parseInt(parts[2])).put("deleted", true));
            }
        }
        return new JSONObject().put("orders", list);
    }

    private JSONArray crewsNear(double[] at) throws JSONException {
        JSONArray crews = new JSONArray();
        for (Car c : cars) {
            if (at == null || AddressBook.distance(at[0], at[1], c.lat, c.lon) < 10000) {
                crews.put(new JSONObject().put("state", c.busy ? 1 : 0).put("lat", c.lat).put("lon", c.lon));
            }
        }
        return crews;
    }

    private JSONObject detail(Client me, Map<String, String> p) throws Exception {
        int id = Integer.parseInt(p.getOrDefault("order_id", "0").trim());
        int known = Integer.parseInt(p.getOrDefault("state", "0").trim());
        Order o = orders.get(id);
        JSONObject reply = new JSONObject().put("id", id).put("old_state", known);
        if (o == null || o.client != me) {
            return reply.put("is_changed_order", true).put("new_state", known).put("is_removed", true);
        }
        boolean changed = o.state != known || !String.valueOf(o.hash).equals(p.get("hash"));
        reply.put("is_changed_order", changed).put("new_state", o.state).put("is_removed", false).put("hash", o.hash)
                .put("has_extra", o.car != null).put("order", orderJson(o)).put("queue_position", "")
                .put("crews_online", crewsNear(new double[]{o.points.get(0).lat, o.points.get(0).lon}));
        if (o.car != null) {
            reply.put("crew_info", carJson(o.car));
        }
        if (o.priceOperation > 0 && o.state == 1) {
            reply.put("service", new JSONObject().put("custom_price", new JSONObject()
                    .put("msg", o.priceMessage).put("id_operation", o.priceOperation)));
        }
        if (o.auction && o.state == 1) {
            JSONArray items = new JSONArray();
            for (Offer f : o.offers) {
                items.put(new JSONObject().put("id_driver", f.car.driverId).put("name", f.car.driver).put("id_crew", f.car.id)
                        .put("car", f.car.mark + ", " + f.car.color + ", " + f.car.number)
                        .put("time", new JSONObject().put("value", f.minutes).put("text", f.minutes + " мин"))
                        .put("price", new JSONObject().put("value", f.price).put("text", f.price + " ₽")).put("score", f.car.rating).put("score_count", f.car.ratings)
                        .put("pos", new JSONObject().put("lat", f.car.lat).put("lon", f.car.lon)).put("photo_crc", f.car.photoCrc));
            }
            reply.put("auction", new JSONObject().put("state", "active").put("msg", "").put("items", items));
        }
        return reply;
    }

    private JSONObject history(Client me) throws JSONException {
        JSONArray list = new JSONArray();
        for (Order o : orders.values()) {
            if (o.client == me && o.state >= 6) {
                JSONArray to = new JSONArray();
                for (int i = 1; i < o.points.size(); i++) {
                    to.put(addressJson(o.points.get(i)));
                }
                Point from = o.points.get(0);
                list.put(new JSONObject().put("id", o.id).put("date", o.created)
                        .put("from", addressJson(from).put("ent", from.entrance).put("comment", from.comment)).put("to", to));
            }
        }
        return new JSONObject().put("orders", list);
    }

    private static JSONObject addressJson(Point pt) throws JSONException {
        return new JSONObject().put("id", pt.id.isEmpty() ? 0 : Integer.parseInt(pt.id)).put("name", pt.name)
                .put("full_name", pt.name).put("kind", pt.type).put("lat", pt.lat).put("lon", pt.lon);
    }

    /** News after the highest id the app holds for this server's origin and destination. */
    private JSONObject newsSince(String idents) throws JSONException {
        JSONObject region = data.getJSONObject("region");
        int known = 0;
        for (String ident : idents.split(";")) {
            String[] parts = ident.trim().split(":");
            if (parts.length == 3 && parts[0].equals(region.getString("id_org")) && parts[1].equals(region.getString("id_disp"))) {
                known = Math.max(known, Integer.parseInt(parts[2]));
            }
        }
        JSONArray list = new JSONArray();
        for (int i = 0; i < news.length(); i++) {
            JSONObject n = news.getJSONObject(i);
            if (n.getInt("id") > known) {
                list.put(new JSONObject(n.toString()).put("id_org", region.getInt("id_org")).put("id_disp", region.getInt("id_disp")));
            }
        }
        return new JSONObject().put("messages", list);
    }

    // ---------------------------------------------------------------------------------------
    // Corporate cabinet (corp_op)

    private JSONObject company(int id) {
        for (int i = 0; i < legal.length(); i++) {
            if (legal.optJSONObject(i).optInt("id") == id) {
                return legal.optJSONObject(i);
            }
        }
        throw new Refusal(1, "Организация не найдена");
    }

    private JSONObject corporate(Client me, Map<String, String> p) throws Exception {
        JSONObject company = company(Integer.parseInt(p.getOrDefault("id_legal", "0").trim()));
        switch (p.getOrDefault("operation", "")) {
            case "common":
                return new JSONObject().put("balance", company.getDouble("balance")).put("name", company.getString("name"));
            case "balance_history":
                return new JSONObject().put("operations", company.getJSONArray("operations"));
            case "l_tariffs":
                return new JSONObject().put("tariffs", tariffs());
            case "lr_trips": {
                JSONArray passengers = new JSONArray(company.getJSONArray("passengers").toString());
                List<Client> riders = new ArrayList<>();
                for (Order o : orders.values()) {
                    if (o.legalId == company.getInt("id") && !riders.contains(o.client)) {
                        riders.add(o.client);
                        passengers.put(new JSONObject().put("id", o.client.id).put("name", o.client.name + " " + o.client.phone));
                    }
                }
                if (!"data".equals(p.get("mode"))) {
                    return new JSONObject().put("customers", company.getJSONArray("customers")).put("passengers", passengers);
                }
                return new JSONObject().put("trips", trips(company, passengers, p));
            }
            default:
                throw new Refusal(1, "Неизвестная операция");
        }
    }

    /**
     * The company's trips (its earlier ones, then its finished orders, charged to the first
     * customer) within start..until, of the chosen passengers and customers (none chosen: all).
     */
    private JSONArray trips(JSONObject company, JSONArray passengers, Map<String, String> p) throws Exception {
        Date start = p.containsKey("start") ? dateFormat.parse(p.get("start")) : new Date(0);
        Date until = p.containsKey("until") ? dateFormat.parse(p.get("until")) : new Date(Long.MAX_VALUE);
        List<String> riders = Arrays.asList(p.getOrDefault("passengers", "").split(","));
        List<String> customers = Arrays.asList(p.getOrDefault("customers", "").split(","));
        JSONArray all = new JSONArray(company.getJSONArray("trips").toString());
        int customer = company.getJSONArray("customers").getJSONObject(0).getInt("id");
        for (Order o : orders.values()) {
            if (o.legalId == company.getInt("id") && o.state == 6) {
                all.put(new JSONObject().put("date", o.created).put("from", o.points.get(0).name)
                        .put("to", o.points.get(o.points.size() - 1).name).put("cost", o.cost)
                        .put("passenger", o.client.id).put("customer", customer));
            }
        }
        JSONArray trips = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject t = all.getJSONObject(i);
            Date date = dateFormat.parse(t.getString("date"));
            if (!date.before(start) && !date.after(until)
                    && (riders.get(0).isEmpty() || riders.contains(t.getString("passenger")))
                    && (customers.get(0).isEmpty() || customers.contains(t.getString("customer")))) {
                trips.put(t.put("passenger", name(passengers, t.getInt("passenger")))
                        .put("customer", name(company.getJSONArray("customers"), t.getInt("customer"))));
            }
        }
        return trips;
    }

    private static String name(JSONArray items, int id) throws JSONException {
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getInt("id") == id) {
                return items.getJSONObject(i).getString("name");
            }
        }
        return "";
    }

    // ---------------------------------------------------------------------------------------
    // Service desk (plain text bodies; replies: a status line, then the text)

    private Object serviceDesk(String path, Map<String, String> p) throws Exception {
        Client me = clientOrNull(p);
        JSONArray themes = data.getJSONArray("themes");
        switch (path) {
            case "/get_chain_categoryes": {
                StringBuilder text = new StringBuilder("OK");
                for (int i = 0; i < themes.length(); i++) {
                    text.append('\n').append(themes.getJSONObject(i).getInt("id")).append('=').append(themes.getJSONObject(i).getString("name"));
                }
                return text.toString();
            }
            case "/new_chain_and_ticket": {
                if (me == null || p.getOrDefault("message", "").trim().isEmpty()) {
                    return "ERROR\nСообщение не принято";
                }
                Ticket t = new Ticket();
                t.id = nextId++;
                t.client = me;
                t.message = p.get("message");
                t.theme = "";
                for (int i = 0; i < themes.length(); i++) {
                    if (String.valueOf(themes.getJSONObject(i).getInt("id")).equals(p.get("id_class"))) {
                        t.theme = themes.getJSONObject(i).getString("name");
                    }
                }
                tickets.add(t);
                return "OK\nОбращение №" + t.id + " принято";
            }
            case "/get_reply": {
                JSONArray list = new JSONArray();
                for (Ticket t : tickets) {
                    if (t.client == me && t.reply != null && !t.read) {
                        list.put(new JSONObject().put("id", t.id).put("title", t.theme + ": " + t.message).put("body", t.reply));
                    }
                }
                return new JSONObject().put("tickets", list);
            }
            default: {
                List<String> ids = Arrays.asList(p.getOrDefault("ticket", "").split(","));
                for (Ticket t : tickets) {
                    if (t.client == me && ids.contains(String.valueOf(t.id))) {
                        t.read = true;
                    }
                }
                return "OK";
            }
        }
    }

    // ---------------------------------------------------------------------------------------
    // Data files and driver photos

    private static String read(String name) throws IOException {
        try (InputStream in = TaxiServer.class.getResourceAsStream(name)) {
            if (in != null) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        for (Path dir = Paths.get(System.getProperty("user.dir")).toAbsolutePath(); dir != null; dir = dir.getParent()) {
            Path file = dir.resolve("stubs/server/standin").resolve(name);
            if (Files.exists(file)) {
                return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
            }
        }
        throw new IOException("data file not found: " + name);
    }

    /** A plain square in a colour of the driver's own, as PNG. */
    /** A map tile for the map's tile sources (the app's settings point them here): plain, with an edge. */
    private static byte[] tile() throws IOException {
        // Every pixel in the first column and first row gets the darker colour, so that the tile
        // boundaries show on the map.
        BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 256; x++) {
            for (int y = 0; y < 256; y++) {
                image.setRGB(x, y, x == 0 || y == 0 ? 0xC8C8C0 : 0xEDEBE4);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /**
     * Each driver gets a generated 48×48 square of one colour instead of a photo. The hue advances
     * 0.13 per driver id and wraps at 1, so driver 3 gets hue 0.39 and driver 8 gets 1.04, which
     * wraps to 0.04. The constructor keeps the image's CRC32 for crc_small and photo_crc.
     */
    private static byte[] photo(int driverId) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((driverId * 0.13f) % 1f, 0.5f, 0.8f);
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
