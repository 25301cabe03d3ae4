/*
 * Deep-copies an object by writing it with Java serialization to an in-memory buffer and reading
 * it back.
 */
package com.renmetor.launcher.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class CommonUtil {

	public static final String TAG = "CommonUtil";

	public static Object deepCopy(Object obj) {
		Object copyObject = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(obj);
			ByteArrayInputStream bis = new ByteArrayInputStream(
					bos.toByteArray());
			ObjectInputStream ois = new ObjectInputStream(bis);
			// Every object reachable from obj must be Serializable. On any failure the exception
			// is logged and null is returned, and a null obj copies to null.
			copyObject = ois.readObject();
		} catch (Exception e) {
			LetvLog.d(TAG, " CommonUtil deepObject exception " + e);
		}
		return copyObject;
	}

}
