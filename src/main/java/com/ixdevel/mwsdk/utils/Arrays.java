/*
 * Membership test over an object array that accepts null arrays and null elements.
 */
package com.ixdevel.mwsdk.utils;

public class Arrays {

    /**
     * True when the array holds an element equal to value; a null array holds nothing.
     */
    public static <T> boolean contain(T[] array, T value) {
        if (array == null) {
            return false;
        }
        for (T t : array) {
            // The identity check covers null == null; otherwise equals is called on the element,
            // so contain(["a", null], null) is true.
            if (t == value || (t != null && t.equals(value))) {
                return true;
            }
        }
        return false;
    }
}
