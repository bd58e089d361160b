// Stand-in for the trip planner behind NewHow2GoApi's /router: plans trips over the made-up
// city's lines between two points at a given time (walk to a stop, one or two bus legs, walk to
// the destination) and answers them in the app's How2GoRouteData JSON with Google-encoded polylines.
package backend;

import backend.CityData.Line;
import backend.CityData.Outrun;
import backend.CityData.Stop;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Plans trips by collecting stops within walking reach of both ends, then trying every main outrun
 * between them, directly or with one change within a short walk. It keeps the lowest-estimate plan
 * for each line or line pair. Each plan is then fitted to the timetables, forward from the time or
 * backward from it when arriving by a time. Walking alone is added when the ends are close. Trips
 * much slower than the soonest, or beaten on every measure by another, are dropped. The rest are
 * ranked, one per line sequence is kept, and at most five route maps are returned.
 */
final class TripPlanner {

    static final double WALK_METRES_PER_MINUTE = 80;
    static final double WALK_DETOUR = 1.2;
    static final double MAX_WALK_TO_STOP = 1000;
    static final double MAX_TRANSFER_WALK = 300;
    static final double MAX_WALK_ONLY = 1500;
    static final double MAX_WALK_IN_REACH = 3000;

    private final CityData data;

    TripPlanner(CityData data) {
        this.data = data;
    }

    /** One way to ride: legs on main outruns, with the stop indexes to board and leave. */
    private static final class Plan {
        final List<Outrun> runs = new ArrayList<>();
        final List<int[]> spans = new ArrayList<>();
        double estimate;
    }

    /** A planned trip: the route JSON plus what it is ranked by. */
    private static final class Trip {
        Map<String, Object> json;
        LocalDateTime departure, arrival;
        int walk, rides;
        boolean metrobus;
        String signature;
    }

    List<Map<String, Object>> plan(double fromLat, double fromLon, double toLat, double toLon,
                                   LocalDateTime time, boolean isArrival, String optimizeFor) {
        Map<Stop, Double> origins = nearStops(fromLat, fromLon);
        Map<Stop, Double> targets = nearStops(toLat, toLon);

        Map<String, Plan> best = new LinkedHashMap<>();
        List<Outrun> runs = mainRuns();
        for (Outrun a : runs) {
            for (int i = 0; i < a.stopList.size(); i++) {
                Double walkIn = origins.get(a.stopList.get(i));
                if (walkIn == null) continue;
                for (int j = i + 1; j < a.stopList.size(); j++) {
                    Double walkOut = targets.get(a.stopList.get(j));
                    if (walkOut != null)
                        keep(best, a.line.code, plan(walkIn + walkOut, a, i, j, null, 0, 0, 0));
                    // change to another line at stop j
                    for (Outrun b : runs) {
                        if (b.line == a.line) continue;
                        for (int m = 0; m < b.stopList.size() - 1; m++) {
                            double change = walkMetres(a.stopList.get(j), b.stopList.get(m));
                            if (change > MAX_TRANSFER_WALK) continue;
                            for (int n = m + 1; n < b.stopList.size(); n++) {
                                Double out = targets.get(b.stopList.get(n));
                                if (out != null)
                                    keep(best, a.line.code + ">" + b.line.code, plan(walkIn + out + change, a, i, j, b, m, n, change));
                            }
                        }
                    }
                }
            }
        }

        List<Trip> trips = new ArrayList<>();
        for (Plan plan : best.values()) {
            Trip trip = schedule(plan, fromLat, fromLon, toLat, toLon, time, isArrival);
            if (trip != null) trips.add(trip);
        }
        double direct = walkMetres(fromLat, fromLon, toLat, toLon);
        if (direct <= MAX_WALK_ONLY) trips.add(walkOnly(fromLat, fromLon, toLat, toLon, time, isArrival, direct));

        List<Trip> quick = new ArrayList<>();
        for (Trip trip : trips)
            if (!tooSlow(trip, trips, isArrival) && !dominated(trip, trips, optimizeFor)) quick.add(trip);
        quick.sort(ranking(optimizeFor, isArrival));
        List<Map<String, Object>> routes = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        for (Trip trip : quick) {
            if (seen.contains(trip.signature) || routes.size() == 5) continue;
            seen.add(trip.signature);
            routes.add(trip.json);
        }
        return routes;
    }

    private List<Outrun> mainRuns() {
        List<Outrun> runs = new ArrayList<>();
        for (Line line : data.lines)
            for (Outrun run : line.outruns)
                if (run.isMain()) runs.add(run);
        return runs;
    }

    /** Stops within walking distance (metres walked); else the three nearest if they are in reach. */
    private Map<Stop, Double> nearStops(double lat, double lon) {
        Map<Stop, Double> near = new HashMap<>();
        List<Stop> all = new ArrayList<>(data.stops);
        all.sort(Comparator.comparingDouble(s -> CityData.metres(lat, lon, s.latitude, s.longitude)));
        for (int i = 0; i < all.size(); i++) {
            Stop stop = all.get(i);
            double walk = walkMetres(lat, lon, stop.latitude, stop.longitude);
            if (walk <= MAX_WALK_TO_STOP || i < 3 && walk <= MAX_WALK_IN_REACH) near.put(stop, walk);
        }
        return near;
    }

    private static Plan plan(double walk, Outrun a, int i, int j, Outrun b, int m, int n, double change) {
        Plan plan = new Plan();
        plan.runs.add(a);
        plan.spans.add(new int[]{i, j});
        plan.estimate = walk / WALK_METRES_PER_MINUTE + CityData.rideMinutes(a, i, j);
        if (b != null) {
            plan.runs.add(b);
            plan.spans.add(new int[]{m, n});
            plan.estimate += CityData.rideMinutes(b, m, n) + 5;
        }
        return plan;
    }

    private static void keep(Map<String, Plan> best, String key, Plan plan) {
        Plan old = best.get(key);
        if (old == null || plan.estimate < old.estimate) best.put(key, plan);
    }

    /** Fits the plan to the timetables: leaving after the time, or arriving before it. */
    private Trip schedule(Plan plan, double fromLat, double fromLon, double toLat, double toLon,
                          LocalDateTime time, boolean isArrival) {
        int legs = plan.runs.size();
        double[] walks = new double[legs + 1];
        Stop firstStop = plan.runs.get(0).stopList.get(plan.spans.get(0)[0]);
        int[] lastSpan = plan.spans.get(legs - 1);
        Stop lastStop = plan.runs.get(legs - 1).stopList.get(lastSpan[1]);
        walks[0] = walkMetres(fromLat, fromLon, firstStop.latitude, firstStop.longitude);
        walks[legs] = walkMetres(lastStop.latitude, lastStop.longitude, toLat, toLon);
        if (legs == 2)
            walks[1] = walkMetres(plan.runs.get(0).stopList.get(plan.spans.get(0)[1]), plan.runs.get(1).stopList.get(plan.spans.get(1)[0]));

        LocalDateTime[] boards = new LocalDateTime[legs];
        LocalDateTime[] alights = new LocalDateTime[legs];
        if (!isArrival) {
            LocalDateTime t = time.plusSeconds(walkSeconds(walks[0]));
            for (int k = 0; k < legs; k++) {
                Outrun run = plan.runs.get(k);
                int[] span = plan.spans.get(k);
                boards[k] = CityData.nextDeparture(run, span[0], t);
                if (boards[k] == null) return null;
                alights[k] = boards[k].plusSeconds(rideSeconds(run, span));
                t = alights[k].plusSeconds(walkSeconds(walks[k + 1]));
            }
        } else {
            LocalDateTime t = time.minusSeconds(walkSeconds(walks[legs]));
            for (int k = legs - 1; k >= 0; k--) {
                Outrun run = plan.runs.get(k);
                int[] span = plan.spans.get(k);
                boards[k] = CityData.previousDeparture(run, span[0], t.minusSeconds(rideSeconds(run, span)));
                if (boards[k] == null) return null;
                alights[k] = boards[k].plusSeconds(rideSeconds(run, span));
                t = boards[k].minusSeconds(walkSeconds(walks[k]));
            }
        }

        Trip trip = new Trip();
        trip.departure = boards[0].minusSeconds(walkSeconds(walks[0]));
        trip.arrival = alights[legs - 1].plusSeconds(walkSeconds(walks[legs]));
        List<Map<String, Object>> path = new ArrayList<>();
        double[] here = {fromLat, fromLon};
        String hereName = "";
        double fee = 0, busKm = 0;
        int walked = 0;
        for (int k = 0; k < legs; k++) {
            Outrun run = plan.runs.get(k);
            int[] span = plan.spans.get(k);
            Stop board = run.stopList.get(span[0]);
            LocalDateTime walkStart = k == 0 ? trip.departure : alights[k - 1];
            if (walks[k] >= 15) {
                path.add(walkLeg(here, hereName, point(board), board.name, walkStart, walkStart.plusSeconds(walkSeconds(walks[k])), walks[k]));
                walked += Math.round(walks[k]);
            }
            path.add(busLeg(run, span, boards[k], alights[k]));
            double lineFee = run.line.isMetrobus() ? 18.0 : 15.0;
            fee += k == 0 ? lineFee : lineFee / 2;
            busKm += (run.along[span[1]] - run.along[span[0]]) / 1000;
            Stop alight = run.stopList.get(span[1]);
            here = point(alight);
            hereName = alight.name;
            trip.metrobus |= run.line.isMetrobus();
        }
        if (walks[legs] >= 15) {
            path.add(walkLeg(here, hereName, new double[]{toLat, toLon}, "", alights[legs - 1], trip.arrival, walks[legs]));
            walked += Math.round(walks[legs]);
        }
        trip.walk = walked;
        trip.rides = legs;
        StringBuilder signature = new StringBuilder();
        for (Outrun run : plan.runs) signature.append(run.line.code).append('>');
        trip.signature = signature.toString();
        trip.json = route(trip, path, fee, (int) Math.round(busKm * 60), walked);
        return trip;
    }

    private Trip walkOnly(double fromLat, double fromLon, double toLat, double toLon,
                          LocalDateTime time, boolean isArrival, double metres) {
        Trip trip = new Trip();
        long seconds = walkSeconds(metres);
        trip.departure = isArrival ? time.minusSeconds(seconds) : time;
        trip.arrival = trip.departure.plusSeconds(seconds);
        trip.walk = (int) Math.round(metres);
        trip.signature = "walking";
        List<Map<String, Object>> path = Collections.singletonList(
                walkLeg(new double[]{fromLat, fromLon}, "", new double[]{toLat, toLon}, "", trip.departure, trip.arrival, metres));
        trip.json = route(trip, path, 0, 0, trip.walk);
        return trip;
    }

    /** More than half an hour later than the soonest trip (or, arriving by a time, leaving that much earlier). */
    private static boolean tooSlow(Trip trip, List<Trip> trips, boolean isArrival) {
        for (Trip other : trips)
            if (isArrival ? trip.departure.plusMinutes(30).isBefore(other.departure) : other.arrival.plusMinutes(30).isBefore(trip.arrival))
                return true;
        return false;
    }

    /** Another trip leaves no earlier, arrives no later, with no more rides and no more walking. */
    private static boolean dominated(Trip trip, List<Trip> trips, String optimizeFor) {
        for (Trip other : trips) {
            if (other == trip || "metro".equals(optimizeFor) && other.metrobus != trip.metrobus) continue;
            boolean noWorse = !other.departure.isBefore(trip.departure) && !other.arrival.isAfter(trip.arrival)
                    && other.rides <= trip.rides && other.walk <= trip.walk;
            boolean better = other.departure.isAfter(trip.departure) || other.arrival.isBefore(trip.arrival)
                    || other.rides < trip.rides || other.walk < trip.walk;
            if (noWorse && better) return true;
        }
        return false;
    }

    private static Map<String, Object> route(Trip trip, List<Map<String, Object>> path, double fee, int co2, int walked) {
        Map<String, Object> route = new LinkedHashMap<>();
        route.put("departureTime", millis(trip.departure));
        route.put("arrivalTime", millis(trip.arrival));
        route.put("CO2Emission", co2);
        route.put("totalFee", Math.round(fee * 100) / 100.0);
        route.put("caloriesBurned", (int) Math.round(walked * 0.05));
        route.put("walkDistance", walked);
        route.put("path", path);
        return route;
    }

    private static Comparator<Trip> ranking(String optimizeFor, boolean isArrival) {
        Comparator<Trip> soonest = isArrival
                ? Comparator.comparing((Trip t) -> t.departure).reversed().thenComparing(t -> t.arrival)
                : Comparator.comparing((Trip t) -> t.arrival).thenComparing(t -> t.departure, Comparator.reverseOrder());
        if ("walk".equals(optimizeFor)) return Comparator.comparingInt((Trip t) -> t.walk).thenComparing(soonest);
        if ("transfers".equals(optimizeFor)) return Comparator.comparingInt((Trip t) -> t.rides).thenComparing(soonest);
        if ("metro".equals(optimizeFor)) return Comparator.comparing((Trip t) -> !t.metrobus).thenComparing(soonest);
        return soonest;
    }

    // ----- legs -----

    private Map<String, Object> walkLeg(double[] from, String fromName, double[] to, String toName,
                                        LocalDateTime start, LocalDateTime end, double metres) {
        Map<String, Object> leg = new LinkedHashMap<>();
        // A walk carries no type and the lineId "walking": the list card draws the walking icon
        // for that, and the route detail draws untyped legs in the walking colour and icon.
        leg.put("lineId", "walking");
        leg.put("lineName", "");
        leg.put("alternateLineId", new ArrayList<>());
        leg.put("routeId", "");
        leg.put("directionName", "");
        leg.put("departureTime", millis(start));
        leg.put("arrivalTime", millis(end));
        leg.put("walkDistance", (int) Math.round(metres));
        leg.put("stops", Arrays.asList(how2GoStop("", fromName, "walking", "", from), how2GoStop("", toName, "walking", "", to)));
        leg.put("sections", Collections.singletonList(section(Arrays.asList(from, to))));
        return leg;
    }

    private Map<String, Object> busLeg(Outrun run, int[] span, LocalDateTime board, LocalDateTime alight) {
        Map<String, Object> leg = new LinkedHashMap<>();
        Stop from = run.stopList.get(span[0]), to = run.stopList.get(span[1]);
        leg.put("lineId", run.line.code);
        leg.put("lineName", run.line.name);
        leg.put("alternateLineId", alternatives(run.line, from, to));
        leg.put("routeId", run.code);
        leg.put("directionName", run.last().name);
        leg.put("type", run.line.type);
        leg.put("departureTime", millis(board));
        leg.put("arrivalTime", millis(alight));
        List<Map<String, Object>> stops = new ArrayList<>();
        List<double[]> points = new ArrayList<>();
        for (int i = span[0]; i <= span[1]; i++) {
            Stop stop = run.stopList.get(i);
            stops.add(how2GoStop(stop.code, stop.name, run.line.type, stop.county, point(stop)));
            points.add(point(stop));
        }
        leg.put("stops", stops);
        leg.put("sections", Collections.singletonList(section(points)));
        return leg;
    }

    /** Other lines that also ride from this stop to that one. */
    private List<String> alternatives(Line line, Stop from, Stop to) {
        List<String> codes = new ArrayList<>();
        for (Line other : data.lines) {
            if (other == line) continue;
            for (Outrun run : other.outruns) {
                int i = run.indexOf(from), j = run.indexOf(to);
                if (i >= 0 && j > i && !codes.contains(other.code)) codes.add(other.code);
            }
        }
        return codes;
    }

    static Map<String, Object> how2GoStop(String id, String name, String routeType, String district, double[] point) {
        Map<String, Object> stop = new LinkedHashMap<>();
        stop.put("stopId", id);
        stop.put("stopName", name);
        stop.put("routeType", routeType);
        stop.put("district", district);
        stop.put("point", Arrays.asList(point[0], point[1]));
        return stop;
    }

    private static Map<String, Object> section(List<double[]> points) {
        Map<String, Object> section = new LinkedHashMap<>();
        section.put("polyline", encodePolyline(points));
        return section;
    }

    // ----- arithmetic -----

    static double[] point(Stop stop) { return new double[]{stop.latitude, stop.longitude}; }

    static double walkMetres(double lat1, double lon1, double lat2, double lon2) {
        return CityData.metres(lat1, lon1, lat2, lon2) * WALK_DETOUR;
    }

    static double walkMetres(Stop a, Stop b) { return a == b ? 0 : CityData.metres(a, b) * WALK_DETOUR; }

    private static long walkSeconds(double metres) { return Math.round(metres / WALK_METRES_PER_MINUTE * 60); }

    /** Counted from the first stop, so a trip seen from two of its stops gives the same times. */
    private static long rideSeconds(Outrun run, int[] span) {
        return CityData.secondsFromStart(run, span[1]) - CityData.secondsFromStart(run, span[0]);
    }

    private static long millis(LocalDateTime time) {
        return time.truncatedTo(ChronoUnit.SECONDS).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** Google's encoded polyline format (precision 1e5). */
    static String encodePolyline(List<double[]> points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLon = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lon = Math.round(p[1] * 1e5);
            encodeValue(lat - lastLat, out);
            encodeValue(lon - lastLon, out);
            lastLat = lat;
            lastLon = lon;
        }
        return out.toString();
    }

    private static void encodeValue(long value, StringBuilder out) {
        value = value < 0 ? ~(value << 1) : value << 1;
        while (value >= 0x20) {
            out.append((char) ((0x20 | (value & 0x1f)) + 63));
            value >>= 5;
        }
        out.append((char) (value + 63));
    }
}
