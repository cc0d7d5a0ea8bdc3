/*
 * Defines the same C2D_MESSAGE permission constant inside the rec package.
 */
package com.melvodor.lobi.sdk.rec;

public final class Manifest
{

    public static final class permission
    {

        public static final String C2D_MESSAGE = "com.example.app.permission.C2D_MESSAGE";
    }

}
