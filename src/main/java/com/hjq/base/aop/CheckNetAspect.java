/*
 * AspectJ aspect whose pointcut matches the execution of any method annotated @CheckNet.
 */
package com.hjq.base.aop;

import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
public class CheckNetAspect {

    // 方法切入点
    @Pointcut("execution(@CheckNet * *(..))")
    public void method() {}
}
