/*
 * Replacement backend (a stand-in for the app's servers, used only by the local build and tests):
 * the entry point and the router. It answers the routes the app calls on
 * api.booking-service.example, gateway.booking-service.example, mpsprod.booking-service.example and
 * maps.googleapis.com (reached through the JVM's proxy properties) with the JSON shapes the app's
 * parsers read, from the in-memory state of StubData and the dispatch stand-in of StubDispatch.
 * Billing answers unpaid unless a test marks a booking paid; Facebook and Google sign-in are refused.
 */
package stubserver;

import static stubserver.StubData.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubDispatch.Booking;
import stubserver.StubDispatch.Car;
import stubserver.StubHttp.Request;
import stubserver.StubHttp.Response;

public final class StubServer {

    private static StubHttp http;
    private static Matcher m;
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, Integer> failing = new LinkedHashMap<>();
    private static final String NOT_SIGNED_IN = "Your session has expired. Please sign in again.";

    private StubServer() {
    }

    /** Starts the server on port (0 picks a free one) in this JVM on daemon threads; later calls do nothing. */
    public static synchronized void start(int port) {
        if (http != null) return;
        try {
            StubData.load();
            StubDispatch.load();
            http = new StubHttp(port, StubServer::handle);
        } catch (Exception e) {
            throw new IllegalStateException("stub server did not start", e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("Replacement backend listening on port " + port());
        Thread.currentThread().join();
    }

    // ---- hooks for tests

    public static synchronized int port() {
        return http == null ? -1 : http.port();
    }

    /** Moves the server's clock on, so the dispatch stand-in runs ahead of real time. */
    public static synchronized void advance(long seconds) {
        StubDispatch.offset += seconds * 1000;
        StubDispatch.update();
    }

    /** The last "SMS" text and its code, as printed to stdout. */
    public static synchronized String lastSms() {
        return lastSms;
    }

    public static synchronized String lastSmsCode() {
        return lastCode;
    }

    public static synchronized void setLatestAppVersion(String version) {
        latestAppVersion = version;
    }

    /** DispatchStatus id of a booking (0 when unknown), after bringing dispatch up to the clock. */
    public static synchronized int bookingStatus(long bookingId) {
        StubDispatch.update();
        Booking b = StubDispatch.bookings.get(bookingId);
        return b == null ? 0 : b.status;
    }

    /** Id of the newest booking, 0 when none. */
    public static synchronized long lastBookingId() {
        long id = 0;
        for (long k : StubDispatch.bookings.keySet()) id = k;
        return id;
    }

    /** Makes the routes matching key (a regex on "METHOD Resource/operation") answer status, as a failing server does; status 0 clears the failure. */
    public static synchronized void fail(String key, int status) {
        if (status == 0) failing.remove(key);
        else failing.put(key, status);
    }

    /** Adds an account as if registered and verified; returns its id. */
    public static synchronized long addUser(String email, String password, String first, String last, String mobile, boolean agreedTerms) {
        User u = new User();
        u.id = newId();
        u.email = email;
        u.password = password;
        u.first = first;
        u.last = last;
        u.national = phone(mobile, "AU")[1];
        u.phoneVerified = true;
        if (agreedTerms) u.agreed.add(TNC_ID);
        users.put(u.id, u);
        return u.id;
    }

    /** Adds a saved card to the account of email (default when it is the first), with security "Auto"/"Manual" and a blocked reason ("" if none); returns its id. */
    public static synchronized String addCard(String email, String number, String name, String security, String blocked) {
        Card c = new Card();
        c.id = "card" + newId();
        c.userId = userByEmail(email).id;
        c.name = name;
        c.security = security;
        c.blocked = blocked;
        c.number = "**** **** **** " + number.substring(number.length() - 4);
        c.type = cardType(number);
        boolean first = true;
        for (Card o : cards.values()) if (o.userId == c.userId) first = false;
        c.isDefault = first;
        cards.put(c.id, c);
        return c.id;
    }

    /** The saved cards of the account of email, as Payment/cards answers them. */
    public static synchronized String cards(String email) {
        long id = userByEmail(email).id;
        List<JsonObject> list = new ArrayList<>();
        for (Card k : cards.values()) if (k.userId == id) list.add(cardJson(k));
        return arr(list).toString();
    }

    /** Forgets every account, card, code and booking, and sets the clock back to real time. */
    public static synchronized void reset() {
        users.clear();
        deviceUsers.clear();
        cards.clear();
        codes.clear();
        verifiedPhones.clear();
        StubDispatch.bookings.clear();
        StubDispatch.offset = 0;
        StubDispatch.cars.clear();
        StubDispatch.load();
        lastSms = lastCode = "";
        latestAppVersion = "6.1.1";
        failing.clear();
    }

    // ---- routing

    private static boolean on(String key, String regex) {
        m = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(key);
        return m.matches();
    }

    private static synchronized Response handle(Request r) throws Exception {
        StubDispatch.update();
        String host = r.host == null ? "" : r.host.toLowerCase(Locale.ROOT);
        if (host.startsWith("maps.googleapis.com")) return google(r);
        if (host.startsWith("gateway.")) {
            if (on(r.method + " " + r.path, "GET /v3/route/polyline")) return polyline(r);
        } else if (host.startsWith("mpsprod.")) {
            return mps(r);
        } else if (host.startsWith("api.")) {
            if (on(r.path, "/images/user(\\d+)\\.jpg")) {
                User u = users.get(Long.parseLong(m.group(1)));
                return u == null || u.image == null ? Response.error(404, "No image") : new Response(200, "image/jpeg", u.image);
            }
            if (on(r.path, "/images/driver\\d+\\.jpg")) {
                java.io.ByteArrayOutputStream o = new java.io.ByteArrayOutputStream();
                // Every driver number gets the same blank 8 by 8 JPEG; the digits in the path are
                // matched but not read.
                javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", o);
                return new Response(200, "image/jpeg", o.toByteArray());
            }
            if (r.path.equals("/terms.html")) return page("Terms and Conditions", "Bookings made in the app are passed to the taxi network; the fare is paid to the driver.");
            if (r.path.equals("/privacy.html")) return page("Privacy Policy", "The details you give are used only to make and pay for your bookings.");
            // "/api/", then the API version unless it is 1, then Resource/operation
            String p = r.path.replaceFirst("^/api/", "").replaceFirst("^\\d+/", "");
            return api(r, r.method + " " + p);
        }
        return Response.error(404, "Not found: " + r.host + r.path);
    }

    private static Response api(Request r, String k) throws Exception {
        JsonElement body = r.header("content-type").contains("json") && r.body.length > 0 ? r.json() : null;
        JsonObject b = body != null && body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        for (Map.Entry<String, Integer> f : failing.entrySet()) if (on(k, f.getKey())) return Response.error(f.getValue(), "Server error");
        // no account needed
        if (on(k, "GET Service/latestAppVersion")) {
            return Response.json(200, obj("LatestAppVersion", latestAppVersion, "AppStoreUrl", "https://play.google.com/store/apps/details?id=au.com.zero200"));
        }
        if (on(k, "POST Users/signIn")) {
            User u = userByEmail(str(b, "Email"));
            if (u == null || !u.password.equals(str(b, "Password"))) return Response.json(200, env(false, "The email address or password is incorrect.", null));
            bindDevice(r, u);
            return Response.json(200, env(true, "", userJson(u)));
        }
        if (on(k, "POST Users/create")) return createUser(r, b);
        if (on(k, "POST Users/email/sendResetPasswordLink")) {
            String email = str(b, "Email").trim();
            if (email.isEmpty()) return Response.json(200, env(false, "Please enter your email address.", null));
            if (userByEmail(email) == null) return Response.json(200, env(false, "No account was found for this email address.", null));
            // No mail is sent and no reset token is made: the request only prints this line, and
            // the account's password stays as it was.
            System.out.println("EMAIL to " + email + ": follow the link to reset your password");
            return Response.json(200, env(true, "", null));
        }
        if (on(k, "POST Users/(facebook|google)SignIn")) {
            return Response.json(200, env(false, "Facebook and Google sign-in are not available. Please sign in with your email address and password.", null));
        }
        if (on(k, "GET PhoneNumber/getCountryCodes")) {
            List<JsonObject> list = new ArrayList<>();
            for (Object[] c : COUNTRIES) list.add(obj("CountryCode", c[0], "EnglishName", c[1], "TwoLetterISORegionName", c[2], "ThreeLetterISORegionName", c[3]));
            return Response.json(200, env(true, "", list));
        }
        if (on(k, "GET PhoneNumber/validate")) {
            String region = r.param("twoLetterISORegionName").isEmpty() ? "AU" : r.param("twoLetterISORegionName");
            String[] p = phone(r.param("input"), region);
            boolean valid = p[1].length() >= 6;
            return Response.json(200, env(true, "", obj("RawInput", r.param("input"), "IsValidNumber", valid, "IsValidMobileNumber", Boolean.parseBoolean(p[4]),
                    "CountryCode", p[0], "TwoLetterISORegionName", region.toUpperCase(), "NationalNumber", p[1], "IntlFormat", p[3], "PhoneNumber", p[2])));
        }
        if (on(k, "POST PhoneNumber/verification")) {
            String[] p = phone(str(b, "PhoneNumber"), str(b, "twoLetterISORegionName"));
            if (!Boolean.parseBoolean(p[4])) return Response.json(200, env(false, "Please enter a valid mobile number.", null));
            // No SMS is sent; the four-digit code, from 1000 to 9999, is only stored against the
            // phone, printed and kept for lastSmsCode.
            lastCode = String.valueOf(1000 + RANDOM.nextInt(9000));
            codes.put(p[2], lastCode);
            lastSms = "SMS to " + p[2] + ": your code is " + lastCode;
            System.out.println(lastSms);
            return Response.json(200, env(true, "A verification code has been sent to " + p[3] + ".", null));
        }
        if (on(k, "PUT PhoneNumber/verification/check")) {
            String region = str(b, "twoLetterISORegionName");
            String[] p = phone(str(b, "PhoneNumber"), region);
            if (!str(b, "verificationCode").trim().equals(codes.get(p[2]))) return Response.json(200, env(false, "The verification code is incorrect.", null));
            verifiedPhones.add(p[2]);
            User u = user(r);
            if (u != null) {
                u.region = region.isEmpty() ? "AU" : region.toUpperCase();
                u.national = p[1];
                u.phoneVerified = true;
            }
            return Response.json(200, env(true, "", null));
        }
        if (on(k, "GET Geocoding/reverseGeocode")) return reverseGeocode(Double.parseDouble(r.param("latitude")), Double.parseDouble(r.param("longitude")));
        if (on(k, "GET Location/geocode")) {
            JsonObject hit = null;
            for (JsonObject e : entries) {
                String sub = str(suburbs.get(e.get("Suburb").getAsInt()), "Name");
                if (sub.equalsIgnoreCase(r.param("suburb")) && str(e, "Street").toLowerCase().startsWith(r.param("street").toLowerCase())) hit = e;
            }
            for (JsonObject s : suburbs.values()) if (hit == null && str(s, "Name").equalsIgnoreCase(r.param("suburb"))) hit = s;
            return hit == null ? Response.error(404, "The address could not be found.") : Response.json(200, geo(num(hit, "Lat"), num(hit, "Lng")));
        }
        if (on(k, "GET GoogleService/searchAddressByGoogle")) {
            JsonObject e = entry(r.param("placeId"));
            return Response.json(200, e == null ? env(false, "The place could not be found.", null) : env(true, "", address(e, true, Double.NaN, Double.NaN)));
        }
        if (on(k, "GET airports/?")) {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject e : entries) {
                JsonObject s = suburbs.get(e.get("Suburb").getAsInt());
                if (!e.has("Airport") || !r.param("state").isEmpty() && !str(s, "State").equalsIgnoreCase(r.param("state"))) continue;
                JsonObject a = address(e, true, Double.NaN, Double.NaN);
                rows.add(obj("AddressDbId", s.get("AddressDbId"), "Street", str(e, "Street"), "StreetId", e.get("StreetId"),
                        "Designation", str(sub(a, "Designation"), "Name"), "DesignationId", sub(a, "Designation").get("ID"),
                        "Suburb", s.get("Name"), "SuburbId", s.get("ID"), "State", s.get("State"), "StateId", s.get("RegionID"),
                        "Postcode", s.get("Postcode"), "PlaceId", e.get("Id"), "Place", e.get("Name"), "Latitude", e.get("Lat"), "Longitude", e.get("Lng")));
            }
            return Response.json(200, env(true, "", rows));
        }
        if (on(k, "POST Fare/estimate")) return fareEstimate(b);
        if (on(k, "GET Suburb/(\\d+)/vehicleConditions")) {
            int id = Integer.parseInt(m.group(1));
            return Response.json(200, serviceable(id) || !suburbs.containsKey(id) ? conditions(id) : new JsonArray());
        }
        if (on(k, "GET App/features")) {
            int id = r.param("suburbId").matches("\\d+") ? Integer.parseInt(r.param("suburbId")) : 0;
            return Response.json(200, serviceable(id) || !suburbs.containsKey(id) ? arr(List.of("PaymentV2")) : new JsonArray());
        }
        if (on(k, "GET Vehicle/Nearby")) {
            double lat = Double.parseDouble(r.param("latitude")), lng = Double.parseDouble(r.param("longitude"));
            List<Car> free = new ArrayList<>();
            for (Car c : StubDispatch.cars) {
                double[] p = StubDispatch.position(c, StubDispatch.now());
                if (c.job == null && dist(lat, lng, p[0], p[1]) < 1500) free.add(c);
            }
            free.sort((x, y) -> Double.compare(carDist(x, lat, lng), carDist(y, lat, lng)));
            int limit = r.param("limit").matches("\\d+") ? Integer.parseInt(r.param("limit")) : 10;
            JsonArray a = new JsonArray();
            for (Car c : free.subList(0, Math.min(limit, free.size()))) a.add(vehicle(c));
            return Response.json(200, a);
        }
        if (on(k, "GET Vehicle/([^/]+)/(details|geopoints)")) {
            Car c = StubDispatch.car(m.group(1));
            if (c == null) return Response.error(404, "The vehicle could not be found.");
            if (m.group(2).equalsIgnoreCase("details")) return Response.json(200, vehicle(c));
            JsonArray a = new JsonArray();
            long t = StubDispatch.now();
            DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
            for (int i = 2; i >= 0; i--) {
                // The track is three fixes 5 seconds apart, computed from the dispatch model at
                // request time rather than recorded, with a fixed 5-second callback.
                double[] p = StubDispatch.position(c, t - i * 5000L);
                a.add(obj("Time", f.format(Instant.ofEpochMilli(t - i * 5000L)), "CallBackInSec", 5, "Latitude", p[0], "Longitude", p[1]));
            }
            return Response.json(200, a);
        }
        if (on(k, "GET Payment/certificate/android")) return Response.text(200, Base64.getEncoder().encodeToString(rsa.getPublic().getEncoded()));

        User u = user(r);
        if (on(k, "GET User/tncAgreements")) { // asked before an account is made too: the current terms, not agreed then
            return Response.json(200, arr(List.of(obj("TncId", TNC_ID, "TncDescription", "Terms and Conditions",
                    "TncUrl", API + "terms.html", "Agreed", u != null && u.agreed.contains(TNC_ID)))));
        }
        // the rest needs the account
        if (u == null) return Response.error(401, NOT_SIGNED_IN);
        if (on(k, "PUT Users/updateContactName")) {
            u.first = str(b, "FirstName").trim();
            u.last = str(b, "LastName").trim();
            return Response.json(200, env(true, "", userJson(u)));
        }
        if (on(k, "PUT Users/updatePassword")) {
            if (str(b, "NewPassword").length() < 6) return Response.json(200, env(false, "The password must have at least 6 characters.", null));
            u.password = str(b, "NewPassword");
            return Response.json(200, env(true, "", null));
        }
        if (on(k, "PUT Users/setReferralCode")) {
            if (!str(b, "ReferralCode").trim().matches("[A-Za-z0-9]{4,12}")) return Response.json(200, env(false, "The referral code is not valid.", null));
            u.referral = str(b, "ReferralCode").trim();
            return Response.json(200, env(true, "", null));
        }
        if (on(k, "POST Users/uploadImage")) {
            byte[] img = filePart(r);
            if (img == null || img.length == 0) return Response.json(200, env(false, "No image was received.", null));
            u.image = img;
            u.imageVersion++;
            return Response.json(200, env(true, "", obj("ImageUrl", str(userJson(u), "ImageUrl"))));
        }
        if (on(k, "GET Users/subsidyScheme")) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : places.getAsJsonArray("SubsidySchemes")) {
                JsonObject s = e.getAsJsonObject();
                list.add(obj("SchemeId", s.get("SchemeId"), "Name", s.get("Name"), "State", s.get("State"),
                        "Enabled", u.schemes.getOrDefault(s.get("SchemeId").getAsInt(), false)));
            }
            return Response.json(200, env(true, "", list));
        }
        if (on(k, "PUT Users/subsidyScheme")) {
            for (JsonElement e : body.getAsJsonArray()) {
                u.schemes.put(e.getAsJsonObject().get("SchemeId").getAsInt(), e.getAsJsonObject().get("Enabled").getAsBoolean());
            }
            return Response.json(200, env(true, "", null));
        }
        if (on(k, "POST Users/CodeWord")) {
            String word = str(b, "Codeword").trim().toUpperCase();
            if (word.isEmpty()) return Response.json(200, env(false, "Please enter the codeword.", null));
            if (!u.codewords.add(word)) return Response.json(200, env(false, "You have already entered this codeword.", null));
            return Response.json(200, env(true, "Your entry has been received.", null));
        }
        if (on(k, "GET User/settings")) return Response.json(200, arr(u.settings.values()));
        if (on(k, "POST User/saveSetting")) {
            u.settings.put(b.get("SettingId").getAsInt(), obj("SettingId", b.get("SettingId"), "Value", str(b, "Value"),
                    "Description", str(b, "Description"), "Type", str(b, "Type"), "LastUpdated", date(StubDispatch.now())));
            return Response.json(200, env(true, "", null));
        }
        if (on(k, "PUT User/tncAgreements")) {
            int id = b.get("TncId").getAsInt();
            if (b.get("Agreed").getAsBoolean()) u.agreed.add(id);
            else u.agreed.remove(id);
            return Response.json(200, env(true, "", null));
        }
        if (on(k, "GET Location/UserLocations")) {
            Map<String, JsonObject> seen = new LinkedHashMap<>();
            for (Booking bk : myBookings(u)) {
                for (JsonObject a : Arrays.asList(bk.pickup, bk.dest)) if (a != null && seen.size() < 10) seen.putIfAbsent(line(a), a);
            }
            return Response.json(200, obj("PreviousLocations", arr(seen.values())));
        }
        if (on(k, "GET Location/addressPoints")) return Response.json(200, arr(u.points.values()));
        if (on(k, "POST Location/addressPoint")) {
            int id = (int) (Double.isNaN(num(b, "AddressPointId")) ? 0 : num(b, "AddressPointId"));
            for (JsonObject pt : u.points.values()) if (id <= 0 && str(pt, "Name").equalsIgnoreCase(str(b, "Name"))) id = pt.get("AddressPointId").getAsInt();
            if (id <= 0) id = (int) newId();
            JsonObject a = clean(b);
            a.addProperty("AddressPointId", id);
            a.addProperty("Name", str(b, "Name"));
            u.points.put(id, a);
            JsonObject res = env(true, "", obj("AddressPointId", id));
            res.addProperty("AddressPointId", id);
            return Response.json(200, res);
        }
        if (on(k, "POST Booking/?")) return createBooking(u, b);
        if (on(k, "GET Booking/(HistorySummary|ActiveSummary|completed)")) {
            JsonArray a = new JsonArray();
            for (Booking bk : myBookings(u)) {
                if (m.group(1).equalsIgnoreCase("HistorySummary")) a.add(summary(bk));
                else if (m.group(1).equalsIgnoreCase("ActiveSummary") && bk.active()) a.add(summary(bk));
                else if (m.group(1).equalsIgnoreCase("completed") && bk.status == StubDispatch.COMPLETED) a.add(detail(bk, u));
            }
            return Response.json(200, a);
        }
        if (on(k, "POST Bookings/SendDriverNotes")) {
            Booking bk = booking(u, str(b, "BookingId"));
            if (bk == null) return Response.error(404, "The booking could not be found.");
            bk.notes = str(b, "Notes");
            return Response.json(200, env(true, "", null));
        }
        if (on(k, "POST Service/SaveRating")) {
            Booking bk = booking(u, str(b, "BookingID"));
            if (bk == null) return Response.error(404, "The booking could not be found.");
            bk.carRating = (int) num(b, "CarRating");
            bk.driverRating = (int) num(b, "DriverRating");
            bk.comments = str(b, "Comments");
            return Response.json(200, env(true, "", null));
        }
        if (on(k, "(GET|PUT) Booking/(Status/|Cancel/|wrongPickup/|paxConnectPhone/)?(\\d+)(/driver/details|/paymentCard)?")) {
            Booking bk = booking(u, m.group(3));
            if (bk == null) return Response.error(404, "The booking could not be found.");
            String op = (m.group(2) == null ? "" : m.group(2)) + (m.group(4) == null ? "" : m.group(4));
            return bookingOp(r, bk, u, op.toLowerCase(Locale.ROOT), b);
        }
        // appId and partnerId are the same for every account; only custId follows the signed-in
        // user, and mps reads it back as the customer id in its card paths.
        if (on(k, "GET Payment/mpsProfile")) return Response.json(200, obj("appId", 7, "partnerId", 13, "custId", String.valueOf(u.id)));
        if (on(k, "(GET|POST|PUT|DELETE) Payment/cards(?:/([^/]+))?")) return cards(r, u, b, m.group(1).toUpperCase(), m.group(2));
        if (on(k, "GET Payment/status")) {
            Booking bk = booking(u, r.param("bookingId"));
            if (bk == null) return Response.error(404, "The booking could not be found.");
            return Response.json(200, obj("BookingId", bk.id, "CardId", bk.cardId, "Status", bk.paid ? "Approved" : "NotPayable",
                    "StatusMessage", bk.paid ? "Paid" : "Not paid", "TxnId", bk.paid ? 500000 + bk.id : 0,
                    "TxnNumber", bk.paid ? "TXN" + (500000 + bk.id) : "", "CarNumber", bk.car == null ? "" : bk.car.number));
        }
        if (on(k, "GET Payment/receipts")) {
            Booking bk = booking(u, String.valueOf(Long.parseLong(r.param("txnId")) - 500000));
            if (bk == null || !bk.paid || bk.car == null) return Response.error(404, "The receipt could not be found.");
            return Response.json(200, arr(List.of(receipt(bk))));
        }
        return Response.error(404, "Unknown route: " + k);
    }

    // ---- accounts

    /** The legal pages that the app shows in its web views: plain, short, no account needed. */
    private static Response page(String title, String text) {
        return new Response(200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static User user(Request r) {
        String auth = r.header("authorization");
        if (auth.startsWith("Basic ")) {
            String[] up = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
            User u = up.length == 2 ? userByEmail(up[0]) : null;
            return u != null && u.password.equals(up[1]) ? u : null;
        }
        Long id = deviceUsers.get(r.header("deviceid"));
        return id == null ? null : users.get(id);
    }

    private static void bindDevice(Request r, User u) {
        String device = r.param("DeviceId").isEmpty() ? r.header("deviceid") : r.param("DeviceId");
        if (!device.isEmpty()) deviceUsers.put(device, u.id);
    }

    private static Response createUser(Request r, JsonObject b) {
        String email = str(b, "Email").trim(), region = str(b, "TwoLetterIsoRegionName");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return Response.json(200, env(false, "Please enter a valid email address.", null));
        if (userByEmail(email) != null) return Response.json(200, env(false, "This email is already registered. Please sign in.", null));
        if (str(b, "Password").length() < 6) return Response.json(200, env(false, "The password must have at least 6 characters.", null));
        String[] p = phone(str(b, "PhoneNumber"), region);
        if (!verifiedPhones.contains(p[2]) && !str(b, "VerificationCode").trim().equals(codes.get(p[2]))) {
            return Response.json(200, env(false, "The mobile number has not been verified.", null));
        }
        long id = addUser(email, str(b, "Password"), str(b, "FirstName").trim(), str(b, "LastName").trim(), "", false);
        User u = users.get(id);
        u.region = region.isEmpty() ? "AU" : region.toUpperCase();
        u.national = p[1];
        bindDevice(r, u);
        return Response.json(200, env(true, "", userJson(u)));
    }

    private static byte[] filePart(Request r) {
        String s = new String(r.body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + r.header("content-type").replaceFirst(".*boundary=", "").replace("\"", "");
        int i = s.indexOf("name=\"userfile\"");
        if (i < 0) return null;
        int start = s.indexOf("\r\n\r\n", i) + 4, end = s.lastIndexOf("\r\n" + boundary);
        return start < 4 || end < start ? null : Arrays.copyOfRange(r.body, start, end);
    }

    // ---- places

    private static Response reverseGeocode(double lat, double lng) {
        JsonObject e = nearest(lat, lng);
        if (e == null) return Response.json(200, env(false, "No address was found at this location.", null));
        boolean atPlace = dist(lat, lng, num(e, "Lat"), num(e, "Lng")) < 60;
        JsonObject a = address(e, atPlace, lat, lng);
        int sid = e.get("Suburb").getAsInt();
        a.add("CarConditions", serviceable(sid) ? conditions(sid) : new JsonArray());
        a.add("AppFeatures", serviceable(sid) ? arr(List.of("PaymentV2")) : new JsonArray());
        a.add("MediaBroadcast", new JsonArray());
        return Response.json(200, env(true, "", a));
    }

    private static JsonArray conditions(int suburbId) {
        JsonObject s = suburbs.get(suburbId);
        JsonArray ids = s != null && s.has("Conditions") ? s.getAsJsonArray("Conditions") : places.getAsJsonArray("DefaultConditions");
        JsonArray a = new JsonArray();
        for (JsonElement id : ids) a.add(obj("ID", id));
        return a;
    }

    /** An address the app sent, in the shape the app reads back (known suburbs as in the data). */
    private static JsonObject clean(JsonObject a) {
        if (a == null) return null;
        JsonObject s = sub(a, "Suburb"), g = sub(a, "GeoPoint");
        double sid = num(s, "ID", "Id"), lat = num(g, "Latitude"), lng = num(g, "Longitude");
        JsonObject out = obj("AddressDbId", (int) num(a, "AddressDbID", "AddressDbId"), "Unit", str(a, "Unit"), "Number", str(a, "Number"),
                "Street", idName(sub(a, "Street")), "Designation", idName(sub(a, "Designation")),
                "Suburb", !Double.isNaN(sid) && suburbs.containsKey((int) sid) ? suburbJson((int) sid) : s,
                "GeoPoint", geo(Double.isNaN(lat) ? 0 : lat, Double.isNaN(lng) ? 0 : lng));
        out.add("Place", idName(sub(a, "Place")));
        return out;
    }

    private static JsonObject idName(JsonObject o) {
        double id = num(o, "ID", "Id");
        return obj("ID", Double.isNaN(id) ? 0 : (int) id, "Name", str(o, "Name"));
    }

    private static double[] latLng(String s) {
        String[] p = s.split(",");
        if (p.length == 4) p = new String[]{p[0] + "." + p[1], p[2] + "." + p[3]};
        return new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
    }

    private static List<double[]> straight(double[] a, double[] b) {
        List<double[]> pts = new ArrayList<>();
        for (int i = 0; i <= 10; i++) pts.add(new double[]{a[0] + (b[0] - a[0]) * i / 10, a[1] + (b[1] - a[1]) * i / 10});
        return pts;
    }

    private static JsonObject valueText(double metres, boolean time) {
        if (time) {
            long secs = Math.round(metres / (num(tariffs, "SpeedKmh") / 3.6));
            return obj("value", secs, "text", Math.max(1, Math.round(secs / 60.0)) + " mins");
        }
        return obj("value", Math.round(metres), "text", String.format(Locale.ROOT, "%.1f km", metres / 1000));
    }

    private static Response polyline(Request r) {
        double[] a = latLng(r.param("origin")), b = latLng(r.param("destination"));
        double d = dist(a[0], a[1], b[0], b[1]);
        List<JsonObject> pts = new ArrayList<>();
        for (double[] p : straight(a, b)) pts.add(obj("latitude", p[0], "longitude", p[1]));
        return Response.json(200, obj("success", true, "Success", true, "message", "", "distance", valueText(d, false),
                "duration", valueText(d, true), "polyline", pts));
    }

    /**
     * No API key parameter is read on any of these paths, whereas Google refuses a request without
     * a valid key with REQUEST_DENIED.
     */
    private static Response google(Request r) {
        JsonObject out = obj("status", "OK");
        // Unlike Google Directions, the answer is one route with one leg of one step along a
        // straight line of eleven points, with empty addresses and a duration from the tariffs'
        // fixed speed. Mode, waypoints and alternatives are not read. Origin and destination must
        // be coordinates, because an address or a place_id: value fails to parse and the
        // connection code answers 500.
        if (on(r.path, "/maps/api/directions/json")) {
            double[] a = latLng(r.param("origin")), b = latLng(r.param("destination"));
            double d = dist(a[0], a[1], b[0], b[1]);
            JsonObject start = obj("lat", a[0], "lng", a[1]), end = obj("lat", b[0], "lng", b[1]);
            String points = encode(straight(a, b));
            JsonObject step = obj("distance", valueText(d, false), "duration", valueText(d, true), "start_location", start,
                    "end_location", end, "polyline", obj("points", points), "html_instructions", "Head to the destination", "travel_mode", "DRIVING");
            JsonObject leg = obj("distance", valueText(d, false), "duration", valueText(d, true), "start_location", start,
                    "end_location", end, "start_address", "", "end_address", "", "steps", List.of(step));
            out.add("routes", arr(List.of(obj("summary", "", "legs", List.of(leg), "overview_polyline", obj("points", points),
                    "bounds", obj("northeast", obj("lat", Math.max(a[0], b[0]), "lng", Math.max(a[1], b[1])),
                            "southwest", obj("lat", Math.min(a[0], b[0]), "lng", Math.min(a[1], b[1])))))));
            return Response.json(200, out);
        }
        if (on(r.path, "/maps/api/place/details/json")) {
            // The fields, language and sessiontoken parameters that Google honours are not read.
            // Every place found comes back with the same set of fields, and its country component
            // is always Australia.
            JsonObject e = entry(r.param("placeid").isEmpty() ? r.param("place_id") : r.param("placeid"));
            if (e == null) return Response.json(200, obj("status", "NOT_FOUND"));
            JsonObject s = suburbs.get(e.get("Suburb").getAsInt()), p = place(e);
            List<JsonObject> parts = new ArrayList<>();
            if (!str(e, "Number").isEmpty()) parts.add(component(str(e, "Number"), "street_number"));
            parts.add(component(str(e, "Street"), "route"));
            parts.add(component(str(s, "Name"), "locality"));
            parts.add(component(str(s, "State"), "administrative_area_level_1"));
            parts.add(component(str(s, "Postcode"), "postal_code"));
            parts.add(component("Australia", "country"));
            p.add("address_components", arr(parts));
            p.addProperty("formatted_address", str(p, "vicinity") + " " + str(s, "State") + " " + str(s, "Postcode") + ", Australia");
            out.add("result", p);
            return Response.json(200, out);
        }
        List<JsonObject> hits = new ArrayList<>();
        // An entry matches when every space-separated word of the input occurs anywhere in its
        // name and vicinity. Predictions come in data order. Location bias, components and
        // sessiontoken are not read, and no matched_substrings are returned, though Google gives
        // them.
        if (on(r.path, "/maps/api/place/autocomplete/json")) {
            String q = r.param("input").toLowerCase(Locale.ROOT).trim();
            for (JsonObject e : entries) {
                JsonObject p = place(e);
                String all = (str(e, "Name") + " " + str(p, "vicinity")).toLowerCase(Locale.ROOT);
                if (q.isEmpty() || !Arrays.stream(q.split("\\s+")).allMatch(all::contains)) continue;
                String main = str(e, "Name").isEmpty() ? (str(e, "Number") + " " + str(e, "Street")).trim() : str(e, "Name");
                hits.add(obj("description", main + ", " + str(p, "vicinity"), "place_id", str(p, "place_id"), "types", p.get("types"),
                        "structured_formatting", obj("main_text", main, "secondary_text", str(p, "vicinity"))));
            }
            out.add("predictions", arr(hits));
        } else if (on(r.path, "/maps/api/place/nearbysearch/json")) {
            double[] c = latLng(r.param("location"));
            double radius = r.param("radius").matches("\\d+") ? Double.parseDouble(r.param("radius")) : 1500;
            List<JsonObject> all = new ArrayList<>(entries);
            all.sort((x, y) -> Double.compare(dist(c[0], c[1], num(x, "Lat"), num(x, "Lng")), dist(c[0], c[1], num(y, "Lat"), num(y, "Lng"))));
            for (JsonObject e : all) {
                if (!str(e, "Name").isEmpty() && (hits.size() < 5 || dist(c[0], c[1], num(e, "Lat"), num(e, "Lng")) <= radius)) hits.add(place(e));
            }
            out.add("results", arr(hits));
        } else {
            return Response.error(404, "Not found: " + r.path);
        }
        if (hits.isEmpty()) out.addProperty("status", "ZERO_RESULTS");
        return Response.json(200, out);
    }

    private static JsonObject place(JsonObject e) {
        JsonObject s = suburbs.get(e.get("Suburb").getAsInt());
        String street = (str(e, "Number") + " " + str(e, "Street")).trim();
        return obj("place_id", "stub-" + str(e, "Id"), "name", str(e, "Name").isEmpty() ? street : str(e, "Name"),
                "vicinity", street + ", " + str(s, "Name"), "types", e.has("Types") ? e.get("Types") : arr(List.of("street_address")),
                "geometry", obj("location", obj("lat", e.get("Lat"), "lng", e.get("Lng"))));
    }

    private static JsonObject component(String name, String type) {
        return obj("long_name", name, "short_name", name, "types", List.of(type));
    }

    /** Google's encoded polyline format. */
    private static String encode(List<double[]> pts) {
        StringBuilder sb = new StringBuilder();
        long pLat = 0, pLng = 0;
        for (double[] p : pts) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            for (long v : new long[]{lat - pLat, lng - pLng}) {
                v = v < 0 ? ~(v << 1) : v << 1;
                while (v >= 0x20) {
                    sb.append((char) ((0x20 | (v & 0x1f)) + 63));
                    v >>= 5;
                }
                sb.append((char) (v + 63));
            }
            pLat = lat;
            pLng = lng;
        }
        return sb.toString();
    }

    private static Response fareEstimate(JsonObject b) {
        // Request keys are matched loosely: pickup and destination latitude/longitude by name.
        double puLat = Double.NaN, puLng = Double.NaN, deLat = Double.NaN, deLng = Double.NaN;
        int hour = LocalDateTime.now().getHour();
        for (Map.Entry<String, JsonElement> e : b.entrySet()) {
            String key = e.getKey().toLowerCase(Locale.ROOT);
            boolean dest = key.contains("dest") || key.contains("drop");
            if (key.contains("time") && e.getValue().isJsonPrimitive()) {
                try {
                    hour = LocalDateTime.parse(e.getValue().getAsString().substring(0, 19), DATE).getHour();
                } catch (Exception ignored) {
                    // keeps the current hour
                }
            } else if (key.contains("lat")) {
                if (dest) deLat = e.getValue().getAsDouble(); else puLat = e.getValue().getAsDouble();
            } else if (key.contains("lng") || key.contains("lon")) {
                if (dest) deLng = e.getValue().getAsDouble(); else puLng = e.getValue().getAsDouble();
            }
        }
        if (Double.isNaN(puLat + puLng + deLat + deLng)) return Response.json(200, env(false, "Pickup and destination are needed for a fare estimate.", null));
        double d = dist(puLat, puLng, deLat, deLng);
        JsonObject fare = new JsonObject();
        for (String type : tariffs.getAsJsonObject("Types").keySet()) {
            double f = fare(type, d, hour);
            long lo = Math.round(f * num(tariffs, "RangeLow")), hi = Math.round(f * num(tariffs, "RangeHigh"));
            fare.add(type, obj("Value", Math.round(f), "Text", String.format(Locale.ROOT, "$%.2f", f), "Range", "$" + lo + " - $" + hi));
        }
        return Response.json(200, env(true, "", obj("Fare", fare)));
    }

    // ---- bookings

    private static List<Booking> myBookings(User u) {
        List<Booking> list = new ArrayList<>();
        for (Booking b : StubDispatch.bookings.values()) if (b.userId == u.id) list.add(b);
        Collections.reverse(list);
        return list;
    }

    private static Booking booking(User u, String id) {
        if (!id.matches("\\d+")) return null;
        Booking b = StubDispatch.bookings.get(Long.parseLong(id));
        return b == null || b.userId != u.id ? null : b;
    }

    private static Response createBooking(User u, JsonObject req) {
        JsonObject pu = null, dest = null;
        JsonArray locs = req.has("Locations") ? req.getAsJsonArray("Locations") : new JsonArray();
        for (int i = 0; i < locs.size(); i++) {
            JsonObject a = sub(locs.get(i).getAsJsonObject(), "Address");
            if (isPickup(locs, i)) pu = pu == null ? clean(a) : pu;
            else dest = dest == null ? clean(a) : dest;
        }
        JsonObject g = sub(pu, "GeoPoint");
        if (pu == null || num(g, "Latitude") == 0) return Response.error(400, "Please choose a pickup address.");
        int sid = (int) num(sub(pu, "Suburb"), "ID");
        if (suburbs.containsKey(sid) && !serviceable(sid)) {
            return Response.error(400, "Bookings are not taken in this suburb. Please call " + str(suburbs.get(sid), "NspPhone") + ".");
        }
        if (dest != null && num(sub(dest, "GeoPoint"), "Latitude") == 0) dest = null;
        List<Integer> conds = new ArrayList<>();
        if (req.has("Conditions")) for (JsonElement c : req.getAsJsonArray("Conditions")) conds.add((int) num(c.getAsJsonObject(), "ID", "Id"));
        long time = StubDispatch.now();
        if (str(req, "TimeMode").equalsIgnoreCase("SpecificTime")) {
            try {
                time = LocalDateTime.parse(str(req, "Time"), DATE).atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
            } catch (Exception e) {
                return Response.error(400, "The pickup time is not valid.");
            }
        }
        Booking b = StubDispatch.create(u.id, req, pu, dest, StubDispatch.typeFor(conds), time);
        b.cardId = str(req, "PaymentCardId");
        return Response.json(200, obj("BookingID", b.id, "DispatchBookingID", b.dispatchId, "PickUpGeoPoint", geo(b.puLat, b.puLng)));
    }

    /** Location i is a pickup by its LocationType, or by being first when none has a pickup type. */
    private static boolean isPickup(JsonArray locs, int i) {
        boolean typed = false;
        for (JsonElement e : locs) typed |= str(e.getAsJsonObject(), "LocationType").toLowerCase(Locale.ROOT).contains("pick");
        return typed ? str(locs.get(i).getAsJsonObject(), "LocationType").toLowerCase(Locale.ROOT).contains("pick") : i == 0;
    }

    private static Response bookingOp(Request r, Booking b, User u, String op, JsonObject body) {
        Car c = b.car;
        if (r.method.equals("PUT") != op.equals("/paymentcard")) return Response.error(404, "Unknown booking route.");
        switch (op) {
            case "":
                return Response.json(200, detail(b, u));
            case "status/":
                return Response.json(200, status(b));
            case "cancel/":
            case "wrongpickup/":
                if (b.status > (op.equals("cancel/") ? StubDispatch.ACCEPTED : StubDispatch.PICKED_UP) && b.status != StubDispatch.NO_CAR_AVAILABLE) {
                    return Response.error(400, b.status == StubDispatch.CANCELLED ? "This booking has already been cancelled." : "This booking can no longer be cancelled.");
                }
                StubDispatch.cancel(b);
                return Response.json(200, env(true, "", null));
            case "paxconnectphone/":
                return c == null ? Response.error(404, "No driver has been assigned yet.") : Response.text(200, str(c.data.getAsJsonObject("Driver"), "Phone"));
            case "/driver/details":
                if (c == null) return Response.error(404, "No driver has been assigned yet.");
                JsonObject d = c.data.getAsJsonObject("Driver");
                return Response.json(200, obj("DisplayName", d.get("DisplayName"), "ImageUrl", API + "images/driver" + str(d, "Number") + ".jpg", "ImageBase64String", ""));
            case "/paymentcard":
                b.cardId = str(body, "CardId");
                return Response.json(200, env(true, "", null));
            default:
                break;
        }
        return Response.error(404, "Unknown booking route.");
    }

    private static String statusName(int status) {
        return status == StubDispatch.NO_CAR_AVAILABLE ? "No Car Available" : StubDispatch.NAMES[status];
    }

    private static JsonObject status(Booking b) {
        long t = StubDispatch.now();
        Car c = b.car;
        double[] p = c == null ? new double[]{0, 0} : b.active() ? StubDispatch.position(c, t) : new double[]{b.deLat, b.deLng};
        boolean coming = b.status == StubDispatch.ACCEPTED && t < b.arriveAt;
        return obj("BookingID", b.id, "DispatchBookingID", b.dispatchId, "DispatchSystemID", 1, "AddressDbID", (int) num(b.pickup, "AddressDbId"),
                "Status", statusName(b.status), "StatusID", b.status, "PickUpGeoPoint", geo(b.puLat, b.puLng), "VehicleGeoPoint", geo(p[0], p[1]),
                "CarNumber", c == null ? "" : c.number, "DriverNumber", c == null ? "" : str(c.data.getAsJsonObject("Driver"), "Number"),
                "DistanceToPickupInMetre", coming ? (int) dist(p[0], p[1], b.puLat, b.puLng) : 0,
                "ArrivalInMin", coming ? (int) Math.ceil((b.arriveAt - t) / 60000.0) : 0,
                "DispatchInSec", Math.max(0, (b.dispatchAt - t) / 1000), "DelayInSec", 0,
                "RequestedTime", date(b.pickupTime), "LastUpdated", date(t));
    }

    private static JsonObject detail(Booking b, User u) {
        JsonObject o = status(b);
        JsonObject req = b.request;
        List<JsonObject> locs = new ArrayList<>();
        JsonArray all = req.has("Locations") ? req.getAsJsonArray("Locations") : new JsonArray();
        boolean puDone = false, destDone = false;
        for (int i = 0; i < all.size(); i++) {
            JsonObject l = all.get(i).getAsJsonObject().deepCopy();
            boolean pickup = isPickup(all, i);
            JsonObject a = pickup ? b.pickup : b.dest;
            if (a == null || (pickup ? puDone : destDone)) continue;
            if (pickup) puDone = true;
            else destDone = true;
            l.add("Address", a);
            if (pickup && !b.notes.isEmpty()) l.addProperty("Remark", b.notes);
            locs.add(l);
        }
        for (Object[] kv : new Object[][]{{"TimeMode", str(req, "TimeMode")}, {"Time", date(b.pickupTime)}, {"CarRating", b.carRating},
                {"DriverRating", b.driverRating}, {"ContactEmail", u.email}, {"ContactName", str(req, "ContactName")},
                {"ContactPhone", str(req, "ContactPhone")}, {"RequestedMediaBroadcast", sub(req, "RequestedMediaBroadcast")},
                {"Locations", locs}, {"PaymentCardId", b.cardId}, {"Total", b.total}, {"Conditions", req.get("Conditions")}}) {
            o.add((String) kv[0], el(kv[1]));
        }
        return o;
    }

    private static JsonObject summary(Booking b) {
        return obj("BookingID", b.id, "DispatchBookingID", b.dispatchId, "Status", statusName(b.status), "StatusID", b.status,
                "Time", date(b.pickupTime), "CarNumber", b.car == null ? "" : b.car.number, "BusinessName", "",
                "PuAddress", line(b.pickup), "DestAddress", line(b.dest), "Remark", b.notes, "PaymentCardId", b.cardId,
                "Total", b.total, "Conditions", b.request.has("Conditions") ? b.request.get("Conditions") : new JsonArray());
    }

    private static JsonObject receipt(Booking b) {
        Card card = cards.get(b.cardId);
        JsonObject d = b.car.data.getAsJsonObject("Driver");
        return obj("TripDateTime", date(b.pickedAt), "TxnId", 500000 + b.id, "BookingId", b.id, "DispatchBookingId", b.dispatchId,
                "TxnNumber", "TXN" + (500000 + b.id), "TaxiId", b.car.number, "ReceiptId", 900000 + b.id, "InvoiceRef", "INV" + b.id,
                "Details", obj("PickUp", line(b.pickup), "Dest", line(b.dest), "Fare", b.total, "Other", 0, "Tip", 0, "TotalFare", b.total,
                        "ServiceFee", Math.round(b.total * 0.05), "Total", Math.round(b.total * 1.05),
                        "CardNumber", card == null ? "" : card.number, "CardName", card == null ? "" : card.name,
                        "CardType", card == null ? "" : card.type, "DriverDisplayName", d.get("DisplayName"), "DriverAbn", d.get("Abn")));
    }

    private static double carDist(Car c, double lat, double lng) {
        double[] p = StubDispatch.position(c, StubDispatch.now());
        return dist(lat, lng, p[0], p[1]);
    }

    private static JsonObject vehicle(Car c) {
        long t = StubDispatch.now();
        double[] p0 = StubDispatch.position(c, t - 5000), p1 = StubDispatch.position(c, t);
        JsonObject d = c.data.getAsJsonObject("Driver");
        return obj("TotalRating", c.data.get("RatingCount"), "CarInfo", obj("FleetID", c.data.get("FleetID"), "CityID", c.data.get("CityID"),
                "CarNumber", c.number, "Status", c.job == null ? "Available" : "Busy", "Type", c.type, "Rating", c.data.get("Rating"),
                "GeoPoint", geo(p1[0], p1[1]), "Direction", StubDispatch.heading(p0, p1), "GeoPoints", List.of(geo(p0[0], p0[1]), geo(p1[0], p1[1]))),
                "DriverDetail", obj("DisplayName", d.get("DisplayName"), "Status", "Online", "Rating", d.get("Rating"), "Number", d.get("Number")));
    }

    // ---- cards

    private static Response cards(Request r, User u, JsonObject b, String method, String id) {
        Card c = id == null ? cards.get(r.param("cardId")) : cards.get(id);
        if (c != null && c.userId != u.id) c = null;
        switch (method) {
            case "GET": {
                List<JsonObject> list = new ArrayList<>();
                for (Card k : cards.values()) if (k.userId == u.id && (r.param("cardId").isEmpty() || k == c)) list.add(cardJson(k));
                return Response.json(200, arr(list));
            }
            case "DELETE":
                if (c == null) return Response.error(404, "The card could not be found.");
                cards.remove(c.id);
                return Response.json(200, env(true, "", null));
            default:
                if (c == null && method.equals("PUT")) return Response.error(404, "The card could not be found.");
                if (c == null) {
                    c = new Card();
                    c.id = "card" + newId();
                    c.userId = u.id;
                }
                if (!str(b, "CardName").isEmpty()) c.name = str(b, "CardName");
                if (b.has("SecurityOption")) c.security = str(b, "SecurityOption");
                if (b.has("IsDefault")) c.isDefault = b.get("IsDefault").getAsBoolean();
                String err = saveCard(c, str(b, "CardNumber"), str(b, "CardExpiry"));
                return err == null ? Response.json(200, cardJson(c)) : Response.error(400, err);
        }
    }

    private static Response mps(Request r) {
        // Only the presence of the appid and partnerid headers is checked, not their values. The
        // client token is random text tied to no customer.
        if (r.header("appid").isEmpty() || r.header("partnerid").isEmpty()) return Response.error(401, "The payment profile is missing.");
        if (on(r.method + " " + r.path, "GET /api/1\\.0/mobile/clientToken")) return Response.text(200, "stub-client-token-" + Long.toHexString(RANDOM.nextLong()));
        if (!on(r.method + " " + r.path, "(POST|PUT) /api/1\\.0/13cabs/(\\d+)/cards(?:/([^/]+))?")) return Response.error(404, "Not found: " + r.path);
        User u = users.get(Long.parseLong(m.group(2)));
        if (u == null) return Response.error(404, "The customer could not be found.");
        Card c = m.group(3) == null ? null : cards.get(m.group(3));
        if (m.group(3) != null && (c == null || c.userId != u.id)) return Response.error(404, "The card could not be found.");
        if (c == null) {
            c = new Card();
            c.id = "card" + newId();
            c.userId = u.id;
        }
        if (!r.param("cardName").isEmpty()) c.name = r.param("cardName");
        String err = saveCard(c, r.param("cardNumber"), r.param("cardExpiry"));
        if (err != null) return Response.error(400, err);
        // isBlocked is always false and blockedReason empty in this answer, whatever blocked
        // reason the stored card holds.
        return Response.json(200, obj("cardId", c.id, "cardNumber", c.number, "cardType", c.type, "cardName", c.name,
                "isDefault", c.isDefault, "securityOption", c.security, "isBlocked", false, "blockedReason", ""));
    }
}
