/*
 * Declares one permission-name string constant under Manifest.permission.
 */
package com.dordarex.spikaenterprisev2;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "jp.mediline.app.permission.C2D_MESSAGE";
    }
}
