/*
 * Agreement link model; getTitle strips book-title brackets, so "《Terms》" becomes "Terms". The
 * title must not be null.
 */
package com.garlevel.loan.base.common.model;

public class ContractInfo {
    public String title;
    public int isWeb;
    public int isForce;
    public String url;

    public String getTitle() {
        String name = title;
        if (name.contains("《")) {
            name = name.replace("《", "");
        }
        if (name.contains("》")) {
            name = name.replace("》", "");
        }
        return name;
    }
}
