/*
 * Packs one user account record into a fixed map of four keys: provider_name, user_id, roles and
 * logged_in.
 */
package identity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Defines an Identity. Intended to be built through its builder.
 */
public class Identity {

    public final Map<String, Object> data;

    public Identity( Map<String, Object> data, IdentityMarker builderMarker) {
        // Only the outer map is read-only; the roles list inside it can still change.
        this.data = Collections.unmodifiableMap( data );
    }

    /**
     * Builder for access to the Identity Object
     */
    public static class IdentityBuilder {

        public String providerName;
        public String userId;
        public List<String>  roles = new ArrayList<>();
        public boolean loggedIn;

        public Identity build() {
            // Unlike the event classes, null values are stored rather than skipped, so all four
            // keys are always present.
            Map<String, Object> map = new HashMap<>();
            map.put("provider_name", providerName);
            map.put("user_id", userId);
            map.put("roles", roles);
            map.put("logged_in", loggedIn);
            return new Identity( map,null );
        }
    }


    private static class IdentityMarker {
    }
}
