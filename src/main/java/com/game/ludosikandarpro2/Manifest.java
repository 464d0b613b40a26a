package com.game.ludosikandarpro2;

/**
 * Permission names declared for this app package; C2D_MESSAGE carries the package name as its
 * prefix.
 */
public final class Manifest {

    public Manifest() {}

    public static final class permission {
        /**
         * Permission to receive remote notifications from Google Play Services
         */
        public static final java.lang.String C2D_MESSAGE = "com.game.ludosikandarpro2.permission.C2D_MESSAGE";
    }
}
