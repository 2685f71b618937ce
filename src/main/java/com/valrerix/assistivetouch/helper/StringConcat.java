/*
 * Joins each argument's string form in order; nulls appear as "null".
 */
package com.valrerix.assistivetouch.helper;

public final class StringConcat {

	public final static String concat(Object... args){
		StringBuffer sb = new StringBuffer();
		for(Object o : args){
			sb.append(o);
		}
		return sb.toString();
	}
}
