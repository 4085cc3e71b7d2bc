// Stand-in for the Megvii IDCardQuality SDK's attribute bean (com.megvii.idcardquality.bean),
// a vendor library no registry serves. Written from the app's calls; the field names are the
// ones the app's IdCardQualityChecker and IdCardDetector use.
package com.megvii.idcardquality.bean;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;

public class IDCardAttr {

    public enum IDCardSide {
        IDCARD_SIDE_FRONT,
        IDCARD_SIDE_BACK
    }

    public enum IDCardType {
        NORMAL,
        MONGOL
    }

    /** Card type. */
    public IDCardType a;
    /** Card side. */
    public IDCardSide b;
    /** Values read from the detector's attribute array (indices 0, 1, 2, 9; 3-6). */
    public float bu;
    public float bt;
    public float bs;
    public float br;
    public float[] d_3;
    public boolean cw;
    public int cZ;
    public boolean cv;
    public int da;
    public ArrayList<Rect> m;
    public ArrayList<Rect> n;
    /** Card and portrait rectangles (d, e) and corner points (a_3, b_3). */
    public Rect d;
    public Rect e;
    public Point[] a_3;
    public Point[] b_3;
}
