package com.jq.arenglish.unzip.strg;

import com.jq.arenglish.unzip.UnZipCallBack;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Extracts every entry of the zip into descDir. After each entry the callback gets
 * run(entries, entries done, descDir); a broken zip reports progress -1, a read or write
 * failure -2.
 */
public class DefaultUnziper implements IUnZip {
    public static final int ERROR_ZIPEXCEPTION = -1;
    public static final int ERROR_IOEXCEPTION = -2;

    @Override
    public void unZip(File zipFile, String descDir, UnZipCallBack back) throws IOException {
        int max = 0;
        ZipFile zip = null;
        try {
            zip = new ZipFile(zipFile);
            max = zip.size();
            File dir = new File(descDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            int progress = 0;
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    out.getParentFile().mkdirs();
                    InputStream in = zip.getInputStream(entry);
                    OutputStream os = new BufferedOutputStream(new FileOutputStream(out));
                    byte[] buf = new byte[8192];
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        os.write(buf, 0, len);
                    }
                    os.close();
                    in.close();
                }
                progress++;
                back.run(max, progress, descDir);
            }
        } catch (ZipException e) {
            e.printStackTrace();
            back.run(max, ERROR_ZIPEXCEPTION, descDir);
        } catch (IOException e) {
            e.printStackTrace();
            back.run(max, ERROR_IOEXCEPTION, descDir);
        } finally {
            if (zip != null) {
                zip.close();
            }
        }
    }
}
