// Stand-in for AndroidAutoSize's per-screen adaptation interface
// (me.jessyan.autosize.internal.CustomAdapt), which no registry serves. Written from the app's calls.
package me.jessyan.autosize.internal;

/** A screen that gives its own design size. */
public interface CustomAdapt {
    /** True when the design size is a width, false when it is a height. */
    boolean isBaseOnWidth();

    /** The design size in dp. */
    float getSizeInDp();
}
