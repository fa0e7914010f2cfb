package jp.telroro.common.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import jp.telroro.common.AtareSysException;

/**
 * メッセージダイジェスト
 */
public final class Digest {

	private Digest() {
	}

	/**
	 * バイト配列のダイジェストを返す
	 * @param algorithm アルゴリズム名(例 SHA-512)
	 * @param bytes 対象のバイト配列
	 * @return ダイジェスト
	 */
	public static byte[] getBytes(String algorithm, byte[] bytes) throws AtareSysException {
		try {
			return MessageDigest.getInstance(algorithm).digest(bytes);
		} catch (NoSuchAlgorithmException e) {
			throw new AtareSysException(e);
		}
	}
}
