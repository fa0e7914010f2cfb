/*
 * A HashMap whose put ignores keys already present, keeping the first value stored for each key.
 */
package jp.telroro.cloudbiz.util;

import java.util.HashMap;

//既に存在するキーは上書きしないHashMap
public class CHashMap<K, O> extends HashMap<K, O> {
	private static final long serialVersionUID = -2141460474734612935L;

	public CHashMap(){
	}
	
	public static void main(String[] argv){
		new CHashMap<String,String>();
	}

	@Override
	public O put(K key, O object) {
		if( super.containsKey(key) ){
			// An existing key leaves the map unchanged, and the rejected argument comes back
			// instead of the stored value.
			return object;
		}
		return super.put(key, object);
	}

}
