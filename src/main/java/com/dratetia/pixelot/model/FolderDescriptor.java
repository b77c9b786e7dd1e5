/*
 * Immutable record of one folder entry: a name, an absolute path, a writable flag and an up flag,
 * all fixed at construction and read back through getters.
 */
package com.dratetia.pixelot.model;

public class FolderDescriptor {
    private final String mName;
    private final String mAbsolutePath;
    private final boolean mWritable;
    private final boolean mUp;

    public FolderDescriptor(String name, String absolutePath, boolean writable, boolean up) {
        mName = name;
        mAbsolutePath = absolutePath;
        mWritable = writable;
        mUp = up;
    }

    public String getName() {
        return mName;
    }

    public String getAbsolutePath() {
        return mAbsolutePath;
    }

    public boolean isWritable() {
        return mWritable;
    }

    public boolean isUp() {
        return mUp;
    }
}
