/*
 * Marks a click-handling method to be guarded against rapid repeat clicks; value is the guard
 * interval.
 */
package com.garlevel.loan.common.aop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * desc 防快速点击
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface SingleClick 
{
    long value() default 1000;
}
