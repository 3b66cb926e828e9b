// Stand-in for the world viewer library (its maker's, not to be had): one world of the list.
package com.talderex.isometricviewer;

public class w {

    final String folderName;
    final String name;

    w(String folderName, String name) {
        this.folderName = folderName;
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
