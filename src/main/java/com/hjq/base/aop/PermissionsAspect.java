/*
 * AspectJ aspect whose pointcut matches the execution of any method annotated @Permissions.
 */
package com.hjq.base.aop;

import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
public class PermissionsAspect {

    // 方法切入点
    @Pointcut("execution(@Permissions * *(..))")
    public void method() {}
}
