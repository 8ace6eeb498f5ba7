package ixlerel.jocks;

/**
 * String constant naming a permission scoped under the ixlerel.jocks package.
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "ixlerel.jocks.permission.C2D_MESSAGE";
    }
}
