/*
 * Feeds a ViewPager with ready-made page views and titles supplied by the caller, instead of
 * creating pages itself. setViews swaps in new lists and removeViews empties them, and both notify
 * the pager. getItemPosition then reports POSITION_NONE for views no longer in the list, so the
 * pager removes them.
 */
package telverio.com.telverio.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ViewPageAdapter extends PagerAdapter {
	private Context mContext;
	private ArrayList<String> graphTitles;
	private ArrayList<View> barGraphs;
    private ViewGroup mCollection = null;

	public ViewPageAdapter(Context context) {
		this.mContext = context;
	}
	
	@Override
    public int getItemPosition(Object object) {
		int index = barGraphs.indexOf(object);
        if (index == -1)
            return POSITION_NONE;
        else
            return index;
    }
	
	/** This method sets the bar-graph pages and their titles
	 * @param viewList the page views
	 * @param graphTitles the page titles
	 */
	public void setViews(ArrayList<View> viewList, ArrayList<String> graphTitles) {
        this.barGraphs = viewList;
        this.graphTitles = graphTitles;
        this.notifyDataSetChanged();
    }
	
	/**
	 * Clears the very lists passed to setViews, since the adapter keeps references to them, not
	 * copies.
	 */
	public void removeViews() {
		if (barGraphs != null)
			barGraphs.clear();
		if (graphTitles != null)
			graphTitles.clear();
		
		this.notifyDataSetChanged();
	}
	
    
	public Object instantiateItem(ViewGroup collection, int position) {
        this.mCollection = collection;
        View layout = barGraphs.get(position);
        collection.addView(layout);
        return layout;
	}

	public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
	}

	public int getCount() {
		if (barGraphs == null)
			return 0; 
		else
			return barGraphs.size();
	}


	public CharSequence getPageTitle(int position) {
		// Titles are looked up by the same index as views, so both lists need matching order and
		// length.
		return graphTitles.get(position);
	}

	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * No state is saved, so the pager rebuilds its pages from whatever lists are currently set.
	 */
	public Parcelable saveState() {
		return null;
	}

	public void restoreState(Parcelable state, ClassLoader loader) {
	}
}
