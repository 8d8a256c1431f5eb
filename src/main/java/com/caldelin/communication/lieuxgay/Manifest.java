/*
 * Holds the custom C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.caldelin.communication.lieuxgay;

public final class Manifest {
    public final static class permission {
        public final static String C2D_MESSAGE = "com.caldelin.communication.lieuxgay.permission.C2D_MESSAGE";
    }
}
