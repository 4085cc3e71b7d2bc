/*
 * Holds the unread message count from the server.
 */
package com.garlevel.loan.base.common.model;

public class MsgCount {
    //未读消息
    public int unreadCount;
}
