package org.wellarel.pd4ml;

import org.wellarel.cache.ResourceCache;

/**
 * Opaque holder of a PD4ML resource cache, so it can be handed from one PD4ML instance to another.
 */
public class PD4Cache {

	/**
	 * Null until set; this holder never creates a cache itself.
	 */
	private ResourceCache resourceCache;

	public ResourceCache getResourceCache() {
		return resourceCache;
	}

	public void setResourceCache(ResourceCache resourceCache) {
		this.resourceCache = resourceCache;
	}
}
