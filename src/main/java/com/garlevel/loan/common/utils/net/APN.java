package com.garlevel.loan.common.utils.net;

/**
 * Type of the active network connection; NONE when there is none.
 */
public enum APN {
    NONE,
    WIFI,
    MOBILE,
    OTHER
}
