/*
 * Declares the Room data-access contract for five lookup tables that share one row shape of id,
 * code, name and parentId: address_dict, province_dict, city_dict, county_dict and street_dict.
 * Each table gets a batch insert and a lookup of the rows under a given parentId, so a caller can
 * list the children of one row; only address_dict also has a delete.
 */
package com.tordarix.guanggai.ui.activity;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.tordarix.guanggai.ui.activity.selectaddress.bean.City;
import com.tordarix.guanggai.ui.activity.selectaddress.bean.County;
import com.tordarix.guanggai.ui.activity.selectaddress.bean.Province;
import com.tordarix.guanggai.ui.activity.selectaddress.bean.Street;

import java.util.List;

@Dao
public interface AddressModelDao {

    /**
     * IGNORE means a row whose id is already stored is skipped and the stored row kept, with no
     * error raised.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insertAll(AddressModel... addressModels);
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insertProvince(Province... provinces);
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insertCity(City... cities);
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insertCounty(County... counties);
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insertStreet(Street... streets);

    @Delete
    void delete(AddressModel addressModel);

    @Query("SELECT * FROM address_dict WHERE parentId  =:parentId")
    List<AddressModel> findAddressModels(long parentId);
    @Query("SELECT * FROM province_dict WHERE parentId  =:parentId")
    List<Province> findProvinces(long parentId);
    @Query("SELECT * FROM city_dict WHERE parentId  =:parentId")
    List<City> findCities(long parentId);
    @Query("SELECT * FROM county_dict WHERE parentId  =:parentId")
    List<County> findCounties(long parentId);
    @Query("SELECT * FROM street_dict WHERE parentId  =:parentId")
    List<Street> findStreets(long parentId);
}
