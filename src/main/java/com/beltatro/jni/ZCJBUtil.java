package com.beltatro.jni;

import com.beltatro.exception.PKIException;
import com.beltatro.util.Base64;

import java.io.File;
import java.io.UnsupportedEncodingException;

/**
 * JNI接口类，PDF文档签章加密
 * 
 */
public class ZCJBUtil {
	static {
		// This runs once on class load. A missing library raises UnsatisfiedLinkError, which is an
		// Error rather than an Exception, so it is not caught here and the class fails to
		// initialize.
		try {
            String separator = File.separator;  
            String windows = "\\";
            //判断当前运行环境，如果是windows则加载dll，否则加载so文件
            if (windows.equals(separator)){
                System.loadLibrary("ZCJB_JNI");
            }else{
                System.load("/usr/lib/XSVerifySignature_JNI_x64.so");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	/**
	 * 初始化密码
	 * 
	 * @param pwd
	 * @return
	 */
	private native boolean initPasswordNative(String pwd);

	/**
	 * 清除密码
	 * 
	 * @return
	 */
	private native boolean clearPasswordNative();

	/**
	 * 获取证书列表信息，相当于数组，用@@@分隔
	 * 
	 * @param pwd
	 * @return
	 */
	private native String getCertificateNative(String pwd);

	/**
	 * 获取证书详细数据 <br>
	 * 参数1：X509证书 <br>
	 * 参数2：证书的详细信息项的序号 <br>
	 * <table border=1> <tr> <td>参数值</td> <td>含义</td> </tr> <tr>
	 * <td>1</td> <td>证书版本</td> </tr> <tr> <td>2</td> <td>证书的序号</td> </tr>
	 * <tr> <td>3</td> <td>证书签名算法标识(OID)</td> </tr> <tr> <td>4</td> <td>证书签名算法标识(名称)</td>
	 * </tr> <tr> <td>5</td> <td>证书序号</td> </tr>
	 * 
	 * <tr> <td>9</td> <td>证书的有效期（有效起始时间和有效结束时间）</td> </tr> <tr> <td>10</td>
	 * <td>证书有效起始时间</td> </tr> <tr> <td>11</td> <td>证书有效结束时间</td> </tr>
	 * 
	 * <tr> <td>12</td> <td>证书主体的DN</td> </tr> <tr> <td>13</td>
	 * <td>证书/证书请求中主体国家或地区字段(C)</td> </tr> <tr> <td>14</td>
	 * <td>证书/证书请求中主体省份字段(S)</td> </tr> <tr> <td>15</td> <td>证书/证书请求中主体城市字段(L)</td>
	 * </tr> <tr> <td>16</td> <td>证书/证书请求中主体组织字段(O)</td> </tr> <tr> <td>17</td>
	 * <td>证书/证书请求中主体组织单元部门字段(OU)</td> </tr> <tr> <td>18</td>
	 * <td>证书/证书请求中主体通用字段(CN)</td> </tr>
	 * 
	 * <tr> <td>20</td> <td>证书主体的公钥参数（公钥算法和公钥值）</td> </tr> <tr> <td>21</td>
	 * <td>证书主体的公钥算法标识(OID)</td> </tr> <tr> <td>22</td> <td>证书主体的公钥算法标识(名称)</td>
	 * </tr> <tr> <td>23</td> <td>证书主体的公钥值</td> </tr>
	 * 
	 * <tr> <td>31</td> <td>证书签发者的DN</td> </tr> <tr> <td>32</td>
	 * <td>证书/证书请求中签发者国家或地区字段(C)</td> </tr> <tr> <td>33</td>
	 * <td>证书/证书请求中签发者省份字段(S)</td> </tr> <tr> <td>34</td>
	 * <td>证书/证书请求中签发者城市字段(L)</td> </tr> <tr> <td>35</td>
	 * <td>证书/证书请求中签发者组织字段(O)</td> </tr> <tr> <td>36</td>
	 * <td>证书/证书请求中签发者组织单元部门字段(OU)</td> </tr> <tr> <td>37</td>
	 * <td>证书/证书请求中签发者通用字段(CN)</td> </tr>
	 * 
	 * <tr> <td>42</td> <td>证书的扩展项（扩展项名称、扩展项OID和扩展项值）</td> </tr> <tr>
	 * <td>43</td> <td>证书的扩展项名称</td> </tr> <tr> <td>44</td>
	 * <td>证书的扩展项OID</td> </tr> <tr> <td>45</td> <td>证书的扩展项值</td> </tr>
	 * </table>
	 * 
	 * @param strCert
	 * @param itemNo
	 * @return
	 */
	private native String getCertDetailNative(String strCert, int itemNo);

	/**
	 * 产生对称密钥
	 * 
	 * @return 对称密钥
	 */
	private native String genRandomKeyNative();

	/**
	 * 
	 * @param signAlgorithm：
	 *            签名算法标识，00：RSA, 01：SM2
	 * @param strOriginData：
	 *            被签名原文
	 * @param isContainOriginData：
	 *            签名结果是否包含原文，1：表示包含，0：表示不包含
	 * @return 签名后的签名结果（或者签名值）
	 */
	private native String signDataNative(int signAlgorithm, String strOriginData, int isContainOriginData);

	/**
	 * 验证签名值
	 * 
	 * @param signAlgorithm:
	 *            签名算法标识，00：RSA, 01：SM2
	 * @param strOriginData
	 *            ：明文
	 * @param strSignData
	 * @param strCert
	 *            ：证书
	 * @return
	 */
	private native boolean verifySignDataNative(int signAlgorithm, String strOriginData, String strSignData, String strCert);

	/**
	 * 公钥加密
	 * 
	 * @param alg
	 *            ：加密算法标识
	 * @param strOriginData
	 * @param strCert
	 * @return
	 */
	private native String encryptPubKeyNative(int alg, String strOriginData, String strCert);

	/**
	 * 私钥解密
	 * 
	 * @param alg
	 *            ：加密算法标识
	 * @param strEncData
	 *            ：加密后的密文
	 * @return
	 */
	private native String decryptPriKeyNative(int alg, String strEncData);

	/**
	 * 使用对称密钥加密文件
	 * 
	 * @param alg
	 *            ：加密算法标识
	 * @param sourceFilePath
	 * @param encryptFilePath
	 * @param strRandomKey
	 * @return
	 */
	private native boolean encryptFileNative(int alg, String sourceFilePath, String encryptFilePath, String strRandomKey);

	/**
	 * 使用对称密钥解密文件
	 * 
	 * @param alg
	 *            ：加密算法标识
	 * @param encryptFilePath
	 * @param plainTextFilePath
	 * @param strRandomKey
	 * @return
	 */
	private native boolean decryptFileNative(int alg, String encryptFilePath, String plainTextFilePath, String strRandomKey);

	/**
	 * 服务端解密文件
	 * 
	 * @param alg
	 *            ：加密算法标识
	 * @param encryptFilePath
	 * @param plainTextFilePath
	 * @param pwd
	 * @return
	 */
	private native boolean decryptFileServerNative(int alg, String encryptFilePath, String plainTextFilePath, String pwd);

	/**
	 * 盖PDF文档章接口
	 * 
	 * @param pwd
	 *            密码
	 * @param pdfFilePath
	 *            pdf路径
	 * @param keyword
	 *            关键字
	 * @param pageNums
	 *            pdf页码集合
	 * @param pageNumSize
	 *            页码集合元素个数
	 * @param dx
	 *            证书显示章的位置X坐标，keyword为空时有效
	 * @param dy
	 *            证书显示章的位置Y坐标，keyword为空时有效
	 * @param sealMode
	 *            证书显示章的方式(0为动态，1为静态)，keyword为空时有效
	 * @return
	 */
	private native boolean sealPdfNative(String pwd, String pdfFilePath, String keyword, int pageNums[], int pageNumSize,float dx, float dy, int sealMode);

	/**
	 * 初始化密码
	 * 
	 * @param key
	 * @return
	 */
	public boolean init(String key) {
		// The result comes straight from the native call, so failure is reported as false and
		// never thrown.
		return initPasswordNative(key);
	}

	/**
	 * 清除密码
	 * 
	 * @return
	 */
	public boolean clear() {
		return clearPasswordNative();
	}

	/**
	 * 获取证书列表
	 * 
	 * @return
	 * @throws PKIException
	 */
	public String[] getCertificate() throws PKIException {
		String certString = getCertificateNative(null);
		// Each wrapper below that returns a String turns a null native result into a PKIException,
		// so those callers never receive null.
		if (certString == null) {
			throw new PKIException("获取证书异常");
		}
		// split drops trailing empty entries, so "A@@@B@@@" yields two elements, A and B.
		return certString.split("@@@");
	}

	/**
	 * 获取证书细节
	 * 
	 * @param strCert
	 *            证书
	 * @param itemNo
	 *            获取的明细编号
	 * @return
	 * @throws PKIException
	 *             解析证书异常自定义异常
	 */
	public String getCertDetail(String strCert, int itemNo) throws PKIException {
		// itemNo selects a field from the table on getCertDetailNative, for example 11 for the
		// validity end time.
		String certAttr = getCertDetailNative(strCert, itemNo);
		if (certAttr == null) {
			throw new PKIException("获取证书明细失败");
		}
		return certAttr;
	}

	/**
	 * 随机产生对称密钥
	 * 
	 * @return
	 * @throws PKIException
	 */
	public String genRandomKey() throws PKIException {
		String randomKey = genRandomKeyNative();
		if (randomKey == null) {
			throw new PKIException("产生随机密钥失败");
		}
		return randomKey;
	}

	/**
	 * 数字签名或签名结果
	 * 
	 * @param signAlgorithm
	 *            ：签名算法标识，00：RSA, 01：SM2
	 * @param strOriginData
	 *            ：被签名原文
	 * @param isContainOriginData
	 *            ：签名结果是否包含原文，1：表示包含，0：表示不包含
	 * @return 签名后的签名结果（或者签名值）
	 * @throws PKIException
	 *             自定义结构异常
	 */
	public String signData(int signAlgorithm, String strOriginData, int isContainOriginData) throws PKIException {
		String signResult = signDataNative(signAlgorithm, strOriginData, isContainOriginData);
		if (signResult == null) {
			throw new PKIException("数字签名失败");
		}
		return signResult;
	}

	/**
	 * 验证签名值
	 * 
	 * @param signAlgorithm
	 *            ：签名算法标识，00：RSA, 01：SM2
	 * @param strOriginData
	 *            ：明文
	 * @param base64SignData
	 * @param strCert
	 * @return
	 */
	public boolean verifySignData(int signAlgorithm, String strOriginData, String base64SignData, String strCert) {
		// Unlike the String wrappers, this has no exception path, and the caller sees only true or
		// false.
		return verifySignDataNative(signAlgorithm, strOriginData, base64SignData, strCert);
	}

	/**
	 * 公钥加密
	 * 
	 * @param alg
	 *            ：加密算法标识
	 * @param strOriginData
	 * @param strCert
	 * @return
	 * @throws PKIException
	 */
	public String encryptPubKey(int alg, String strOriginData, String strCert) throws PKIException {
		String baseEncrypt = encryptPubKeyNative(alg, strOriginData, strCert);
		if (baseEncrypt == null) {
			throw new PKIException("非对称加密失败");
		}
		return baseEncrypt;
	}

	/**
	 * 私钥解密
	 * 
	 * @param alg
	 *            ：加密算法标识
	 * @param base64EncryptData
	 *            ：加密后的密文
	 * @return
	 * @throws PKIException
	 */
	public String decryptPriKey(int alg, String base64EncryptData) throws PKIException {
		String plain = decryptPriKeyNative(alg, base64EncryptData);
		if (plain == null) {
			throw new PKIException("非对称解密失败");
		}
		return plain;
	}

	/**
	 * 使用对称密钥加密文件
	 * 
	 * @param alg
	 *            ：加密算法标识
	 * @param sourceFilePath
	 * @param encryptFilePath
	 * @param strRandomKey
	 * @return
	 */
	public boolean encryptFile(int alg, String sourceFilePath, String encryptFilePath, String strRandomKey) {
		// The file wrappers report failure only through the boolean, and no PKIException is
		// raised.
		return encryptFileNative(alg, sourceFilePath, encryptFilePath, strRandomKey);
	}

	/**
	 * 使用对称密钥解密文件
	 * 
	 * @param alg
	 *            ：加密算法标识
	 * @param encryptFilePath
	 * @param plainTextFilePath
	 * @param strRandomKey
	 * @return
	 */
	public boolean decryptFile(int alg, String encryptFilePath, String plainTextFilePath, String strRandomKey) {
		return decryptFileNative(alg, encryptFilePath, plainTextFilePath, strRandomKey);
	}

	/**
	 * pdf签章
	 *  
	 * 根据关键字获取相应的位置
	 * @param pwd
	 *            证书密码
	 * @param pdfFilePath
	 *            pdf文档路径
	 * @param keyword
	 *            关键字
	 * @param pageNums
	 *            页码
	 * @param dx
	 *            证书显示章的位置X坐标，keyword为空时有效
	 * @param dy
	 *            证书显示章的位置Y坐标，keyword为空时有效
	 * @return
	 * @throws PKIException
	 */
	public boolean sealPdf(String pwd, String pdfFilePath, String keyword, int[] pageNums, float dx, float dy) throws PKIException, UnsupportedEncodingException {
		// These checks run before any encoding, so an empty password or path never reaches the
		// native call.
		if (pwd == null || "".equals(pwd) || pdfFilePath == null || "".equals(pdfFilePath)) {
			throw new PKIException("密码和文件路径不能为空");
		}
		// At least one locator is required, either a keyword or a non-empty page list, and either
		// one alone is accepted.
		if ((keyword == null || "".equals(keyword)) && (pageNums == null || pageNums.length == 0)) {
			throw new PKIException("关键字和位置不能同时为空");
		}

		// The native call receives the path as Base64 of its GBK bytes, not the Java string.
		// getBytes throws UnsupportedEncodingException if the JVM lacks GBK.
		String base64EncodedPdfPath = new String(Base64.encode(pdfFilePath.getBytes("gbk")));
		// The keyword gets the same GBK and Base64 encoding only when it is non-empty, and null or
		// empty is passed on unchanged.
		if (keyword != null && !"".equals(keyword)) {
			keyword = new String(Base64.encode(keyword.getBytes("gbk")));
		}
		// A null or empty page list is sent with size 0, because the native side takes the length
		// separately from the array.
		int pageNumSize = 0;
		if (pageNums != null && pageNums.length != 0) {
			pageNumSize = pageNums.length;
		}
		// Seal mode is fixed at 0, listed as dynamic in the native doc. dx and dy apply only when
		// keyword is empty.
		return sealPdfNative(pwd, base64EncodedPdfPath, keyword, pageNums,pageNumSize,dx,dy,0);
	}
	
	/**
	 * This demonstrates the call order init, sealPdf, clear.
	 */
	public static void main(String[] args) throws PKIException, UnsupportedEncodingException {
		ZCJBUtil zcjbUtil = new ZCJBUtil();

		String password = "00000000";

		System.out.println(zcjbUtil.init(password));

		System.out.println("........................");
		String pdfpath = "C:\\Users\\user01\\Desktop\\test - 副本.pdf";

		// The seal is located by keyword "10" with no page list, so dx and dy are ignored per the
		// native doc.
		boolean signFlag = zcjbUtil.sealPdf(password, pdfpath, "10", null, 0, 0);
		System.out.println("签章：" + signFlag);
		zcjbUtil.clear();
		System.out.println("end");
	}
}
