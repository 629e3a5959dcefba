/*
 * Serves fragments to a ViewPager straight from the list passed in. The list is kept by reference,
 * so page n is list index n and later changes to the list show through.
 */
package com.valrato.customs.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 主界面ViewPager的Fragment适配器
 */
public class GroupMainFragmentPagerAdapter extends FragmentPagerAdapter {
	private ArrayList<Fragment> list;

	public GroupMainFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> list) {
		super(fm);
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}
}
