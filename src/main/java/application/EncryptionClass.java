package application;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the body of an encrypted test definition: Base64 of a 16 byte IV followed by the
 * AES-128-CBC ciphertext, keyed by the first 16 bytes of the SHA-256 of the password.
 */
public class EncryptionClass {

	/**
	 * @return the plain body
	 * @throws Exception when the password is not the one the body was encrypted with
	 */
	public static String decrpytAll(String text, String password) throws Exception {
		byte[] data = Base64.getDecoder().decode(text.trim());
		byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8)), 16);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(data, 0, 16));
		// A wrong key can still end in valid padding; its text is then not UTF-8, which throws here
		return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(cipher.doFinal(data, 16, data.length - 16))).toString();
	}
}
