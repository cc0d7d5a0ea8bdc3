/*
 * Holds the app's custom permission name C2D_MESSAGE as a string constant.
 */
package jp.co.brivonor.am.fairytailbs;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="jp.co.brivonor.am.fairytailbs.permission.C2D_MESSAGE";
    }
}
