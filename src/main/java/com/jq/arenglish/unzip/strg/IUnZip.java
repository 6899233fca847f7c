/*
 * Declares how a zip file is extracted into a target directory, with results reported through a
 * callback.
 */
package com.jq.arenglish.unzip.strg;

import com.jq.arenglish.unzip.UnZipCallBack;

import java.io.File;
import java.io.IOException;

public interface IUnZip {
    void unZip(File zipFile, String descDir, UnZipCallBack back) throws IOException;
}
