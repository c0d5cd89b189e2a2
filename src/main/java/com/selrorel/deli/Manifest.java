/*
 * Holds one permission name string as a constant inside a nested permission class.
 */
package com.selrorel.deli;

public final class Manifest {
    public static final class permission {
        public static final String deli = "getui.permission.GetuiService.com.selrorel.deli";
    }
}
