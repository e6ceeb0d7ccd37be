package event;

import identity.Identity;
import app.account.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.experimental.Accessors;

/**
 * The users builder is used to add user data into the User event object.
 *
 * Each user can be tagged using following tags:
 * <pre>
 *  providerName: The name of the provider providing account information
 *      (identity provider).
 *  userId: An id corresponding to a user for the provider.
 *  roles: The roles of the user.
 * </pre>
 */
public class User extends Event {

    private static final String INFO_TAG = "user_info"; //Reserved

    public final Map<String, Object> data;

    static {
        // Sets the shared static tag; the returned logger is not kept.
        Logger.tag = User.class.getSimpleName();
        Logger.getInstance();
    }

    public User( UserBuilder builder, UserMarker builderMarker ) {
        // The map is built once here, so identities added to the builder afterwards do not appear
        // in this event.
        this.data = builder.build();
    }


    /**
     * Used to build a User Identity data structure.
     */
    @Accessors(prefix = "")
    @Getter()
    public static class UserBuilder {

        public LinkedList<Identity.IdentityBuilder> userInfos = new LinkedList<>();

        /**
         *
         * @param userId The user id
         * @param providerName   The provider name, i.e. the identity provider
         * @param roles  User roles
         * @return This UserBuilder object. Used for configuring the builder
         */
        public UserBuilder addUserInfo(String userId, String providerName, List<String> roles) {
            Identity.IdentityBuilder identityBuilder = new Identity.IdentityBuilder();
            identityBuilder.providerName = providerName;
            identityBuilder.userId = userId;
            identityBuilder.roles = roles;
            identityBuilder.loggedIn = true;
            // Make sure all others are set to loggend out.
            if( userInfos.size() > 0 ) userInfos.getFirst().loggedIn= false;
            // push inserts at the head, so the newest identity is first and getFirst above was the
            // previous newest. Adding A then B gives B logged in, then A logged out.
            userInfos.push(identityBuilder);

            return this;
        }

        public Map<String, Object> build() {
            // The output has the single key "user_info" holding one map per identity, newest
            // first; with no identities it holds an empty list.
            Map<String,Object> userInfos = new HashMap<String, Object>();
            List<Map<String, Object>> userList = new ArrayList<>();
            for( Identity.IdentityBuilder identityBuilder : this.userInfos) {
                userList.add(identityBuilder.build().data);
            }
            userInfos.put(INFO_TAG, userList);
            return userInfos;
        }
    }

    private static class UserMarker {
    }

    @Override
    public String getType() {
        return "user";
    }

    /**
     * Callers get the stored map itself, so changes to it alter this event.
     */
    public Map<String, Object> toMap() {
        return this.data;
    }
}
