/*
 * Holds custom permission name strings for this package as constants, grouped in the nested
 * permission class for lookup by name.
 */
package com.calsanex.xcddsxt;

public final class Manifest {

    public static final class permission {
        /**
         * 小米推送权限
         */
        public static final String MIPUSH_RECEIVE = "com.calsanex.xcddsxt.permission.MIPUSH_RECEIVE";
        public static final String MESSAGE = "com.calsanex.xcddsxt.push.permission.MESSAGE";

        public static final String C2D_MESSAGE = "com.calsanex.xcddsxt.permission.C2D_MESSAGE";

    }
}
