/*
 * Exposes one permission name string constant, grouped under a nested permission class.
 */
package com.belrimex.ptmarketing04.pruebasconexion;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.belrimex.permission.C2D_MESSAGE";
    }
}
