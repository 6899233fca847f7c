/*
 * Backs an expandable list in which each group is a folder from parentList and its children are
 * the files the dataset map holds under that folder's name. Every lookup goes from a position to
 * the parentList entry, then to getName(), then to the dataset key, so both collections must
 * describe the same folders. The group count is taken from the map's size, so parentList needs at
 * least that many entries. Group rows show a book name looked up in the local BookDao for the
 * given user and folder name. Child rows show unit labels built from the folder's files after
 * AudioFileManger.paixu orders them.
 */
package com.jq.arenglish.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jq.arenglish.R;
import com.jq.arenglish.activity.fudu.AudioFileManger;
import com.jq.arenglish.bean.Book;
import com.jq.arenglish.bean.User;
import com.jq.arenglish.config.ScreenManager;
import com.jq.arenglish.dao.BookDao;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.query.Query;

/**
 * 展开课本的adapter
 */

public class MyExpandableListAdpater extends BaseExpandableListAdapter {

    /**
     * Shared references only: the caller keeps the list and map, and this adapter never copies
     * them.
     */
    private Context context;
    /**
     * Replaced by the constructor argument; a null map makes getGroupCount show a toast and report
     * zero groups.
     */
    private Map<String,List<File>> dataset = new HashMap<>();
    /**
     * parentText and childText hold only the view bound most recently; each getGroupView or
     * getChildView call overwrites them.
     */
    private TextView parentText;
    private TextView childText;
    /**
     * Used only to turn a sorted file name into a unit label in getChildView.
     */
    private AudioFileManger fileManage = new AudioFileManger();
    private final ScreenManager smg;
    private List<File> parentList;

    private BookDao bookDao;
    private User user;

    public MyExpandableListAdpater(List<File> parentList,Map<String, List<File>> dataset,BookDao bookDao, User user,Context context) {
        this.dataset = dataset;
        this.context = context;
        this.smg=new ScreenManager(context);
        this.parentList=parentList;
        this.bookDao=bookDao;
        this.user=user;
    }

    @Override
    public Object getChild(int parent, int child) {
        // Returns the file at that index of the folder's list as stored in the map; a folder name
        // missing from the map throws NullPointerException here.
        return dataset.get(parentList.get(parent).getName()).get(child);
    }

    @Override
    public int getGroupCount() {
        // With a null map the count is 0, and a short toast appears each time the list asks for
        // the count.
        int size = 0;
        if (dataset == null) {
            Toast.makeText(context,"dataset为空",Toast.LENGTH_SHORT).show();
        } else {
            size = dataset.size();
        }
        return size;
    }

    @Override
    public int getChildrenCount(int parent) {
        // A folder name with no entry in the map yields 0 children plus a toast naming the folder,
        // instead of a crash on size().
        if (dataset.get(parentList.get(parent).getName())==null) {
            Toast.makeText(context,parentList.get(parent).getName() + "数据为空",Toast.LENGTH_SHORT).show();
            return 0;
        }
        return dataset.get(parentList.get(parent).getName()).size();
    }

    @Override
    public Object getGroup(int parent) {
        return dataset.get(parentList.get(parent).getName());
    }

    @Override
    public long getGroupId(int parent) {
        // Ids are plain positions; with hasStableIds false the list does not rely on them across
        // data changes.
        return parent;
    }

    @Override
    public long getChildId(int parent, int child) {
        return child;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int parent, boolean isExpanded, View view, ViewGroup viewGroup) {
        if (view==null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.parent_item,null);
        }
        // Both tags are set on every bind because rows are recycled: a group row carries its group
        // position and -1 as the child, so a handler reading the tags can tell it from a child
        // row.
        view.setTag(R.layout.parent_item,parent);
        view.setTag(R.layout.child_item,-1);
        parentText=view.findViewById(R.id.parent_title);
        ImageView imv_tubiao=view.findViewById(R.id.imv_tubiao);
        // The icon follows the expansion state and is set in both branches, so a recycled row
        // never keeps the other icon.
        if (isExpanded){
            imv_tubiao.setImageResource(R.mipmap.die2x);
        }else{
            imv_tubiao.setImageResource(R.mipmap.kai2x);
        }
        parentText.setText(getBookInfomition(parentList.get(parent).getName()));
        return view;
    }

    @Override
    public View getChildView(int parent, int child, boolean isLastChild, View view, ViewGroup viewGroup) {
        if (view==null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.child_item,null);
        }
        view.setTag(R.layout.parent_item,parent);
        // Child rows store their real group and child positions under the same two tag keys.
        view.setTag(R.layout.child_item,child);
        childText = view.findViewById(R.id.child_title);
        List<File> files=dataset.get(parentList.get(parent).getName());
        //将文件夹中的文件依据顺序排列
        List<String> pxfiles=AudioFileManger.paixu(files);
        // The sorted names are recomputed on every bind and indexed by child, so row order follows
        // paixu's ordering rather than the order stored in the map.
        String childname=pxfiles.get(child);
        childText.setText(fileManage.getUnitNumber_Name(childname));
        return view;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        return true;
    }

    /* 取出本地的课本名字 */
    public String getBookInfomition(String bookid){
        // Matches on both the current user's id and the folder name as BSid, so a folder shows no
        // title for a user who has no stored Book for it.
        Query<Book> query=bookDao.queryBuilder().where(BookDao.Properties.UId.eq(user.getId()),BookDao.Properties.BSid.eq(bookid)).build();
        List<Book> books=query.list();
        // With several matches the first one is used; with none the title is an empty string
        // rather than null.
        if (books.size()>=1){
            Book book=books.get(0);
            return book.getBName();
        }else {
            return "";
        }

    }

}
