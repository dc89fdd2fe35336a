// Stand-in for afinal's FinalActivity (afinal is served by no registry): fills @ViewInject
// fields from a view tree and binds their click and item-click handlers by method name.
package net.tsz.afinal;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import net.tsz.afinal.annotation.view.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FinalActivity extends Activity {

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		initInjectedView(this);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		initInjectedView(this);
	}

	public static void initInjectedView(Activity activity) {
		initInjectedView(activity, activity.getWindow().getDecorView());
	}

	public static void initInjectedView(Object injectedSource, View sourceView) {
		for (Class<?> c = injectedSource.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null)
					continue;
				View view = sourceView.findViewById(inject.id());
				if (view == null)
					continue;
				try {
					field.setAccessible(true);
					field.set(injectedSource, view);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
				if (!inject.click().isEmpty())
					view.setOnClickListener(v -> invoke(injectedSource, inject.click(),
							new Class<?>[] { View.class }, v));
				if (!inject.itemClick().isEmpty() && view instanceof AdapterView)
					((AdapterView<?>) view).setOnItemClickListener((parent, v, position, id) -> invoke(
							injectedSource, inject.itemClick(),
							new Class<?>[] { AdapterView.class, View.class, int.class, long.class },
							parent, v, position, id));
			}
		}
	}

	private static void invoke(Object target, String name, Class<?>[] types, Object... args) {
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Method method = c.getDeclaredMethod(name, types);
				method.setAccessible(true);
				method.invoke(target, args);
				return;
			} catch (NoSuchMethodException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			} catch (InvocationTargetException e) {
				Throwable cause = e.getCause();
				if (cause instanceof RuntimeException)
					throw (RuntimeException) cause;
				throw new RuntimeException(cause);
			}
		}
		throw new RuntimeException("no method " + name + " on " + target.getClass().getName());
	}
}
