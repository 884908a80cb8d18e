/*
 * Exposes one permission name as a compile-time constant, so code can refer to it without
 * repeating the literal.
 */
package com.welletro.app;

public final class Manifest {
    public final static class permission {
        public static final String C2D_MESSAGE = "com.welletro.app.permission.C2D_MESSAGE";
    }
}
