// Stand-in for xUtils 2.x (com.lidroid.xutils), written from this project's callers.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Fills the @ViewInject fields declared by the handler's own class (not its superclasses) and wires
 * its @OnClick(View) and @OnItemClick(AdapterView, View, int, long) methods. Ids not found are skipped.
 */
public class ViewUtils {

	public static void inject(Activity activity) {
		inject(activity, activity.getWindow().getDecorView());
	}

	public static void inject(final Object handler, View view) {
		Class<?> type = handler.getClass();
		try {
			for (Field f : type.getDeclaredFields()) {
				ViewInject inject = f.getAnnotation(ViewInject.class);
				View v = inject == null ? null : view.findViewById(inject.value());
				if (v != null) {
					f.setAccessible(true);
					f.set(handler, v);
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		// Only @OnClick and @OnItemClick are wired here, whereas xUtils also wires its other event
		// annotations, such as @OnLongClick.
		for (final Method m : type.getDeclaredMethods()) {
			m.setAccessible(true);
			OnClick onClick = m.getAnnotation(OnClick.class);
			for (int id : onClick == null ? new int[0] : onClick.value()) {
				View v = view.findViewById(id);
				if (v != null) {
					v.setOnClickListener(clicked -> call(m, handler, clicked));
				}
			}
			OnItemClick onItemClick = m.getAnnotation(OnItemClick.class);
			for (int id : onItemClick == null ? new int[0] : onItemClick.value()) {
				View v = view.findViewById(id);
				if (v instanceof AdapterView) {
					((AdapterView<?>) v).setOnItemClickListener(
							(parent, item, position, rowId) -> call(m, handler, parent, item, position, rowId));
				}
			}
		}
	}

	private static void call(Method m, Object handler, Object... args) {
		try {
			m.invoke(handler, args);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new RuntimeException(cause);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
