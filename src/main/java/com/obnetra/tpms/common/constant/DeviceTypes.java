/*
 * Shared set used to tell the receiver models apart. It starts empty, and final fixes only the
 * reference, so its contents can still change.
 */
package com.obnetra.tpms.common.constant;

import java.util.Collection;
import java.util.HashSet;

public class DeviceTypes {
    /**
     * The left-front sensor ids (8 upper-case hex digits) that mark a C530 receiver; a receiver
     * whose id is not listed here is a G1.
     */
    public static final Collection<String> c530Names = new HashSet<>();
}
