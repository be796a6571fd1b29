/*
 * Reads and writes an address dictionary stored in "address.db", which it gets through
 * AssetsDatabaseManager. The list methods walk down the hierarchy: provinces are the province_dict
 * rows with parentId 0, and each lower level is filtered on parentId equal to the id of the chosen
 * parent. Code lookups mostly query address_dict and return either a name, which is "" when
 * nothing matches, or a bean, which is null when nothing matches. Every method shares the single
 * db handle that the constructor opens.
 */
package com.tordarix.guanggai.ui.activity.selectaddress.db.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tordarix.guanggai.ui.activity.AddressModel;
import com.tordarix.guanggai.ui.activity.selectaddress.bean.City;
import com.tordarix.guanggai.ui.activity.selectaddress.bean.County;
import com.tordarix.guanggai.ui.activity.selectaddress.bean.Province;
import com.tordarix.guanggai.ui.activity.selectaddress.bean.Street;
import com.tordarix.guanggai.ui.activity.selectaddress.db.AssetsDatabaseManager;
import com.tordarix.guanggai.ui.activity.selectaddress.db.TableField;
import com.tordarix.mvp.iview.Village;

import java.util.ArrayList;
import java.util.List;

public class AddressDictManager {

    public static final String TAG = "AddressDictManager";
    /**
     * Opened once in the constructor and shared by every query and insert; this class never closes
     * it.
     */
    public SQLiteDatabase db;

    public AddressDictManager(Context context) {
        // initManager has to run before getManager so that the manager exists when the database is
        // requested.
        AssetsDatabaseManager.initManager(context);
        //获取address.db数据库对象
        db = AssetsDatabaseManager.getManager().getDatabase("address.db");
    }


    /**
     * Writes one row into the given table and does nothing for a null model.
     * setTransactionSuccessful is reached only if nothing throws, and endTransaction in finally
     * then either commits or rolls back. An exception is dropped, so the caller cannot tell that
     * the insert failed. SQLiteDatabase.insert returns -1 on a conflict such as a duplicate id
     * instead of throwing, so in that case the transaction still commits with no row written.
     */
    public void inserddress(AddressModel addressModel, String tableName) {
        if (addressModel != null) {
            db.beginTransaction();
            try {
                ContentValues cv = new ContentValues();
                cv.put(TableField.ADDRESS_DICT_FIELD_CODE, addressModel.code);
                cv.put(TableField.ADDRESS_DICT_FIELD_NAME, addressModel.name);
                cv.put(TableField.ADDRESS_DICT_FIELD_PARENTID, addressModel.parentId);
                cv.put(TableField.FIELD_ID, Long.valueOf(addressModel.id));
                db.insert(tableName, null, cv);
                db.setTransactionSuccessful();
            } catch (Exception e) {
            } finally {
                db.endTransaction();
            }
        }
    }

    public List<Province> getProvinceList(){
        List<Province> mList = new ArrayList<>();
        // parentId 0 marks the top level. Columns are looked up by name, so the column order in
        // the table does not matter.
        Cursor cursor = db.rawQuery("select * from province_dict where parentId=0", null);
        // An empty result gives an empty list, never null.
        while (cursor.moveToNext()) {
            Province mAddressDict = new Province();
            mAddressDict.id = cursor.getInt(cursor.getColumnIndex("id"));
            mAddressDict.code = cursor.getString(cursor.getColumnIndex("code"));
            mAddressDict.name = cursor.getString(cursor.getColumnIndex("name"));
            mList.add(mAddressDict);
        }
        cursor.close();
        return mList;
    }

    /**
     * 获取省级名称
     */
    public String getProvince(String provinceCode) {
        // Looks in address_dict, not province_dict, and reads only the first row if several share
        // the code. For example, an unknown code returns "".
        Cursor cursor = db.rawQuery("select * from address_dict where code=?", new String[]{provinceCode});
        if (cursor != null && cursor.moveToFirst()) {
            Province mAddressDict = new Province();
            mAddressDict.id = cursor.getInt(cursor.getColumnIndex("id"));
            mAddressDict.code = cursor.getString(cursor.getColumnIndex("code"));
            mAddressDict.name = cursor.getString(cursor.getColumnIndex("name"));
            cursor.close();
            return mAddressDict.name;
        }
        return "";
    }

    /**
     * 获取省级对象
     */
    public Province getProvinceBean(String provinceCode) {
        // Runs the same query as getProvince but returns the whole bean, or null when nothing
        // matches.
        Cursor cursor = db.rawQuery("select * from address_dict where code=?", new String[]{provinceCode});
        if (cursor != null && cursor.moveToFirst()) {
            Province mAddressDict = new Province();
            mAddressDict.id = cursor.getInt(cursor.getColumnIndex("id"));
            mAddressDict.code = cursor.getString(cursor.getColumnIndex("code"));
            mAddressDict.name = cursor.getString(cursor.getColumnIndex("name"));
            cursor.close();
            return mAddressDict;
        }
        return null;
    }

    /**
     * id is the parent province's id, for example Province.id from getProvinceList. It is passed
     * as a string because rawQuery binds only string arguments.
     */
    public List<City> getCityList(long id){
        List<City> mList = new ArrayList<>();
        Cursor cursor = db.rawQuery("select * from city_dict where parentId=?", new String[]{String.valueOf(id)});
        while (cursor.moveToNext()) {
            City mAddressDict = new City();
            mAddressDict.id = cursor.getInt(cursor.getColumnIndex("id"));
            mAddressDict.code = cursor.getString(cursor.getColumnIndex("code"));
            mAddressDict.name = cursor.getString(cursor.getColumnIndex("name"));
            mList.add(mAddressDict);
        }
        cursor.close();
        return mList;
    }

    /**
     * 获取市级名称
     */
    public String getCity(String cityCode) {
        // Runs the same address_dict lookup as getProvince, so the city code alone decides the
        // row.
        Cursor cursor = db.rawQuery("select * from address_dict where code=?", new String[]{cityCode});
        if (cursor != null && cursor.moveToFirst()) {
            City mAddressDict = new City();
            mAddressDict.id = cursor.getInt(cursor.getColumnIndex("id"));
            mAddressDict.code = cursor.getString(cursor.getColumnIndex("code"));
            mAddressDict.name = cursor.getString(cursor.getColumnIndex("name"));
            cursor.close();
            return mAddressDict.name;
        }
        return "";
    }

    /**
     * 获取市级对象
     */
    public City getCityBean(String cityCode) {
        Cursor cursor = db.rawQuery("select * from address_dict where code=?", new String[]{cityCode});
        if (cursor != null && cursor.moveToFirst()) {
            City mAddressDict = new City();
            mAddressDict.id = cursor.getInt(cursor.getColumnIndex("id"));
            mAddressDict.code = cursor.getString(cursor.getColumnIndex("code"));
            mAddressDict.name = cursor.getString(cursor.getColumnIndex("name"));
            cursor.close();
            return mAddressDict;
        }
        return null;
    }

    /**
     * id is the parent city's id; the results come from the upper-case county table.
     */
    public List<County> getCountyList(long id){
        List<County> mList = new ArrayList<>();
        Cursor cursor = db.rawQuery("select * from COUNTY_DICT where parentId=?", new String[]{String.valueOf(id)});
        while (cursor.moveToNext()) {
            County mAddressDict = new County();
            mAddressDict.id = cursor.getInt(cursor.getColumnIndex("id"));
            mAddressDict.code = cursor.getString(cursor.getColumnIndex("code"));
            mAddressDict.name = cursor.getString(cursor.getColumnIndex("name"));
            mList.add(mAddressDict);
        }
        cursor.close();
        return mList;
    }

    /**
     * 获取区／县级名称
     */
    public String getCounty(String countyCode) {
        // Name lookup in address_dict, returning "" when the code is not found.
        Cursor cursor = db.rawQuery("select * from address_dict where code=?", new String[]{countyCode});
        if (cursor != null && cursor.moveToFirst()) {
            County mAddressDict = new County();
            mAddressDict.id = cursor.getInt(cursor.getColumnIndex("id"));
            mAddressDict.code = cursor.getString(cursor.getColumnIndex("code"));
            mAddressDict.name = cursor.getString(cursor.getColumnIndex("name"));
            cursor.close();
            return mAddressDict.name;
        }
        return "";
    }

    /**
     * 获取区／县级对象
     */
    public County getCountyBean(String countyCode) {
        Cursor cursor = db.rawQuery("select * from address_dict where code=?", new String[]{countyCode});
        if (cursor != null && cursor.moveToFirst()) {
            County mAddressDict = new County();
            mAddressDict.id = cursor.getInt(cursor.getColumnIndex("id"));
            mAddressDict.code = cursor.getString(cursor.getColumnIndex("code"));
            mAddressDict.name = cursor.getString(cursor.getColumnIndex("name"));
            cursor.close();
            return mAddressDict;
        }
        return null;
    }

    /**
     * id is the parent county's id; the results are street_dict rows whose parentId matches it.
     */
    public List<Street> getStreetList(long id){
        List<Street> mList = new ArrayList<>();
        Cursor cursor = db.rawQuery("select * from street_dict where parentId=?", new String[]{String.valueOf(id)});
        while (cursor.moveToNext()) {
            Street mAddressDict = new Street();
            mAddressDict.id = cursor.getInt(cursor.getColumnIndex("id"));
            mAddressDict.code = cursor.getString(cursor.getColumnIndex("code"));
            mAddressDict.name = cursor.getString(cursor.getColumnIndex("name"));
            mList.add(mAddressDict);
        }
        cursor.close();
        return mList;
    }

    /**
     * Reads children from address_dict by parentId rather than from a village table, and maps each
     * row into a Village with id, code and name.
     */
    public List<Village> villageList(long id){
        List<Village> mList = new ArrayList<>();
        Cursor cursor = db.rawQuery("select * from address_dict where parentId=?", new String[]{String.valueOf(id)});
        while (cursor.moveToNext()) {
            Village mAddressDict = new Village();
            mAddressDict.id = cursor.getInt(cursor.getColumnIndex("id"));
            mAddressDict.code = cursor.getString(cursor.getColumnIndex("code"));
            mAddressDict.name = cursor.getString(cursor.getColumnIndex("name"));
            mList.add(mAddressDict);
        }
        cursor.close();
        return mList;
    }

    /**
     * 获取街道级名称
     */
    public String getStreet(String streetCode) {
        // Unlike the other name lookups, this one searches street_dict by code; a miss returns "".
        Cursor cursor = db.rawQuery("select * from street_dict where code=?", new String[]{streetCode});
        if (cursor != null && cursor.moveToFirst()) {
            Street mAddressDict = new Street();
            mAddressDict.id = cursor.getInt(cursor.getColumnIndex("id"));
            mAddressDict.code = cursor.getString(cursor.getColumnIndex("code"));
            mAddressDict.name = cursor.getString(cursor.getColumnIndex("name"));
            cursor.close();
            return mAddressDict.name;
        }
        return "";
    }

    /**
     * 获取街道级对象
     */
    public Street getStreetBean(String streetCode) {
        // Searches address_dict, not street_dict, so it can find a code even when getStreet
        // returns "".
        Cursor cursor = db.rawQuery("select * from address_dict where code=?", new String[]{streetCode});
        if (cursor != null && cursor.moveToFirst()) {
            Street mAddressDict = new Street();
            mAddressDict.id = cursor.getInt(cursor.getColumnIndex("id"));
            mAddressDict.code = cursor.getString(cursor.getColumnIndex("code"));
            mAddressDict.name = cursor.getString(cursor.getColumnIndex("name"));
            cursor.close();
            return mAddressDict;
        }
        return null;
    }

    /**
     * 获取村级对象
     */
    public Street getVillageBean(String villageCode) {
        Cursor cursor = db.rawQuery("select * from address_dict where code=?", new String[]{villageCode});
        if (cursor != null && cursor.moveToFirst()) {
            Street mAddressDict = new Street();
            mAddressDict.id = cursor.getInt(cursor.getColumnIndex("id"));
            mAddressDict.code = cursor.getString(cursor.getColumnIndex("code"));
            mAddressDict.name = cursor.getString(cursor.getColumnIndex("name"));
            cursor.close();
            return mAddressDict;
        }
        return null;
    }

}
