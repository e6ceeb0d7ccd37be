/*
 * Holds a shared date formatter fixed to UTC and a nested helper that finds the device's first
 * non-loopback IP address of a chosen family. The formatter is set up once in the static
 * initializer, before any caller can reach it. The helper walks every network interface and its
 * addresses in enumeration order and returns the first match as text.
 */
package app.account;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

/**
 * Various date utilities.
 *
 */
public class DateUtils {

    /**
     * The pattern includes milliseconds and a numeric zone offset; while the UTC zone set below
     * stays in place, the offset part prints as +0000.
     */
    public static final DateFormat ISO_DATE_FORMAT;

    static {
        TimeZone utcTimeZone = TimeZone.getTimeZone("UTC");
        ISO_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        ISO_DATE_FORMAT.setTimeZone(utcTimeZone);
    }

    public static class IpAddressHelper {

        /**
         * Returns the first non-loopback address of the requested family, IPv6 upper-cased
         * and without zone suffix, or an empty string if none is found.
         */
        public static String getIpAddress(boolean useIPv4) {
            try {
                List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface curIntf : interfaces) {
                    List<InetAddress> addrs = Collections.list(curIntf.getInetAddresses());
                    for (InetAddress curAddr : addrs) {
                        if (!curAddr.isLoopbackAddress()) {
                            String inetAddr = curAddr.getHostAddress();
                            boolean isIPv4 = inetAddr.indexOf(':') < 0;
                            if (useIPv4) {
                                if (isIPv4)
                                    return inetAddr;
                            } else {
                                if (!isIPv4) {
                                    int indPctZone = inetAddr.indexOf('%');
                                    // Cuts the zone suffix after '%' before upper-casing, so
                                    // fe80::a1%wlan0 becomes FE80::A1, and an address without '%'
                                    // is only upper-cased.
                                    return indPctZone < 0 ? inetAddr.toUpperCase() : inetAddr.substring(0, indPctZone).toUpperCase();
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {

            }
            // Reached when no address of the requested family exists, and also when enumerating
            // interfaces throws, because the catch above swallows the exception.
            return "";
        }
    }
}
