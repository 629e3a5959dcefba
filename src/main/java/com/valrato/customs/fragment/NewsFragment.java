/*
 * Drives the home screen: a grid of shortcut tiles and an auto-advancing banner carousel with
 * page-indicator dots. Most tiles store a string resource ID as their tag, turn it into a key,
 * look up a URL in UrlConfig.urlMap, and open it in WebViewActivity; two tiles instead ask the
 * host activity to switch pages. initPic fills the banner from the sorted files in the news
 * picture folder, or uses one default drawable when the folder is empty, and initCirclePoint then
 * builds one dot per picture. A background thread posts message 1000 every four seconds and
 * myHandler advances the pager, while the page-change listener keeps the dots and currentPage in
 * step with swipes. initView must run first because it creates the pager and finds the dot
 * container used by the other two.
 */
package com.valrato.customs.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrato.customs.CommontDataConfig;
import com.valrato.customs.R;
import com.valrato.customs.activity.MainActicity;
import com.valrato.customs.activity.WebViewActivity;
import com.valrato.customs.util.PublicFunction;
import com.valrato.customs.util.UrlConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * <code>类描述</code> 新闻
 */
public class NewsFragment extends Fragment {

	/**
	 * Set in onAttach; serves as the context for new views, resource lookups and activity
	 * launches.
	 */
	private MainActicity activity;
	private AdPageAdapter adapter;
	private LinearLayout llViewPage;
	private LinearLayout llInfo, llMsg, llFile, llContacts, lldyna, llLeave,
			llMore;

	private ImageView imageView;//循环播放的小圆图片
    private ViewPager mViewPager;
	private ImageView[] imageViews;// 循环播放的小圆图片数组
	/**
	 * Number of picture files and of indicator dots. When the folder is empty it stays 0, so the
	 * single default page gets no dot.
	 */
	private int picSize = 1;// 广告页的数量
	ArrayList<ImageView> lists = new ArrayList<>();//向viewPager中添加的项
	/**
	 * Index the timer advances from; the listener overwrites it after swipes, so auto-advance
	 * continues from the page the user chose.
	 */
	private int currentPage = 0;
	private ViewGroup group;
    private TextView tvTitle;
	/**
	 * True when lists holds the one default page, false when it holds file pages; set before the
	 * adapter is attached.
	 */
	private boolean staticPicture=true;
	private Thread bannerThread;
    
    private String[] titles = {};

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.aggregation, container, false);
        // Creates mViewPager and finds group, both of which initPic and initCirclePoint need.
        initView(view);//初始化控件
        initPic();
        initCirclePoint();
        
        // The banner auto-advance thread lives as long as the view; onDestroyView stops it.
        bannerThread = new Thread(runnable);
        bannerThread.start();
        return view;
    }

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Interrupting ends the banner thread's sleep, and removing queued 1000 messages stops the
		// handler from moving the pager after the view is gone.
		bannerThread.interrupt();
		myHandler.removeMessages(1000);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (MainActicity) activity;

	}

	/**
     * 初始化广告图片
     */
    private void initPic() {
		File newsPictureFiles = new File(PublicFunction.getNewsPictureSavePath());
		String[] pictures = newsPictureFiles.list();
		picSize = newsPictureFiles.list().length;
    	// Clearing the adapter makes the pager destroy its current pages through destroyItem,
    	// which indexes lists, so this has to happen before lists.clear().
    	mViewPager.setAdapter(null);
		lists.clear();
		if(picSize==0){//没有更新时，显示默认图片
			staticPicture=true;
			ImageView imageView = new ImageView(activity);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);//表示图片适应ImageView的大小
			// The tag holds a drawable resource id in default mode and a file path otherwise.
			// staticPicture tells the adapter which cast to apply to the tag.
			imageView.setTag(R.drawable.poster01);//把资源图片的id保存在ImageView的Tag中，供adapter使用
			lists.add(imageView);
		}else{//更新后显示横幅图片
			staticPicture=false;
			// Sorting by file name fixes the page order; for example, files b.jpg and a.jpg are
			// shown as a.jpg and then b.jpg.
			Arrays.sort(pictures);
			for (int i = 0; i < pictures.length ; i++) {
				
				ImageView imageView = new ImageView(activity);
	        	imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);//表示图片适应ImageView的大小
	        	imageView.setTag(PublicFunction.getNewsPictureSavePath()+"/"+pictures[i]);//把图片的地址保存在ImageView的Tag中，供adapter使用
	            lists.add(imageView);
			}
		}

        // A fresh adapter makes the pager re-read getCount and rebuild its pages from the new
        // lists.
        adapter = new AdPageAdapter();
    	mViewPager.setAdapter(adapter);
        
    }
    
    /**
     * 初始化小圆点
     */
    private void initCirclePoint() {
		// 广告栏的小点
        imageViews = new ImageView[picSize];
     // 广告栏重新绘制, 移除所有circle
        group.removeAllViews();
        // One 15x15 dot with a 13-pixel left margin per picture; with 3 pictures you get 3 dots
        // and only the first one highlighted.
        for (int i = 0; i < picSize; i++) {
            imageView = new ImageView(getActivity());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(15, 15);    
            lp.setMargins(13, 0, 0, 0);  
            lp.gravity=Gravity.CENTER_VERTICAL;
            imageView.setLayoutParams(lp);
            imageViews[i] = imageView;
            if (i == 0)
                imageViews[i].setBackgroundResource(R.drawable.select_img_p);
            else
                imageViews[i].setBackgroundResource(R.drawable.select_img);
            group.addView(imageViews[i]);
        }
	}

	private void initView(View view) {
		tvTitle = (TextView) view.findViewById(R.id.viewGroup2);
		llViewPage = (LinearLayout) view.findViewById(R.id.view_pager_content);// 滚动条容器
        llMsg = (LinearLayout) view.findViewById(R.id.llMsg);
        // The string resource ID is kept as the tag and later resolved to text that keys urlMap; a
        // missing key yields null, which start2WebView turns into the in-development toast.
        llMsg.setTag(R.string.newsAct_msg);
        llMsg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String key = activity.getResources().getString(
						(Integer) llMsg.getTag());
				start2WebView((String) UrlConfig.urlMap.get(key));
			}
		});
        llInfo = (LinearLayout) view.findViewById(R.id.llInfo);
        llInfo.setTag(R.string.newsAct_info);
        llInfo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String key = activity.getResources().getString(
						(Integer) llInfo.getTag());
				start2WebView((String) UrlConfig.urlMap.get(key));
			}
		});
        llFile = (LinearLayout) view.findViewById(R.id.llFile);
        llFile.setTag(R.string.mainAct_file);
        llFile.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String key = activity.getResources().getString(
						(Integer) llFile.getTag());
				// Passes the file title resource ID so the web view receives a title; the other
				// tiles send 0.
				start2WebView((String) UrlConfig.urlMap.get(key), R.string.mainAct_file);
			}
		});
        llContacts = (LinearLayout) view.findViewById(R.id.llContacts);
        llContacts.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Switches the host activity to page 0 instead of opening a URL; the More tile
				// does the same with page 2.
				activity.changePage(0);
			}
		});
        lldyna = (LinearLayout) view.findViewById(R.id.lldyna);
        lldyna.setTag(R.string.newsAct_dyna);
        lldyna.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String key = activity.getResources().getString(
						(Integer) lldyna.getTag());
				start2WebView((String) UrlConfig.urlMap.get(key));
				Log.i("111111", String.valueOf(UrlConfig.urlMap.get(key)));
			}
		});
        llLeave = (LinearLayout) view.findViewById(R.id.llLeave);
        llLeave.setTag(R.string.newsAct_leave);
        llLeave.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String key = activity.getResources().getString(
						(Integer) llLeave.getTag());
				start2WebView((String) UrlConfig.urlMap.get(key));
			}
		});
        llMore = (LinearLayout) view.findViewById(R.id.llMore);
        llMore.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.changePage(2);
			}
		});
        final LinearLayout llOrder = (LinearLayout) view.findViewById(R.id.llOrder);
        llOrder.setTag(R.string.mainAct_order);
        llOrder.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String key = activity.getResources().getString(
						(Integer) llOrder.getTag());
				start2WebView((String) UrlConfig.urlMap.get(key));
			}
		});
        
		// The pager is built in code and added to llViewPage below, rather than being declared in
		// the layout.
		mViewPager = new ViewPager(activity);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mViewPager.setLayoutParams(params);
    	
        mViewPager.setOnPageChangeListener(new AdPageChangeListener());
        mViewPager.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Keeps parent views from intercepting horizontal swipes; returning false still
				// lets the pager handle the touch itself.
				llViewPage.requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
        llViewPage.addView(mViewPager);//将viewPager添加到容器中

		group = (ViewGroup) view.findViewById(R.id.viewGroup);
		
	}
	/**
	 * 快捷菜单跳转方法
	 * 
	 * @param url
	 */
	private void start2WebView(String url) {
		start2WebView(url, 0);
	}

	private void start2WebView(String url, int titleId) {
		// A null or empty URL shows the in-development toast; otherwise the network is checked
		// before WebViewActivity starts.
		if (url != null && !"".equals(url)) {
			if (PublicFunction.getNetworkStatus() == CommontDataConfig.NET_ERROR) {
				PublicFunction.showToast("网络未连接，请先连接网络",Gravity.BOTTOM, Toast.LENGTH_LONG);
			} else {
				Intent in = new Intent(activity, WebViewActivity.class);
				in.putExtra("url", url);
				in.putExtra("titleId", titleId);
				activity.startActivity(in);
			}
		} else {
			PublicFunction.showToast("正在开发中...", Gravity.BOTTOM, Toast.LENGTH_SHORT);
		}
	}

	/**
     * 覆写PagerAdapter，实现类似平常看到的gallery效果
     */
    private final class AdPageAdapter extends PagerAdapter {

        @Override
        public void destroyItem(View container, int position, Object object) {
        	//释放图片的资源
            PublicFunction.releaseImageViewResouce(lists.get(position));
            ((ViewPager)container).removeView(lists.get(position));
        }

        @Override
        public int getCount() {
            return lists == null ? 0 : lists.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
        	// Reuses the prebuilt ImageView and reads its tag as a resource ID or a file path,
        	// depending on staticPicture.
        	ImageView imageView = lists.get(position);
        	if (staticPicture) {//显示默认图片
        		imageView.setBackgroundResource((Integer)imageView.getTag());
			}else{//显示服务器图片
				imageView.setImageBitmap(BitmapFactory.decodeFile((String)imageView.getTag()));
			}
            ((ViewPager)container).addView(imageView,0);
            // The view itself is the page key, which is why isViewFromObject compares by identity.
            return lists.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

	/**
     * 页面事件监听器
     *
     */
    private final class AdPageChangeListener implements ViewPager.OnPageChangeListener {


		@Override
		public void onPageScrollStateChanged(int state) {
			
		}


		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}


		@Override
		public void onPageSelected(int position) {
			// Highlights the matching dot, then records the page so the timer continues from it.
			changePage(position);
			currentPage = position;
		}
		
    }

    private final static long CHANGE_TIME = 4000; //页面切换时间
    private Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Wraps around after the last page; for example, with 3 pictures and item 2 showing,
			// currentPage becomes 0, otherwise it advances by one.
			if (mViewPager.getCurrentItem()==picSize-1) {
				currentPage=0;
			}else{
				currentPage++;
			}
			mViewPager.setCurrentItem(currentPage);//切换页面
		}
    };
    Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Posts an advance every CHANGE_TIME ms; any exception, including the interrupt from
			// onDestroyView, ends the loop.
			while(true){
				try {
					// An interrupt from onDestroyView ends the thread.
					Thread.sleep(CHANGE_TIME);
					myHandler.sendEmptyMessage(1000);
				} catch (Exception e) { return; }
			}
		}
	};
    private void changePage(int position){
        // Sets the dot at position to the selected drawable and every other dot to the unselected
        // one.
        for (int i = 0; i < imageViews.length; i++) {
            imageViews[position]
                    .setBackgroundResource(R.drawable.select_img_p);

            if (position != i) {
                imageViews[i]
                        .setBackgroundResource(R.drawable.select_img);
            }
        }
		
	}
    /**
	 *  图片更新后重置图片
	 */
	public void updateNewsPicture(){
		// Pages are rebuilt first because the dot count comes from the picSize that initPic sets.
		initPic();
        initCirclePoint();
	}
}
