/*
 * Response holder extending Result that carries two lists, cate_lis of CateList entries and
 * photo_list of PhoneList entries, each returned by reference and null until set.
 */
package com.obvavio.cdw.bean.result;

import com.obvavio.cdw.bean.model.Result;

import java.util.ArrayList;

public class ShopGalleryReslut extends Result {
    private ArrayList<CateList> cate_lis;
    private ArrayList<PhoneList> photo_list;

    public ArrayList<CateList> getCate_lis() {
        return cate_lis;
    }

    public void setCate_lis(ArrayList<CateList> cate_lis) {
        this.cate_lis = cate_lis;
    }

    public ArrayList<PhoneList> getPhoto_list() {
        return photo_list;
    }

    public void setPhoto_list(ArrayList<PhoneList> photo_list) {
        this.photo_list = photo_list;
    }
}
