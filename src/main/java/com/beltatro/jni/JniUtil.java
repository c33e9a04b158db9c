/*
 * Loads the pdftooljni_x64 library when the class initializes, then exposes a native call
 * returning signature information for a PDF path.
 */
package com.beltatro.jni;

public class JniUtil {

	static {
		// Printing the search path first helps match a load failure to the directories searched.
		System.out.println(System.getProperty("java.library.path"));
		System.loadLibrary("pdftooljni_x64");
	}

	/**
	 * 获取签章信息
	 * 
	 * 根据文件路径filePath获取
	 * 
	 * @param filePath
	 * @return
	 */
	public native String GetSignInfos(String filePath);

	public static void main(String[] args) {
		// 创建JniUtil的对象并执行方法
		JniUtil jniUtil = new JniUtil();
		System.out.println(jniUtil.GetSignInfos("D:\\user01\\qq文件\\盖章后.pdf"));
		System.out.println("111111111");
	}
}
