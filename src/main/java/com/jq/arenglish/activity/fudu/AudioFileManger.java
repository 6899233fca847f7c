/*
 * Scans folders of MP3 files and turns them into ordered lists of Files, names or FileListBean
 * rows for a three-level catalogue. findFilesTitle takes a root folder and the Book list and
 * returns rows for subfolders whose name equals a Book's BSid and that directly hold MP3s.
 * findAudioTitle lists the MP3s in each row's folder as "U" rows. findThreeTitle maps each row's
 * MP3 path to a sibling folder of the same name and lists its MP3s as "P" rows. Each level's ids
 * continue after the last id of its input, each child row takes its parent's id as parentId, and
 * folder listings are ordered by paiXuFile before filtering.
 */
package com.jq.arenglish.activity.fudu;

import android.text.TextUtils;
import android.util.Log;

import com.jq.arenglish.bean.Book;
import com.jq.arenglish.bean.fudu.FileListBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AudioFileManger {
    public AudioFileManger() {
    }

    /**
     * 过滤文件名长度太小的，少于13
     */

    public List<File> filterFileName(List<File> mFiles) {
        // mFiles is changed in place and the same list object is returned; the inner removal pass
        // runs again for each index of the outer loop.
        for (int i = 0; i < mFiles.size(); i++) {

            for (int g = 0; g < mFiles.size(); g++) {
                if (mFiles.get(g).getName().length() < 13) {
                    mFiles.remove(g);

                }

            }
        }

        return mFiles;
    }

    /**
     * 获取文件名中从第三个字符到第一个"."之前的编号部分
     */

    public String getUnitNumber_Name(String name) {
        // Example: "u_001.mp3" gives substring(2, 5) = "001". A name with no "." makes indexOf
        // return -1, and substring then throws StringIndexOutOfBoundsException.
        int nameend = name.indexOf(".");
        return name.substring(2, nameend);
    }

    /**
     * 获取文件名中的 第几课 "001","002" 版本2的文件名 001 XXXXXXXXXXXXX.MP3
     */

    public String getUnitNumber(String name) {
        // Example: "001 Hello World.mp3" gives "001"; a name with no space comes back whole.
        String[] words = name.split(" ");

        return words[0];
    }

    /**
     * 获取文件名中的 课程名字，
     */

    public String getUnitName(String name) {
        // Joins every token after the first, each followed by a space. The result keeps a trailing
        // space; spaces at the end of the name are dropped, runs inside it stay.
        String[] words = name.split(" ");
        StringBuilder unitName = new StringBuilder();
        for (int i = 0; i < words.length; i++) {
            if (i != 0) {
                unitName.append(words[i] + " ");
            }
        }
        return unitName.toString();
    }

    /**
     *
     * 文件名排序,((001, 上  010 下一页))
     */
    public static List<String> paixu(List<File> filenames) {
        // Returns bare file names, not paths, ordered by the text before the first space of each
        // name.
        List<String> pfiles = new ArrayList<>();
        /**
         * 设置成实体类之后，可以按照bean里面的值进行排序
         *
         */
        List<com.jq.arenglish.bean.fudu.Audio> Audios = new ArrayList<>();
        String file;
        String danyuan[];
        for (int i = 0; i < filenames.size(); i++) {
            file = filenames.get(i).getName();
            // The first token is the sort key, and the full name is kept for the output.
            danyuan = file.split(" ");
            if (danyuan.length > 0) {
                Audios.add(new com.jq.arenglish.bean.fudu.Audio(danyuan[0], file));
            }
        }
        Collections.sort(Audios, new java.util.Comparator<com.jq.arenglish.bean.fudu.Audio>() {
            @Override
            public int compare(com.jq.arenglish.bean.fudu.Audio lhs, com.jq.arenglish.bean.fudu.Audio rhs) {
                if (lhs != null && rhs != null) {
                    // Shorter keys sort first, and keys of equal length fall back to
                    // String.compareTo, so number keys order by value. For example, "9", "10" and
                    // "010" come out in that order because their lengths 1, 2 and 3 decide before
                    // the text does.
                    if (lhs.getUnit().length() > rhs.getUnit().length()) {
                        return 1;
                    } else if (lhs.getUnit().length() < rhs.getUnit().length()) {
                        return -1;
                    } else if (lhs.getUnit().compareTo(rhs.getUnit()) > 0) {
                        return 1;
                    } else if (lhs.getUnit().compareTo(rhs.getUnit()) < 0) {
                        return -1;
                    } else if (lhs.getUnit().compareTo(rhs.getUnit()) == 0) {
                        return 0;
                    }
                    return 0;
                }

                // A null on either side makes this compare return -1.
                return -1;
            }
        });

        for (int g = 0; g < Audios.size(); g++) {
            pfiles.add(Audios.get(g).getName());

        }
        return pfiles;
    }


    /**
     * 查找文件夹下面的所有文件夹【不是所有的mp3文件】
     * 此方法是读取指定文件夹中的一级目录【获取子文件夹】,不递归获取mp3文件
     */
    public static List<File> findFiles(File path, List<Book> bookinfo) {
        // Only first-level entries are checked: a directory is kept when its name equals the BSid
        // of a Book. It is added once for each matching Book, so duplicate BSids give duplicate
        // entries, and a missing path gives an empty list.
        List<File> tfiles = new ArrayList<File>();
        if (path.exists() && path.isDirectory()) {
            File[] files = path.listFiles();
            // 所有子目录
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    File getfile = files[i];
                    for (int g = 0; g < bookinfo.size(); g++) {
                        if (TextUtils.equals(getfile.getName(), bookinfo.get(g).getBSid())) {
                            if (getfile != null && getfile.isDirectory()) {
                                tfiles.add(getfile);
                            }
                        }
                    }
                }
            }
        }

        return tfiles;
    }

    /**
     * 读取sd卡中文件夹的MP3文件
     */
    public static void findAudio(List<File> list, File path) throws StackOverflowError {
        if (path.exists()) {
            if (path.isDirectory()) {
                // listFiles() returns null on an unreadable directory, which is skipped. Deep
                // trees recurse once per level.
                File[] sfs = path.listFiles();
                if (sfs != null) {
                    for (File sf : sfs) {
                        findAudio(list, sf);
                    }
                }
            } else {
                String fname = path.getName();
                // Only names ending in ".mp3" or ".MP3" that are at least 13 characters long,
                // extension included, are collected; a mixed-case ending such as ".Mp3" is
                // skipped.
                if ((fname.endsWith(".mp3") || fname.endsWith(".MP3")) && fname.length() >= 13) {
                    list.add(path);
                }
            }
        }
    }

    /**
     * 读取sd卡中文件夹的MP3文件 ,不递归
     */
    public static List<File> findAudio6(File path) throws StackOverflowError {

        String fname;
        List<File> files = new ArrayList<>();
        // A path that is missing or not a readable directory makes listFiles() return null: no
        // files.
        File[] sfs = path != null ? path.listFiles() : null;
        if (sfs != null) {
            for (File sf : sfs) {
                fname = sf.getName();
                if ((fname.endsWith(".mp3") || fname.endsWith(".MP3")) && fname.length() >= 13) {
                    files.add(sf);
                }
            }
        }
        return files;
    }


    /**
     * 在指定文件夹查找 以(001)开头为句子，
     */
    public static void findAudio2(List<File> list, File path, String name) throws StackOverflowError {
        // Walks the whole tree like findAudio, but keeps MP3s whose name starts with the given
        // prefix and applies no length limit.
        if (path.exists()) {
            if (path.isDirectory()) {
                File[] sfs = path.listFiles();
                if (sfs != null) {
                    for (File sf : sfs) {
                        findAudio2(list, sf, name);
                    }
                }
            } else {
                if ((path.getName().endsWith(".mp3") || path.getName().endsWith(".MP3")) && path.getName().startsWith(name)) {
                    list.add(path);
                }
            }
        }
    }

    /**
     * SD卡上面的所有的Mp3文件目录
     */
    public static List<FileListBean> findFilesTitle(String parentPath, List<Book> bookinfo) {
        // parentPath is joined to child names without a separator, so it must end with "/" for
        // isFileMp3 and resourcePath to name the child folder.
        File path = new File(parentPath);
        List<FileListBean> tfiles = new ArrayList<FileListBean>();
        int currentIndex = 0;
        String resourcePath = "";
        if (path.exists() && path.isDirectory()) {
            // If listFiles returns null, paiXuFile returns null too, and the result stays empty.
            File[] sortedFiles = paiXuFile(path.listFiles());
            // 所有子目录
            if (sortedFiles != null) {
                for (int i = 0; i < sortedFiles.length; i++) {
                    File getfile = sortedFiles[i];
                    for (int g = 0; g < bookinfo.size(); g++) {
                        // A child is kept when it directly holds an MP3, its name equals a Book's
                        // BSid and it is a directory; the MP3 check runs once per Book inside the
                        // inner loop.
                        if (isFileMp3(parentPath + getfile.getName())) {
                            if (TextUtils.equals(getfile.getName(), bookinfo.get(g).getBSid())) {
                                if (getfile.isDirectory()) {
                                    // Ids start at 1 and rise by one for each kept row. These rows
                                    // get parentId 0 and type "0", and the Book's name becomes the
                                    // title.
                                    ++currentIndex;
                                    resourcePath = parentPath + getfile.getName();
                                    FileListBean fileBean = new FileListBean(currentIndex, 0, bookinfo.get(g).getBName(), resourcePath, "0");
                                    Log.e("++++++++ 第一层数据 ", fileBean.toString());
                                    tfiles.add(fileBean);
                                }
                            }
                        }

                    }
                }
            }

        }

        return tfiles;
    }

    /**
     * 判断该文件夹是否有MP3文件
     */
    public static boolean isFileMp3(String mpPath) {
        // Looks only at the direct children and does not search subfolders. A missing path or a
        // plain file makes listFiles return null, which gives false.
        File pathMp3 = new File(mpPath);
        File[] fileAll = pathMp3.listFiles();
        if (fileAll != null) {
            for (int i = 0; i < fileAll.length; i++) {
                File getfile = fileAll[i];
                String fname = getfile.getName();
                if (fname.endsWith(".mp3") || fname.endsWith(".MP3")) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * 在指定单元文件下查找 以xxx开头为句子，
     */
    public static List<FileListBean> findThreeTitle(List<FileListBean> uTitles) throws StackOverflowError {
        List<FileListBean> partsFiles = new ArrayList<>();
        if (uTitles != null && uTitles.size() > 0) {
            // New ids continue after the id of the last input row. For example, if that id is 7,
            // the first copied row gets 8 and its MP3s get 9, 10 and so on; the counter carries on
            // across all inputs.
            int endIndex = uTitles.get(uTitles.size() - 1).get_id();
            int parentId;
            for (int i = 0; i < uTitles.size(); i++) {
                String parentPath = uTitles.get(i).getPath();
                // Example: "/sd/book/Unit 1.mp3" gives path_p "/sd/book/" and partPath "Unit1",
                // with spaces removed, so the parts folder is "/sd/book/Unit1". The path needs a
                // "." after its last "/", otherwise substring throws.
                String path_p = parentPath.substring(0, parentPath.lastIndexOf("/") + 1);
                String partPath = parentPath
                        .substring(parentPath.lastIndexOf("/") + 1,
                                parentPath.lastIndexOf("."))
                        .replaceAll(" ", "");
                if (partPath.contains("'")) {
                    // Each apostrophe becomes "_1", so "Let's Go.mp3" maps to the folder
                    // "Let_1sGo".
                    partPath = partPath.replace("'", "_1");
                }
                String partsPath = path_p + partPath;
                parentId = uTitles.get(i).get_id();
                Log.e("++++++++ partsPath = ", partsPath);
                File path = new File(partsPath);
                endIndex = endIndex + 1;
                // The input row is copied with a fresh id and its own old id as parentId. The copy
                // comes before its MP3 rows in the result, and they all share that parentId.
                FileListBean unitBean = new FileListBean(endIndex, parentId,
                        uTitles.get(i).getName(), uTitles.get(i).getPath(),
                        uTitles.get(i).getType());
                partsFiles.add(unitBean);
                // A missing parts folder makes listFiles return null, so only the copied row is
                // added for it.
                if (path != null) {
                    File[] sortedFiles = paiXuFile(path.listFiles());
                    if (sortedFiles != null) {
                        for (int j = 0; j < sortedFiles.length; j++) {
                            String fname = sortedFiles[j].getName();
                            if ((fname.endsWith(".mp3") || fname.endsWith(".MP3")) && fname.length() >= 13) {
                                // The title is the name without its extension; "001 Hello.mp3"
                                // gives "001 Hello".
                                String title = fname.substring(0, fname.lastIndexOf("."));
                                endIndex = endIndex + 1;
                                FileListBean fileBean = new FileListBean(endIndex, parentId, title,
                                        partsPath + "/" + fname, "P");
                                Log.e("++++++++ 第三层数据 ", fileBean.toString());
                                partsFiles.add(fileBean);
                            }
                        }
                    }
                }
            }

        }
        return partsFiles;
    }

    /**
     * Mp3文件排序(001, 上  010 下一页)
     */
    public static File[] paiXuFile(File[] filenames) {
        // Returns null for a null or empty array. Otherwise it returns a new array of the same
        // length holding new File objects built from the sorted path strings.
        File[] files = null;
        if (filenames != null && filenames.length > 0) {
            files = new File[filenames.length];
            List<com.jq.arenglish.bean.fudu.Audio> Audios = new ArrayList<>();
            String file;
            String danyuan[];
            for (int i = 0; i < filenames.length; i++) {
                // The key is cut from the full path string, not the bare name, so it runs up to
                // the first space with the directory included: "/sd/b/001 Hi.mp3" keys on
                // "/sd/b/001". Siblings share that prefix, so the length-then-text order still
                // puts "9 x" before "10 x". If the directory name holds a space, all siblings get
                // the same key and Collections.sort, being stable, keeps the listing order.
                file = filenames[i].toString();
                danyuan = file.split(" ");
                if (danyuan.length > 0) {
                    Audios.add(new com.jq.arenglish.bean.fudu.Audio(danyuan[0], file));
                    Log.e("---------", "danyuan[0]" + danyuan[0]);
                    Log.e("---------", "file" + file);
                }
            }
            Collections.sort(Audios, new java.util.Comparator<com.jq.arenglish.bean.fudu.Audio>() {
                @Override
                public int compare(com.jq.arenglish.bean.fudu.Audio lhs, com.jq.arenglish.bean.fudu.Audio rhs) {
                    if (lhs != null && rhs != null) {
                        if (lhs.getUnit().length() > rhs.getUnit().length()) {
                            return 1;
                        } else if (lhs.getUnit().length() < rhs.getUnit().length()) {
                            return -1;
                        } else if (lhs.getUnit().compareTo(rhs.getUnit()) > 0) {
                            return 1;
                        } else if (lhs.getUnit().compareTo(rhs.getUnit()) < 0) {
                            return -1;
                        } else if (lhs.getUnit().compareTo(rhs.getUnit()) == 0) {
                            return 0;
                        }
                        return 0;
                    }

                    return -1;
                }
            });

            for (int g = 0; g < Audios.size(); g++) {
                // Slots are filled in sorted order, using the same comparator as paixu.
                files[g] = new File(Audios.get(g).getName());
            }
        }
        return files;
    }


    /**
     * 在指定课时文件(第一单元)下查找 以xx开头为单元
     */
    public static List<FileListBean> findAudioTitle(List<FileListBean> pTitles) throws StackOverflowError {
        List<FileListBean> unitsFiles = new ArrayList<>();
        FileListBean fileBean;
        if (pTitles != null && pTitles.size() > 0) {
            // Ids continue after the last input row's id and keep rising across all folders, so
            // each new row gets a distinct id above that value.
            int endIndex = pTitles.get(pTitles.size() - 1).get_id();
            int parentId;
            String parentPath, title, fname;

            for (int i = 0; i < pTitles.size(); i++) {
                parentPath = pTitles.get(i).getPath();
                parentId = pTitles.get(i).get_id();
                // A parent path that names a file or nothing makes listFiles return null and adds
                // no rows.
                File path = new File(parentPath);
                if (path != null) {
                    File[] sortedFiles = paiXuFile(path.listFiles());
                    if (sortedFiles != null) {
                        for (int j = 0; j < sortedFiles.length; j++) {
                            File getfile = sortedFiles[j];
                            fname = getfile.getName();
                            if ((fname.endsWith(".mp3") || fname.endsWith(".MP3")) && fname.length() >= 13) {
                                endIndex = endIndex + 1;
                                // The title runs from after the first "_" to the first ".", so
                                // "U1_Hello.mp3" gives "Hello". With no "_", indexOf returns -1
                                // and the title starts at the beginning of the name; a "." before
                                // the first "_" makes substring throw.
                                title = fname.substring(fname.indexOf("_") + 1, fname.indexOf("."));
                                // The child path joins parentPath and the file name with "/".
                                fileBean = new FileListBean(endIndex, parentId, title, parentPath + "/" + fname, "U");
                                Log.e("++++++++ 第二层数据 ", fileBean.toString());
                                unitsFiles.add(fileBean);
                            }
                        }
                    }

                }
            }

        }

        return unitsFiles;
    }




}
