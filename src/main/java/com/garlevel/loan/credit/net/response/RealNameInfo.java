/*
 * Declares no fields or methods, so it carries no data.
 */
package com.garlevel.loan.credit.net.response;

public class RealNameInfo {
}
