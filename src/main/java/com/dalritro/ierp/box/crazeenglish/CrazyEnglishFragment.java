/*
 * Shows the albums of one category, read from the "category" argument, two per row, and opens
 * CrazyEnglishAudioActivity for a tapped album. loadAlbums fetches up to pageSize albums from
 * CrazyEnglishService on a new thread and posts the result to AlbumHandler, which calls showPage
 * or showLoadError on the main thread. showPage appends to the adapter and advances offset. It
 * keeps pull-to-load-more on while the adapter holds fewer albums than the server's total, so
 * onLoadMore fetches the next page. StatService page timing runs from onResume to onPause under
 * the category name.
 */
package com.dalritro.ierp.box.crazeenglish;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dskhekwds.dskjhewjd.R;
import com.dalritro.ierp.MyApplication;
import com.dalritro.ierp.bean.crazyenglish.CrazyEnglishAlbum;
import com.dalritro.ierp.bean.crazyenglish.CrazyEnglishAlbumPage;
import com.dalritro.ierp.bean.crazyenglish.CrazyEnglishAlbumResponse;
import com.dalritro.ierp.frame.BaseFragment;
import com.dalritro.ierp.widget.IPowerListView;
import com.dalritro.ierp.widget.IPowerListView.IPowerListViewListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import unnamed.AppUtils;
import unnamed.CrazyEnglishService;

public class CrazyEnglishFragment extends BaseFragment implements OnItemClickListener, IPowerListViewListener{

	private Activity activity;
	
	
	private IPowerListView listView;
	
	
	private AlbumListAdapter albumAdapter;
	
	
	private AlbumHandler albumHandler;
	
	private CrazyEnglishService dataService;
	
	
	private String category;
	
	
	private String secondaryCategory;
	
	
	/**
	 * Start index of the next page to request; it advances only in showPage, after a page arrives
	 * and more albums remain.
	 */
	private int offset;
	
	
	private final int pageSize = 10;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		
		// Without arguments, category stays null, and no fetch starts unless secondaryCategory is
		// set.
		if (getArguments() != null) {
            category = getArguments().getString("category", null);
        }
		
		// The adapter's constructor calls getActivity(), so it must be built while the fragment is
		// attached, as it is here in onCreate.
		albumAdapter = new AlbumListAdapter();
		albumHandler = new AlbumHandler(this);
		dataService = new CrazyEnglishService();
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		
		View view =  inflater.inflate(R.layout.fragment_article, null);
		listView = (IPowerListView) view.findViewById(R.id.article_listview);
		contentContainer = (FrameLayout) view.findViewById(R.id.article_framelayout);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Load-more starts off and is turned on by showPage only while more albums remain;
		// pull-to-refresh stays off.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		listView.setAdapter(albumAdapter);
		listView.setXListViewListener(this);

		// The first load runs here rather than in onCreate because it needs listView, which
		// onCreateView sets.
		loadAlbums();
	}
	
	private void loadAlbums() {
		if (category != null || secondaryCategory != null) {
			listView.beginLoading();
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The thread reads offset when it runs, and only category is sent with the
					// request.
					CrazyEnglishAlbumResponse response = dataService.getAlbums(category, offset, pageSize);
					if (response != null && response.getCode() == 0) {
						albumHandler.obtainMessage(1, response.getData()).sendToTarget();
					} else {
						albumHandler.obtainMessage(2).sendToTarget();
					}
				}
			}).start();
		}
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CrazyEnglishAlbum album = (CrazyEnglishAlbum) parent.getItemAtPosition(position);
		
		Intent intent = new Intent(activity, CrazyEnglishAudioActivity.class);
		intent.putExtra("id", String.valueOf(album.getId()));
		intent.putExtra("title", album.getTitle());
		startActivity(intent);
	}
	
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// Fetches the page at the current offset, which showPage has already moved past the last
		// loaded page.
		loadAlbums();	
	}

	/**
	 * Example with a total of 25: pages of 10, 10 and 5 rows bring the adapter to 10, 20 and 25
	 * albums. After the first two pages, offset becomes 10 and then 20 and load-more stays on.
	 * After the third, 25 is not below 25, so load-more turns off.
	 */
	private void showPage(CrazyEnglishAlbumPage page) {
		listView.resetState();
		List<CrazyEnglishAlbum> albums = page.getRows();
		if (albums != null) {
			albumAdapter.addAlbums(albums);
			albumAdapter.notifyDataSetChanged();
			if (albumAdapter.albums.size() < page.getTotal()) {
				offset += pageSize;
				listView.setPullLoadEnable(true);
			} else {
				listView.setPullLoadEnable(false);
			}
		}
		// Checked even when rows are null, so a first page that is empty or has no rows shows the
		// empty view.
		if (albumAdapter.albums.size() == 0) {
			showEmptyView();
		}
	}
	
	@Override
	protected void onEmptyClick() {
		super.onEmptyClick();
		removeStateView();
		loadAlbums();
	}
	
	private void showLoadError() {
		listView.resetState();
		// Offset was not advanced, so pulling to load more retries the same page.
		listView.setPullLoadEnable(true);
		AppUtils.showToast("获取数据失败", getContext());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// 当前页面统计
		StatService.onPageStart(activity, category);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(activity, category);
	}
	
	class AlbumItemHolder {
		private View leftItem;
		private View rightItem;
		private TextView leftTitle;
		private TextView rightTitle;
		private ImageView leftImage;
		private ImageView rightImage;
	}
	
	// 每行显示两个专辑
	class AlbumListAdapter extends BaseAdapter {
		/**
		 * Public so showPage can compare its size with the page total; it only grows by appending.
		 */
		public List<CrazyEnglishAlbum> albums = new ArrayList<CrazyEnglishAlbum>();
		
		private FinalBitmap imageLoader;
		
		public AlbumListAdapter() {
			this.imageLoader=((MyApplication)getActivity().getApplicationContext()).getBitmapUtils();
		}

		public void addAlbums(List<CrazyEnglishAlbum> albums) {
			this.albums.addAll(albums);
		}
		
		@Override
		public int getCount() {
			if (albums == null || albums.size() == 0) {
				return 0;
			}
			// Each row holds two albums, rounded up: 5 albums give (5 + 1) / 2 = 3 rows, and the
			// last row has only a left album.
			return (albums.size() + 1) / 2;
		}

		@Override
		public Object getItem(int position) {
			return albums.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AlbumItemHolder holder;
			if (convertView == null) {
				holder = new AlbumItemHolder();
				convertView = View.inflate(activity, R.layout.list_item_album_item, null);
				holder.leftItem = convertView.findViewById(R.id.album_item_lay01);
				holder.rightItem = convertView.findViewById(R.id.album_item_lay02);
				holder.leftTitle = (TextView) convertView.findViewById(R.id.album_item_title01);
				holder.rightTitle = (TextView) convertView.findViewById(R.id.album_item_title02);
				holder.leftImage = (ImageView) convertView.findViewById(R.id.album_item_img01);
				holder.rightImage = (ImageView) convertView.findViewById(R.id.album_item_img02);
				convertView.setTag(holder);
			} else {
				holder = (AlbumItemHolder) convertView.getTag();
			}
			
			CrazyEnglishAlbum leftAlbum = albums.get(position * 2);
			imageLoader.display(holder.leftImage, leftAlbum.getServerUrl() + leftAlbum.getImageUrl());
			holder.leftTitle.setText(leftAlbum.getTitle());
			// The album travels on the view's tag, so each click reads whichever album this
			// recycled row shows now.
			holder.leftItem.setTag(leftAlbum);
			holder.leftItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CrazyEnglishAlbum album = (CrazyEnglishAlbum) v.getTag();
					openAlbum(album);
				}
			});
			
			
			// For an odd count the last row has no right album; for example, with 5 albums, row 2
			// would need index 5 and takes the else branch.
			if (albums.size() > position * 2 + 1) {
				CrazyEnglishAlbum rightAlbum = albums.get(position * 2 + 1);
				imageLoader.display(holder.rightImage, rightAlbum.getServerUrl() + rightAlbum.getImageUrl());
				holder.rightTitle.setText(rightAlbum.getTitle());
				holder.rightItem.setVisibility(View.VISIBLE);
				holder.rightItem.setTag(rightAlbum);
				holder.rightItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CrazyEnglishAlbum album = (CrazyEnglishAlbum) v.getTag();
						openAlbum(album);
					}
				});
			} else {
				// INVISIBLE keeps the right slot's space in the row. Clearing the listener stops
				// the hidden slot from opening the album it held before the row was recycled.
				holder.rightItem.setVisibility(View.INVISIBLE);
				holder.rightItem.setOnClickListener(null);
			}
			
			return convertView;
		}
		
		private void openAlbum(CrazyEnglishAlbum album) {
			Intent intent = new Intent(activity, CrazyEnglishAudioActivity.class);
			intent.putExtra("id", String.valueOf(album.getId()));
			intent.putExtra("title", album.getIssue());
			startActivity(intent);
		}
		
	}
	
	static class AlbumHandler extends Handler {

		/**
		 * Weak so that a late response doesn't keep the fragment alive.
		 */
		private WeakReference<CrazyEnglishFragment> fragmentRef = null;

		public AlbumHandler(CrazyEnglishFragment fragment) {
			fragmentRef = new WeakReference<CrazyEnglishFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final CrazyEnglishFragment fragment = fragmentRef.get();
			// isAdded skips results that arrive after the fragment is detached, when its views and
			// context may no longer be usable.
			if (fragment != null && fragment.isAdded()) {
				switch (msg.what) {
					case 1: {
						CrazyEnglishAlbumPage page = (CrazyEnglishAlbumPage) msg.obj;
						fragment.showPage(page);
						break;
					}
					case 2: {
						fragment.showLoadError();
						break;
					}
				}
			}
		}
	}
}
