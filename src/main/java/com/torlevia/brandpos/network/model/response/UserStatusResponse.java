/*
 * Reads a user status reply that does not extend ApiEnvelope and carries its own success flag, a
 * list of users each wrapped in a data object, and order count info. Getters turn a missing list
 * or number into an empty list or zero, so callers can loop and add without null checks. The
 * userInfo, data and currency objects themselves can still be null.
 */
package com.torlevia.brandpos.network.model.response;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

public final class UserStatusResponse {

    /**
     * The key spelling isSuccessfull must match the server exactly; a missing key leaves false.
     */
    @SerializedName("isSuccessfull")
    private boolean successful;

    @SerializedName("users")
    private List<User> users;

    @SerializedName("userInfo")
    private UserInfo userInfo;

    public boolean isSuccessful() {
        return successful;
    }

    public List<User> getUsers() {
        // Returns the immutable Collections.emptyList when users is absent, so callers must not
        // add to the result.
        return users != null ? users : Collections.emptyList();
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public static final class UserInfo {
        @SerializedName("orderCount")
        private Integer orderCount;

        /**
         * Unboxes with 0 as fallback, so a missing orderCount reads as 0 instead of throwing.
         */
        public int getOrderCount() {
            return orderCount != null ? orderCount : 0;
        }
    }

    public static final class User {
        @SerializedName("data")
        private Data data;

        public Data getData() {
            return data;
        }
    }

    public static final class Data {
        @SerializedName("id")
        private String id;

        @SerializedName("userName")
        private String userName;

        @SerializedName("balance")
        private Double balance;

        @SerializedName("creditLimit")
        private Double creditLimit;

        /**
         * Primitive, so a missing key reads as false.
         */
        @SerializedName("isCreditMode")
        private boolean creditMode;

        @SerializedName("currency")
        private Currency currency;

        public String getId() {
            return id;
        }

        public String getUserName() {
            return userName;
        }

        /**
         * A missing balance reads as 0.0 rather than failing on unboxing; getCreditLimit does the
         * same.
         */
        public double getBalance() {
            return balance != null ? balance : 0.0;
        }

        public double getCreditLimit() {
            return creditLimit != null ? creditLimit : 0.0;
        }

        public boolean isCreditMode() {
            return creditMode;
        }

        public Currency getCurrency() {
            return currency;
        }
    }

    public static final class Currency {
        @SerializedName("name")
        private String name;

        public String getName() {
            return name;
        }
    }
}
