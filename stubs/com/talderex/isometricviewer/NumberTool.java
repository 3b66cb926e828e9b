// Stand-in for the world viewer library (its maker's, not to be had).
package com.talderex.isometricviewer;

public class NumberTool {

    /** What the world list does with a tapped world; sent as the extra "mode". */
    public enum mode {
        PLACING,
        RESTORING
    }
}
