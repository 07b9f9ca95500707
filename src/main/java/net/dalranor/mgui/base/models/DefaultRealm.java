package net.dalranor.mgui.base.models;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.jface.databinding.swt.DisplayRealm;
import org.eclipse.swt.widgets.Display;

/**
 * Realm of the display thread, made the default realm so the bean observables of the models
 * (observed with the default realm) live on the thread of the windows that bind them.
 */
public class DefaultRealm extends Realm {

	private final Realm m_default;

	public DefaultRealm() {
		m_default = DisplayRealm.getRealm(Display.getDefault());
		// Building one of these makes it the default realm for the whole program from then on.
		setDefault(this);
	}

	@Override
	public boolean isCurrent() {
		// It is current only on the display thread of the default display.
		return m_default.isCurrent();
	}

	@Override
	public void asyncExec(Runnable runnable) {
		m_default.asyncExec(runnable);
	}
}
