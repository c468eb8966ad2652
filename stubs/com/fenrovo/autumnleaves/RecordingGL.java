// A stand-in for the GPU: a GL10 and GL11ExtensionPack that draws nothing and records each call.
package com.fenrovo.autumnleaves;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

public class RecordingGL implements InvocationHandler {
	public final GL10 gl = (GL10)Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] {GL10.class, GL11ExtensionPack.class}, this);
	public final List<String> names = new ArrayList<>();
	public final List<Object[]> args = new ArrayList<>();
	private final String extensions;
	private static int lastId;

	public RecordingGL(String extensions) {
		this.extensions = extensions;
	}

	/** The arguments of each call of that name, in order. */
	public List<Object[]> calls(String name) {
		List<Object[]> found = new ArrayList<>();
		for (int i = 0; i < names.size(); i++) if (names.get(i).equals(name)) found.add(args.get(i));
		return found;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		names.add(method.getName());
		this.args.add(args);

		if (method.getName().startsWith("glGen")) {
			for (int i = 0; i < (int)args[0]; i++) {
				if (args[1] instanceof int[]) ((int[])args[1])[(int)args[2] + i] = ++lastId;
				else ((IntBuffer)args[1]).put(i, ++lastId);
			}
		}
		// Only GL_EXTENSIONS gives a string here, while real GL also names its vendor, renderer
		// and version.
		if (method.getName().equals("glGetString")) return (int)args[0] == GL10.GL_EXTENSIONS ? extensions : null;
		Class<?> type = method.getReturnType();
		// Other queries return 0 or false here, not the state real GL holds.
		return type == int.class ? 0 : type == boolean.class ? false : null;
	}
}
