/*
 * Builds the news screen. It finds the pager, tab strip, its scroll view, the underline image and
 * the search icon, then loads a fixed list of two channels. It hands all of these to a
 * NewsTabController whose fragment provider makes one NewsFragments per channel, keyed by the
 * channel's "id". The provider is attached before setup is called.
 */
package talneno.activity;

import android.content.res.Resources;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import talneno.fragment.NewsFragments;
import talneno.news.FragmentProvider;
import talneno.news.NewsTabController;
import talneno.R;

public class NewsDemo extends FragmentActivity {
	private ImageView bottomLine, searchIcon;
	private ViewPager viewPager;
	HorizontalScrollView tabScroll;
	LinearLayout tabContainer;
	/**
	 * Replaced in onCreate by the list from loadChannels.
	 */
	List<Map<String, String>> channels = new ArrayList<Map<String, String>>();

	Resources resources;
	int currentIndex = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news);
		viewPager = (ViewPager) findViewById(R.id.vPager);
		tabContainer = (LinearLayout) findViewById(R.id.linearLayout1);
		bottomLine = (ImageView) findViewById(R.id.iv_bottom_line);
		tabScroll = (HorizontalScrollView) findViewById(R.id.horizontalScrollView1);
		searchIcon = (ImageView) findViewById(R.id.search);

		// Each channel map carries "id" and "title": "1"/论坛 and "2"/美食.
		channels = loadChannels();
		
		NewsTabController controller = new NewsTabController(this, viewPager,
				tabContainer, tabScroll, bottomLine, searchIcon, channels);
		
		controller.setFragmentProvider(new FragmentProvider() {
			@Override
			public ArrayList<Fragment> createFragments(List<Map<String, String>> channels) {
				ArrayList<Fragment> fList = new ArrayList<Fragment>();
				// The fragments line up with the channels by index, so fragment i belongs to
				// channel i.
				for (int i = 0; i < channels.size(); i++) {	
					fList.add(NewsFragments.newInstance(channels.get(i).get("id"), false));
				}
				return fList;
			}
		});

		// Called last, so the views, channel list and provider are all in place when setup runs.
		controller.setup();
	}

	/**
	 * Returns a new list on each call rather than filling the field.
	 */
	List<Map<String, String>> loadChannels() {
		List<Map<String,String>> list = new ArrayList<>();
		Map<String, String> item1 = new HashMap<>();
		item1.put("id", "1");
		item1.put("title", "论坛");
		list.add(item1);
		Map<String, String> item2 = new HashMap<>();
		item2.put("id", "2");
		item2.put("title", "美食");
		list.add(item2);
		return list;
	}
	
}
