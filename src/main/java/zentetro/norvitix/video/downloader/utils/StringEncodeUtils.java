/*
 * Re-decodes strings through a named charset and guesses which of four charsets a string survives.
 * Each encodeToX method takes the string's bytes in the given source charset and decodes them as
 * X. It returns null on any exception, such as a null string or an unsupported charset name.
 * getEncoding probes kEncodes in order through encodingIfRoundTrips.
 */
package zentetro.norvitix.video.downloader.utils;

public class StringEncodeUtils {

	private static String[] kEncodes = { "UTF-8",
										"GBK", 
										"GB2312", 
										"ISO-8859-1"
									   };

	public static final String UTF8_ENCODING = "UTF-8";
	public static final String GBK_ENCODING = "GBK";
	public static final String GB2312_ENCODING = "GB2312";
	public static final String ISO88591_ENCODING = "ISO-8859-1";

	/**
	 * 根据需求的编码，转换原始字符串到为需求编码的格式
	 * 
	 * @param originalStr
	 *            原始字符串
	 * @param reqEncode
	 *            需求的编码
	 */
	public static String encodeToRightType(String originalStr, String reqEncode) {
		// reqEncode is passed as both source and target, so the result is the string encoded and
		// decoded in that one charset, with any characters it cannot represent replaced. An
		// unknown name returns null, and a null reqEncode throws.
		if (reqEncode.equalsIgnoreCase(GB2312_ENCODING)) {
			return encodeToGB2312(originalStr, reqEncode);
		} else if (reqEncode.equalsIgnoreCase(ISO88591_ENCODING)) {
			return encodeToISO88591(originalStr, reqEncode);
		} else if (reqEncode.equalsIgnoreCase(UTF8_ENCODING)) {
			return encodeToUTF8(originalStr, reqEncode);
		} else if (reqEncode.equalsIgnoreCase(GBK_ENCODING)) {
			return encodeToGBK(originalStr, reqEncode);
		}
		return null;
	}

	/**
	 * 将原始字符串编码成GB2312
	 */
	public static String encodeToGB2312(String originalStr, String originalEncode) {
		String encodeStr;
		try {
			encodeStr = new String(originalStr.getBytes(originalEncode),
					GB2312_ENCODING);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return encodeStr;
	}

	/**
	 * 将原始字符串编码成iso88591
	 */
	public static String encodeToISO88591(String originalStr, String originalEncode) {
		String encodeStr;
		try {
			encodeStr = new String(originalStr.getBytes(originalEncode),
					ISO88591_ENCODING);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return encodeStr;
	}

	/**
	 * 将原始字符串编码成utf-8
	 */
	public static String encodeToUTF8(String originalStr, String originalEncode) {
		String encodeStr;
		try {
			encodeStr = new String(originalStr.getBytes(originalEncode),
					UTF8_ENCODING);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return encodeStr;
	}

	
	/**
	 * 将原始字符串编码成gbk
	 */
	public static String encodeToGBK(String originalStr, String originalEncode) {
		String encodeStr;
		try {
			encodeStr = new String(originalStr.getBytes(originalEncode),
					GBK_ENCODING);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return encodeStr;
	}
	
	
	/**
	 * 判断 originalStr 原始字符串字符串是否为 reqEncode 中的编码字符串
	 * 
	 * @param originalStr
	 *            原始字符串
	 * @param reqEncode
	 *            需求编码
	 * @return 不符合需求编码时，返回null,符合需求的编码时，返回正确的编码
	 */
	private static String encodingIfRoundTrips(String originalStr, String reqEncode) {
		try {
			// A charset passes only if encoding and then decoding gives back an equal string; any
			// replaced character breaks the equality.
			if (originalStr.equals(new String(originalStr.getBytes(reqEncode),
					reqEncode))) {
				return reqEncode;
			}
		} catch (Exception e) {

		}
		return null;
	}

	/**
	 * 获取原始字符串的编码
	 * 
	 * @param originalStr
	 *            原始字符串
	 * @return 返回原始字符串的编码，获取不到返回null
	 */
	public static String getEncoding(String originalStr) {
		String tmpEncoding = null;

		// The first charset that round-trips wins. UTF-8 comes first and can encode any
		// well-formed string, so the later entries are reached only when UTF-8 fails; null means
		// none passed.
		for (String encoding : kEncodes) {
			tmpEncoding = encodingIfRoundTrips(originalStr, encoding);
			if (tmpEncoding != null) {
				break;
			}
		}
		return tmpEncoding;
	}
}
