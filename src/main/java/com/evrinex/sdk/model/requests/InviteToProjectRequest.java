/*
 * Wraps a list of invites, each an id with an integer invite type. The list is kept by reference,
 * not copied.
 */
package com.evrinex.sdk.model.requests;

import java.util.ArrayList;

public class InviteToProjectRequest {
    public ArrayList<Invite> invites;

    public InviteToProjectRequest(ArrayList<Invite> invites) {
        this.invites = invites;
    }

    /**
     * This class is static, so invites can be built without an outer request instance.
     */
    static public class Invite {
        public String id;
        public int invite_type;

        public Invite(String id, int type) {
            this.id = id;
            this.invite_type = type;
        }
    }
}
