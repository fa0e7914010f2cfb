/*
 * Static helpers for Java object serialization, URL splitting and reflective getter calls.
 * String-form serialization is handed to SerializeContainer, while toByteArray and toObject
 * convert directly between objects and bytes through ObjectOutputStream and ObjectInputStream.
 * serializeIsEquals joins the two paths by comparing bytes taken from a serialized string with a
 * fresh serialization of an object.
 */
package jp.telroro.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;

import jp.telroro.common.AtareSysException;

public final class Sup {
	private Sup() {
	}

	/**
	 * Objectをシリアライズする
	 *
	 * @param obj
	 * @return シリアライズした文字列
	 * @throws AtareSysException
	 */
	public static String serialize(Object obj) throws AtareSysException {
		String encode = SerializeContainer.serialize(obj);
		return encode;
	}

	/**
	 * シリアライズした文字列をオブジェクトに復元する
	 * @param str
	 * @return 復元したオブジェクト
	 * @throws AtareSysException
	 */
	public static Object deserialize(String str) throws AtareSysException {
		Object obj = SerializeContainer.deserialize(str);
		return obj;
	}

	/**
	 * デシリアライズしなくてもバイト配列で合ってるか確認ができる<br>
	 *
	 * @param serializeString シリアライズした文字列
	 * @param obj 現在のオブジェクト
	 * @return バイト配列が一致すればtrue
	 * @throws AtareSysException
	 */
	public static boolean serializeIsEquals(String serializeString, Object obj) throws AtareSysException{
		// Compares raw bytes, so equal results need the same class, field values and serialization
		// form; no object is rebuilt.
		byte[] aobj = SerializeContainer.getBiteArray(serializeString);
		byte[] bobj = Sup.toByteArray(obj);
		if (! Arrays.equals(bobj, aobj)) {
			return false;
		}
		return true;
	}

	/**
	 * Returns null if writing fails, for example when obj or a field reachable from it is not
	 * Serializable.
	 */
	public static byte[] toByteArray(Object obj) {
		byte[] byteArray = null;
		ByteArrayOutputStream os = null;
		ObjectOutputStream oo = null;
		try {
			os = new ByteArrayOutputStream();
			oo = new ObjectOutputStream(os);
		    oo.writeObject(obj);
			byteArray = os.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (os != null) try { os.close(); } catch (IOException e) { e.printStackTrace(); }
			if (oo != null) try { oo.close(); } catch (IOException e) { e.printStackTrace(); }
		}
		return byteArray;
	}

	/**
	 * Returns null on a corrupt stream or a class that cannot be loaded, so callers cannot tell
	 * those cases apart from a stored null.
	 */
	public static Object toObject(byte[] bytes) {
		Object obj = null;
		ByteArrayInputStream bi = new ByteArrayInputStream(bytes);
		ObjectInputStream oi = null;
		try {
			oi = new ObjectInputStream(bi);
			obj = oi.readObject();
		} catch (IOException e) {
			return null;
		} catch (ClassNotFoundException e) {
			return null;
		} finally {
			if (oi != null) try { oi.close(); } catch (IOException ex) { ex.printStackTrace(); }
			if (bi != null) try { bi.close(); } catch (IOException ex) { ex.printStackTrace(); }
		}
		return obj;
	}

	/**
	 * URLを分割する
	 * @param url url
	 * @return 分割後
	 */
	public static HashMap<String, String> urlSplit(String url) {
		HashMap<String, String> hashmap = new HashMap<>();

		try {
			URL urlo = new URL(url);
			hashmap.put("protocol", urlo.getProtocol());
			hashmap.put("host", urlo.getHost());

			String path = urlo.getPath();
			// A leading "/" gives an empty first element, so for "/a/b/c.html" the parts are "",
			// "a", "b", "c.html", giving directory "/a/b" and file "c.html".
			String[] strs = path.split("/");
			String file = "";
			String dir = "";
			for (int i = 0; i < strs.length - 1; i++) {
				if (i > 0)
					dir = dir + "/" + strs[i];
				else
					dir = dir + strs[i];
			}
			// String.split drops trailing empty strings, so "/a/" gives directory "" and file "a",
			// and "/" gives an empty array with file left "".
			if (strs.length > 0)
				file = strs[strs.length - 1];

			hashmap.put("directory", dir);
			hashmap.put("file", file);
			hashmap.put("path", path);
			return hashmap;

		} catch (MalformedURLException e) {
			hashmap.put("protocol", "");
			hashmap.put("host", "");
			hashmap.put("directory", "");
			hashmap.put("file", "");
			hashmap.put("path", "");
		}
		return hashmap;
	}

	/**
	 * Builds the getter name from the field name, so "userName" calls getUserName(). Only public
	 * no-argument methods starting with "get" are found, and an empty fieldName throws
	 * StringIndexOutOfBoundsException.
	 */
	public static Object getFieldValueByName(Object object, String fieldName) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		if (object == null) return null;

		Class cls = object.getClass();

		final char firstChar = fieldName.charAt(0);
		final char uFirstChar = Character.toUpperCase(firstChar);
		final String getMethod = "get" + fieldName.replaceFirst(String.valueOf(firstChar), String.valueOf(uFirstChar));

		final Method method = cls.getMethod(getMethod);
		final Object objValue = method.invoke(object);
		return objValue;
	}

}
