package com.dorrevik.pjyxh;

public final class Manifest {
    public static final class permission {
        public static final String pjyxh="getui.permission.GetuiService.com.com.wyp.pjyxh";
    }
}
