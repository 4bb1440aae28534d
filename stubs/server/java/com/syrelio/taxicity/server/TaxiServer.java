// Stand-in for the taxi server: serves /api_client/<command> over plain HTTP on this machine, as the
// app's code uses it (../shared/api.md), from the data in spb.json and what it has been sent.
// Start: java ... com.syrelio.taxicity.server.TaxiServer <port> [md5 code]; tests: new TaxiServer().start(port), stop().
package com.syrelio.taxicity.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answers the taxi app's /api_client/<command> requests over HTTP on the loopback address with a
 * JSON object of code, info and result. A request whose Signature header is not the MD5 hex of its
 * query or body followed by md5 gets status 403. Otherwise command runs under a lock on the
 * server, and an exception there becomes code 6. Streets, places, tariffs, services and cars come
 * from the spb.json resource, while SMS codes, clients, cards and orders are kept in the public
 * maps. Each get_order_info poll moves an order one state on until it is completed, and
 * create_order answers code 88 once for a phone with bonuses before it creates the order.
 */
public class TaxiServer {
    static final String[] STATES = {"new", "car_assigned", "car_at_place", "executing", "completed", "rejected"};
    static final String[] STATE_NAMES = {"Поиск машины", "Машина назначена", "Машина ожидает", "Выполняется", "Выполнен", "Отменён"};

    /** The shared code (MainActivity.md5_code), the payment service id the app sends (R.integer.alba_service_id)
     *  and get_clock_time's block_time ("true" refuses orders for a later time). */
    public String md5 = "YOUR_MD5_CODE", serviceId = "1", blockTime = "false";
    /** phone -> SMS code sent; registered phone -> its referral code; phone -> linked card (pay_order_id). */
    public final Map<String, String> smsCodes = new HashMap<>(), clients = new LinkedHashMap<>(), cards = new HashMap<>();
    /** order id -> order; phones that asked for a call back. */
    public final Map<String, Order> orders = new LinkedHashMap<>();
    public final List<String> calls = new ArrayList<>();
    final Set<String> asked = new HashSet<>();
    final JSONObject data;
    final Random random = new Random();
    HttpServer http;

    public static class Order {
        public String id, phone, from, to, tariff, pay, time;
        public double fromLat, fromLon, toLat, toLon;
        public int state, cost, discount, rating, car;
        public LocalDateTime created = LocalDateTime.now();

        public String state() { return STATES[state]; }
    }

    public TaxiServer() {
        try {
            data = new JSONObject(new String(TaxiServer.class.getResourceAsStream("spb.json").readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        TaxiServer s = new TaxiServer();
        if (args.length > 1) s.md5 = args[1];
        s.start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("Taxi server stand-in: http://127.0.0.1:" + s.port() + "/api_client/");
    }

    public TaxiServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/api_client/", this::handle);
        http.start();
        return this;
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    void handle(HttpExchange ex) throws IOException {
        String cmd = ex.getRequestURI().getPath().substring("/api_client/".length());
        boolean post = "POST".equals(ex.getRequestMethod());
        String text = post ? new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                : Objects.toString(ex.getRequestURI().getRawQuery(), "");
        int status = 200;
        JSONObject ans;
        if (!md5Hex(text + md5).equals(ex.getRequestHeaders().getFirst("Signature"))) {
            status = 403;
            ans = answer("3", "Signature error", new JSONObject());
        } else {
            try {
                synchronized (this) {
                    ans = command(cmd, text, params(text, !post));
                }
            } catch (Exception e) {
                ans = answer("6", "Input error", new JSONObject());
            }
        }
        byte[] out = ans.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    JSONObject command(String cmd, String text, Map<String, String> p) throws Exception {
        JSONObject r = new JSONObject();
        switch (cmd) {
            case "get_nearest_object": {
                double x = Double.parseDouble(p.get("x")), y = Double.parseDouble(p.get("y")), best = Double.MAX_VALUE;
                JSONObject g = null;
                for (JSONObject st : list("streets"))
                    for (JSONArray h : houses(st)) {
                        double d = km(y, x, h.getDouble(1), h.getDouble(2));
                        if (d < best) {
                            best = d;
                            g = geo("house", st.getString("name") + ", " + h.getString(0), st.getString("name"), h.getString(0), h.getDouble(1), h.getDouble(2));
                        }
                    }
                return answer("0", "OK", r.put("geobjects", new JSONArray().put(g)));
            }
            case "get_ya_geoobjects_list": {
                String part = p.get("street_part").toLowerCase(Locale.ROOT);
                int c = part.lastIndexOf(',');
                String street = (c < 0 ? part : part.substring(0, c)).trim(), house = c < 0 ? null : part.substring(c + 1).trim();
                JSONArray g = new JSONArray();
                for (JSONObject st : list("streets")) {
                    String name = st.getString("name");
                    if (!name.toLowerCase(Locale.ROOT).contains(street)) continue;
                    if (house == null) g.put(geo("street", name, name, "", 0, 0));
                    else for (JSONArray h : houses(st))
                        if (h.getString(0).startsWith(house))
                            g.put(geo(h.getString(0).equals(house) ? "gps_adres" : "full_street", name + ", " + h.getString(0), name, h.getString(0), h.getDouble(1), h.getDouble(2)));
                }
                if (house == null)
                    for (JSONObject pl : list("places"))
                        if (pl.getString("name").toLowerCase(Locale.ROOT).contains(street))
                            g.put(geo("public_place", pl.getString("name"), pl.getString("street"), pl.getString("house"), pl.getDouble("lat"), pl.getDouble("lon")));
                return answer("0", "OK", r.put("geobjects", g));
            }
            case "get_coordinate_adres": {
                // street is "[region, ][city, ]street, house": the part before the house names the street
                String s = p.get("street").toLowerCase(Locale.ROOT);
                s = s.substring(0, Math.max(s.lastIndexOf(','), 0));
                String part = s.substring(s.lastIndexOf(',') + 1).trim();
                for (JSONObject st : list("streets"))
                    if (!part.isEmpty() && st.getString("name").toLowerCase(Locale.ROOT).contains(part))
                        for (JSONArray h : houses(st))
                            if (h.getString(0).equals(p.get("house")))
                                return answer("0", "OK", r.put("adres_lat", h.getString(1)).put("adres_lon", h.getString(2)));
                return answer("1", "Address not found", r);
            }
            case "get_clock_time":
                return answer("0", "OK", r.put("block_time", blockTime));
            case "get_tariffs_list": {
                JSONArray c = data.getJSONArray("centre"), t = new JSONArray();
                if (km(num(p.get("from_lat"), 0), num(p.get("from_lon"), 0), c.getDouble(0), c.getDouble(1)) > data.getDouble("zone_km"))
                    return answer("1", "Out of zone", r.put("info_tarif", "Адрес подачи вне зоны обслуживания"));
                for (JSONObject o : list("tariffs"))
                    t.put(new JSONObject().put("tariff_id", o.getString("id")).put("tariff_name", o.getString("name")).put("tariff_info", o.getString("info")));
                return answer("0", "OK", r.put("tariffs", t));
            }
            case "get_list_details": {
                JSONArray l = new JSONArray();
                for (JSONObject o : list("services"))
                    l.put(new JSONObject().put("text_details", o.getString("name")).put("doplata", o.getString("price")));
                return answer("0", "OK", r.put("list_details", l));
            }
            case "get_order_info": {
                Order o = orders.get(p.get("order_id"));
                // the app reads code 6 (order deleted) only in an answer whose info is OK
                if (o == null) return answer("6", "OK", r);
                JSONObject car = o.state > 0 && o.state < 5 ? data.getJSONArray("cars").getJSONObject(o.car) : new JSONObject();
                r.put("state_code", o.state()).put("state_name", STATE_NAMES[o.state]).put("car_time", "")
                        .put("car_description", car.optString("car")).put("driver_fio", car.optString("driver"))
                        .put("driver_tel", car.optString("tel")).put("driver_id", car.optString("id"))
                        .put("predv_cost", String.valueOf(o.cost - o.discount)).put("predv_discount", String.valueOf(o.discount));
                if (car.length() > 0) {
                    // the car comes from 1 km off, waits at the pickup, is half way, then at the destination
                    double[] at = o.state == 1 ? new double[]{o.fromLat + 0.006, o.fromLon + 0.012} : o.state == 2 ? new double[]{o.fromLat, o.fromLon}
                            : o.state == 3 ? new double[]{(o.fromLat + o.toLat) / 2, (o.fromLon + o.toLon) / 2} : new double[]{o.toLat, o.toLon};
                    if (o.state == 1) r.put("car_time", String.valueOf(minutes(km(at[0], at[1], o.fromLat, o.fromLon))));
                    r.put("detail_drivers_info", new JSONArray().put(new JSONObject().put("car_lat", String.valueOf(at[0])).put("car_lon", String.valueOf(at[1]))));
                }
                if (o.state < 4) o.state++;
                return answer("0", "OK", r);
            }
            case "get_bonus_info":
                return answer("0", "OK", r.put("bonus_tel", String.valueOf(bonus(p.get("telefon"))))
                        .put("bonus_text", "10% стоимости каждой выполненной поездки возвращается бонусами, ими можно оплатить следующий заказ."));
            case "get_history_order": {
                int z = Integer.parseInt(p.get("zapros_id"));
                LocalDate today = LocalDate.now(), from = z == 0 ? today : z == 1 ? today.minusDays(1) : z == 2 ? today.with(DayOfWeek.MONDAY) : today.withDayOfMonth(1);
                LocalDate till = z == 1 ? from : today;
                JSONArray l = new JSONArray();
                for (Order o : orders.values()) {
                    LocalDate d = o.created.toLocalDate();
                    if (o.phone.equals(p.get("telefon")) && !d.isBefore(from) && !d.isAfter(till))
                        l.put(new JSONObject().put("adress", o.from).put("adress_kuda", o.to).put("name_tarif", o.tariff)
                                .put("payment", String.valueOf(o.cost - o.discount)).put("tip_sum", o.pay)
                                .put("time_order", o.created.format(DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm"))));
                }
                return answer("0", "OK", r.put("LIST_REPORT_ORDER", l));
            }
            case "get_referal_info":
                return answer("0", "OK", r.put("referal_tel", String.valueOf(Collections.frequency(clients.values(), p.get("telefon")))));
            case "get_check_pay_order":
                return serviceId.equals(p.get("service_id")) ? answer("0", "OK", r) : answer("1", "Unknown service", r);
            case "get_3dautoriz":
                if (p.getOrDefault("pay_order_id", "").isEmpty() || p.getOrDefault("telefon", "").isEmpty()) return answer("1", "Card refused", r);
                cards.put(p.get("telefon"), p.get("pay_order_id"));
                return answer("0", "OK", r);
            case "get_cancel_3dautoriz":
                return cards.remove(p.get("telefon"), p.get("pay_order_id")) ? answer("0", "OK", r) : answer("1", "No such card", r);
            case "send_sms": {
                if (!p.getOrDefault("phone", "").matches("\\d{11}")) return answer("6", "Input error", r);
                String code = String.valueOf(1000 + random.nextInt(9000));
                smsCodes.put(p.get("phone"), code);
                return answer("0", code, r.put("sms_result", "true"));
            }
            case "accept_sms": {
                boolean ok = p.get("sms_code") != null && p.get("sms_code").equals(smsCodes.get(p.get("phone")));
                if (ok) {
                    smsCodes.remove(p.get("phone"));
                    clients.put(p.get("phone"), p.getOrDefault("referal_code", ""));
                }
                return answer("0", "OK", r.put("accept_result", String.valueOf(ok)));
            }
            case "call_cost": {
                JSONObject j = new JSONObject(text), f = j.getJSONObject("from"), to = j.getJSONObject("to");
                JSONObject t = tariff(j.getString("tariff_id"));
                if (!t.getString("id").equals(j.getString("tariff_id")))
                    r.put("tarif_id_default", t.getString("id")).put("tarif_name_default", t.getString("name"));
                double km = km(Double.parseDouble(f.getString("from_lat")), Double.parseDouble(f.getString("from_lon")),
                        Double.parseDouble(to.getString("to_lat")), Double.parseDouble(to.getString("to_lon")));
                return answer("0", "OK", r.put("summary_cost", String.valueOf(price(t, km))).put("summary_time", minutes(km) + " мин.")
                        .put("summary_distance", String.format(Locale.ROOT, "%.1f", km)).put("is_fix", t.getString("fix")));
            }
            case "create_order": {
                JSONObject j = new JSONObject(text), f = j.getJSONObject("from"), to = j.getJSONObject("to");
                String phone = j.getString("client_phone");
                if (f.getString("from_street").trim().isEmpty() || phone.isEmpty()) return answer("6", "Input error", r);
                for (Order o : orders.values())
                    if (o.phone.equals(phone) && o.state < 4) return answer("100", "Active order exists", r);
                int bonus = bonus(phone);
                if (bonus > 0 && asked.add(phone))
                    return answer("88", "У Вас " + bonus + " бонусов. Оплатить ими заказ?", r);
                asked.remove(phone);
                JSONArray c = data.getJSONArray("centre");
                Order o = new Order();
                o.id = String.valueOf(1001 + orders.size());
                o.phone = phone;
                o.from = f.getString("from_street") + (f.getString("from_house").isEmpty() ? "" : ", " + f.getString("from_house"))
                        + (f.getString("from_housing").isEmpty() ? "" : " <" + f.getString("from_housing") + ">");
                o.to = to.getString("to_street");
                o.fromLat = num(f.getString("from_lat"), c.getDouble(0));
                o.fromLon = num(f.getString("from_lon"), c.getDouble(1));
                o.toLat = num(to.getString("to_lat"), o.fromLat);
                o.toLon = num(to.getString("to_lon"), o.fromLon);
                JSONObject t = tariff(j.getString("tariff_id"));
                o.tariff = t.getString("name");
                o.cost = price(t, km(o.fromLat, o.fromLon, o.toLat, o.toLon));
                List<String> options = Arrays.asList(j.getString("dop_order_options").split(";"));
                for (JSONObject s : list("services"))
                    if (options.contains(s.getString("name"))) o.cost += (int) num(s.getString("price"), 0);
                if ("1".equals(j.getString("apply_bonus"))) o.discount = Math.min(bonus, o.cost);
                o.pay = j.getString("tip_order_pay");
                o.time = j.getString("order_time");
                o.car = orders.size() % data.getJSONArray("cars").length();
                orders.put(o.id, o);
                return answer("0", "OK", r.put("order_id", o.id));
            }
            case "reject_order": {
                Order o = orders.get(p.get("order_id"));
                if (o == null) return answer("6", "Order not found", r);
                if (o.state >= 4) return answer("200", "Order finished", r);
                o.state = 5;
                return answer("201", "Order cancelled", r);
            }
            case "set_order_rating": {
                Order o = orders.get(p.get("id_order"));
                if (o == null) return answer("6", "Order not found", r);
                o.rating = Integer.parseInt(p.get("rating"));
                return answer("0", "OK", r);
            }
            case "create_call":
                if (p.getOrDefault("client_phone", "").isEmpty()) return answer("6", "Input error", r);
                calls.add(p.get("client_phone"));
                return answer("0", "OK", r.put("msg_result", "Ожидайте звонка оператора"));
            default:
                return answer("3", "Unknown request", r);
        }
    }

    /** Bonuses: a tenth of each completed order's price, less what orders not rejected have spent. */
    public int bonus(String phone) {
        int b = 0;
        for (Order o : orders.values())
            if (o.phone.equals(phone)) b += (o.state == 4 ? (o.cost - o.discount) / 10 : 0) - (o.state == 5 ? 0 : o.discount);
        return b;
    }

    JSONObject tariff(String id) throws Exception {
        for (JSONObject t : list("tariffs"))
            if (t.getString("id").equals(id)) return t;
        return data.getJSONArray("tariffs").getJSONObject(0);
    }

    static int price(JSONObject t, double km) throws Exception {
        return (int) Math.round(t.getDouble("base") + km * t.getDouble("km") + minutes(km) * t.getDouble("min"));
    }

    /** Minutes on the road at 30 km/h. */
    static int minutes(double km) { return (int) Math.ceil(km * 2); }

    static double km(double lat1, double lon1, double lat2, double lon2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    static double num(String s, double def) {
        try {
            return Double.parseDouble(s);
        } catch (Exception e) {
            return def;
        }
    }

    JSONObject geo(String type, String label, String street, String house, double lat, double lon) throws Exception {
        String city = data.getString("city");
        return new JSONObject().put("type", type).put("label", label).put("address", new JSONObject().put("city", city)
                .put("region", data.getString("region")).put("street", street).put("house", house).put("housing", "")
                .put("addressline", city + ", " + street + (house.isEmpty() ? "" : ", " + house))
                .put("location", new JSONObject().put("lat", lat == 0 ? "" : String.valueOf(lat)).put("lon", lon == 0 ? "" : String.valueOf(lon))));
    }

    List<JSONObject> list(String key) throws Exception {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < data.getJSONArray(key).length(); i++) l.add(data.getJSONArray(key).getJSONObject(i));
        return l;
    }

    static List<JSONArray> houses(JSONObject street) throws Exception {
        List<JSONArray> l = new ArrayList<>();
        for (int i = 0; i < street.getJSONArray("houses").length(); i++) l.add(street.getJSONArray("houses").getJSONArray(i));
        return l;
    }

    static JSONObject answer(String code, String info, JSONObject result) {
        try {
            return new JSONObject().put("code", code).put("info", info).put("result", result);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** a=b&c=d: the query of a GET is URL-decoded, a POST's text is taken as the app writes it. */
    static Map<String, String> params(String text, boolean decode) {
        Map<String, String> m = new HashMap<>();
        for (String kv : text.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(kv.substring(0, i), decode ? URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8) : kv.substring(i + 1));
        }
        return m;
    }

    static String md5Hex(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
