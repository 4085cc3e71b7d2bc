/*
 * Payload of getLastFaceTime; its whole content is one boolean flag.
 */
package com.garlevel.loan.credit.net.response;

public class LastFaceTimeRsp {

    public boolean flag;

}
