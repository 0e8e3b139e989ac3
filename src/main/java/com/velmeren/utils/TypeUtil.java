/*
 * Reflection helper that takes a type argument from the first parameterized interface an object's
 * class declares directly, falling back to Object.class when there is none.
 */
package com.velmeren.utils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 泛型类型工具
 */
public class TypeUtil {

    /**
     * 取 obj 的类（含匿名类）所实现的第一个泛型接口的第 index 个类型参数，
     * 例如 new Respose<UserBean>() {} 在 index 为 0 时得到 UserBean；没有时返回 Object.class
     */
    public static Type getInterfaceType(Object obj, int index) {
        if (obj == null) {
            return Object.class;
        }
        // Only interfaces declared by the runtime class itself are checked, not those of its
        // superclasses. A class with no generic interface gets Object.class.
        for (Type type : obj.getClass().getGenericInterfaces()) {
            if (type instanceof ParameterizedType) {
                Type[] arguments = ((ParameterizedType) type).getActualTypeArguments();
                if (index >= 0 && index < arguments.length) {
                    return arguments[index];
                }
                // Stops at the first parameterized interface even when the index is out of range.
                // For example, index 1 on Respose<UserBean> returns Object.class without checking
                // later interfaces.
                return Object.class;
            }
        }
        return Object.class;
    }
}
