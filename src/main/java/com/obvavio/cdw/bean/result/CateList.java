/*
 * Plain holder for one entry of ShopGalleryReslut's cate_lis list, with an id, a photo name, the
 * owning shop id, a display order and a creation time kept as a long.
 */
package com.obvavio.cdw.bean.result;

public class CateList {
    private int id;
    private String photo_name;
    private int shop_id;
    private int displayorder;
    private long create_time;

    /**
     * Sets only id, photo_name and shop_id; displayorder and create_time stay 0 until their
     * setters are called.
     */
    public CateList(int id, String photo_name, int shop_id) {
        this.id = id;
        this.photo_name = photo_name;
        this.shop_id = shop_id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPhoto_name() {
        return photo_name;
    }

    public void setPhoto_name(String photo_name) {
        this.photo_name = photo_name;
    }

    public int getShop_id() {
        return shop_id;
    }

    public void setShop_id(int shop_id) {
        this.shop_id = shop_id;
    }

    public int getDisplayorder() {
        return displayorder;
    }

    public void setDisplayorder(int displayorder) {
        this.displayorder = displayorder;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }
}
