package com.ixdalio.horoscope;

public final class Manifest {
    /**
     * Package-prefixed permission names, kept as constants instead of literal strings.
     */
    public static final class permission {
        /**
         * Permission for Google C2D (Cloud to device)
         */
        public static final String C2D_MESSAGE = "com.ixdalio.horoscope.permission.C2D_MESSAGE";
    }
}
