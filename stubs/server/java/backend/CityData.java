// Stand-in for the transit operator's database behind the app's REST hosts: the made-up city
// Yeşilkent read from the class-path resource backend/city.json, with the look-ups and the
// distance, position and timetable arithmetic the BackendServer answers from.
package backend;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Loads the city JSON with Gson and then calls link(), which must run before any other method
 * because it fills the transient fields. It resolves each outrun's stop codes to Stop objects,
 * records on each stop the lines that pass it, builds each outrun's cumulative metres between
 * consecutive stops, and ties each bus to its outrun. Look-ups scan the lists in order. Ride and
 * bus times come from those cumulative distances, a fixed speed per line type and a half-minute
 * stop per stop. Departures expand a day type's first, last and interval rule, add the extra trips
 * and offset them to a stop.
 */
final class CityData {

    static final double BUS_METRES_PER_MINUTE = 300;
    static final double METROBUS_METRES_PER_MINUTE = 550;
    static final double DWELL_MINUTES = 0.5;

    static class City { String id, code, name; }

    static class District { String id, code, name, cityId; }

    static class Stop {
        int id;
        String code, name, county, directionDescription;
        double latitude, longitude;
        boolean metrobus;
        transient List<Line> lines = new ArrayList<>();
    }

    static class DayRule { String first, last; int every; }

    static class Trip { String direction, dayType, time, markCode = ""; boolean publicBus; }

    static class Outrun {
        String id, code, direction, description, name;
        List<String> stops;
        transient Line line;
        transient List<Stop> stopList = new ArrayList<>();
        transient double[] along;

        boolean isMain() { return description.equals(direction); }

        int indexOf(Stop stop) { return stopList.indexOf(stop); }

        Stop first() { return stopList.get(0); }

        Stop last() { return stopList.get(stopList.size() - 1); }
    }

    static class Line {
        int id;
        String code, name, type, description, garage, tariff;
        Map<String, DayRule> timetable;
        Map<String, String> notes;
        List<Trip> extraTrips = new ArrayList<>();
        List<Outrun> outruns;

        boolean isMetrobus() { return "metrobus".equals(type); }

        List<String> directions() {
            List<String> directions = new ArrayList<>();
            for (Outrun o : outruns)
                if (o.isMain()) directions.add(o.direction);
            return directions;
        }
    }

    static class Bus {
        String doorNo, outrun, service;
        int segment, occupancy;
        double progress;
        boolean gpsActual;
        List<String> properties;
        transient Outrun route;
    }

    static class Announcement { String cityId, title, description, startDate, url; }

    static class LineAnnouncement { String line, level, announcement; }

    static class StopAnnouncement { String stop, line, announcement; }

    static class Message { String languageCode, description; }

    static class Advert { String id, cityId, url, image; List<Message> messages; }

    static class ParkingPoint { String name, type; int capacity; double latitude, longitude; }

    static class TopUpPoint { String address, status; double latitude, longitude; }

    static class Poi { String id, name, district; double latitude, longitude; }

    static class Question { String id, question, startDate, endDate; boolean isDoorNoMust; }

    static class Survey { boolean isDoorNoMust; List<Question> questions; }

    static class Preference { String id, name; int value; }

    static class VersionMessage { String languageCode, updateAvailableMessage, forceUpdateMessage; }

    static class Version { int latestCode, minimumCode; String url; List<VersionMessage> messages; }

    static class User {
        String guid, phoneNumber, name, surname, email, gender, birthDate, districtId, istanbulCardNo;
        int isActive;
    }

    List<City> cities;
    List<District> districts;
    List<Stop> stops;
    List<Line> lines;
    List<Bus> buses;
    List<Announcement> announcements;
    List<LineAnnouncement> lineAnnouncements;
    List<StopAnnouncement> stopAnnouncements;
    List<Advert> menuAdverts;
    List<Advert> banners;
    List<ParkingPoint> parkingPoints;
    List<TopUpPoint> topUpPoints;
    List<Poi> pois;
    Survey survey;
    List<Preference> infoPreferences;
    Version version;
    List<User> users;

    private transient Map<String, Stop> stopsByCode = new LinkedHashMap<>();

    static CityData load() {
        try (Reader reader = new InputStreamReader(
                CityData.class.getResourceAsStream("/backend/city.json"), StandardCharsets.UTF_8)) {
            CityData data = new Gson().fromJson(reader, CityData.class);
            data.link();
            return data;
        } catch (Exception e) {
            throw new IllegalStateException("cannot read backend/city.json from the class path", e);
        }
    }

    private void link() {
        for (Stop stop : stops) stopsByCode.put(stop.code, stop);
        for (Line line : lines) {
            for (Outrun run : line.outruns) {
                run.line = line;
                run.along = new double[run.stops.size()];
                for (int i = 0; i < run.stops.size(); i++) {
                    Stop stop = stopsByCode.get(run.stops.get(i));
                    run.stopList.add(stop);
                    if (!stop.lines.contains(line)) stop.lines.add(line);
                    if (i > 0) run.along[i] = run.along[i - 1] + metres(run.stopList.get(i - 1), stop);
                }
            }
        }
        for (Bus bus : buses) bus.route = outrun(bus.outrun);
    }

    // ----- look-ups -----

    City city(String id) {
        for (City city : cities) if (city.id.equals(id)) return city;
        return null;
    }

    /** Every line and stop belongs to the first city; a request for another city finds nothing. */
    boolean servesCity(String cityId) {
        return cityId == null || cityId.isEmpty() || cityId.equals(mainCity().id);
    }

    City mainCity() { return cities.get(0); }

    Stop stop(String code) { return code == null ? null : stopsByCode.get(code); }

    Stop stopById(String id) {
        for (Stop stop : stops) if (String.valueOf(stop.id).equals(id)) return stop;
        return null;
    }

    Line line(String code) {
        for (Line line : lines) if (line.code.equalsIgnoreCase(code)) return line;
        return null;
    }

    Line lineById(String id) {
        for (Line line : lines) if (String.valueOf(line.id).equals(id)) return line;
        return null;
    }

    /** By outrun id or outrun code. */
    Outrun outrun(String idOrCode) {
        for (Line line : lines)
            for (Outrun run : line.outruns)
                if (run.id.equals(idOrCode) || run.code.equals(idOrCode)) return run;
        return null;
    }

    /** The main outrun of a direction; a ring line answers its only direction for both. */
    Outrun mainOutrun(Line line, String direction) {
        Outrun only = null;
        for (Outrun run : line.outruns) {
            if (!run.isMain()) continue;
            if (run.direction.equals(direction)) return run;
            only = run;
        }
        return line.directions().size() == 1 ? only : null;
    }

    Bus bus(String doorNo) {
        for (Bus bus : buses) if (bus.doorNo.equalsIgnoreCase(doorNo)) return bus;
        return null;
    }

    List<Bus> busesOf(Line line, String direction) {
        List<Bus> result = new ArrayList<>();
        for (Bus bus : buses)
            if (bus.route.line == line && bus.route.direction.equals(direction)) result.add(bus);
        return result;
    }

    District district(String id) {
        for (District district : districts) if (district.id.equals(id)) return district;
        return null;
    }

    // ----- distances and positions -----

    static double metres(double lat1, double lon1, double lat2, double lon2) {
        double r = 6371000, p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * r * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static double metres(Stop a, Stop b) { return metres(a.latitude, a.longitude, b.latitude, b.longitude); }

    static double speed(Line line) { return line.isMetrobus() ? METROBUS_METRES_PER_MINUTE : BUS_METRES_PER_MINUTE; }

    /** Minutes a bus needs from stop index from to stop index to of the outrun, stops included. */
    static double rideMinutes(Outrun run, int from, int to) {
        return (run.along[to] - run.along[from]) / speed(run.line) + DWELL_MINUTES * (to - from);
    }

    static double busAlong(Bus bus) {
        Outrun run = bus.route;
        int seg = Math.min(bus.segment, run.stopList.size() - 2);
        return run.along[seg] + bus.progress * (run.along[seg + 1] - run.along[seg]);
    }

    /** Index of the stop the bus is at (progress 0) or heading to. */
    static int busNextIndex(Bus bus) {
        int seg = Math.min(bus.segment, bus.route.stopList.size() - 2);
        return bus.progress > 0 ? seg + 1 : seg;
    }

    static double[] busPoint(Bus bus) {
        Outrun run = bus.route;
        int seg = Math.min(bus.segment, run.stopList.size() - 2);
        Stop a = run.stopList.get(seg), b = run.stopList.get(seg + 1);
        return new double[]{a.latitude + bus.progress * (b.latitude - a.latitude),
                a.longitude + bus.progress * (b.longitude - a.longitude)};
    }

    /** Minutes until the bus reaches stop index target of its outrun; negative once it is past. */
    static double minutesToStop(Bus bus, int target) {
        double along = busAlong(bus);
        if (bus.route.along[target] < along - 1) return -1;
        int stopsBetween = Math.max(0, target - busNextIndex(bus));
        return (bus.route.along[target] - along) / speed(bus.route.line) + DWELL_MINUTES * stopsBetween;
    }

    /** Minutes the bus has been on its way since the first stop of its outrun. */
    static double minutesUnderway(Bus bus) {
        return busAlong(bus) / speed(bus.route.line) + DWELL_MINUTES * busNextIndex(bus);
    }

    // ----- timetables -----

    static String dayType(LocalDate date) {
        if (date.getDayOfWeek() == DayOfWeek.SATURDAY) return "SATURDAY";
        if (date.getDayOfWeek() == DayOfWeek.SUNDAY) return "SUNDAY";
        return "WORKDAY";
    }

    /** Departures from the first stop of the direction on one day type, in time order. */
    static List<Trip> trips(Line line, String direction, String dayType) {
        List<Trip> trips = new ArrayList<>();
        DayRule rule = line.timetable.get(dayType);
        if (rule != null) {
            LocalTime last = LocalTime.parse(rule.last);
            for (LocalTime t = LocalTime.parse(rule.first); !t.isAfter(last); t = t.plusMinutes(rule.every)) {
                Trip trip = new Trip();
                trip.time = t.toString();
                trips.add(trip);
                if (t.plusMinutes(rule.every).isBefore(t)) break;
            }
        }
        for (Trip extra : line.extraTrips)
            if (extra.direction.equals(direction) && extra.dayType.equals(dayType)) trips.add(extra);
        trips.sort(Comparator.comparing(trip -> LocalTime.parse(trip.time)));
        return trips;
    }

    /** Seconds a bus needs from the first stop of the outrun to stop index. */
    static long secondsFromStart(Outrun run, int index) {
        return Math.round(rideMinutes(run, 0, index) * 60);
    }

    /** When buses of a main outrun leave its stop index on a date. */
    static List<LocalDateTime> departures(Outrun run, int index, LocalDate date) {
        long offset = secondsFromStart(run, index);
        List<LocalDateTime> result = new ArrayList<>();
        for (Trip trip : trips(run.line, run.direction, dayType(date)))
            result.add(date.atTime(LocalTime.parse(trip.time)).plusSeconds(offset));
        return result;
    }

    static LocalDateTime nextDeparture(Outrun run, int index, LocalDateTime after) {
        for (int day = 0; day <= 1; day++)
            for (LocalDateTime t : departures(run, index, after.toLocalDate().plusDays(day)))
                if (!t.isBefore(after)) return t;
        return null;
    }

    static LocalDateTime previousDeparture(Outrun run, int index, LocalDateTime before) {
        for (int day = 0; day <= 1; day++) {
            List<LocalDateTime> times = departures(run, index, before.toLocalDate().minusDays(day));
            for (int i = times.size() - 1; i >= 0; i--)
                if (!times.get(i).isAfter(before)) return times.get(i);
        }
        return null;
    }

    // ----- text matching -----

    /** Lower case without Turkish marks, so "universite" finds "Üniversite" and "CARSI" finds "Çarşı". */
    static String fold(String text) {
        if (text == null) return "";
        String lower = text.toLowerCase(new Locale("tr")).replace('ı', 'i');
        return Normalizer.normalize(lower, Normalizer.Form.NFD).replaceAll("\\p{M}", "").trim();
    }
}
