package event;

import android.text.TextUtils;

import app.account.Logger;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Getter;
import lombok.experimental.Accessors;

/**
 * A component represents part of an application. It can be a plug-in, an AddOn
 * or more generally any part of an application. A component is described by
 * its type, name, id, attributes and metrics.
 */
public class Component extends Event {

    public static final Logger LOG;
    public final String        type;
    public final String        componentId;
    public final String        name;
    public final Map<String, String> attributes;
    public final Map<String, Object> metrics;

    static {
        // Logger.tag is static, so this replaces the tag set by any other class's initializer
        // before the shared instance is fetched.
        Logger.tag = Component.class.getSimpleName();
        LOG = Logger.getInstance();
    }

    /**
     * The marker type is private, so callers outside Component can only pass null; its value is
     * never read.
     */
    public Component(ComponentBuilder builder, ComponentMarker builderMarker) {
        this.type = builder.getType();
        this.componentId = builder.getComponentId();
        this.attributes = builder.getAttributes();
        this.metrics = builder.getMetrics();
        this.name = builder.getName();
    }

    /**
     * Used to build a Component object
     */
    @Accessors(prefix = "")
    @Getter()
    /**
     * The type attribute specifies a type for a group of components.
     *
     * The name attribute specifies the human readable name of the component.
     *
     * The attributes allow defining custom data about the component.
     *
     * A component can be assigned zero, one or more metrics.
     */
    public static class ComponentBuilder {

        public String              type;
        public String              componentId;
        public String              name;
        public Map<String, String> attributes;
        public Map<String, Object> metrics;

        /**
         * Instantiates a new Component builder.
         *
         * @param type     The component type
         * @param name     The component name
         */
        public ComponentBuilder(String type, String name) {

            // An empty or null type or name is only logged at debug level; the builder is still
            // created with it.
            if (TextUtils.isEmpty(type)) {
                LOG.debug("The type attribute SHOULD be specified.");
            }
            if (TextUtils.isEmpty(name)) {
                LOG.debug("The name attribute SHOULD be specified.");
            }
            // componentId, attributes and metrics are left null here and are set through the
            // public fields.
            this.type = type;
            this.name = name;
        }
    }

    @Override
    public String getType() {
        return "component";
    }

    @Override
    public Map<String, Object> toMap() {
        // LinkedHashMap keeps keys in insertion order; null fields are omitted, while empty
        // strings and empty maps are still written.
        Map<String, Object> data = new LinkedHashMap<>();

        if (type != null) {
            data.put("component_type", type);
        }
        if (name != null) {
            data.put("component_name", name);
        }
        if (componentId != null) {
            data.put("component_id", componentId);
        }
        if (attributes != null) {
            // The map is put as is, not copied, so later changes to it show in this output.
            data.put("component_attributes", attributes);
        }
        if (metrics != null) {
            data.put("component_metrics", metrics);
        }

        return data;
    }

    private static class ComponentMarker {
    }
}
