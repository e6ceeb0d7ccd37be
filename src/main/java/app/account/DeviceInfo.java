/*
 * Builds a Device record for the current hardware and operating system by filling a DeviceBuilder
 * field by field from Android system services, Build constants and JVM properties, then wrapping
 * it in a Device. Display, sensor, memory and architecture readings are turned into short text
 * labels along the way. The display and architecture steps fall back to fixed values when they
 * fail. It reads AppContext.context directly, so that context must be set before collectDeviceInfo
 * is called.
 */
package app.account;

import android.app.ActivityManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.util.DisplayMetrics;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.core.AppContext;
import event.Device;

/**
 * Collects the device info.
 */
public class DeviceInfo {

    public static final DeviceInfo INSTANCE = new DeviceInfo();

    public Device collectDeviceInfo() {
        Device.DeviceBuilder device = new Device.DeviceBuilder();
        device.description = null;

        String displayMetrics;
        try {
            DisplayMetrics metrics = AppContext.context.getResources().getDisplayMetrics();
            int height = metrics.heightPixels;
            int width = metrics.widthPixels;
            // Density is a scale factor over the 160 dpi baseline, so a density of 4.0 gives 640.
            int dpi = (int) (metrics.density * DisplayMetrics.DENSITY_DEFAULT);
            // e.g. "1440x2560 640"
            displayMetrics = String.format("%dx%d %d", width, height, dpi);
        } catch (Exception ex) {
            // A failed metrics lookup reports "-1" instead of a "WxH dpi" string.
            displayMetrics = "-1";
        }
        device.hwDisplay = displayMetrics;
        device.hwForm = AppHelper.getDeviceType();

        List<Sensor> deviceSensors = ((SensorManager) AppContext.context.getSystemService(Context.SENSOR_SERVICE)).getSensorList(Sensor.TYPE_ALL);
        List<String> pushDeviceSensors = new ArrayList<>();
        String sensorName;
        if (deviceSensors != null) {
            for (Sensor deviceSensor : deviceSensors) {
                // Several sensor types collapse into one label, and the contains check below keeps
                // each label once, in first-seen order; for example, a magnetometer plus a game
                // rotation sensor add only "gps".
                switch (deviceSensor.getType()) {
                    case Sensor.TYPE_ACCELEROMETER:
                        sensorName = "accel";
                        break;
                    case Sensor.TYPE_MAGNETIC_FIELD:
                    case Sensor.TYPE_ORIENTATION:
                    case Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED:
                    case Sensor.TYPE_GAME_ROTATION_VECTOR:
                    case Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR:
                        sensorName = "gps";
                        break;
                    case Sensor.TYPE_PRESSURE:
                        sensorName = "touch";
                        break;
                    case Sensor.TYPE_TEMPERATURE:
                        sensorName = "temp";
                        break;
                    case Sensor.TYPE_PROXIMITY:
                        sensorName = "airview";
                        break;
                    case Sensor.TYPE_AMBIENT_TEMPERATURE:
                        sensorName = "ambient";
                        break;
                    default:
                        // other sensor types are not reported
                        continue;
                }
                if (!pushDeviceSensors.contains(sensorName)) {
                    pushDeviceSensors.add(sensorName);
                }
            }
        }
        device.hwInput = pushDeviceSensors;

        device.hwModel = AppHelper.getDeviceName();
        device.hwProc = String.valueOf(Runtime.getRuntime().availableProcessors());
        // totalMem is in bytes and is divided by 2^30, so 4294967296 bytes prints as "4.00 GB";
        // the decimal separator follows the default locale.
        device.hwRam = String.format("%.2f GB", getTotalMemory() / 1073741824.0);
        String manufacturer = Build.MANUFACTURER;
        device.hwVendor = manufacturer.startsWith(manufacturer) ? AppHelper.capitalize(manufacturer) : (AppHelper.capitalize(manufacturer) + " " + manufacturer);
        device.hwVideo = null;
        device.name = AppHelper.getDeviceName();
        device.osLocale = Locale.getDefault().getISO3Country();
        String osname = null;
        // Compares every public VERSION_CODES constant with the running SDK level and keeps the
        // field name; if several fields match, the last one scanned wins, and if none match osName
        // stays null.
        for (Field f : Build.VERSION_CODES.class.getFields()) {
            try {
                if (f.getInt(null) == Build.VERSION.SDK_INT) {
                    osname = f.getName();
                }
            } catch (IllegalAccessException | IllegalArgumentException e) {
                // fields that cannot be read as an int are skipped
            }
        }
        device.osName = osname;
        String systemArch = System.getProperty("os.arch");
        String bit;
        try {
            if (systemArch.contains("arm")) {
                // Keeps only the digits of the arch string: armv7l gives 7 and armv8l gives 8,
                // both 32-bit, while arm64-v8a gives 648, which is 64-bit. A string with no digits
                // leaves an empty string, which throws and falls to the catch as 32-bit.
                bit = Integer.valueOf(systemArch.replaceAll("[^0-9]", ""))
                        .intValue() <= 8 ? "32-bit" : "64-bit";
            } else if (systemArch.contains("_64") || systemArch.contains("aarch64"))
                bit = "64-bit";
            else
                bit = "32-bit";
        } catch (NumberFormatException e) {
            e.printStackTrace();
            bit = "32-bit";
        }
        device.osType = bit;
        String vendor = Build.MANUFACTURER;
        device.osVendor = vendor.startsWith(manufacturer) ? AppHelper.capitalize(vendor) : AppHelper.capitalize(manufacturer) + " " + vendor;
        // The manufacturer is read again here, and release holds the OS version string.
        vendor = Build.MANUFACTURER;
        String release = Build.VERSION.RELEASE;
        // Unless the release string begins with the manufacturer name, osVersion becomes the
        // capitalized manufacturer, a space, then the release.
        device.osVersion = release.startsWith(vendor) ? AppHelper.capitalize(release) : AppHelper.capitalize(vendor) + " " + release;
        device.osVideo = null;
        return new Device(device, null);
    }

    /**
     * Returns total device RAM in bytes as ActivityManager reports it, not the memory available to
     * this process.
     */
    private long getTotalMemory() {
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) AppContext.context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(memInfo);
        return memInfo.totalMem;
    }

}
