/*
 * Turns an object into a Base64 string that carries its serialized bytes, an SHA-512 digest of
 * those bytes and a creation-time string. deserialize unwraps the container, recomputes the digest
 * over the stored bytes and throws when it differs from the stored digest. getBiteArray unwraps
 * the same way but returns the bytes without any digest check. The private constructor leaves
 * serialize as the only place a container is built.
 */
package jp.telroro.common.util;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;

import jp.telroro.common.AtareSysException;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;

/**
 * シリアライズ化されたオブジェクトを復元する時、その信憑性を確認できる。
 */
public final class SerializeContainer implements Serializable{
	/** シリアルID */
	private static final long serialVersionUID = 1485026756167758406L;
	/** バイト配列 */
	private byte[] bobj = null;
	/** ダイジェスト */
	private byte[] digestBytes = null;
	/** 作成日時を表す値 */
	private String makeValue = "";

	/**
	 * コンストラクタ
	 */
	private SerializeContainer(){};

	/**
	 * 復元出来る文字列を作成します
	 * @param obj シリアライズされるオブジェクト
	 * @return シリアライズされたオブジェクトの復元用文字列
	 */
	public static String serialize(Object obj)throws AtareSysException{
		SerializeContainer serializeContainer = new SerializeContainer();
		serializeContainer.bobj = Sup.toByteArray(obj);
		serializeContainer.digestBytes = Digest.getBytes("SHA-512", serializeContainer.bobj);
		serializeContainer.makeValue = StringUtil.toSimpleDateFormatString(new Date(), "yyyyMMddHHmmddSSS");
		// The whole container, not just the object, is serialized and Base64-encoded; the result
		// is ASCII, so the default-charset String holds it unchanged.
		String encode = new String (Base64.encodeBase64(Sup.toByteArray(serializeContainer)));
		return encode;
	}

	/**
	 * 文字列からシリアライズされたオブジェクトを復元します
	 * @param serializeString シリアライズされたオブジェクトの復元用文字列
	 * @return 復元されたオブジェクト
	 */
	public static Object deserialize(String serializeString)throws AtareSysException{
		SerializeContainer serializeContainer = (SerializeContainer)Sup.toObject(Base64.decodeBase64(serializeString));
		// A null from unwrapping returns null before any digest comparison.
		if(serializeContainer == null){
			return null;
		}
		Object obj = Sup.toObject(serializeContainer.bobj);
		byte[] digestBytes = Digest.getBytes("SHA-512", serializeContainer.bobj);
		if(Arrays.equals(digestBytes, serializeContainer.digestBytes) == false){
			String no = "";
			String digest = Hex.encodeHexString(digestBytes);
			String preDigest = Hex.encodeHexString(serializeContainer.digestBytes);
			// Collects each hex-character index where the two digests differ, up to the shorter
			// length; differences at characters 3 and 10 give no=" 3 10".
			for(int i=0; i<digest.length() && i<preDigest.length(); i++){
				if(digest.charAt(i) != preDigest.charAt(i)){
					no += " " + String.valueOf(i);
				}
			}
			throw new AtareSysException("This object was tampered. no="+no);
		}

		return obj;
	}

	public static byte[] getBiteArray(String serializeString)throws AtareSysException {
		SerializeContainer serializeContainer = (SerializeContainer)Sup.toObject(Base64.decodeBase64(serializeString));
		return serializeContainer.bobj;
	}

}
