package com.dratetia.pixelot;

/**
 * Provides framework for injection
 */
public interface Injector {
	public <T> T get(Class<? extends T> clazz);

	/**
	 * BlurService casts its Context to Injector and calls this from its constructor.
	 */
	public <T> void inject(T obj);
}
