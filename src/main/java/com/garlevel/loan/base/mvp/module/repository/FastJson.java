/*
 * Declares an empty public class with no fields or methods.
 */
package com.garlevel.loan.base.mvp.module.repository;

public class FastJson {
}
