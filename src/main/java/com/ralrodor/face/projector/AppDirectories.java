package com.ralrodor.face.projector;

public class AppDirectories {
    /**
     * These are static and not final, so any code can reassign them.
     */
    public static String APP_TITLE = "FACE PROJECTOR";
    public static String APP_TAGLINE = "Mobile Photo Frames";
    // where creations are saved and listed, and the folder an older version saved them in
    public static String folderName = "Face Projector";
    public static String oldFolderName = "Mobile Photo Frames";
    public static String chooserTitle = "Share via";
}
