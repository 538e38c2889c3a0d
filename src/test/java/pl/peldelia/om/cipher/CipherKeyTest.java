package pl.peldelia.om.cipher;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.peldelia.om.model.service.TreeModel;
import pl.peldelia.om.utils.CipherKeyUtils;

class CipherKeyTest {

	@TempDir
	Path dir;

	@Test
	void projectKeyOutlivesSavingAndOpeningTheProperties() throws Exception {
		CipherKey key = new CipherKey(CipherKeyUtils.getKeyMaterial(), CipherKeyUtils.getInitVector());
		key.generate();
		TreeModel.getInstance().getProjectProperties().setProjectCipherKey(key);
		byte[] command = new KeyCipher(key).encrypt("req_restart".getBytes());
		File properties = dir.resolve("properties.xml").toFile();

		assertTrue(TreeModel.getInstance().saveProjectProperties(properties));
		assertArrayEquals(command, new KeyCipher(key).encrypt("req_restart".getBytes()));
		TreeModel.getInstance().loadProjectProperties(properties);

		CipherKey opened = TreeModel.getInstance().getProjectProperties().getProjectCipherKey();
		assertNotSame(key, opened);
		assertEquals("req_restart", new String(new KeyCipher(opened).decrypt(command)));
	}
}
