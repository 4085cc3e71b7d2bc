/*
 * Plain holder of a text, an integer type and a url, with no behaviour.
 */
package com.garlevel.loan.me.m.model;

public class MeListItemModel {

    public String text;
    public int type;
    public String url;
}
