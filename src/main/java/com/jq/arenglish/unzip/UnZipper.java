/*
 * Delegates unzipping to the IUnZip strategy given at construction; with a null strategy,
 * doingUnZip does nothing and the callback is never called.
 */
package com.jq.arenglish.unzip;

import com.jq.arenglish.unzip.strg.IUnZip;

import java.io.File;
import java.io.IOException;

public class UnZipper {

    private IUnZip unziper;

    public UnZipper(IUnZip unziper) {
        super();
        this.unziper = unziper;
    }

    public void doingUnZip(File zipFile, String folderPath,
                           UnZipCallBack callback) throws IOException {
        if (unziper != null) {
            unziper.unZip(zipFile, folderPath, callback);
        }
    }
}
