/*
 * Shows a list of UnitTestModel entries as pages of ArrayFragment in a view pager. getCount sizes
 * the pager from the list, and getItem only makes a blank fragment. instantiateItem then gives
 * each fragment its model, its index and the list size.
 */
package com.garlavel.changxue.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.garlavel.changxue.fragment.ArrayFragment;
import com.garlavel.changxue.model.UnitTestModel;

import java.util.List;

public class UnitTestPageAdapter extends FragmentStatePagerAdapter {

	List<UnitTestModel> testList;

	public UnitTestPageAdapter(FragmentManager fm, List<UnitTestModel> testList) {
		super(fm);
		this.testList = testList;
	}

	@Override
	public Fragment getItem(int position) {
		return new ArrayFragment();
	}

	@Override
	public int getCount() {
		return testList.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// This runs on every instantiate, even when the base class returns a fragment it already
		// holds without calling getItem, so each page still gets its data.
		ArrayFragment af = (ArrayFragment) super.instantiateItem(container, position);
		af.setThings(testList.get(position), position, testList.size());
		return af;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
	}

}
