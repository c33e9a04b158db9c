/*
 * Declares one native method that turns a seal string into seal data text.
 */
package com.beltatro.jni;

/**
 * 印章数据生成，jni工具类
 * 
 */
public class GuoBanUtil {
	public native String generateSealData(String sealString);
}
