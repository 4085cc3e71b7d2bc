// Stand-in for XBanner's page transition names (com.stx.xhb.xbanner.transformers.Transformer),
// which no registry serves. Written from the app's calls: the app uses only Default.
package com.stx.xhb.xbanner.transformers;

public enum Transformer {
    /** The pager's plain slide, with no extra transformation. */
    Default
}
