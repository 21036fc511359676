/*
 * SQLite helper for two local tables, one for grow records and one for parent notes, using the
 * name and version from Constants. Android calls onCreate on first open and onUpgrade when
 * Constants.VERSION rises. Callers then use select, selectMax2Min and insert, which open the
 * database lazily through getReadableDatabase or getWritableDatabase.
 */
package com.drametro.parent.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.drametro.parent.utils.Constants;

public class M_database extends SQLiteOpenHelper {
	public M_database(Context context) {
		super(context, Constants.DATANAME, null, Constants.VERSION);
	}

	public M_database(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	// 创建数据库以及表
	// 第一个数据表：存放宝宝成长记录
	// 第二个数据表:存放家长记录数据:
	// id integer,代表家长记录信息的Id
	// moduleId integer,         代表所属模块的ID
	// teacherId integer,        代表所属老师的iD
	// teacherName text,         代表老师的名字
	// ctime text,               时间
	// commentNum text,          代表评论数目
	// photoList text            代表照片列表
	@Override
	public void onCreate(SQLiteDatabase db){
		try{
			StringBuffer sql = new StringBuffer();
			sql.append("CREATE TABLE ");
			sql.append(Constants.BYBY_GROW_RECORD);
			// Both tables keep the server id apart from the local autoincrement _id; grow-record
			// rows also carry albumId.
			sql.append(
					"(_id  INTEGER PRIMARY KEY autoincrement,id integer,moduleId integer ,moduleName text,albumId integer,teacherId integer,teacherName text,title text,content text,morder integer,ctime text,avatar text,commentNum text,style text,view text);");
			Log.i("sql语句", sql.toString());
			db.execSQL(sql.toString());

			StringBuffer sql1 = new StringBuffer();
			sql1.append("CREATE TABLE ");
			sql1.append(Constants.PARENT_NOTES);
			// Notes rows share most columns with grow records but store photoList in place of
			// albumId.
			sql1.append(
					"(_id INTEGER PRIMARY KEY autoincrement,id integer,moduleId integer,moduleName text,teacherId integer,teacherName text,title text,content text, morder integer,ctime text,avatar text,commentNum text,photoList text,style text,view text);");
			db.execSQL(sql1.toString());

		}catch(Exception e){
			throw e;
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
		// Upgrading drops both tables and rebuilds them, so every cached row is lost whenever the
		// version changes.
		db.execSQL("DROP TABLE IF EXISTS " + Constants.BYBY_GROW_RECORD);
		db.execSQL("DROP TABLE IF EXISTS " + Constants.PARENT_NOTES);
		onCreate(db);

	}

	@Override
	public void onOpen(SQLiteDatabase db){
		super.onOpen(db);

	}

	// 查询
	public Cursor select(String tablename){
		// The caller owns the returned cursor, which holds every row and column of the table, and
		// must close it.
		SQLiteDatabase db = getReadableDatabase();
		// 使用query方法查询，结果集保存在cursor里面
		Cursor cursor = db.query(tablename, null, null, null, null, null, null);
		return cursor;
	}

	// 查询最大和最小
	public Cursor selectMax2Min(String tablename, String column){
		SQLiteDatabase db = getReadableDatabase();
		// Returns one row: maxorder is the maximum of the given column and minorder the minimum of
		// morder, both NULL on an empty table. Table and column are spliced into the SQL text, so
		// they must be valid identifiers.
		Cursor cursor = db.rawQuery("SELECT MAX(" + column + ") as maxorder ," + "MIN(morder) as minorder FROM " + tablename, null);
		Log.i("dd", cursor.getCount() + "");
		return cursor;
	}

	public void insert(String tablename,ContentValues cv){
		// SQLiteDatabase.insert returns -1 on failure instead of throwing, and that result is
		// discarded here.
		getWritableDatabase().insert(tablename, null, cv);
	}
}
