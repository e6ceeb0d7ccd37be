package event;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Getter;
import lombok.experimental.Accessors;

/**
 * A geo event carries geographic information such as IP address, country
 * code, state, zip code, city, latitude and longitude. Each of these data
 * points is optional.
 */
public class Geo extends Event {

    public final String ip;
    public final String countryCode;
    public final String state;
    public final String zip;
    public final String city;
    /**
     * Boxed Double so that null can mean absent; 0.0 is a real coordinate and is still written.
     */
    public final Double latitude;
    public final Double longitude;

    /**
     * Instantiates a new Geo.
     *
     * @param builder        the builder
     * @param builderMarker the builder marker
     */
    public Geo(GeoBuilder builder, GeoMarker builderMarker) {
        this.countryCode = builder.getCountryCode();
        this.ip = builder.getIp();
        this.state = builder.getState();
        this.zip = builder.getZip();
        this.city = builder.getCity();
        this.latitude = builder.getLatitude();
        this.longitude = builder.getLongitude();
    }

    /**
     * Used to build a Geo object
     */
    @Accessors(prefix = "")
    @Getter
    public static class GeoBuilder {

        public String ip;
        public String countryCode;
        public String state;
        public String zip;
        public String city;
        public Double latitude;
        public Double longitude;
    }

    @Override
    public String getType() {
        return "geo";
    }

    @Override
    public Map<String, Object> toMap() {
        // Keys are written in insertion order, with zip before state, which differs from the field
        // order; null fields are omitted.
        Map<String, Object> data = new LinkedHashMap<>();

        if (ip != null) {
            data.put("geo_ip", ip);
        }
        if (countryCode != null) {
            data.put("geo_cc", countryCode);
        }
        if (zip != null) {
            data.put("geo_zip", zip);
        }
        if (state != null) {
            data.put("geo_state", state);
        }
        if (city != null) {
            data.put("geo_city", city);
        }
        if (latitude != null) {
            data.put("geo_lat", latitude);
        }
        if (longitude != null) {
            data.put("geo_lon", longitude);
        }

        return data;
    }


    private static class GeoMarker {
    }
}
