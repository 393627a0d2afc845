package biz.quasalia.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Decodes Base64 text, such as the credentials of a BASIC Authorization header.
 */
public class Base64Decoder {
	/**
	 * Decodes a Base64 encoded string.
	 *
	 * @param encoded the Base64 text
	 * @return the decoded text
	 */
	public static String decode(String encoded) {
		return new String(Base64.getDecoder().decode(encoded.trim()), StandardCharsets.ISO_8859_1);
	}
}
