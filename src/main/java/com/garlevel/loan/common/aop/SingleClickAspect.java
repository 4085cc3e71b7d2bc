/*
 * Wraps each method annotated with SingleClick, outside BankListActivity, and runs it only when
 * ClickGuard does not report a fast repeat click on the method's View argument within the
 * annotation's interval. The aspect is one instance created in the static initializer. aspectOf
 * hands it out, or throws NoAspectBoundException carrying the stored failure if creation failed.
 */
package com.garlevel.loan.common.aop;

import android.view.View;

import java.lang.reflect.Method;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;

import unnamed.ClickGuard;

/**
 * desc 防快速点击
 */
@Aspect
public class SingleClickAspect
{
    private static final long DEFAULT_TIME_INTERVAL = 5000L;

    private static Throwable ajc$initFailureCause;

    public static SingleClickAspect ajc$perSingletonInstance = null;

    static
    {
        try
        {
            ajc$postClinit();
        }
        catch (Throwable throwable)
        {
            // The failure is kept rather than rethrown, so class loading still succeeds and
            // aspectOf can report it as the cause later.
            ajc$initFailureCause = throwable;
        }
    }

    private static void ajc$postClinit()
    {
        ajc$perSingletonInstance = new SingleClickAspect();
    }

    public static SingleClickAspect aspectOf()
    {
        if (ajc$perSingletonInstance == null)
        {
            throw new NoAspectBoundException("com.garlevel.loan.common.aop.SingleClickAspect", ajc$initFailureCause);
        }
        else return ajc$perSingletonInstance;
    }

    public static boolean hasAspect()
    {
        return ajc$perSingletonInstance != null;
    }

    // BankListActivity's onClick is woven by hand (BankListClickBridge), so ajc leaves it alone.
    @Pointcut("execution(@com.garlevel.loan.common.aop.SingleClick * *(..)) && !within(com.garlevel.loan.credit.v.activity.BankListActivity)")
    public void methodAnnotated()
    {

    }

    /**
     * 在连接点进行方法替换
     */
    @Around("methodAnnotated()")
    public void aroundJoinPoint(ProceedingJoinPoint joinPoint) throws Throwable
    {
        View view = null;

        // The first View among the arguments is the one whose clicks are tracked; any later View
        // arguments are ignored.
        for (Object arg : joinPoint.getArgs())
        {
            if (arg instanceof View)
            {
                view = (View) arg;
                break;
            }
        }

        // An annotated method with no View argument is never run, because the advice returns
        // without proceeding.
        if (view == null)
        {
            return;
        }

        MethodSignature signature = (MethodSignature) joinPoint.getSignature();

        // 获取该切面方法
        Method method = signature.getMethod();

        // 方法是否使用了SingleClick注解
        if (!method.isAnnotationPresent(SingleClick.class))
        {
            return;
        }

        SingleClick annotation = method.getAnnotation(SingleClick.class);

        // 是否是快速点击
        if (!ClickGuard.isFastDoubleClick(view, annotation.value()))
        {
            // On a fast repeat the handler's body is skipped, and the advice simply returns.
            joinPoint.proceed();
        }
    }

}
