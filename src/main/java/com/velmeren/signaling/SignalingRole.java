/*
 * Holds reserved target strings, each starting with two underscores, that name recipient groups,
 * plus an empty ROLE annotation.
 */
package com.velmeren.signaling;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SignalingRole
{
    public static final String ALL = "__all";
    public static final String ALL_EXCEPT_SENDER = "__allExceptSender";
    public static final String ALL_SUPER_USERS = "__allSuperUsers";
    public static final String ALL_EXCEPT_AUDITOR = "__allExceptAuditor";
    public static final String ALL_EXCEPT_AUDITOR_AND_SENDER = "__allExceptAuditorAndSender";
    public static final String NONE = "__none";

    /**
     * SOURCE retention makes the compiler discard ROLE, which has no elements.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ROLE
    {

    }
}
