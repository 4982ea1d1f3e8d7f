package com.obvezo.timeseries.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The Copyright Attribute annotation type is used to embed a software copyright
 * in a program element.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface Copyright {
	/**
	 * Retained in the class file but not readable by reflection at runtime, and allowed only on
	 * types.
	 */
	public String value();

}
