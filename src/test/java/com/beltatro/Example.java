/*
 * Command-line run through the device wrappers. It calls init with the password and prints each
 * certificate's items 18 and 11. Under each algorithm index it signs and verifies, then encrypts
 * and decrypts. It then round-trips the PDF named by the first argument through file encryption
 * and seals it at the keyword given as the second argument. Last, it prints the signature infos
 * and seal data and calls clear.
 */
package com.beltatro;

import com.beltatro.jni.GuoBanUtil;
import com.beltatro.jni.JniUtil;
import com.beltatro.jni.ZCJBUtil;

/**
 * 示例：证书、签名验签、加密解密、文件加密解密、PDF签章
 * 
 * 参数：PDF路径 关键字
 */
public class Example {
	public static void main(String[] args) throws Exception {
		String pdf = args[0];
		ZCJBUtil zcjb = new ZCJBUtil();
		System.out.println("init: " + zcjb.init("00000000"));
		String[] certs = zcjb.getCertificate();
		for (String cert : certs) {
			System.out.println("certificate: " + zcjb.getCertDetail(cert, 18) + ", until " + zcjb.getCertDetail(cert, 11));
		}
		// The certificate count serves as the number of algorithm indexes, so certificate alg is
		// always paired with algorithm alg.
		for (int alg = 0; alg < certs.length; alg++) {
			String sign = zcjb.signData(alg, "签名原文", 1);
			System.out.println("verify " + alg + ": " + zcjb.verifySignData(alg, "签名原文", sign, certs[alg]));
			System.out.println("decrypt " + alg + ": " + zcjb.decryptPriKey(alg, zcjb.encryptPubKey(alg, "加密原文", certs[alg])));
		}
		String key = zcjb.genRandomKey();
		System.out.println("encrypt file: " + zcjb.encryptFile(0, pdf, pdf + ".enc", key));
		System.out.println("decrypt file: " + zcjb.decryptFile(0, pdf + ".enc", pdf + ".copy.pdf", key));
		System.out.println("seal: " + zcjb.sealPdf("00000000", pdf, args[1], null, 0, 0));
		System.out.println("sign infos: " + new JniUtil().GetSignInfos(pdf));
		System.out.println("seal data: " + new GuoBanUtil().generateSealData("印章"));
		System.out.println("clear: " + zcjb.clear());
	}
}
