/*
 * Declares a nested permission class holding one permission-name string constant.
 */
package com.pelnovo.forecasts;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="info.androidhive.googlemapsv2.permission.MAPS_RECEIVE";
    }
}
