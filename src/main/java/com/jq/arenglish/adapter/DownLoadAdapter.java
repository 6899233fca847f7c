/*
 * Backs a list of book sections with rows that start, pause, resume and delete each section's zip
 * download, and that hand finished zips to UnZipService for extraction. getView binds each Section
 * to a ViewHolder and attaches a MyDownLoadListener to the section's DownloadInfo, so download
 * callbacks redraw that holder. A button click first checks the user's comma-separated roles
 * against the section role, then acts on the DownloadInfo state. downLoad adds the task to the
 * shared DownloadManager, while DeleteTask removes the task and deletes matching media files off
 * the UI thread. The optional onDeleteListener hears about each confirmation dialog and about the
 * start and finish of each delete.
 */
package com.jq.arenglish.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jq.arenglish.R;
import com.jq.arenglish.bean.Book;
import com.jq.arenglish.bean.Section;
import com.jq.arenglish.bean.User;
import com.jq.arenglish.config.Config;
import com.jq.arenglish.config.GreenDaoManage;
import com.jq.arenglish.config.PathConfig;
import com.jq.arenglish.config.ScreenManager;
import com.jq.arenglish.dao.BookDao;
import com.jq.arenglish.dao.DaoSession;
import com.jq.arenglish.dao.SectionDao;
import com.jq.arenglish.unzip.UnZipService;
import com.jq.arenglish.widget.MyDiaBuilder;
import com.tools.httputils.download.download.DownloadInfo;
import com.tools.httputils.download.download.DownloadManager;
import com.tools.httputils.download.listener.DownloadListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.Query;

public class DownLoadAdapter extends BaseAdapter {
    private String tag = getClass().getSimpleName();
    private Context context;
    private List<Section> list;
    private LayoutInflater inflater;
    private DownloadManager downloadManager;
    private ScreenManager smg;//屏幕适配
    private DaoSession daoSession;
    private User user;
    /**
     * Used in the book query in the constructor and sent as the "bookid" extra to UnZipService.
     */
    private String bid;
    private BookDao bookDao;
    private SectionDao sectionDao;
    private Book book;
    //临时存储已下载完成并开始解压的章节
    private List<Section> tempList=new ArrayList<Section>();

    /**
     * Optional: every use checks it for null first, so the adapter works without one.
     */
    private onDeleteListener onDeleteListener;

    /**
     * Loads the first stored book matching this user id and bid; if no row matches, book stays
     * null.
     */
    public DownLoadAdapter(Context context, List<Section> list, DownloadManager downloadManager, User user,String bid) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
        this.downloadManager = downloadManager;
        this.user = user;
        this.bid=bid;
        smg = new ScreenManager(context);
        daoSession = GreenDaoManage.getInstance(context).getSession();
        bookDao = daoSession.getBookDao();
        sectionDao=daoSession.getSectionDao();
        // The query calls user.getId(), so user must not be null. When several rows match, the
        // first is kept.
        Query<Book> query = bookDao.queryBuilder().where(BookDao.Properties.UId.eq(user.getId()), BookDao.Properties.BSid.eq(bid)).build();
        List<Book> bs = query.list();
        if (bs.size() > 0) {
            book = bs.get(0);
        }
    }


    @Override
    public int getCount() {
        // The adapter keeps the caller's list itself, not a copy, so it must be non-null, and
        // changes to it show after notifyDataSetChanged.
        return list.size();
    }

    @Override
    public Section getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, so an id changes when the list is reordered.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        Section section = list.get(i);
        ViewHolder viewHolder;
        // Rows are recycled: a reused view keeps its ViewHolder in the tag, and setBean below
        // rebinds it to this position's section.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_download, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.setBean(section);
        // Type "2" is the code that DeleteTask treats as audio (音频), so the label gets the (音频)
        // prefix.
        if (TextUtils.equals(section.getType(), "2")) {
            viewHolder.tv_sname.setText("(音频)" + getUnitName(section.getSName()));
        } else {
            viewHolder.tv_sname.setText(getUnitName(section.getSName()));
        }
        // Each bind creates a fresh listener tagged with the current holder. With recycled rows,
        // progress callbacks then redraw the holder that now shows this section.
        DownloadInfo downloadInfo = section.getDownloadInfo();
        if (downloadInfo != null) {
            MyDownLoadListener myDownLoadListener = new MyDownLoadListener(section);
            myDownLoadListener.setUserTag(viewHolder);
            downloadInfo.setListener(myDownLoadListener);
        }

        // The holder itself handles clicks, so a click acts on whatever section the holder was
        // last bound to.
        viewHolder.btn_download.setOnClickListener(viewHolder);
        viewHolder.rl_all.setOnLongClickListener(viewHolder);
        return convertView;
    }

    /**
     * Keeps the text from the first "Unit" onward, or else from the first "Lesson". Otherwise the
     * name is returned unchanged. Example: "Book 1 Unit 3 Hello" gives "Unit 3 Hello". A null name
     * throws NullPointerException at contains.
     */
    public static String getUnitName(String oldunit) {
        //截取UnitName
        String unit = oldunit;
        if (oldunit.contains("Unit")) {
            int index = oldunit.indexOf("Unit");
            unit = oldunit.substring(index, oldunit.length());
        } else if (oldunit.contains("Lesson")) {
            int index = oldunit.indexOf("Lesson");
            unit = oldunit.substring(index, oldunit.length());
        }
        return unit;
    }

    /**
     * Holds the row's views and the section currently bound. It also handles the button click and
     * the long press, so both act on the latest bound section and its cached DownloadInfo.
     */
    class ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private Section section;
        private DownloadInfo downloadInfo;
        private RelativeLayout rl_all, rl_jd;
        private TextView tv_sname;
        private Button btn_download;
        private ProgressBar pb;

        public ViewHolder(View convertView) {
            rl_all = (RelativeLayout) convertView.findViewById(R.id.rl_all);
            rl_jd = (RelativeLayout) convertView.findViewById(R.id.rl_jd);
            tv_sname = (TextView) convertView.findViewById(R.id.tv_sname);
            btn_download = (Button) convertView.findViewById(R.id.btn_download);
            pb = (ProgressBar) convertView.findViewById(R.id.progressBar_download);

            //屏幕适配
            fitScreen();
        }

        /**
         * Called once per inflated view and not on rebind, because the sizes do not depend on the
         * section.
         */
        private void fitScreen() {
            smg.RelativeLayoutParams(rl_all, 0, 110, 0, 27, 27, 0);
            smg.RelativeLayoutParams(rl_jd, 510, 70, 0, 0, 0, 0);
            smg.RelativeLayoutParams(pb, 510, 0, 0, 0, 0, 0);
            smg.RelativeLayoutParams(btn_download, 140, 75, 0, 0, 0, 0);
        }

        /**
         * Caches the section's DownloadInfo at bind time. When downLoad attaches a new
         * DownloadInfo, it calls notifyDataSetChanged so that getView rebinds and this cache is
         * refreshed.
         */
        public void setBean(Section section) {
            this.section = section;
            downloadInfo = section.getDownloadInfo();
            refreshUI();
        }

        /**
         * Redraws the button and progress bar from the cached DownloadInfo. Without one, the row
         * shows an unstarted download at 0 of 100. With one, the button label and background
         * follow the state code.
         */
        public void refreshUI() {
            if (downloadInfo == null) {
                pb.setVisibility(View.VISIBLE);
                btn_download.setBackgroundResource(R.drawable.btn_down_selector);
                btn_download.setText("下载");
                pb.setMax(100);
                pb.setProgress(0);
            } else {
                // 0:未开始 1:等待 2:下载中 3:暂停 4:完成 5:出错
                switch (downloadInfo.getState()) {
                    case 0:
                        pb.setVisibility(View.VISIBLE);
                        btn_download.setBackgroundResource(R.drawable.btn_down_selector);
                        btn_download.setText("下载");
                        break;
                    case 1:
                        pb.setVisibility(View.VISIBLE);
                        btn_download.setBackgroundResource(R.drawable.btn_continue_selector);
                        btn_download.setText("等待");
                        break;
                    case 2:
                        pb.setVisibility(View.VISIBLE);
                        btn_download.setBackgroundResource(R.drawable.btn_pause_selector);
                        btn_download.setText("暂停");
                        break;
                    case 3:
                        pb.setVisibility(View.VISIBLE);
                        btn_download.setBackgroundResource(R.drawable.btn_continue_selector);
                        btn_download.setText("开始");
                        break;
                    // When finished, the bar is hidden and the button becomes the delete action.
                    // The later setBackgroundResource call is the one that takes effect.
                    case 4:
                        pb.setVisibility(View.INVISIBLE);
                        btn_download.setBackgroundResource(R.drawable.btn_finish_selector);
                        btn_download.setBackgroundResource(R.drawable.btn_down_selector);
                        btn_download.setText("删除");
                        break;
                    case 5:
                        pb.setVisibility(View.VISIBLE);
                        btn_download.setBackgroundResource(R.drawable.btn_down_selector);
                        btn_download.setText("下载");
                        break;
                }
                // Byte counts are used directly as max and progress, cast to int. Example:
                // 3,000,000 of 12,000,000 bytes shows the bar a quarter filled.
                pb.setMax((int) downloadInfo.getTotalLength());
                pb.setProgress((int) downloadInfo.getDownloadLength());
            }
        }

        @Override
        public void onClick(View v) {
            //判断当前登录用户是否可以下载
            String roles_u = user.getRole();
            // The user's role string is split on commas, and the section's role must equal one
            // entry exactly. Example: roles "1,3" allow section role "3" but not "13" or " 3".
            boolean is_ok = false;
            String[] rs = roles_u.split(",");
            if (rs.length > 0) {
                for (String r : rs) {
                    if (TextUtils.equals(r, section.getRole())) {
                        is_ok = true;
                        break;
                    }
                }
            }

            if (!is_ok) {
                Toast.makeText(context, "您当前不能下载章节", Toast.LENGTH_SHORT).show();
                return;
            }

            // With no DownloadInfo, the section has no task yet, so the click starts a download,
            // as states 0, 3 and 5 do. State 1 stops the waiting task, state 2 pauses it, and
            // state 4 asks before deleting.
            if (downloadInfo == null) {
                downLoad(section);
            } else {
                switch (downloadInfo.getState()) {
                    case 0:
                        downLoad(section);
                        break;
                    case 1:
                        downloadManager.stopTask(section.getSZipUrl());
                        break;
                    case 2:
                        downloadManager.pauseTask(section.getSZipUrl());
                        break;
                    case 3:
                        downLoad(section);
                        break;
                    case 4:
                        // Deletion runs only from the positive button. The dialog is first passed
                        // to onAsk so the listener can hold it before it is shown.
                        AlertDialog alertDialog = new MyDiaBuilder(context).setMessage("是否删除？").setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DownLoadAdapter.DeleteTask deleteTask = new DownLoadAdapter.DeleteTask(section);
                                deleteTask.execute();
                            }
                        }).create();
                        if (onDeleteListener != null) {
                            onDeleteListener.onAsk(alertDialog);
                        }
                        alertDialog.show();

                        break;
                    case 5:
                        downLoad(section);
                        break;
                }
                // Redraws at once from the cached DownloadInfo. Later manager callbacks redraw the
                // row again through MyDownLoadListener.
                refreshUI();
            }
        }

        /**
         * On a finished download, a long press starts extraction again when no stored row for this
         * book and section id has isReady set. It returns false, so the long press is not reported
         * as consumed.
         */
        @Override
        public boolean onLongClick(View v) {
            if (downloadInfo != null && downloadInfo.getState() == 4) {
                // Readiness is read from the database rows matched by BId and SSid, not from the
                // bound Section object.
                Query<Section> query = daoSession.getSectionDao().queryBuilder().where(SectionDao.Properties.BId.eq(section.getBId()), SectionDao.Properties.SSid.eq(section.getSSid())).build();
                List<Section> ss = query.list();
                if (ss.size() > 0) {
                    boolean isReady = false;
                    for (int i = 0; i < ss.size(); i++) {
                        // This loop variable shadows the holder's field only inside the loop. The
                        // extraction below uses the bound section.
                        Section section = ss.get(i);
                        if (section.getIsReady()) {
                            isReady = true;
                            break;
                        }
                    }

                    if (!isReady) {
                        if (PathConfig.checkZipSpace(context, section.getZipPath())) {
                            //解压
                            String zipath = section.getZipPath();
                            String unzipath = section.getUnzipPath();
                            String zipname_kuozhan = downloadInfo.getFileName();
                            // Strips the last extension for the file_name extra. Example:
                            // "unit3.zip" gives "unit3" and "a.b.zip" gives "a.b". A name with no
                            // dot is passed unchanged.
                            String zipname = zipname_kuozhan.contains(".") ? zipname_kuozhan.substring(0, zipname_kuozhan.lastIndexOf(".")) : zipname_kuozhan;
                            // MyDownLoadListener.onFinish builds the same extras, so keep both in
                            // step with what UnZipService reads.
                            Intent intent = new Intent(context, UnZipService.class);
                            intent.putExtra("type", 18);
                            intent.putExtra("bookid", bid);
                            intent.putExtra("sectionid", section.getSSid());
                            intent.putExtra("file_path", zipath);
                            intent.putExtra("unzip_path", unzipath);
                            intent.putExtra("file_name", zipname);
                            context.startService(intent);
                        }
                    }
                }
            }
            return false;
        }
    }

    /**
     * One per bind. It carries the section, and through the user tag, the holder to redraw.
     */
    class MyDownLoadListener extends DownloadListener {
        private Section section;

        public MyDownLoadListener(Section section) {
            this.section = section;
        }

        @Override
        public void onProgress(DownloadInfo downloadInfo) {
            Log.e(tag, "onProgress");
            // The tag is the holder set in getView. Without a tag, progress is only logged.
            if (getUserTag() != null) {
                ViewHolder viewHolder = (ViewHolder) getUserTag();
                viewHolder.refreshUI();
            }
        }

        @Override
        public void onFinish(DownloadInfo downloadInfo) {
            Log.e(tag, "onFinish");
            // Extraction starts only when PathConfig.checkZipSpace passes for this zip path.
            // Otherwise the finished zip stays in place, and a long press can start extraction
            // later.
            if (PathConfig.checkZipSpace(context, section.getZipPath())) {
                //解压
                String zipath = section.getZipPath();
                String unzipath = section.getUnzipPath();
                String zipname_kuozhan = downloadInfo.getFileName();
                String zipname = zipname_kuozhan.contains(".") ? zipname_kuozhan.substring(0, zipname_kuozhan.lastIndexOf(".")) : zipname_kuozhan;
                Intent intent = new Intent(context, UnZipService.class);
                intent.putExtra("type", 18);
                intent.putExtra("bookid", bid);
                intent.putExtra("sectionid", section.getSSid());
                intent.putExtra("file_path", zipath);
                intent.putExtra("unzip_path", unzipath);
                intent.putExtra("file_name", zipname);
                // tempList stops the service from starting twice for one section if onFinish fires
                // again. contains relies on Section.equals, and DeleteTask removes the section so
                // a later download can extract again.
                if (!tempList.contains(section)) {
                    tempList.add(section);
                    context.startService(intent);
                }
            }
        }

        @Override
        public void onError(DownloadInfo downloadInfo, String errorMsg, Exception e) {
            Log.e(tag, "onError");
            // A null message shows no toast. The exception is only received here, not used.
            if (errorMsg != null) {
                Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Runs once per confirmed delete. onPreExecute clears state on the UI thread, doInBackground
     * removes the task and deletes files on a worker thread, and onPostExecute reports completion
     * on the UI thread.
     */
    class DeleteTask extends AsyncTask<Integer, Integer, String> {
        private Section section;

        public DeleteTask(Section section) {
            this.section = section;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (onDeleteListener != null) {
                onDeleteListener.onDeleteStart();
            }
            // The list and the section's DownloadInfo, which the rows read, are cleared here on the
            // UI thread, before any files are deleted. After that the row shows the not-downloaded
            // state.
            tempList.remove(section);
            section.setDownloadInfo(null);
        }

        @Override
        protected String doInBackground(Integer... integers) {
            if (section != null) {
                if (downloadManager != null) {
                    // The task is removed before any files are scanned. Only entries directly
                    // inside the section's unzip folder whose names match are passed to
                    // Config.deleteFile.
                    downloadManager.removeTask(section.getSZipUrl());
                    File all_file = new File(section.getUnzipPath());
                    // Both keys are tried. Example: "Book1 Unit 3." gives case1 "unit3". Because
                    // the name has no "Lesson", case2 is the whole name cleaned, "book1unit3".
                    String case1 = getCaseWord(section.getSName());
                    String case2 = getCaseWordLesson(section.getSName());
                    String type = section.getType();
                    Log.e(tag, "章节名" + section.getSName());
                    Log.e(tag, "关键字：" + case1);
                    // listFiles returns null when the folder is missing or is not a directory. In
                    // that case nothing is deleted.
                    File[] files = all_file.listFiles();
                    if (files != null) {
                        // The section type picks the suffix: mp3 for "2", mp4 for "1". Only the
                        // exact suffixes mp3/MP3 and mp4/MP4 are checked. Names are lowercased and
                        // stripped of spaces before matching, so "Unit 3 Song.mp3" contains
                        // "unit3".
                        if (TextUtils.equals(type, "2")) {//音频
                            for (File file : files) {
                                Log.e(tag, file.getName());
                                if (file.getName().endsWith("mp3") || file.getName().endsWith("MP3")) {
                                    String tempFile = file.getName().toLowerCase().replace(" ", "");
                                    if (tempFile.contains(case1)) {
                                        Config.deleteFile(file);
                                    } else if (tempFile.contains(case2)) {
                                        Config.deleteFile(file);
                                    }
                                }
                            }
                        } else if (TextUtils.equals(type, "1")) {
                            for (File file : files) {
                                Log.e(tag, file.getName());
                                if (file.getName().endsWith("mp4") || file.getName().endsWith("MP4")) {
                                    String tempFile = file.getName().toLowerCase().replace(" ", "");
                                    if (tempFile.contains(case1)) {
                                        Config.deleteFile(file);
                                    } else if (tempFile.contains(case2)) {
                                        Config.deleteFile(file);
                                    }
                                }
                            }
                        } else {
                            // Any other type deletes mp4 files whose cleaned name contains
                            // "vocabularycards", whatever the section name is.
                            String specialName = "vocabularycards";
                            for (File file : files) {
                                Log.e(tag, file.getName());
                                if (file.getName().endsWith("mp4") || file.getName().endsWith("MP4")) {
                                    String tempFile = file.getName().toLowerCase().replace(" ", "");
                                    if (tempFile.contains(specialName)) {
                                        Config.deleteFile(file);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // This string only reaches onPostExecute, which logs it.
            return "删除完成";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.e(tag, s);
            if (onDeleteListener != null) {
                onDeleteListener.onDeleteFinish();
            }
        }
    }

    //截取case word 然后小写，去空格
    public static String getCaseWord(String unit_name) {
        // Example: "Starter Unit 5!" is cut to "Unit 5!", loses the trailing "!" to become "Unit
        // 5", and ends as "unit5". Without "Unit", the whole name is cleaned the same way.
        String unit = unit_name;
        if (unit_name.contains("Unit")) {
            int index = unit_name.indexOf("Unit");
            unit = unit_name.substring(index, unit_name.length()).trim();
        }
        // At most one trailing character is dropped, and only when the string is longer than one
        // character. Example: "Unit 5?!" drops the "!" and ends as "unit5?".
        String unit_delete = unit.length() > 1 && !Character.isLetterOrDigit(unit.charAt(unit.length() - 1)) ? unit.substring(0, unit.length() - 1).trim() : unit;
        unit_delete = unit_delete.toLowerCase().replace(" ", "");
        return unit_delete;
    }

    /**
     * Same as getCaseWord but keyed on "Lesson". Example: "Lesson 12!" gives "Lesson 12" and then
     * "lesson12". DeleteTask matches file names against both keys.
     */
    public static String getCaseWordLesson(String unit_name) {
        String unit = unit_name;
        if (unit_name.contains("Lesson")) {
            int index = unit_name.indexOf("Lesson");
            unit = unit_name.substring(index, unit_name.length()).trim();
        }
        String unit_delete = unit.length() > 1 && !Character.isLetterOrDigit(unit.charAt(unit.length() - 1)) ? unit.substring(0, unit.length() - 1).trim() : unit;
        unit_delete = unit_delete.toLowerCase().replace(" ", "");
        return unit_delete;
    }

    /**
     * Needs a network, checked with Config.checkNet. On Wi-Fi the download starts at once;
     * otherwise it starts only after the user confirms a dialog. In both paths
     * PathConfig.spaceVerify must first pass for the section's zip size.
     */
    private void downLoad(Section section) {
        if (Config.checkNet(context)) {
            if (Config.isWifi(context)) {
                //文件大小和空间比较
                if (PathConfig.spaceVerify(context, section.getSZipSize())) {
                    DownloadInfo downloadInfo = section.getDownloadInfo();
                    if (downloadInfo == null) {
                        // A first download registers the task with no listener, fetches the
                        // DownloadInfo the manager created for the URL and stores it on the
                        // section. notifyDataSetChanged then makes getView attach a
                        // MyDownLoadListener. A resumed download passes the existing listener back
                        // to addTask.
                        downloadManager.addTask(section.getSZipUrl(), null);
                        downloadInfo = downloadManager.getTaskByUrl(section.getSZipUrl());
                        section.setDownloadInfo(downloadInfo);
                        notifyDataSetChanged();
                    } else {
                        downloadManager.addTask(section.getSZipUrl(), downloadInfo.getListener());
                    }
                }
            } else {
                // The non-Wi-Fi path repeats the space check and task logic inside the positive
                // button, so the two branches must be changed together.
                AlertDialog alertDialog = new MyDiaBuilder(context).setMessage("当前不是wifi，确定下载？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //文件大小和空间比较
                                if (PathConfig.spaceVerify(context, section.getSZipSize())) {
                                    DownloadInfo downloadInfo = section.getDownloadInfo();
                                    if (downloadInfo == null) {
                                        downloadManager.addTask(section.getSZipUrl(), null);
                                        downloadInfo = downloadManager.getTaskByUrl(section.getSZipUrl());
                                        section.setDownloadInfo(downloadInfo);
                                        notifyDataSetChanged();
                                    } else {
                                        downloadManager.addTask(section.getSZipUrl(), downloadInfo.getListener());
                                    }
                                }

                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).create();
                // The same onAsk hook receives this dialog, even though it asks about a download,
                // not a delete.
                if (onDeleteListener != null) {
                    onDeleteListener.onAsk(alertDialog);
                }
                alertDialog.show();

            }
        } else {
            Toast.makeText(context, "请连接网络", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * May be set at any time, because each callback reads the field when it fires.
     */
    public void setOnDeleteListener(DownLoadAdapter.onDeleteListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }

    /**
     * onAsk receives each confirmation dialog just before it is shown. onDeleteStart and
     * onDeleteFinish run on the UI thread around each DeleteTask.
     */
    public interface onDeleteListener {
        void onAsk(AlertDialog alertDialog);

        void onDeleteStart();

        void onDeleteFinish();
    }
}
