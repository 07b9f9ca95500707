package org.wellarel.pd4ml;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

/**
 * Applies the settings of the config file named by the system property pd4ml.config.file: a
 * properties file of pd4ml.* keys, passed to PD4ML.setDynamicParams(). A handler class named by
 * pd4ml.config.handler.class may extend this one; with applyAtRender set, the settings are applied
 * at each render instead of at construction.
 */
public class PD4ConfigHandler {

	/**
	 * When false, apply is expected once at construction; when true, at each render.
	 */
	public boolean applyAtRender = false;

	protected Properties settings = new Properties();

	public void init(PD4ML pd4ml, String config) throws IOException {
		InputStream is = new FileInputStream(config);
		try {
			// Loads into the same Properties, so a second init merges files, with later keys
			// winning.
			settings.load(is);
		} finally {
			is.close();
		}
	}

	public void apply(PD4ML pd4ml) {
		// The settings are copied into a new map, so the handler's Properties are not the map that
		// is passed on.
		pd4ml.setDynamicParams(new HashMap(settings));
	}
}
