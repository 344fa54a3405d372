package com.wellara.trivia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The RN bundle update unpacks its zip through ZipUtils. */
public class ZipUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File zip(String... namesAndTexts) throws IOException {
        File f = tmp.newFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f))) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndTexts[i]));
                out.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return f;
    }

    @Test
    public void unzipWritesNestedEntries() throws IOException {
        File out = new File(tmp.getRoot(), "rn_cache");
        ZipUtils.unzip(zip("index.bundle", "bundle", "assets/img/a.png", "png"), out.getPath());
        assertEquals("bundle", new String(Files.readAllBytes(new File(out, "index.bundle").toPath()), StandardCharsets.UTF_8));
        assertEquals("png", new String(Files.readAllBytes(new File(out, "assets/img/a.png").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void unzipRefusesEntriesOutsideTheTarget() throws IOException {
        File out = new File(tmp.getRoot(), "rn_cache");
        try {
            ZipUtils.unzip(zip("../evil.txt", "x"), out.getPath());
            fail("entry outside the target was written");
        } catch (IOException expected) {
            assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
        }
    }
}
