/*
 * Room database over AddressModel and the four region beans at schema version 1, with schema
 * export off. addressModelDao is its only DAO, and Room supplies its implementation.
 */
package com.tordarix.guanggai.ui.activity;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.tordarix.guanggai.ui.activity.selectaddress.bean.City;
import com.tordarix.guanggai.ui.activity.selectaddress.bean.County;
import com.tordarix.guanggai.ui.activity.selectaddress.bean.Province;
import com.tordarix.guanggai.ui.activity.selectaddress.bean.Street;

/**
 * The address tables (implementation generated into AppDataBase_Impl).
 */
@Database(entities = {AddressModel.class, Province.class, City.class, County.class, Street.class}, version = 1, exportSchema = false)
public abstract class AppDataBase extends RoomDatabase {

    public abstract AddressModelDao addressModelDao();
}
