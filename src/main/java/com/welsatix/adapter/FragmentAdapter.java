/*
 * Pager adapter over a fixed list of fragments with optional tab titles. Both lists come from the
 * constructor, and the one-argument constructor leaves zero pages.
 */
package com.welsatix.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

public class FragmentAdapter extends FragmentPagerAdapter {
	
	private ArrayList<Fragment> fragmentPages = null;
	private ArrayList<String> titles = null;
	
	public FragmentAdapter(FragmentManager fm) {
		super(fm);
	}
	
	public FragmentAdapter(FragmentManager fm,ArrayList<Fragment> fragmentList, ArrayList<String> titles) {
		super(fm);
		this.fragmentPages = fragmentList;
		this.titles = titles;
	}

	@Override
	public Fragment getItem(int position) {
		// A null list yields a null fragment, but getCount then returns zero, so the pager does
		// not ask for one.
		return (fragmentPages != null) ? fragmentPages.get(position) : null;
	}
	
	@Override
	public int getCount() {
		return (fragmentPages != null) ? fragmentPages.size() : 0;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		// Falls back to the superclass title when no titles list was given; a titles list shorter
		// than the fragment list throws for the missing positions.
		return (titles != null) ? titles.get(position) : super.getPageTitle(position);
	}

	/**
	 * Because the superclass call is skipped, fragments of pages the pager drops are not detached
	 * from the FragmentManager.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// pages are kept alive instead of being destroyed
	}
}
