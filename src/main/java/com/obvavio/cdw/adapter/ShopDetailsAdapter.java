/*
 * Binds the extra shops on the shop details page exactly as HomeAdapter does, including tapping a
 * row to open ShopDetailsActivity.
 */
package com.obvavio.cdw.adapter;

import android.content.Context;

import com.obvavio.cdw.bean.result.HomeResult;

import java.util.ArrayList;

/**
 * 商家详情-更多商家适配器(同首页商家列表)
 * 
 */
public class ShopDetailsAdapter extends HomeAdapter {

	public ShopDetailsAdapter(Context context, ArrayList<HomeResult.Data> data) {
		super(context, data);
	}

}
