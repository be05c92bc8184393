// Stand-in for the maker's engine blob store (com.welronix.system.saving.Store): named byte blobs kept as
// app-private files of the running activity.
package com.welronix.system.saving;

import com.welronix.system.ConcreteApplication;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class Store {
	private Store() {
	}

	private static File file(String name) {
		return new File(ConcreteApplication.getConcreteApplication().getFilesDir(), name);
	}

	public static synchronized void writeData(String name, byte[] data) {
		File target = file(name);
		File temp = new File(target.getPath() + ".tmp");
		try {
			Files.write(temp.toPath(), data);
			Files.move(temp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new RuntimeException("Cannot write " + target, e);
		}
	}

	// The bytes last written, or null when nothing was saved under that name.
	public static synchronized byte[] readData(String name) {
		File f = file(name);
		if (!f.isFile()) {
			return null;
		}
		try {
			return Files.readAllBytes(f.toPath());
		} catch (IOException e) {
			throw new RuntimeException("Cannot read " + f, e);
		}
	}
}
