package com.prirero.android.models;

import java.io.Serializable;
import java.util.List;

/**
 * Invitations of an account. account is the account id the server knows the user by;
 * landingEvent the eid to open first, if any.
 */
public class InvitationResponse {
    public List<Invitation> invitations;
    public List<Category> categories;
    public String landingEvent;
    public String account;

    public static class Category implements Comparable<Category>, Serializable {
        public String id;
        public String name;
        public int order;

        public String getName() {
            return name;
        }

        @Override
        public int compareTo(Category another) {
            return Integer.compare(order, another.order);
        }
    }
}
