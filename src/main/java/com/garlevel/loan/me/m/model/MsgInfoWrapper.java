/*
 * Holds one group of messages sharing a msgType, one of the constants 1 to 3, while each nested
 * MsgInfo carries its own id, title, detail, creation time and type.
 */
package com.garlevel.loan.me.m.model;

import java.util.List;

public class MsgInfoWrapper {

    public static final int MSG_TYPE_SYSTEM = 1;
    public static final int MSG_TYPE_ACTIVITY = 2;
    public static final int MSG_TYPE_TRANSACTION = 3;

    public List<MsgInfo> msgList;
    public int msgType;
    public int hadNewMsg;

    public static class MsgInfo {
        public String createTime;
        public String detail;
        public String msgId;
        public int msgType;
        public String title;
    }
}
