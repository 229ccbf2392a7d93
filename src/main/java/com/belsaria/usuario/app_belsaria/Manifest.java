/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.belsaria.usuario.app_belsaria;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.belsaria.usuario.app_belsaria.permission.C2D_MESSAGE";
    }
}
