/*
 * Wraps an ORMLite Dao for Diandu records from the shared DBHelper, offering save, update, delete
 * and lookups by sid, uid or both. Every method catches SQLException and only prints it. On
 * failure a write therefore has no effect the caller can see, and a query returns null.
 */
package com.jq.arenglish.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.jq.arenglish.bean.Diandu;

import java.sql.SQLException;
import java.util.List;

public class DianDuDao {

    private DBHelper dbHelper;
    private Dao dao;

    public DianDuDao(Context context){
        dbHelper = DBHelper.getInstance(context);
        try {
            // If getDao throws, dao stays null.
            dao = dbHelper.getDao(Diandu.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /*
    * 点读入库
    * @param:diandu
    *
    * */
    public void insert(Diandu diandu){
        try {
            // createOrUpdate inserts a new row or updates the one with the same id, so calling
            // insert twice with one object leaves one row.
            dao.createOrUpdate(diandu);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /*
    * 点读内容更新
    * @param:diandu
    *
    * */
    public void update(Diandu diandu){
        try {
            dao.update(diandu);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /*
    * 点读内容删除
    * @param:diandu
    *
    * */
    public void delete(Diandu diandu){
        try {
            dao.delete(diandu);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /*
    * 按 sid 获取点读数据
    * @param:sid
    *
    * */
    public List<Diandu> getListBySid(String sid){
        List<Diandu> dians = null;
        try {
            dians = dao.queryForEq("sid",sid);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return dians;
    }

    public List<Diandu> getListBySidForUser(String uid,String sid){
        List<Diandu> dians = null;
        try {
            // Both conditions must hold, so this returns only the given user's rows within the
            // given sid.
            dians = dao.queryBuilder().where().eq("uid",uid).and().eq("sid",sid).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return dians;
    }

    public List<Diandu> getListByUid(String uid){
        List<Diandu> dians = null;
        try {
            dians = dao.queryForEq("uid",uid);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return dians;
    }

}
