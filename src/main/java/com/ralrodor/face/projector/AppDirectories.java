package com.ralrodor.face.projector;

public class AppDirectories {
    /**
     * These are static and not final, so any code can reassign them.
     */
    public static String APP_TITLE = "FACE PROJECTOR";
    public static String APP_TAGLINE = "Mobile Photo Frames";
}
