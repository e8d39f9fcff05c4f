/*
 * Pages a photo album by category: one page per CateList entry, each titled by its photo name and
 * given the PhoneList entries of that category. The photos are filtered into a new list on every
 * getItem and instantiateItem call. getItemPosition answers POSITION_NONE, so each
 * notifyDataSetChanged, including the one reLoad makes after calling its listener, has the pager
 * instantiate every page again.
 */
package com.obvavio.cdw.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.obvavio.cdw.bean.result.CateList;
import com.obvavio.cdw.bean.result.PhoneList;
import com.obvavio.cdw.fragment.MerchantPhotoAlbumTabFragment;

import java.util.ArrayList;
import java.util.List;

public class MerchantPhotoAlbumTabAdapter extends FragmentPagerAdapter {

	private List<MerchantPhotoAlbumTabFragment> fgs = null;
	private FragmentManager mFragmentManager;
	private ArrayList<MerchantPhotoAlbumTabFragment> fragments;
	private int currPositon;
	private ArrayList<PhoneList> list;
	private ArrayList<CateList> cate;

	public interface OnReloadListener {
		void onReload();
	}

	private OnReloadListener mListener;

	public MerchantPhotoAlbumTabAdapter(FragmentManager fm,
			ArrayList<CateList> cate, ArrayList<PhoneList> list) {
		super(fm);
		mFragmentManager = fm;
		fragments = new ArrayList<MerchantPhotoAlbumTabFragment>();
		fgs = fragments;
		this.cate = cate;
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		// An index inside the fragments list reuses that fragment after handing it fresh photos;
		// any other index creates a new fragment for the position.
		return position < fragments.size() ? fragments.get(position).setData(
				getPhoneList(position)) : MerchantPhotoAlbumTabFragment.create(
				position, getPhoneList(position));
	}

	/**
	 * A category with id 4 collects the photos whose photo_id is 4, while id 0 collects every
	 * photo; the result keeps the order of list.
	 */
	private ArrayList<PhoneList> getPhoneList(int position) {
		int phoneId = cate.get(position).getId();
		ArrayList<PhoneList> l = new ArrayList<PhoneList>();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getPhoto_id() == phoneId || phoneId == 0) {
				l.add(list.get(i));
			}
		}
		return l;
	}

	/** A page the pager reattaches by tag skips getItem, so it gets its photos here as well. */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return ((MerchantPhotoAlbumTabFragment) super.instantiateItem(container, position))
				.setData(getPhoneList(position));
	}

	@Override
	public int getCount() {
		return cate.size();
	}

	public void reLoad() {
		// The listener runs before the pager refreshes, so anything it changes is in place when
		// the pages are bound again.
		if (mListener != null)
			mListener.onReload();
		notifyDataSetChanged();
	}

	public void setOnReloadListener(OnReloadListener listener) {
		mListener = listener;
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	/** 获取每个Tab显示的内容 */
	@Override
	public CharSequence getPageTitle(int position) {
		return cate.get(position % cate.size()).getPhoto_name();
	}

	public int getTypePosition() {
		return currPositon;
	}

}
