package com.velnotro.hd941;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.velnotro.hd941.permission.C2D_MESSAGE";
    }
}
