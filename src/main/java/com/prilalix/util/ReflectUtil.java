/*
 * Finds a method by name and exact parameter types through a class and its superclasses, and
 * invokes it even when it is not public.
 */
package com.prilalix.util;

import java.lang.reflect.Method;

public class ReflectUtil {
	
	public static Object invokeMethod(Object owner, String methodName,
			Class[] paramsClass,Object[] args) {
		try {
			Method method = findMethod(owner.getClass(), methodName, paramsClass);
			method.setAccessible(true);
			return method.invoke(owner, args);
		} catch (Exception e) {
			// Any failure is rethrown unchecked, including the case where no method matches and
			// the null method fails at setAccessible.
			throw new RuntimeException(e);
		}
	}
	
	
	public static Method findMethod(Class clazz, String methodName, Class[] paramsClass) {

		Method method = null;
		try {
			method = clazz.getDeclaredMethod(methodName, paramsClass);
		} catch (NoSuchMethodException e) {
			try {
				method = clazz.getMethod(methodName, paramsClass);
			} catch (NoSuchMethodException ex) {

				if (clazz.getSuperclass() != null)
					method = findMethod(clazz.getSuperclass(), methodName,
							paramsClass);
			}
		}

		return method;
	}

}
