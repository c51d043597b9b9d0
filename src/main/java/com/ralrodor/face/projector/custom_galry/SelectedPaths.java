/*
 * Holds the selected photo paths in a static list for the caller to read.
 */
package com.ralrodor.face.projector.custom_galry;

import java.util.ArrayList;

public class SelectedPaths {

    public static ArrayList<String> selectedPaths;

}
