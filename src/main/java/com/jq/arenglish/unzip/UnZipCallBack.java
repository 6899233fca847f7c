/*
 * Receives unzip progress counts, plus the type, book and section of that job.
 */
package com.jq.arenglish.unzip;

import com.jq.arenglish.bean.Section;

public interface UnZipCallBack {
    public void run(int max, int progress, String dirName);

    public void throwType(int type);

    public void throwBook(Object b);

    public void throwSection(Section section);
}
