/*
 * Shows a three-tab holiday screen, with festival, jieqi and national-holiday lists in a ViewPager
 * under a TabPageIndicator. The views are built once in onCreate and the same root view is
 * returned from onCreateView. The first tab comes from the host activity's "curPos" extra. Page
 * changes update currentPosition, go to an optional PageSelectListener and mark the festival list
 * active only on tab 0.
 */
package cn.ralvitor.ecalendar.tools.notice;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.ralvitor.ecalendar.common.BaseFragment2;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.view.viewpagerindicator.TabPageIndicator;

import com.umeng.analytics.MobclickAgent;

public class HolidayListFragment extends BaseFragment2 {

	private ViewPager viewPager;
	private TabPageIndicator tabIndicator;
	private View rootView;
	private String[] tabTitles;
	
	private FestivalListFragment festivalFragment;
	private JieqiListFragment jieqiFragment;
	private NationalHolidayListFragment nationalHolidayFragment;
	private PageSelectListener tabChangeListener;
	private int currentPosition = 0;
	
	public static HolidayListFragment newInstance() {
		return new HolidayListFragment();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views are built in onCreate rather than onCreateView, so the same tree survives view
		// recreation.
		initViews();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A reused root view is detached from its previous parent before being returned, because a
		// view with a parent cannot be added again.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}

		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	    // Paired with onPageEnd in onPause so the page analytics span only visible time.
	    MobclickAgent.onPageStart("main.recordView.holiday");
	}

	@Override
	public void onPause() {
		super.onPause();
	    MobclickAgent.onPageEnd("main.recordView.holiday");
	}
	
	public void initViews() {
		rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_fes_jieqi_list, null);
		tabTitles = getActivity().getResources().getStringArray(R.array.fes_and_jieqi_type);
		tabIndicator = (TabPageIndicator) rootView.findViewById(R.id.indicator);
		viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
		tabIndicator.setIndicatorWidthSelfAdaption(true);
		tabIndicator.setColors(getResources().getColor(R.color.color_333333), getResources().getColor(R.color.trans));
		tabIndicator.setBackgroundColor(getResources().getColor(R.color.white));
		
		Intent intent = getActivity().getIntent();
		// Falls back to tab 0 when the intent has no "curPos".
		currentPosition = intent.getIntExtra("curPos", 0);
		
		// The child fragment manager is used because the pages are nested in this fragment.
		HolidayPagerAdapter adapter = new HolidayPagerAdapter(getChildFragmentManager());
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(currentPosition);
		tabIndicator.setViewPager(viewPager);
		tabIndicator.setOnPageChangeListener(pageChangeListener);
	}
	
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			currentPosition = position;
			if(tabChangeListener != null)
				tabChangeListener.onPageSelected(position);
			if(festivalFragment != null)
				festivalFragment.setActive(position == 0);
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}
	};
	
	public void setTabChangeListener(PageSelectListener l){
		tabChangeListener = l;
	}

	class HolidayPagerAdapter extends FragmentPagerAdapter {
        
        public HolidayPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
			switch (position) {
			case 0:
				if (festivalFragment == null)
					festivalFragment = FestivalListFragment.newInstance(currentPosition == position,-7);
				fragment = festivalFragment;
				break;
			case 1:
				if (jieqiFragment == null)
					jieqiFragment = JieqiListFragment.newInstance();
				fragment = jieqiFragment;
				break;
			case 2:
				if (nationalHolidayFragment == null)
					nationalHolidayFragment = NationalHolidayListFragment.newInstance();
				fragment = nationalHolidayFragment;
				break;
			}
            return fragment;
        }
        
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
        	// FragmentPagerAdapter can return a fragment restored by the FragmentManager without
        	// calling getItem; capturing it here keeps the fields pointing at the attached
        	// instance.
        	Object object = super.instantiateItem(container, position);
        	switch (position) {
        	case 0:
        		if(festivalFragment == null)
        			festivalFragment = (FestivalListFragment) object;
	        	break;
        	case 1:
        		if(jieqiFragment == null)
    		        jieqiFragment = (JieqiListFragment) object;
        		break;
        	case 2:
        		if(nationalHolidayFragment == null)
        			nationalHolidayFragment = (NationalHolidayListFragment) object;
        		break;
        	default:
        		// Positions beyond 2 return null.
        		object = null;
        	}
        	return object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside the titles array.
            return tabTitles[position % tabTitles.length].toUpperCase();
        }

        @Override
        public int getCount() {
            // The page count follows the length of the title array.
            return tabTitles.length;
        }
    }
}
