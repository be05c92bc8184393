// Stand-in for the maker's engine resource loader (com.welronix.system.ResourceLoader): opens files packaged as
// Android assets, by path relative to the assets root; null when missing.
package com.welronix.system;

import java.io.IOException;
import java.io.InputStream;

public class ResourceLoader {
	private static final ResourceLoader instance = new ResourceLoader();

	public static ResourceLoader getInstance() {
		return instance;
	}

	public InputStream loadResource(String path) {
		if (path == null) {
			return null;
		}
		try {
			return ConcreteApplication.getConcreteApplication().getAssets().open(path);
		} catch (IOException e) {
			return null;
		}
	}
}
