package event;

import app.account.Logger;
import app.event.ParamKey;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.experimental.Accessors;

/**
 * The product event provides detailed information about the product in which
 * the SDK is used.
 *
 * The product is defined by following attributes:
 *
 * Name: Specifies a human readable product name.
 *
 * Provider: Specifies the provider, i.e. the manufacturer of the product.
 *
 * productId: Identifies the product.
 *
 * Line Name: Specifies a product line.
 *
 * Platform: Specifies the platform of the product.
 *
 * Key: Specifies an abbreviation of the product name.
 *
 * Suite: Specifies a suite installation.
 *
 * Release: Specifies a release name identifying the version of the product.
 *
 * Master Id: Indicates a master build revision in which the product was
 * created.
 *
 * Build Id: Specifies the build version of the product.
 *
 * Build Tag: Specifies additional tags to form the build.
 *
 * Locale: Used to indicate the language used in the product.
 *
 * Components: A list of Name/Id tuples of the components the product supports.
 */
public class Product extends Event {

    public static final Logger LOG;
    public final String idProvider;
    public final String productId;
    public final String name;
    public final String lineName;
    public final String key;
    public final String suiteName;
    public final String releaseId;
    public final String masterId;
    public final String buildId;
    public final String buildTag;
    public final String locale;
    public final String platform;
    public final List<Map<String, String>> components;

    static {
        // Logger.tag is static, so this replaces the tag set by any other class's initializer.
        Logger.tag = Product.class.getSimpleName();
        LOG = Logger.getInstance();
    }

    /**
     * The marker type is private, so callers outside Product can only pass null; it is never read.
     */
    public Product(ProductBuilder builder, ProductMarker builderMarker) {
        // A null provider gives a null idProvider, which toMap then leaves out; otherwise only the
        // provider's value field is kept.
        this.idProvider = builder.getProvider() == null ? null : builder.getProvider().value;
        this.productId = builder.getProductId();
        this.name = builder.getName();
        this.lineName = builder.getLineName();
        this.key = builder.getKey();
        this.suiteName = builder.getSuiteName();
        this.releaseId = builder.getReleaseId();
        this.masterId = builder.getMasterId();
        this.buildId = builder.getBuildId();
        this.buildTag = builder.getBuildTag();
        this.locale = builder.getLocale();
        this.platform = builder.getPlatform();
        // This is the builder's own list; if never replaced, it is the empty list created there.
        this.components = builder.getComponents();
    }

    /**
     * Used to build a Product object
     */
    @Accessors(prefix = "")
    @Getter()
    public static class ProductBuilder {

        public ParamKey provider;
        public String productId;
        public String name;
        public String lineName;
        public String key;
        public String suiteName;
        public String releaseId;
        public String masterId;
        public String buildId;
        public String buildTag;
        public String locale;
        public String platform;
        /**
         * Starts as an empty list rather than null, so toMap writes "product_components" as an
         * empty list unless this is set to null.
         */
        public List<Map<String, String>> components = new LinkedList<>();

        /**
         * Product builder. Use this builder to build a Product parameter
         *
         * @param provider  the event.Product provider
         * @param productId the product id
         * @param name      the event.Product name
         */
        public ProductBuilder(ParamKey provider, String productId, String name) {
            // A missing id, name or provider is only logged at debug level; the builder is still
            // created.
            if (productId == null || productId.isEmpty()) {
                LOG.debug("The id attribute SHOULD be specified.");
            }
            if (name == null || name.isEmpty()) {
                LOG.debug("The name attribute SHOULD be specified.");
            }
            if (provider == null) {
                LOG.debug("The provider attribute SHOULD be specified.");
            }

            this.provider = provider;
            this.productId = productId;
            this.name = name;
        }
    }

    private static class ProductMarker {
    }

    @Override
    public String getType() {
        return "product";
    }


    @Override
    public Map<String, Object> toMap() {
        // Keys keep insertion order and null fields are omitted; empty strings are still written.
        Map<String, Object> data = new LinkedHashMap<>();

        if (name != null) {
            data.put("product_name", name);
        }
        if (productId != null) {
            data.put("product_id", productId);
        }
        if (idProvider != null) {
            data.put("product_id_provider", idProvider);
        }
        if (key != null) {
            data.put("product_key", key);
        }
        if (lineName != null) {
            data.put("product_line_name", lineName);
        }
        if (suiteName != null) {
            data.put("product_suite_name", suiteName);
        }
        if (releaseId != null) {
            data.put("product_release_id", releaseId);
        }
        if (masterId != null) {
            data.put("product_master_id", masterId);
        }
        if (buildId != null) {
            data.put("product_build_id", buildId);
        }
        if (buildTag != null) {
            data.put("product_build_tag", buildTag);
        }
        if (locale != null) {
            data.put("product_locale", locale);
        }
        if (platform != null) {
            data.put("product_platform", platform);
        }
        if(components != null) {
            data.put("product_components", components);
        }

        return data;
    }
}
