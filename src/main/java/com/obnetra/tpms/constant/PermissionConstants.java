/*
 * Runtime permissions grouped for one request each: both location permissions together, and the
 * camera on its own.
 */
package com.obnetra.tpms.constant;

import android.Manifest;

public class PermissionConstants {
    public static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    public static final String[] CAMERA = {Manifest.permission.CAMERA};
}
