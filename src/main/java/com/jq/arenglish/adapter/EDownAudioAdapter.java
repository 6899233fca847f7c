/*
 * Expandable list adapter that shows books as groups and their sections as child rows, where each
 * row drives a zip download through the shared DownloadManager and shows its progress. Binding a
 * row attaches a MyDownLoadListener to the section's DownloadInfo, with the row's ChildHolder as
 * user tag, so progress callbacks redraw that holder. A click first checks the user's roles
 * against the section's role, then starts, stops, pauses or deletes depending on the download
 * state. A finished download starts UnZipService, and tempList keeps that to one start per section
 * until DeleteTask clears it. Each confirm dialog is passed to the onDeleteListener through onAsk
 * before it is shown.
 */
package com.jq.arenglish.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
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

/**
 * 音频下载
 *
 */

public class EDownAudioAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<Book> list;
    private String tag = this.getClass().getSimpleName();
    private LayoutInflater inflater;
    /**
     * Shared with the caller; every add, stop, pause, remove and lookup keys the task by the
     * section's zip URL (getSZipUrl).
     */
    private DownloadManager downloadManager;
    private ScreenManager smg;
    private DaoSession daoSession;
    /**
     * Supplies the comma-separated role list that onClick compares to each section's role.
     */
    private User user;
    /**
     * Optional; every use is null-checked, so without it dialogs still show and deletes still run.
     */
    private onDeleteListener onDeleteListener;
    /**
     * Sections whose unzip service onFinish has already started; it is checked before each start
     * so a repeated finish callback does not start it again.
     */
    private List<Section> tempList = new ArrayList<>();

    /**
     * The context is used for inflating, database access, dialogs, toasts and starting
     * UnZipService; the book list is kept by reference, so its changes show after
     * notifyDataSetChanged.
     */
    public EDownAudioAdapter(Context context, List<Book> list, DownloadManager dm, User user) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
        this.downloadManager = dm;
        this.user = user;
        // Used only by onLongClick to look up stored records of a section.
        daoSession = GreenDaoManage.getInstance(context).getSession();
        smg = new ScreenManager(context);
    }

    @Override
    public int getGroupCount() {
        return list.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each book's getSections() must be non-null; an empty list gives a group with no rows.
        return list.get(groupPosition).getSections().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return list.get(groupPosition).getSections().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, and child ids repeat across groups (row 0 of every book gets id
        // 0), which matches hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {

        GroupHolder holder;
        // Inflates and looks up views once; recycled views carry their GroupHolder in the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_e_audio, null);
            holder = new GroupHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        holder.tv_bname.setText(list.get(groupPosition).getBName());

        // Both branches set both the arrow image and the text colour (orange #ff7743 when
        // expanded, dark grey #343434 when collapsed), so a recycled row never keeps the other
        // state's look.
        if (isExpanded) {
            holder.imv_qianjin.setBackgroundResource(R.mipmap.die2x);
            holder.tv_bname.setTextColor(Color.parseColor("#ff7743"));
        } else {
            holder.imv_qianjin.setBackgroundResource(R.mipmap.kai2x);
            holder.tv_bname.setTextColor(Color.parseColor("#343434"));
        }
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        final Section section = list.get(groupPosition).getSections().get(childPosition);

        ChildHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_download, null);
            holder = new ChildHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        // setBean stores the section and its DownloadInfo in the holder and redraws, so a recycled
        // view shows this section's state at once rather than the previous section's.
        holder.setBean(section);
        holder.tv_sname.setText(DownLoadAdapter.getUnitName(section.getSName()));

        DownloadInfo downloadInfo = section.getDownloadInfo();
        if (downloadInfo != null) {
            //给任务设置监听，用于刷新该条目的进度和状态
            MyDownLoadListener listener = new MyDownLoadListener(section);
            // A fresh listener replaces the task's previous one, and the holder becomes its user
            // tag so onProgress redraws the row now bound to this section; sections never queued
            // have no DownloadInfo and get no listener until downLoad creates one and rebinds.
            listener.setUserTag(holder);
            downloadInfo.setListener(listener);
        }
        // The holder is its own click and long-click handler; both act on the section and
        // downloadInfo stored by setBean.
        holder.btn_download.setOnClickListener(holder);
        holder.rl_all.setOnLongClickListener(holder);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows are not selectable; all interaction goes through the button and the long-press
        // listener.
        return false;
    }

    class GroupHolder {
        RelativeLayout rl_e_all;
        TextView tv_bname;
        ImageView imv_qianjin;

        public GroupHolder(View convertView) {
            rl_e_all = (RelativeLayout) convertView.findViewById(R.id.rl_e_all);
            tv_bname = (TextView) convertView.findViewById(R.id.tv_bname);
            imv_qianjin = (ImageView) convertView.findViewById(R.id.imv_qianjin);
            smg.RelativeLayoutParams(imv_qianjin, 29, 16, 0, 0, 0, 0);
        }
    }

    /**
     * Holds one section row's views, plus the section and DownloadInfo it currently shows;
     * refreshUI redraws from that downloadInfo, and both click handlers act on the same snapshot.
     */
    class ChildHolder implements View.OnClickListener, View.OnLongClickListener {

        private TextView tv_sname;
        private Button btn_download;
        private RelativeLayout rl_jd;
        private ProgressBar pb;
        private Section section;
        private DownloadInfo downloadInfo;
        private RelativeLayout rl_all;

        public ChildHolder(View convertView) {
            rl_all = (RelativeLayout) convertView.findViewById(R.id.rl_all);
            rl_jd = (RelativeLayout) convertView.findViewById(R.id.rl_jd);
            tv_sname = (TextView) convertView.findViewById(R.id.tv_sname);
            btn_download = (Button) convertView.findViewById(R.id.btn_download);
            pb = (ProgressBar) convertView.findViewById(R.id.progressBar_download);
            fitScreen();
        }

        private void fitScreen() {

            smg.RelativeLayoutParams(rl_all, 0, 110, 0, 27, 27, 0);
            smg.RelativeLayoutParams(rl_jd, 510, 70, 0, 0, 0, 0);
            smg.RelativeLayoutParams(pb, 510, 0, 0, 0, 0, 0);
            smg.RelativeLayoutParams(btn_download, 140, 75, 0, 0, 0, 0);
        }

        public void setBean(Section section) {
            this.section = section;
            // This is a snapshot: if the section's info changes later (downLoad sets a new one,
            // DeleteTask sets null), the holder sees it only on the next setBean.
            this.downloadInfo = section.getDownloadInfo();
            refreshUI();
        }

        /**
         * Maps the DownloadInfo state to the button's background and label and to the progress
         * bar; state 4 is the only one that hides the bar and labels the button 删除, and onClick
         * answers that state with the delete dialog.
         */
        public void refreshUI() {
            if (downloadInfo == null) {
                //从未添加过下载任务,显示默认状态
                pb.setVisibility(View.VISIBLE);
                btn_download.setBackgroundResource(R.drawable.btn_down_selector);
                btn_download.setText("下载");
                pb.setMax(100);
                pb.setProgress(0);
            } else {
                //已经下过此任务，显示相应的进度和状态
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
                    case 4:
                        pb.setVisibility(View.INVISIBLE);
                        btn_download.setBackgroundResource(R.drawable.btn_down_selector);
                        btn_download.setText("删除");
                        break;
                    case 5:
                        pb.setVisibility(View.VISIBLE);
                        btn_download.setBackgroundResource(R.drawable.btn_down_selector);
                        btn_download.setText("下载");
                        break;
                }
                // The bar's maximum and position come from the total and downloaded lengths, cast
                // to int; for example, 5,000,000 of 20,000,000 draws a quarter-filled bar.
                pb.setMax((int) downloadInfo.getTotalLength());
                pb.setProgress((int) downloadInfo.getDownloadLength());
            }
        }

        @Override
        public void onClick(View v) {
            // The user's roles are a comma-separated string, and the section is allowed when any
            // entry equals its role exactly; with roles "1,3", a section of role "3" passes and
            // one of role "2" is refused with a toast.
            boolean is_ok = false;
            String[] rs = user.getRole().split(",");
            if (rs.length > 0) {
                for (String r : rs) {
                    if (TextUtils.equals(r, section.getRole())) {
                        is_ok = true;
                        break;
                    }
                }
            }

            if (!is_ok) {
                Toast.makeText(context, "您当前不能下载章节",
                        Toast.LENGTH_SHORT).show();
                return;
            }

            // A missing DownloadInfo and states 0, 3 and 5 all go through downLoad; state 1 stops
            // the task, 2 pauses it, and 4 asks before deleting.
            if (downloadInfo == null) {
                downLoad(section);
            } else {
                switch (downloadInfo.getState()) {
                    case 0:
                    case 5:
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
                        final AlertDialog alertDialog = new MyDiaBuilder(context)
                                .setMessage("是否删除？")
                                .setNegativeButton("取消",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog, int which) {
                                                dialog.cancel();
                                            }
                                        })
                                .setPositiveButton("确定",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog, int which) {

                                                // Runs only on confirmation; the file deletion in
                                                // DeleteTask happens on a background thread.
                                                DeleteTask deleteTask = new DeleteTask(section);
                                                deleteTask.execute();
                                            }
                                        }).create();
                        // The listener receives the dialog before it is shown.
                        if (onDeleteListener != null) {
                            onDeleteListener.onAsk(alertDialog);
                        }
                        alertDialog.show();
                        break;
                }
                // Redraws right after the action from the holder's stored downloadInfo; later
                // changes arrive through MyDownLoadListener.onProgress.
                refreshUI();
            }
        }

        @Override
        public boolean onLongClick(View v) {

            // Only rows in state 4 react: if no stored record with the same BId and SSid is marked
            // ready, and checkZipSpace passes, the zip is unzipped again with the same extras
            // onFinish uses. Every path returns false, so the long press is never reported as
            // consumed.
            if (downloadInfo != null && downloadInfo.getState() == 4) {
                List<Section> ss = daoSession.getSectionDao().queryBuilder()
                        .where(SectionDao.Properties.BId.eq(section.getBId()), SectionDao.Properties.SSid.eq(section.getSSid()))
                        .build().list();
                if (ss.size() > 0) {
                    //数据库中有该章节记录
                    boolean isReady = false;
                    for (int i = 0; i < ss.size(); i++) {
                        Section bean = ss.get(i);
                        if (bean.getIsReady()) {
                            isReady = true;
                            break;
                        }
                    }
                    if (!isReady) {
                        //数据库中没有已解压的该章节，重新解压
                        if (PathConfig.checkZipSpace(context, section.getZipPath())) {
                            String zipath = section.getZipPath();
                            String unzipath = section.getUnzipPath();
                            String zipname_kuozhan = downloadInfo.getFileName();
                            // Strips only the last extension: "unit1.zip" becomes "unit1",
                            // "a.b.zip" becomes "a.b", and a name without a dot is used as is.
                            String zipname = zipname_kuozhan.contains(".") ? zipname_kuozhan.substring(
                                    0, zipname_kuozhan.lastIndexOf(".")) : zipname_kuozhan;
                            Intent intent = new Intent(context, UnZipService.class);
                            intent.putExtra("type", 18);
                            intent.putExtra("bookid", section.getBId());
                            intent.putExtra("sectionid", section.getSSid());
                            intent.putExtra("file_path", zipath);
                            intent.putExtra("unzip_path", unzipath);
                            intent.putExtra("file_name", zipname);
                            context.startService(intent);
                        }
                    } else {
                        return false;
                    }
                } else {
                    //数据库无记录
                    return false;
                }
            }
            return false;
        }
    }

    /**
     * Removes a section's download task and, for sections of type "2", its unpacked files; the
     * listener callbacks before and after the work run on the UI thread.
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
            // Removing the section from tempList lets a later download of it trigger unzipping
            // again in onFinish. Both are cleared on the UI thread, where the rows read them.
            tempList.remove(section);
            // With its DownloadInfo cleared, the section's row draws the default download state on
            // its next bind, and a click there creates a new task through downLoad.
            section.setDownloadInfo(null);
        }

        @Override
        protected String doInBackground(Integer... params) {
            if (section != null) {
                if (downloadManager != null) {
                    // The task is removed first; files are then deleted only when the unzip
                    // directory can be listed and the section type is "2", so other types keep
                    // their files.
                    downloadManager.removeTask(section.getSZipUrl());
                    File all_file = new File(section.getUnzipPath());

                    String case1 = DownLoadAdapter.getCaseWord(section.getSName());
                    String case2 = DownLoadAdapter.getCaseWordLesson(section.getSName());
                    String type = section.getType();
                    Log.e(tag, "章节名" + section.getSName());
                    Log.e(tag, "关键字：" + case1);

                    // listFiles returns null when the path is not a readable directory, and then
                    // nothing is deleted.
                    File[] files = all_file.listFiles();
                    if (files != null) {
                        if (TextUtils.equals(type, "2")) {
                            for (File file : files) {
                                Log.e(tag, file.getName());
                                // Names are compared lower-cased with spaces removed, so "Unit
                                // 1.MP3" is matched as "unit1.mp3"; the mp3 test uses the original
                                // name.
                                String tempFile = file.getName().toLowerCase().replace(" ", "");
                                // An MP3 file is deleted when its name contains either keyword
                                // from DownLoadAdapter; any other file is deleted only when it
                                // contains the first keyword and is not an mp4.
                                if (file.getName().endsWith("mp3") || file.getName().endsWith("MP3")) {//mp3
                                    if (tempFile.contains(case1)) {
                                        Config.deleteFile(file);
                                    } else if (tempFile.contains(case2)) {
                                        Config.deleteFile(file);
                                    }

                                } else {//其他文件，mp4保留
                                    boolean is_case_ok = tempFile.contains(case1);
                                    is_case_ok &= !tempFile.endsWith("mp4");
                                    is_case_ok &= !tempFile.endsWith("MP4");

                                    if (is_case_ok) {
                                        Config.deleteFile(file);
                                    }

                                }
                            }
                        }
                    }
                }
            }
            // The returned text is only logged in onPostExecute.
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

    /**
     * Starts or resumes a section's download: with no network it shows a toast, on WiFi it
     * proceeds at once, and on other connections it asks first. In both cases
     * PathConfig.spaceVerify must accept the section's zip size.
     */
    private void downLoad(final Section section) {
        if (Config.checkNet(context)) {//是否连接网络
            if (Config.isWifi(context)) {//是否wifi
                if (PathConfig.spaceVerify(context, section.getSZipSize())) {
                    //检测空间是否足够
                    DownloadInfo df = section.getDownloadInfo();
                    // A first download registers the task with no listener, reads the new
                    // DownloadInfo back by URL and stores it in the section; notifyDataSetChanged
                    // then rebinds the row so getChildView attaches a MyDownLoadListener. A
                    // resumed task is re-added with its existing listener.
                    if (df == null) {
                        downloadManager.addTask(section.getSZipUrl(), null);
                        df = downloadManager.getTaskByUrl(section.getSZipUrl());
                        section.setDownloadInfo(df);
                        notifyDataSetChanged();
                    } else {
                        downloadManager.addTask(section.getSZipUrl(), df.getListener());
                    }
                }
            } else {
                AlertDialog dialog_a = new MyDiaBuilder(context).setMessage(
                        "当前不是wifi，确定下载？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Same steps as the WiFi branch, run only when the user confirms.
                        if (PathConfig.spaceVerify(context, section.getSZipSize())) {
                            //检测空间是否足够
                            DownloadInfo df = section.getDownloadInfo();
                            if (df == null) {
                                downloadManager.addTask(section.getSZipUrl(), null);
                                df = downloadManager.getTaskByUrl(section.getSZipUrl());
                                section.setDownloadInfo(df);
                                notifyDataSetChanged();
                            } else {
                                downloadManager.addTask(section.getSZipUrl(), df.getListener());
                            }
                        }
                    }
                }).setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).create();
                if (onDeleteListener != null) {
                    onDeleteListener.onAsk(dialog_a);
                }
                dialog_a.show();
            }
        } else {
            Toast.makeText(context, "请连接网络", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Per-section download callback; its user tag is the ChildHolder set in getChildView.
     */
    class MyDownLoadListener extends DownloadListener {

        private Section section;

        public MyDownLoadListener(Section section) {
            this.section = section;
        }

        @Override
        public void onProgress(DownloadInfo downloadInfo) {
            Log.e(tag, "onProgress");
            // If no tag is set, progress is only logged.
            if (getUserTag() != null) {
                ChildHolder holder = (ChildHolder) getUserTag();
                holder.refreshUI();
            }
        }


        @Override
        public void onFinish(DownloadInfo downloadInfo) {
            Log.e(tag, "onFinish");
            // Unzipping starts only when checkZipSpace accepts the zip path; the service gets type
            // 18, the book and section ids, the zip and target paths, and the file name without
            // its extension.
            if (PathConfig.checkZipSpace(context, section.getZipPath())) {
                String zipath = section.getZipPath();
                String unzipath = section.getUnzipPath();
                String zipname_kuozhan = downloadInfo.getFileName();
                String zipname = zipname_kuozhan.contains(".") ? zipname_kuozhan.substring(
                        0, zipname_kuozhan.lastIndexOf(".")) : zipname_kuozhan;
                Intent intent = new Intent(context, UnZipService.class);
                intent.putExtra("type", 18);
                intent.putExtra("bookid", section.getBId());
                intent.putExtra("sectionid", section.getSSid());
                intent.putExtra("file_path", zipath);
                intent.putExtra("unzip_path", unzipath);
                intent.putExtra("file_name", zipname);
                // The unzip service starts once per section even if finish is reported again;
                // DeleteTask removes the entry so a later download can unzip again.
                if (!tempList.contains(section)) {
                    tempList.add(section);
                    context.startService(intent);
                }
            }
        }


        @Override
        public void onError(DownloadInfo downloadInfo, String errorMsg, Exception e) {
            Log.e(tag, "onError");

            // An error with a message is shown as a toast; a null message is only logged.
            if (errorMsg != null) {
                Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void setOnDeleteListener(onDeleteListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }


    /**
     * Callbacks for the host: onAsk receives each confirm dialog (delete and non-WiFi download)
     * before it is shown, and onDeleteStart and onDeleteFinish bracket a DeleteTask on the UI
     * thread.
     */
    public interface onDeleteListener {
        void onDeleteStart();

        void onAsk(AlertDialog alertDialog);

        void onDeleteFinish();
    }
}
