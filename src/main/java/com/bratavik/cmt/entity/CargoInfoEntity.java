/*
 * Groups cargo entries under an order number and defines a sort order that puts entries with an
 * order number ahead of those without. toDao keeps only the order number; the cargo list is not
 * copied.
 */
package com.bratavik.cmt.entity;

import android.text.TextUtils;

import com.bratavik.cmt.database.CargoInfo;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.map.annotate.JsonSerialize.Inclusion;

@JsonAutoDetect(getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
@JsonSerialize(include = Inclusion.NON_NULL)
public class CargoInfoEntity implements Comparable<CargoInfoEntity> {

    @JsonProperty("ordernum")
    private String mOrderNum;

    @JsonProperty("cargolist")
    private ArrayList<CargoEntity> mCargoList;

    public String getOrderNum() {
        return mOrderNum;
    }

    public void setOrderNum(String orderNUm) {
        this.mOrderNum = orderNUm;
    }

    public ArrayList<CargoEntity> getCargoList() {
        return mCargoList;
    }

    public void setCargoList(ArrayList<CargoEntity> cargoList) {
        this.mCargoList = cargoList;
    }

    public CargoInfo toDao() {
        CargoInfo cargoInfo = new CargoInfo();
        cargoInfo.setOrderNum(mOrderNum);
        return cargoInfo;
    }

    /**
     * Empty means null or "" per TextUtils.isEmpty. Example: this has "" and another has "A1",
     * giving 1, so this sorts after. Two non-empty or two empty numbers give 0 and keep their
     * relative order under a stable sort. The argument must not be null.
     */
    @Override
    public int compareTo(CargoInfoEntity another) {
        if (TextUtils.isEmpty(mOrderNum) && !TextUtils.isEmpty(another.getOrderNum())) {
            return 1;
        } else if (!TextUtils.isEmpty(mOrderNum) && TextUtils.isEmpty(another.getOrderNum())) {
            return -1;
        } else {
            return 0;
        }
    }
}
