package com.garlevel.loan.log;

public final class R {

}
