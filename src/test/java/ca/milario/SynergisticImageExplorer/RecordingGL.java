package ca.milario.SynergisticImageExplorer;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * The tests' GL device: records each call with its arguments, names textures 1, 2, ... and
 * answers glReadPixels with the pixels it is given.
 */
class RecordingGL implements InvocationHandler {
	final List<Object[]> calls = new ArrayList<>();
	final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] { GL10.class }, this);
	int[] pixels = new int[0];

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		if (method.getName().equals("glGenTextures")) {
			// glGenTextures(n, names, offset) fills names from offset with 1 to n; every call
			// restarts at 1.
			for (int i = 0; i < (int) args[0]; i++) {
				((int[]) args[1])[(int) args[2] + i] = i + 1;
			}
		} else if (method.getName().equals("glReadPixels")) {
			((IntBuffer) args[6]).put(pixels);
		}
		List<Object> call = new ArrayList<>();
		call.add(method.getName());
		// A proxy gets null args for methods without parameters.
		if (args != null) {
			call.addAll(Arrays.asList(args));
		}
		calls.add(call.toArray());
		// A proxy may not return null where the type is int, so int calls like glGetError answer
		// 0.
		return method.getReturnType() == int.class ? 0 : null;
	}

	/** The arguments of the last call to the named method. */
	Object[] last(String name) {
		for (int i = calls.size() - 1; i >= 0; i--) {
			if (calls.get(i)[0].equals(name)) {
				return calls.get(i);
			}
		}
		return null;
	}
}
