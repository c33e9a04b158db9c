/*
 * Checked exception whose one constructor carries only a message string.
 */
package com.beltatro.exception;

/**
 * 自定义PKI异常
 * 
 */
public class PKIException extends Exception{

	public PKIException(String msg){
		super(msg);
	}
}
