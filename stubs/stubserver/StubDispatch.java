/*
 * Replacement backend (a stand-in for the app's servers, used only by the local build and tests):
 * a plain stand-in for the dispatch system. On a clock the server keeps (real time plus whatever the
 * tests advance it by), a new booking goes dispatching, gets the nearest free car of its type from
 * stubs/data/fleet.json, and the car drives in a straight line to the pickup, waits, picks up and
 * drops off. Status codes are those of com.landavo.api.global.DispatchStatus.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class StubDispatch {

    static final int NOT_DISPATCHED = 1, DISPATCHING = 2, ACCEPTED = 5, PICKED_UP = 6, COMPLETED = 7, CANCELLED = 8,
            NO_CAR_AVAILABLE = 17;
    static final String[] NAMES = {"Unknown", "Not Dispatching", "Dispatching", "Assigned", "Acknowledged", "Accepted",
            "Picked Up", "Completed", "Cancelled"};

    static final class Car {
        String number, type;
        JsonObject data;
        double lat, lng;
        long freeSince;
        Booking job;
    }

    static final class Booking {
        long id, dispatchId, userId, created, pickupTime, dispatchAt, assignedAt, arriveAt, pickedAt, doneAt;
        JsonObject request, pickup, dest;
        double puLat, puLng, deLat, deLng, fromLat, fromLng;
        String type, cardId = "", notes = "", comments = "";
        int status, carRating, driverRating, total;
        Car car;
        boolean paid;

        boolean active() {
            return status <= PICKED_UP;
        }
    }

    static long offset;
    static final List<Car> cars = new ArrayList<>();
    static final Map<Long, Booking> bookings = new LinkedHashMap<>();

    static void load() {
        for (JsonElement e : StubData.fleet.getAsJsonArray("Cars")) {
            Car c = new Car();
            c.data = e.getAsJsonObject();
            c.number = StubData.str(c.data, "CarNumber");
            c.type = StubData.str(c.data, "Type");
            c.lat = StubData.num(c.data, "Lat");
            c.lng = StubData.num(c.data, "Lng");
            cars.add(c);
        }
    }

    static long now() {
        return System.currentTimeMillis() + offset;
    }

    private static double speed() {
        return StubData.num(StubData.fleet, "SpeedKmh") / 3.6;
    }

    /** The fleet type a booking's condition ids ask for (Condition ids of com.landavo.api.global.Condition). */
    static String typeFor(List<Integer> conditions) {
        for (int c : conditions) {
            if (c == 3) return "Silver Service";
            if (c == 31) return "13LIMO";
            if (c == 14 || c == 15 || c == 23) return "Wheelchair";
            if (c == 13 || c >= 16 && c <= 21 || c == 26 || c >= 101 && c <= 104) return "MAXI TAXI";
            if (c == 11) return "Wagon";
        }
        return "Sedan";
    }

    static Booking create(long userId, JsonObject request, JsonObject pickup, JsonObject dest, String type, long pickupTime) {
        Booking b = new Booking();
        b.id = StubData.newId();
        b.dispatchId = 700000 + b.id;
        b.userId = userId;
        b.request = request;
        b.pickup = pickup;
        b.dest = dest;
        b.type = type;
        b.created = now();
        b.pickupTime = Math.max(pickupTime, b.created);
        b.dispatchAt = Math.max(b.created, b.pickupTime - 15 * 60000);
        b.status = b.dispatchAt > b.created ? NOT_DISPATCHED : DISPATCHING;
        JsonObject g = StubData.sub(pickup, "GeoPoint");
        b.puLat = StubData.num(g, "Latitude");
        b.puLng = StubData.num(g, "Longitude");
        JsonObject d = StubData.sub(dest, "GeoPoint");
        b.deLat = d == null ? b.puLat : StubData.num(d, "Latitude");
        b.deLng = d == null ? b.puLng : StubData.num(d, "Longitude");
        bookings.put(b.id, b);
        return b;
    }

    /** Brings every booking up to the clock. */
    static void update() {
        long t = now();
        boolean changed = true;
        while (changed) {
            changed = false;
            for (Booking b : bookings.values()) changed |= step(b, t);
        }
    }

    private static boolean step(Booking b, long t) {
        if (b.status == NOT_DISPATCHED && t >= b.dispatchAt) {
            b.status = DISPATCHING;
            return true;
        }
        if (b.status == DISPATCHING && t >= b.dispatchAt + 10000) {
            long ready = b.dispatchAt + 10000;
            Car best = null;
            double bestD = Double.MAX_VALUE;
            for (Car c : cars) {
                boolean fits = c.type.equals(b.type) || b.type.equals("Sedan") && c.type.equals("Wagon");
                if (c.job != null || !fits || c.freeSince > t) continue;
                double[] p = position(c, Math.max(ready, c.freeSince));
                double d = StubData.dist(p[0], p[1], b.puLat, b.puLng);
                if (d < bestD) {
                    bestD = d;
                    best = c;
                }
            }
            if (best == null) {
                if (t < b.dispatchAt + 10 * 60000) return false;
                b.status = NO_CAR_AVAILABLE;
                return true;
            }
            b.assignedAt = Math.max(ready, best.freeSince);
            double[] p = position(best, b.assignedAt);
            b.fromLat = p[0];
            b.fromLng = p[1];
            best.job = b;
            b.car = best;
            b.arriveAt = b.assignedAt + Math.max(30000, (long) (bestD / speed() * 1000));
            b.pickedAt = b.arriveAt + 60000;
            b.doneAt = b.pickedAt + Math.max(60000, (long) (StubData.dist(b.puLat, b.puLng, b.deLat, b.deLng) / speed() * 1000));
            b.status = ACCEPTED;
            return true;
        }
        if (b.status == ACCEPTED && t >= b.pickedAt) {
            b.status = PICKED_UP;
            return true;
        }
        if (b.status == PICKED_UP && t >= b.doneAt) {
            b.status = COMPLETED;
            // The fare uses the straight-line distance from pickup to destination and a fixed hour
            // of 12, so neither the trip's clock time nor the road actually driven changes a
            // completed booking's Total.
            b.total = (int) Math.round(StubData.fare(b.type.equals("MAXI TAXI") ? "MAXI" : "TAXI",
                    StubData.dist(b.puLat, b.puLng, b.deLat, b.deLng), 12) * 100);
            release(b, b.doneAt);
            return true;
        }
        return false;
    }

    private static void release(Booking b, long t) {
        Car c = b.car;
        if (c == null || c.job != b) return;
        double[] p = position(c, t);
        c.lat = p[0];
        c.lng = p[1];
        c.freeSince = t;
        c.job = null;
    }

    static void cancel(Booking b) {
        release(b, now());
        b.status = CANCELLED;
    }

    /** Where a car is at time t: on its job's straight legs, or cruising a slow 200 m circle when free. */
    static double[] position(Car c, long t) {
        Booking b = c.job;
        if (b == null) {
            double a = 2 * Math.PI * Math.max(0, t - c.freeSince) / 600000.0, r = 200 / 111320.0;
            return new double[]{c.lat + r * Math.sin(a), c.lng + r * (1 - Math.cos(a)) / Math.cos(Math.toRadians(c.lat))};
        }
        if (t < b.arriveAt) return lerp(b.fromLat, b.fromLng, b.puLat, b.puLng, (double) (t - b.assignedAt) / (b.arriveAt - b.assignedAt));
        if (t < b.pickedAt) return new double[]{b.puLat, b.puLng};
        return lerp(b.puLat, b.puLng, b.deLat, b.deLng, Math.min(1, (double) (t - b.pickedAt) / (b.doneAt - b.pickedAt)));
    }

    private static double[] lerp(double lat1, double lng1, double lat2, double lng2, double f) {
        f = Math.max(0, Math.min(1, f));
        return new double[]{lat1 + (lat2 - lat1) * f, lng1 + (lng2 - lng1) * f};
    }

    static int heading(double[] from, double[] to) {
        double dy = to[0] - from[0], dx = (to[1] - from[1]) * Math.cos(Math.toRadians(to[0]));
        return dx == 0 && dy == 0 ? 0 : (int) ((Math.toDegrees(Math.atan2(dx, dy)) + 360) % 360);
    }

    static Car car(String number) {
        for (Car c : cars) if (c.number.equalsIgnoreCase(number)) return c;
        return null;
    }
}
