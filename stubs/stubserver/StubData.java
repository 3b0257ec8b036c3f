/*
 * Replacement backend (a stand-in for the app's servers, used only by the local build and tests):
 * its data and in-memory state. It loads the place, tariff and fleet files of stubs/data, keeps the
 * accounts, cards and codes the app creates, and holds the JSON and geometry helpers.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;

final class StubData {

    static final class User {
        long id;
        String email, password, first = "", last = "", region = "AU", national = "";
        boolean phoneVerified;
        final Set<Integer> agreed = new HashSet<>();
        final Map<Integer, Boolean> schemes = new HashMap<>();
        final Map<Integer, JsonObject> settings = new LinkedHashMap<>();
        final Map<Integer, JsonObject> points = new LinkedHashMap<>();
        final Set<String> codewords = new HashSet<>();
        String referral;
        byte[] image;
        int imageVersion;
    }

    static final class Card {
        String id, number, type, name, security = "", blocked = "";
        long userId;
        boolean isDefault;
    }

    static final String API = "https://api.booking-service.example/";
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final Object[][] COUNTRIES = {
            {61, "Australia", "AU", "AUS"}, {64, "New Zealand", "NZ", "NZL"}, {44, "United Kingdom", "GB", "GBR"},
            {1, "United States", "US", "USA"}, {91, "India", "IN", "IND"}, {86, "China", "CN", "CHN"}};
    static final int TNC_ID = 1;

    static JsonObject places, tariffs, fleet;
    static final Map<Integer, JsonObject> suburbs = new LinkedHashMap<>();
    static final List<JsonObject> entries = new ArrayList<>();

    static final Map<Long, User> users = new LinkedHashMap<>();
    static final Map<String, Long> deviceUsers = new HashMap<>();
    static final Map<String, Card> cards = new LinkedHashMap<>();
    static final Map<String, String> codes = new HashMap<>();
    static final Set<String> verifiedPhones = new HashSet<>();
    static String lastSms = "", lastCode = "", latestAppVersion = "6.1.1";
    static KeyPair rsa;
    static long nextId = 1000;

    static void load() throws Exception {
        places = load("places.json").getAsJsonObject();
        tariffs = load("tariffs.json").getAsJsonObject();
        fleet = load("fleet.json").getAsJsonObject();
        for (JsonElement e : places.getAsJsonArray("Suburbs")) {
            suburbs.put(e.getAsJsonObject().get("ID").getAsInt(), e.getAsJsonObject());
        }
        for (JsonElement e : places.getAsJsonArray("Places")) entries.add(e.getAsJsonObject());
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(2048);
        rsa = g.generateKeyPair();
    }

    /** Reads stubs/data/NAME (directory from system property stub.data), else the class path resource /NAME. */
    private static JsonElement load(String name) throws Exception {
        File f = new File(System.getProperty("stub.data", "stubs/data"), name);
        if (f.exists()) return new JsonParser().parse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        InputStream in = StubData.class.getResourceAsStream("/" + name);
        if (in == null) throw new IllegalStateException("stub data file not found: " + f.getAbsolutePath());
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new JsonParser().parse(r);
        }
    }

    static synchronized long newId() {
        return ++nextId;
    }

    // ---- JSON helpers

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], el(kv[i + 1]));
        return o;
    }

    static JsonArray arr(Iterable<?> items) {
        JsonArray a = new JsonArray();
        for (Object o : items) a.add(el(o));
        return a;
    }

    static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Iterable) return arr((Iterable<?>) v);
        return new JsonPrimitive(v.toString());
    }

    /** The first of keys present as a non-null value, as text; "" when none. */
    static String str(JsonObject o, String... keys) {
        if (o == null) return "";
        for (String k : keys) {
            JsonElement e = o.get(k);
            if (e != null && !e.isJsonNull()) return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }
        return "";
    }

    static double num(JsonObject o, String... keys) {
        try {
            String s = str(o, keys);
            return s.isEmpty() ? Double.NaN : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    static JsonObject sub(JsonObject o, String... keys) {
        if (o == null) return null;
        for (String k : keys) {
            JsonElement e = o.get(k);
            if (e != null && e.isJsonObject()) return e.getAsJsonObject();
        }
        return null;
    }

    static JsonObject env(boolean success, String message, Object result) {
        JsonObject o = obj("Success", success, "Message", message, "Errors", success ? new JsonArray() : arr(List.of(message)));
        if (result != null) o.add("Result", el(result));
        return o;
    }

    static String date(long epochMs) {
        return LocalDateTime.ofInstant(java.time.Instant.ofEpochMilli(epochMs), java.time.ZoneId.systemDefault()).format(DATE);
    }

    // ---- geometry

    static double dist(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000, dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }

    static JsonObject geo(double lat, double lng) {
        return obj("Latitude", lat, "Longitude", lng);
    }

    // ---- places

    static JsonObject suburbJson(int id) {
        JsonObject s = suburbs.get(id);
        return obj("ID", id, "AddressDbId", s.get("AddressDbId"), "Name", s.get("Name"), "RegionID", s.get("RegionID"),
                "Postcode", s.get("Postcode"), "State", s.get("State"), "NspPhone", str(s, "NspPhone"),
                "IsServiceable", s.get("IsServiceable"), "IsActive", true, "IsDefaultPickUp", false);
    }

    static boolean serviceable(int suburbId) {
        JsonObject s = suburbs.get(suburbId);
        return s != null && s.get("IsServiceable").getAsBoolean();
    }

    /** The address of a place entry in the shape the app reads; lat/lng override its own point when given. */
    static JsonObject address(JsonObject e, boolean withPlace, double lat, double lng) {
        String street = str(e, "Street"), desig = street.contains(" ") ? street.substring(street.lastIndexOf(' ') + 1) : "";
        int dbId = suburbs.get(e.get("Suburb").getAsInt()).get("AddressDbId").getAsInt();
        JsonObject a = obj("AddressDbId", dbId, "Unit", "", "Number", str(e, "Number"),
                "Street", obj("ID", e.get("StreetId"), "Name", street),
                "Designation", obj("ID", places.getAsJsonObject("Designations").get(desig), "Name", desig),
                "Suburb", suburbJson(e.get("Suburb").getAsInt()),
                "GeoPoint", geo(Double.isNaN(lat) ? num(e, "Lat") : lat, Double.isNaN(lng) ? num(e, "Lng") : lng));
        boolean place = withPlace && !str(e, "Name").isEmpty();
        a.add("Place", obj("ID", place ? e.get("Id") : 0, "Name", place ? e.get("Name") : ""));
        return a;
    }

    static JsonObject nearest(double lat, double lng) {
        JsonObject best = null;
        double bestD = Double.MAX_VALUE;
        for (JsonObject e : entries) {
            double d = dist(lat, lng, num(e, "Lat"), num(e, "Lng"));
            if (d < bestD) {
                bestD = d;
                best = e;
            }
        }
        return bestD < 60000 ? best : null;
    }

    static JsonObject entry(String placeId) {
        String id = placeId.replaceFirst("^stub-", "");
        for (JsonObject e : entries) if (str(e, "Id").equals(id)) return e;
        return null;
    }

    /** One-line address ending in the 4-digit postcode, e.g. "483 George St, Sydney NSW 2000". */
    static String line(JsonObject a) {
        if (a == null) return "AS REQUESTED";
        JsonObject s = sub(a, "Suburb");
        String place = str(sub(a, "Place"), "Name"), num = str(a, "Number"), street = str(sub(a, "Street"), "Name");
        String head = (place.isEmpty() ? "" : place + ", ") + (num + " " + street).trim();
        return (head.isEmpty() ? "" : head + ", ") + str(s, "Name") + " " + str(s, "State") + " " + str(s, "Postcode");
    }

    // ---- fares

    /** Estimated fare in dollars for one tariff type over a distance, at the given hour of day. */
    static double fare(String type, double metres, int hour) {
        JsonObject t = tariffs.getAsJsonObject("Types").getAsJsonObject(type);
        double f = num(t, "Flagfall") + num(t, "BookingFee") + num(t, "PerKm") * metres / 1000;
        boolean night = hour >= tariffs.get("NightStartHour").getAsInt() || hour < tariffs.get("NightEndHour").getAsInt();
        return Math.max(num(t, "MinFare"), night ? f * num(tariffs, "NightFactor") : f);
    }

    // ---- phones

    /** {country code, national number, "+61412345678", "+61 412 345 678", valid mobile?} for input in a region. */
    static String[] phone(String input, String region) {
        String code = "61";
        for (Object[] c : COUNTRIES) if (c[2].toString().equalsIgnoreCase(region)) code = c[0].toString();
        String digits = input == null ? "" : input.replaceAll("[^0-9]", "");
        if ((input != null && input.trim().startsWith("+") || digits.length() > 10) && digits.startsWith(code)) {
            digits = digits.substring(code.length());
        }
        digits = digits.replaceFirst("^0+", "");
        boolean mobile = code.equals("61") ? digits.matches("4\\d{8}") : digits.length() >= 6 && digits.length() <= 12;
        String fmt = digits.length() == 9 ? digits.substring(0, 3) + " " + digits.substring(3, 6) + " " + digits.substring(6) : digits;
        return new String[]{code, digits, "+" + code + digits, "+" + code + " " + fmt, String.valueOf(mobile)};
    }

    // ---- users and cards

    static JsonObject userJson(User u) {
        String[] p = phone(u.national, u.region);
        return obj("Id", u.id, "Email", u.email, "EmailVerified", true, "ContactPhone", p[2], "CountryCode", p[0],
                "TwoLetterISORegionName", u.region, "NationalNumber", p[1], "FirstName", u.first, "LastName", u.last,
                "ContactPhoneVerified", u.phoneVerified, "AgreedTncs", new ArrayList<>(u.agreed),
                "ImageUrl", API + "images/user" + u.id + ".jpg?v=" + u.imageVersion);
    }

    static User userByEmail(String email) {
        for (User u : users.values()) if (u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    static String decrypt(String enc) {
        if (enc == null || enc.isEmpty() || enc.equals("null")) return null;
        try {
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
            return new String(c.doFinal(Base64.getMimeDecoder().decode(enc.trim())), StandardCharsets.UTF_8).trim();
        } catch (Exception e) {
            return null;
        }
    }

    static String cardType(String n) {
        if (n.startsWith("30830")) return "Cabcharge";
        if (n.matches("3[47].*")) return "AmericanExpress";
        if (n.matches("(30[0-5]|309|3[689]).*")) return "Diners";
        if (n.matches("35(2[89]|[3-8]\\d).*")) return "JCB";
        if (n.startsWith("4")) return "Visa";
        if (n.matches("(5[1-5]|2[2-7]).*")) return "Mastercard";
        if (n.startsWith("62")) return "CUP";
        return "Unknown";
    }

    static boolean luhn(String n) {
        int sum = 0;
        for (int i = 0; i < n.length(); i++) {
            int d = n.charAt(n.length() - 1 - i) - '0';
            if (i % 2 == 1 && (d *= 2) > 9) d -= 9;
            sum += d;
        }
        return n.length() >= 12 && sum % 10 == 0;
    }

    static JsonObject cardJson(Card c) {
        return obj("CardId", c.id, "CardNumber", c.number, "CardType", c.type, "CardName", c.name, "IsDefault", c.isDefault,
                "SecurityOption", c.security, "IsBlocked", !c.blocked.isEmpty(), "BlockedReason", c.blocked);
    }

    static void makeDefault(Card card) {
        for (Card c : cards.values()) if (c.userId == card.userId) c.isDefault = c == card;
    }

    /** Saves a card from RSA-encrypted number and expiry; returns an error text, or null when saved. */
    static String saveCard(Card c, String numberEnc, String expiryEnc) {
        String number = decrypt(numberEnc), expiry = decrypt(expiryEnc);
        if (numberEnc != null && !numberEnc.isEmpty() && !numberEnc.equals("null")) {
            if (number == null) return "The card details could not be read";
            number = number.replaceAll("\\D", "");
            boolean cabcharge = number.startsWith("30830");
            if (number.length() < 12 || !cabcharge && !luhn(number)) return "The card number is not valid";
            c.number = "**** **** **** " + number.substring(number.length() - 4);
            c.type = cardType(number);
        }
        if (expiry != null) {
            String[] mmyy = expiry.split("/");
            try {
                int m = Integer.parseInt(mmyy[0].trim()), y = 2000 + Integer.parseInt(mmyy[1].trim()) % 100;
                LocalDateTime now = LocalDateTime.now();
                if (m < 1 || m > 12 || y < now.getYear() || y == now.getYear() && m < now.getMonthValue()) return "The card has expired";
            } catch (Exception e) {
                return "The expiry date is not valid";
            }
        }
        if (c.number == null) return "The card number is required";
        if (!cards.containsKey(c.id)) {
            cards.put(c.id, c);
            boolean first = true;
            for (Card o : cards.values()) if (o.userId == c.userId && o != c) first = false;
            if (first) c.isDefault = true;
        }
        if (c.isDefault) makeDefault(c);
        return null;
    }
}
