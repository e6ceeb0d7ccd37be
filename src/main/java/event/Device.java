/*
 * Holds a snapshot of device, operating system and hardware details as an immutable Event. Code
 * fills the public fields of a DeviceBuilder, then passes it to the constructor, which reads each
 * value through the builder's getters into matching final fields. toMap turns the set fields into
 * a flat ordered map with device_ prefixed keys.
 */
package event;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.experimental.Accessors;

/**
 * A device event is a representation of the device hardware and OS.
 * <p>
 * The event contains tags divided into groups:
 * <p>
 * device tags to identify the device
 * os tags for the operating system and
 * hw tags for the hardware.
 */
public class Device extends Event {

    public final String name;
    public final String description;
    public final String osName;
    public final String osVersion;
    public final String osType;
    public final String osVendor;
    public final String osLocale;
    public final String osVideo;
    public final String hwVendor;
    public final String hwModel;
    public final String hwProc;
    public final String hwRam;
    public final String hwVideo;
    public final String hwForm;
    public final String hwDisplay;
    /**
     * The only field that is not a String; its list is stored as given and later placed in the map
     * as is.
     */
    public final List<String> hwInput;

    /**
     * Instantiates a new Device.
     *
     * @param builder        the builder
     * @param builderMarker the builder marker
     */
    public Device(DeviceBuilder builder, DeviceMarker builderMarker) {
        // Values are read only once, here, so changing the builder after construction does not
        // affect this Device; the list in hwInput is the exception, since the constructor keeps
        // the builder's list without making its own copy.
        this.description = builder.getDescription();
        this.name = builder.getName();
        this.osName = builder.getOsName();
        this.osVersion = builder.getOsVersion();
        this.osType = builder.getOsType();
        this.osVendor = builder.getOsVendor();
        this.osLocale = builder.getOsLocale();
        this.osVideo = builder.getOsVideo();
        this.hwVendor = builder.getHwVendor();
        this.hwModel = builder.getHwModel();
        this.hwProc = builder.getHwProc();
        this.hwRam = builder.getHwRam();
        this.hwVideo = builder.getHwVideo();
        this.hwForm = builder.getHwForm();
        this.hwDisplay = builder.getHwDisplay();
        this.hwInput = builder.getHwInput();
    }

    /**
     * Used to build a Device object
     */
    @Accessors(prefix = "")
    @Getter
    public static class DeviceBuilder {

        /**
         * Every field starts as null, and a null field is left out of toMap, so only the fields
         * set here reach the map.
         */
        public String name;
        public String description;
        public String osName;
        public String osVersion;
        public String osType;
        public String osVendor;
        public String osLocale;
        public String osVideo;
        public String hwVendor;
        public String hwModel;
        public String hwProc;
        public String hwRam;
        public String hwVideo;
        public String hwForm;
        public String hwDisplay;
        public List<String> hwInput;
    }

    /**
     * Returns a constant, and because Event.equals and hashCode compare only the class and this
     * type, any two Device objects count as equal whatever their fields hold.
     */
    @Override
    public String getType() {
        return "device";
    }

    @Override
    public Map<String, Object> toMap() {
        // A LinkedHashMap keeps keys in the order of the checks below, so device_name always comes
        // before device_desc and device_hw_input comes last.
        Map<String, Object> data = new LinkedHashMap<>();

        // Each null field is skipped rather than stored as a null value; with only osName
        // "Android" and hwRam "4GB" set, the result is {device_os_name=Android,
        // device_hw_ram=4GB}.
        if (name != null) {
            data.put("device_name", name);
        }
        if (description != null) {
            data.put("device_desc", description);
        }
        if (osName != null) {
            data.put("device_os_name", osName);
        }
        if (osVersion != null) {
            data.put("device_os_version", osVersion);
        }
        if (osType != null) {
            data.put("device_os_type", osType);
        }
        if (osVendor != null) {
            data.put("device_os_vendor", osVendor);
        }
        if (osLocale != null) {
            data.put("device_os_locale", osLocale);
        }
        if (osVideo != null) {
            data.put("device_os_video", osVideo);
        }
        if (hwVendor != null) {
            data.put("device_hw_vendor", hwVendor);
        }
        if (hwModel != null) {
            data.put("device_hw_model", hwModel);
        }
        if (hwProc != null) {
            data.put("device_hw_proc", hwProc);
        }
        if (hwRam != null) {
            data.put("device_hw_ram", hwRam);
        }
        if (hwVideo != null) {
            data.put("device_hw_video", hwVideo);
        }
        if (hwForm != null) {
            data.put("device_hw_form", hwForm);
        }
        if (hwDisplay != null) {
            data.put("device_hw_display", hwDisplay);
        }
        // The list itself is put into the map, so changes made to it later show up in the map too.
        if (hwInput != null) {
            data.put("device_hw_input", hwInput);
        }

        // When no field is set the map is empty, never null.
        return data;
    }

    /**
     * The Device builder marker.
     */
    private static class DeviceMarker {
    }
}
