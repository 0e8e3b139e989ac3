/*
 * Runtime-retained method annotation whose value is the endpoint path of a POST request, so
 * reflection can read it.
 */
package com.velmeren.base.net;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * POST 请求，value 为接口路径
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface POST {
    String value();
}
