/*
 * Holds one process-wide Context. getContext returns null until init is called, and init stores
 * the application context when there is one, else the given context.
 */
package unnamed;

import android.content.Context;

/**
 * 保存SDK初始化时的应用Context（单例）。
 */
public final class ContextRegistry {

	private static ContextRegistry instance = null;

	private Context context = null;

	public static synchronized ContextRegistry getInstance() {
		if (instance == null) {
			instance = new ContextRegistry();
		}
		return instance;
	}

	public final void init(Context context) {
		Context app = context.getApplicationContext();
		this.context = app != null ? app : context;
	}

	public final Context getContext() {
		return context;
	}
}
