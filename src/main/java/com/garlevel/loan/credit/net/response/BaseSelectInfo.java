/*
 * Base for list entries that can be picked: a numeric id plus a checked flag.
 */
package com.garlevel.loan.credit.net.response;

public class BaseSelectInfo {
    public int id;

    /** 是否被选中 */
    public boolean checked;
}
