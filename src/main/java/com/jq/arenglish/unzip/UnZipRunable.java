/*
 * Holds one unzip job (zip path, target folder, UnZipper and callback) for an executor to run
 * later. The constructors that take a book pass type, book and section to the callback right away,
 * on the constructing thread. The callback therefore holds them before run starts reporting
 * progress. run hands the zip file to the UnZipper; an IOException is only printed, and the
 * callback hears nothing of it.
 */
package com.jq.arenglish.unzip;

import com.jq.arenglish.bean.Section;

import java.io.File;
import java.io.IOException;

public class UnZipRunable implements Runnable {

    private String zip_path;
    private String folderPath;
    private UnZipper unZipper;
    private UnZipCallBack callBack;
    private int type;
    private Section section;
    private Object book;

    /**
     * This constructor makes no throw calls, so the callback receives no book, type or section.
     */
    public UnZipRunable(String zip_path, String folderPath,
                        UnZipper unZipper, UnZipCallBack callBack) {
        this.zip_path = zip_path;
        this.folderPath = folderPath;
        this.unZipper = unZipper;
        this.callBack = callBack;
    }


    public UnZipRunable(String zip_path, String folderPath,
                        UnZipper unZipper, UnZipCallBack callBack, Object book, Section section, int type) {
        this.zip_path = zip_path;
        this.folderPath = folderPath;
        this.unZipper = unZipper;
        this.callBack = callBack;
        this.book = book;
        this.section = section;
        this.type = type;
        this.callBack.throwType(type);
        this.callBack.throwBook(book);
        this.callBack.throwSection(section);
    }

    public UnZipRunable(String zip_path, String folderPath,
                        UnZipper unZipper, UnZipCallBack callBack, Object book, int type) {
        this.zip_path = zip_path;
        this.folderPath = folderPath;
        this.unZipper = unZipper;
        this.callBack = callBack;
        this.book = book;
        this.type = type;
        this.callBack.throwType(type);
        this.callBack.throwBook(book);
        // section is never assigned in this constructor, so throwSection always gets null here.
        this.callBack.throwSection(section);
    }

    @Override
    public void run() {
        File zipFile = new File(zip_path);
        try {
            unZipper.doingUnZip(zipFile, folderPath, callBack);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
