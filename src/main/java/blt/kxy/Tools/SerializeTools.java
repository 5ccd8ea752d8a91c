/*
 * Converts Java-serializable objects to and from Base64 text, so an object can be passed around as
 * a plain string.
 */
package blt.kxy.Tools;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;

public class SerializeTools {
	/**
	 * 将对象序列化为字符串
	 */
	public static String SerializeToString(Object obj) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(obj);
		// Closing flushes the object stream's buffer into bos, so reading the bytes before this
		// step could miss data.
		oos.close();
		return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * 将字符串还原为对象
	 */
	public static Object StringToSerializeObject(String str) throws ClassNotFoundException, OptionalDataException, IOException {
		// Decoding uses the same NO_WRAP flag as encoding, so only strings made by
		// SerializeToString round-trip.
		ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.NO_WRAP)));
		try {
			return ois.readObject();
		} finally {
			ois.close();
		}
	}
}
