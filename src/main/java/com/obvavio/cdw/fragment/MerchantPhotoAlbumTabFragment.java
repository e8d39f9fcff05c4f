/*
 * Fragment that shows one photo category of a shop's album as a grid. The list is handed in
 * through create or setData, and an inner adapter reads it on each call, so replacing the list and
 * notifying the adapter refreshes the grid. Each cell loads its image by URL through the shared
 * ImageLoader.
 */
package com.obvavio.cdw.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvavio.cdw.R;
import com.obvavio.cdw.bean.result.PhoneList;
import com.obvavio.cdw.tools.Tools;

import java.util.ArrayList;

/**
 * 商家相册-单个分类的图片网格
 */
public class MerchantPhotoAlbumTabFragment extends Fragment {

	/**
	 * The adapter reads this field directly, so setting a new list takes effect on its next call.
	 */
	private ArrayList<PhoneList> list = new ArrayList<PhoneList>();
	private GridView gv_album_photo;
	private PhotoAdapter adapter;

	public static MerchantPhotoAlbumTabFragment create(int position, ArrayList<PhoneList> list) {
		MerchantPhotoAlbumTabFragment fragment = new MerchantPhotoAlbumTabFragment();
		// Holds the caller's list itself, not a copy.
		fragment.list = list;
		return fragment;
	}

	/** 更新图片 */
	public MerchantPhotoAlbumTabFragment setData(ArrayList<PhoneList> list) {
		this.list = list;
		// Before onCreateView the adapter is null; the new list is then picked up when the adapter
		// is built.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		return this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_merchant_photo_album_tab, container, false);
		gv_album_photo = (GridView) view.findViewById(R.id.gv_album_photo);
		adapter = new PhotoAdapter();
		gv_album_photo.setAdapter(adapter);
		return view;
	}

	private class PhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list shows as an empty grid, not an exception.
			return list == null ? 0 : list.size();
		}

		@Override
		public PhoneList getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id, since photos have no id of their own here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a cell only when there is no recycled view to reuse.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_merchant_photo_album,
						parent, false);
			}
			ImageView iv_album_photo = (ImageView) convertView.findViewById(R.id.iv_album_photo);
			// The URL passes through Tools.getTextData before loading, and the load uses the
			// memory and disk caching defaults set in MyApplication.
			ImageLoader.getInstance().displayImage(Tools.getTextData(getItem(position).getPhoto_url()), iv_album_photo);
			return convertView;
		}
	}
}
