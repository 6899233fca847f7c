/*
 * Shows a bookshelf page of up to three downloadable books and drives each book's download,
 * unpacking, opening and deletion. getView binds a recycled ViewHolder to a Book and hooks a
 * MyDownloadListener onto the book's DownloadInfo, so progress callbacks redraw that cell. A click
 * first passes a role check, then branches on the download state: start or resume through
 * downLoad, pause, or a menu that opens the book or its management screen. Finished downloads
 * start UnZipService once per book, tracked in tempList, and a long click deletes the book through
 * DeleteTask. Each dialog goes to OPListener.onAsk, when set, before it is shown.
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.jq.arenglish.R;
import com.jq.arenglish.activity.ar.ARShowActivity;
import com.jq.arenglish.activity.ar.DownLoadActivity;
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
import com.jq.arenglish.utils.WLog;
import com.jq.arenglish.widget.MyDiaBuilder;
import com.tools.httputils.download.download.DownloadInfo;
import com.tools.httputils.download.download.DownloadManager;
import com.tools.httputils.download.listener.DownloadListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.DeleteQuery;

public class BookrackGvAdapter extends BaseAdapter {
    /**
     * Log tag used by DeleteTask and MyDownloadListener.
     */
    private  String tag=getClass().getSimpleName();
    /**
     * Books per page; getCount, getItem and getItemId all offset positions by page * size.
     */
    private final int size=3;
    private Context context;
    private List<Book> list;
    private ScreenManager smg;
    private int page;
    private DownloadManager downloadManager;
    private DaoSession daoSession;
    /**
     * The user whose id limits the deletes and whose role list gates clicks; it must be non-null
     * before any click or delete.
     */
    private  User user;
    private OPListener opListener;
    /**
     * Optional; every use is null-checked, so without it the dialogs still show and the deletes
     * still run.
     */
    public void setOPListener(OPListener opListener) {
        this.opListener = opListener;
    }
    public BookrackGvAdapter(Context context, List<Book> list, int page,User user) {
        this.context = context;
        smg = new ScreenManager(context);
        this.list = list;
        this.page = page;
        // The DAO session and download manager are fetched once here and shared by DeleteTask, the
        // click handlers and downLoad.
        daoSession= GreenDaoManage.getInstance(context).getSession();
        downloadManager= DownloadManager.getInstance(context);
        this.user=user;
    }


    @Override
    public int getCount() {
        // With 8 books on page 2, 8 - 6 = 2 is under 3, so there are 2 cells; on page 1, 8 - 3 =
        // 5, so there are 3 cells.
        return (list.size() - page * size < size ) ?  list.size() - page * size : size;
    }

    @Override
    public Book getItem(int position) {
        return list.get(position + page * size);
    }

    @Override
    public long getItemId(int position) {
        // Absolute list index; for example, position 1 on page 2 gives 7.
        return position + page * size;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        final Book book = getItem(position);

        ViewHolder holder = null;
        if (view == null){
            view = LayoutInflater.from(context).inflate(R.layout.bookrack_gv_item, null);
            holder=new ViewHolder(view);
            view.setTag(holder);
        }else{
            holder  = (ViewHolder) view.getTag();
        }
        // setBean caches the book's DownloadInfo and draws its current state at once; later
        // changes arrive through the listener attached below.
        holder.setBean(book);


        DownloadInfo downloadInfo = book.getDownloadInfo();
        // A fresh listener is attached on every bind, with this holder as its user tag, so
        // progress goes to the holder now showing the book. Books without a task get no listener
        // until downLoad creates one and the cell is bound again.
        if (downloadInfo != null){
            MyDownloadListener listener = new MyDownloadListener(book);
            listener.setUserTag(holder);
            downloadInfo.setListener(listener);
        }

        // The cover is loaded again on every bind, so a recycled cell is given the current book's
        // image.
        Glide.with(context).load(Config.GetRelPhotoUrl(book.getBFace())).into(holder.imv_book_face);
        // The holder handles clicks itself, using the book and DownloadInfo that setBean just
        // stored.
        holder.rl_book_mengban.setOnClickListener(holder);
        // A new long-click listener is set on each bind so the captured book matches the cell's
        // current book; returning true consumes the long press.
        holder.rl_book_mengban.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                AlertDialog alertDialog = new MyDiaBuilder(context)
                        .setMessage("删除该图书？")
                        .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                DeleteTask deleteTask = new DeleteTask(book) ;
                                deleteTask.execute();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.cancel();
                            }
                        }).create();
                // The host receives the dialog before it is shown.
                if (opListener !=null) opListener.onAsk(alertDialog);
                alertDialog.show();
                return true;
            }
        });
        return view;
    }


    /**
     * Removes one book in the background: its database rows, download tasks and unpacked folder,
     * and then its in-memory entries on the UI thread. onDeleteStart and onDeleteFinish bracket
     * the whole run on the UI thread.
     */
    class DeleteTask extends AsyncTask<Integer, Integer, String> {
        private Book book;
        public DeleteTask (Book book){
            this.book=book;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (opListener != null) opListener.onDeleteStart();
        }
        @Override
        protected String doInBackground(Integer... params) {

            // The deletion steps run only when both book and downloadManager are non-null;
            // otherwise the task still returns the same message and onDeleteFinish still fires.
            if (book != null) {
                if (downloadManager != null) {
                    // Only the current user's row for this BSid is deleted, so other users' rows
                    // for the same book stay.
                    DeleteQuery<Book> bookDeleteQuery = daoSession.getBookDao().queryBuilder()
                            .where(BookDao.Properties.UId.eq(user.getId()),
                                    BookDao.Properties.BSid.eq(book.getBSid()))
                            .buildDelete();
                    bookDeleteQuery.executeDeleteWithoutDetachingEntities();

                    // Sections are tied to the book by BId holding the book's BSid, and this
                    // delete is again limited to this user.
                    DeleteQuery<Section> sectionDeleteQuery = daoSession.getSectionDao()
                            .queryBuilder()
                            .where(SectionDao.Properties.UId.eq(user.getId()),
                                    SectionDao.Properties.BId.eq(book.getBSid()))
                            .buildDelete();
                    sectionDeleteQuery.executeDeleteWithoutDetachingEntities();

                    // The book's own zip task and one task per section zip are removed by URL.
                    downloadManager.removeTask(book.getBZipUrl());
                    for (int j = 0; j < book.getSections().size(); j++) {
                        Section section = book.getSections().get(j);
                        downloadManager.removeTask(section.getSZipUrl());
                    }
                    // The unpacked folder at the book's unzip path is then handed to
                    // Config.deleteFile.
                    Config.deleteFile(new File(book.getUnzipPath()));

                    // The lists are only changed in onProgressUpdate, which runs on the UI thread.
                    // This keeps the adapter's lists off the worker thread. Callers must still
                    // refresh the view after onDeleteFinish.
                    publishProgress(100);
                }
            }
            return "删除完成";
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // 100 is the only value ever published, and doInBackground sends it after the deletes.
            if (values[0] == 100) {
                list.remove(book);
                // Dropping the book from tempList lets a later download of the same book start
                // UnZipService again in onFinish.
                tempList.remove(book);
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.e(tag,s);
            // Progress updates are delivered before onPostExecute, so both lists are already
            // updated when the host hears of the finish.
            if (opListener != null) opListener.onDeleteFinish();
        }
    }


    /**
     * Caches one cell's views plus the book and DownloadInfo it shows, and acts as the click
     * listener for the cell's overlay. refreshUI redraws from the cached DownloadInfo and is also
     * called from MyDownloadListener.onProgress.
     */
    public class ViewHolder implements View.OnClickListener{
        private RelativeLayout rl_book_mengban;
        private RelativeLayout rl_ball;
        private ImageView imv_book_face;
        private ProgressBar pb;
        private RelativeLayout rl_mohu;
        private RelativeLayout rl_book_download;
        private ImageView btn_anniu;
        private  DownloadInfo downloadInfo;
        private Book book;
        public ViewHolder(View convertView) {
            rl_book_mengban = (RelativeLayout) convertView.findViewById(R.id.rl_book_mengban);
            rl_ball = (RelativeLayout) convertView.findViewById(R.id.rl_ball);
            imv_book_face = (ImageView) convertView.findViewById(R.id.imv_book_face);
            pb = (ProgressBar) convertView.findViewById(R.id.progressBar_download);
            rl_mohu = (RelativeLayout) convertView.findViewById(R.id.rl_mohu);
            rl_book_download = (RelativeLayout) convertView.findViewById(R.id.rl_book_downloadinfo);
            btn_anniu = (ImageView) convertView.findViewById(R.id.btn_download_state);
            setSceenManage();

        }
        public  void setBean(Book book){
            this.book=book;
            downloadInfo= book.getDownloadInfo();
            refreshUI();
        }

        /**
         * Without a task the cell shows both overlay layouts, the kaishi_img_2x button and an
         * empty bar with a max of 100. With a task, state 2 is the only one drawn with
         * zanting_img_2x, and state 4 hides both overlay layouts. States 0, 1, 3 and 5 look like
         * the no-task case, and any other state changes no visibility. The bar then uses the
         * task's lengths, so 3000 of 10000 fills it to 30 percent.
         */
        public void refreshUI(){
             if (downloadInfo == null){
                rl_book_download.setVisibility(View.VISIBLE);
                rl_mohu.setVisibility(View.VISIBLE);
                 btn_anniu.setBackgroundResource(R.mipmap.kaishi_img_2x);
                pb.setMax(100);
                pb.setProgress(0);
            }else{
                switch (downloadInfo.getState()){
                    case 0:
                        rl_book_download.setVisibility(View.VISIBLE);
                        rl_mohu.setVisibility(View.VISIBLE);
                        btn_anniu.setBackgroundResource(R.mipmap.kaishi_img_2x);
                        break;

                    case 1:
                        rl_book_download.setVisibility(View.VISIBLE);
                        rl_mohu.setVisibility(View.VISIBLE);
                        btn_anniu.setBackgroundResource(R.mipmap.kaishi_img_2x);
                        break;

                    case 2:
                        rl_book_download.setVisibility(View.VISIBLE);
                        rl_mohu.setVisibility(View.VISIBLE);
                        btn_anniu.setBackgroundResource(R.mipmap.zanting_img_2x);
                        break;

                    case 3:
                        rl_book_download.setVisibility(View.VISIBLE);
                        rl_mohu.setVisibility(View.VISIBLE);
                        btn_anniu.setBackgroundResource(R.mipmap.kaishi_img_2x);
                        break;

                    case 4:
                        rl_book_download.setVisibility(View.GONE);
                        rl_mohu.setVisibility(View.GONE);
                        break;

                    case 5:
                        rl_book_download.setVisibility(View.VISIBLE);
                        rl_mohu.setVisibility(View.VISIBLE);
                        btn_anniu.setBackgroundResource(R.mipmap.kaishi_img_2x);
                        break;
                }
                pb.setMax((int) downloadInfo.getTotalLength());
                pb.setProgress((int) downloadInfo.getDownloadLength());
            }
        }
        /**
         * Fixed design values for the overlay, the rl_ball layout and the state button, applied
         * once per inflated cell.
         */
        private void setSceenManage() {
            smg.RelativeLayoutParams(rl_book_mengban, 180.0f, 250.0f,
                    0.0f, 0.0f, 0.0f, 0.0f);
            smg.RelativeLayoutParams(rl_ball, 208.0f, 250.0f, 0f, 0f,
                    0f, 0f);
            smg.RelativeLayoutParams(btn_anniu, 31.0f, 41.0f, 0f, 0f,0f, 0f);
        }
        @Override
        public void onClick(View v) {
            // The user's role string is split on commas, and the book is usable only if one piece
            // equals the book's role exactly. For example, user "2,5" with book role "5" passes,
            // while a piece "5 " would not match.
            String[] rs=user.getRole().split(",");
            boolean is_ok=false;
            if(rs.length>0){
                for(String r:rs){
                    if(TextUtils.equals(r, book.getRole())){
                        is_ok=true;
                        break;
                    }
                }
            }
            if(!is_ok){
                Toast.makeText(context, "您当前不能使用此书", Toast.LENGTH_SHORT).show();
                return;
            }
            // No task means a fresh download. States 0, 3 and 5 also go through downLoad, which
            // re-adds the existing task with its current listener.
            if (downloadInfo == null) {
                downLoad(book);
            }else{
                switch (downloadInfo.getState()){
                    case 0:
                    case 3:
                        downLoad(book);
                        break;

                    case 2:
                        // The pause is sent to the manager by the task's URL.
                        downloadManager.pauseTask(downloadInfo.getUrl());
                        break;

                    case 4:
                        AlertDialog alertDialog = new MyDiaBuilder(context)
                                .setItems(new CharSequence[]{"使用", "管理"}, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case 0:
                                                // The state is read again when the item is picked,
                                                // because the task may have changed while the menu
                                                // was open.
                                                if(downloadInfo.getState() == 4) {
                                                    // This query matches the BSid only and not the user,
                                                    // so a ready row saved for any user counts.
                                                    List<Book> bs = daoSession.getBookDao().queryBuilder()
                                                            .where(BookDao.Properties.BSid.eq(book.getBSid()))
                                                            .build().list();
                                                    WLog.printe(bs.toString());
                                                    if (bs.size() > 0) {
                                                        boolean isReady=false;
                                                        for(int i=0;i<bs.size();i++){
                                                            Book bean=bs.get(i);
                                                            if(bean.getIsReady()){
                                                                isReady=true;
                                                                break;
                                                            }
                                                        }
                                                        // A ready row opens the unpacked book directly.
                                                        // Otherwise the zip is unpacked again with the same
                                                        // UnZipService request that onFinish sends, provided
                                                        // checkZipSpace passes.
                                                        if (isReady) {
                                                            String path = book.getUnzipPath();
                                                            Intent arintent = new Intent(context, ARShowActivity.class);
                                                            arintent.putExtra("path", path);
                                                            arintent.putExtra("bookid", book.getBSid());
                                                            context.startActivity(arintent);
                                                        }else {
                                                            if (PathConfig.checkZipSpace(context, book.getZipPath())) {
                                                                String zipath = book.getZipPath();
                                                                String unzipath = book.getUnzipPath();
                                                                // The extension is cut at the last dot, so book.zip
                                                                // gives book and a.b.zip gives a.b.
                                                                String zipname_kuozhan = downloadInfo.getFileName();
                                                                // A file name with no dot is taken whole.
                                                                String zipname = zipname_kuozhan.contains(".") ? zipname_kuozhan.substring(0, zipname_kuozhan.lastIndexOf(".")) : zipname_kuozhan;
                                                                Intent intent = new Intent(context, UnZipService.class);
                                                                intent.putExtra("type", 17);
                                                                intent.putExtra("bookid", book.getBSid());
                                                                intent.putExtra("file_path", zipath);
                                                                intent.putExtra("unzip_path", unzipath);
                                                                intent.putExtra("file_name", zipname);
                                                                context.startService(intent);
                                                            }
                                                        }
                                                    }

                                                }
                                                break;
                                            case 1:
                                                // The management item opens DownLoadActivity for
                                                // this book's BSid.
                                                Intent intent = new Intent(context, DownLoadActivity.class);
                                                intent.putExtra("bookid", book.getBSid());
                                                context.startActivity(intent);
                                                break;
                                        }
                                    }
                                }).create();
                        if (opListener != null) opListener.onAsk(alertDialog);
                        alertDialog.show();
                        break;
                    case 5:
                        downLoad(book);
                        break;
                    default:
                        break;
                }
                // Skipped when no task existed; the task that downLoad creates is stored on the
                // book and reaches this holder at its next setBean.
                refreshUI();
            }
        }



    }


    /**
     * Starts or resumes a book's zip download after three checks: a network connection, wifi, and
     * PathConfig.spaceVerify for the zip size. Without wifi the user confirms first, and the space
     * check runs only after that confirmation. Without any network only a toast is shown, and a
     * failed space check does nothing here.
     */
    private void downLoad(final Book book) {
        Log.i("test2018913", "ARbookurl=" + book.getBZipUrl());
        if (Config.checkNet(context)) {
            if (Config.isWifi(context)) {
                if (PathConfig.spaceVerify(context, book.getBZipSize())) {
                    DownloadInfo df = book.getDownloadInfo();
                    // A book with no task gets a new one with no listener. The DownloadInfo
                    // fetched back by URL is stored on the book so the next getView attaches a
                    // MyDownloadListener, and onAddTask tells the host. An existing task is
                    // re-added with its current listener so the bound cell keeps receiving
                    // progress.
                    if (df == null) {
                        downloadManager.addTask(book.getBZipUrl(), null);
                        df = downloadManager.getTaskByUrl(book.getBZipUrl());
                        book.setDownloadInfo(df);
                        if (opListener != null) opListener.onAddTask();
                    } else {
                        downloadManager.addTask(book.getBZipUrl(), df.getListener());
                    }


                }
            } else {
                AlertDialog dialog_a = new MyDiaBuilder(context)
                        .setMessage("当前不是wifi，确定下载？")
                        .setPositiveButton("确定",  new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Same add-or-resume logic as the wifi branch, run only after the
                                // user confirms.
                                if (PathConfig.spaceVerify(context, book.getBZipSize())) {

                                    DownloadInfo df = book.getDownloadInfo();
                                    if (df == null) {
                                        downloadManager.addTask(book.getBZipUrl(), null);
                                        df = downloadManager.getTaskByUrl(book.getBZipUrl());
                                        book.setDownloadInfo(df);
                                        if (opListener != null) opListener.onAddTask();
                                    } else {
                                        downloadManager.addTask(book.getBZipUrl(), df.getListener());
                                    }


                                }
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).create();
                if (opListener != null) opListener.onAsk(dialog_a);
                dialog_a.show();
            }
        } else {
            Toast.makeText(context, "请连接网络", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Per-book download callbacks; the user tag holds the ViewHolder set in getView, so progress
     * redraws that cell.
     */
    public class MyDownloadListener extends DownloadListener{
        private Book book;
        public MyDownloadListener(Book book) {
            this.book=book;
        }
        @Override
        public void onProgress(DownloadInfo downloadInfo) {
            Log.e(tag, "onProgress");
            if (getUserTag() != null){
                ViewHolder holder= (ViewHolder) getUserTag();
                holder.refreshUI();

            }
        }
        @Override
        public void onFinish(DownloadInfo downloadInfo) {
            Log.e(tag, "onFinish");
            // When a download finishes, the zip is unpacked through UnZipService with the same
            // extras the menu's first item uses. This happens only if checkZipSpace passes and the
            // book is not yet in tempList. Adding the book before starting means repeated onFinish
            // calls start the service once, until DeleteTask removes the book.
            if (PathConfig.checkZipSpace(context, book.getZipPath())) {
                String zipath = book.getZipPath();
                String unzipath = book.getUnzipPath();
                String zipname_kuozhan = downloadInfo.getFileName();
                String zipname = zipname_kuozhan.contains(".") ? zipname_kuozhan.substring(0, zipname_kuozhan.lastIndexOf(".")) : zipname_kuozhan;
                Intent intent = new Intent(context, UnZipService.class);
                intent.putExtra("type", 17);
                intent.putExtra("bookid", book.getBSid());
                intent.putExtra("file_path", zipath);
                intent.putExtra("unzip_path", unzipath);
                intent.putExtra("file_name", zipname);
                if (!tempList.contains(book)) {
                    tempList.add(book);
                    context.startService(intent);
                }
            }
        }


        @Override
        public void onError(DownloadInfo downloadInfo, String errorMsg, Exception e) {

            // A null message shows nothing, and the exception is not used.
            if (errorMsg != null) {
                Toast.makeText(context,errorMsg,Toast.LENGTH_SHORT).show();
            }
        }
    }

    // books whose unzip service has already been started
    private List<Book> tempList = new ArrayList<>();

    /**
     * Host hooks: onAsk gets each dialog before it is shown, onAddTask follows a newly created
     * task, and onDeleteStart and onDeleteFinish run on the UI thread around DeleteTask.
     */
    public interface OPListener {
        void onAsk(AlertDialog alertDialog);
        void onAddTask();
        void onDeleteStart();
        void onDeleteFinish();

    }
}
