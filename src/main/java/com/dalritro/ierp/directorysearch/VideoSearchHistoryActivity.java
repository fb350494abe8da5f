/*
 * Search entry screen, made of a keyword box and the past keywords stored in a FinalDb table with
 * the newest first. Submitting a keyword or tapping a past one saves it on a worker thread and
 * opens VideoClassSearchActivity with the keyword as the "key" extra. If the keyword already
 * exists, the save refreshes its date instead of adding a row. The history is queried again on
 * every onResume and onNewIntent. A footer button deletes the whole history after confirmation.
 */
package com.dalritro.ierp.directorysearch;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.dskhekwds.dskjhewjd.R;
import com.dalritro.ierp.MyApplication;
import com.dalritro.ierp.bean.SearchHistoryItem;
import com.dalritro.ierp.frame.BaseActivity;
import com.dalritro.ierp.widget.ClearEditView;

import java.util.List;

import net.tsz.afinal.FinalDb;

import unnamed.AppUtils;
import unnamed.LocalDbManager;
import unnamed.MessageDialog;
import unnamed.MessageDialog.OnConfirmListener;

public class VideoSearchHistoryActivity extends BaseActivity implements OnClickListener,OnItemClickListener,OnEditorActionListener{
	private ClearEditView searchEdit = null;
	private View clearButton = null;
	private View backButton = null;
	private View searchButton = null;
	private ListView historyList = null;
	private FinalDb database = null;
	/**
	 * refreshHistory replaces this list as a whole, and the adapter reads it directly.
	 */
	private List<SearchHistoryItem> historyItems = null;
	private HistoryAdapter historyAdapter = null;
	private LayoutInflater inflater = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_history);
		searchEdit = (ClearEditView) this.findViewById(R.id.search_history_search_edit);
		backButton = this.findViewById(R.id.search_history_back_btn);
		searchButton = this.findViewById(R.id.search_history_search_btn);
		historyList = (ListView) this.findViewById(R.id.search_history_listview);
		app = (MyApplication) getApplication();
		inflater = getLayoutInflater();
		database = LocalDbManager.getInstance(this).getDb();
		historyAdapter = new HistoryAdapter();
		View footerView = inflater.inflate(R.layout.list_item_search_history_clearbtn, null);
		clearButton = footerView.findViewById(R.id.search_history_clear_btn);
		// The footer is added before setAdapter, which older ListView versions require.
		historyList.addFooterView(footerView);
		historyList.setAdapter(historyAdapter);
		clearButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		historyList.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.search_history_clear_btn:
				MessageDialog dialog = MessageDialog.create(this,
						getText(R.string.warm_tip_text).toString(), "确认删除搜索历史记录?");
				dialog.setListener(new OnConfirmListener() {

					@Override
					public void onConfirm() {
						clearHistory();
					}
				});
				dialog.show();
				break;
			case R.id.search_history_back_btn:
				this.finish();
				break;
			case R.id.search_history_search_btn:
				submitSearch();
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshHistory();
	}

	private void clearHistory() {
		if (database != null) {
			// Rows are deleted on the main thread and then queried again, so the list hides right
			// away.
			database.deleteAll(SearchHistoryItem.class);
			refreshHistory();
		}
	}

	private void submitSearch(){
		String key = searchEdit.getText().toString().trim();
		// The key is trimmed first, so a keyword made only of spaces shows the toast and nothing
		// is saved or opened.
		if(key==null||key.length()<=0){
			AppUtils.showToast("请正确输入关键词", this);
		}else {
			// The save runs on a worker thread while the results screen is being started.
			saveHistory(key);
			Intent intent = new Intent(VideoSearchHistoryActivity.this,VideoClassSearchActivity.class);
			intent.putExtra("key", key);
			startActivity(intent);
		}
	}

	/**
	 * Builds a row from the key and the current time in milliseconds, stored as a string. If rows
	 * with the same key exist, they are updated with this row, which refreshes their date.
	 * Otherwise the row is inserted, so saving "math" twice keeps one row that carries the later
	 * date. Any exception is caught and ignored.
	 */
	private void saveHistory(final String key){
		new Thread(){
			public void run() {
				try {
					SearchHistoryItem it = new SearchHistoryItem();
					it.setKey(key);
					it.setDate(String.valueOf(System.currentTimeMillis()));
					// quotes are doubled so the key stays a literal in the where clause
					String escapedKey = key == null ? null : key.replace("'", "''");
					String condition = "key='" + escapedKey + "'";
					List<SearchHistoryItem> items = database.findAllByWhere(SearchHistoryItem.class,condition);
					if (items != null && items.size() > 0) {
						database.update(it, condition);
					} else {
						database.save(it);
					}

				} catch (Exception e) {

				}
			};
		}.start();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		SearchHistoryItem it = (SearchHistoryItem) parent.getItemAtPosition(position);
		// The clear-button footer has no item data, so a tap on it returns null and is skipped.
		if(it!=null){
			InputMethodManager imm =(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
			Intent intent = new Intent(VideoSearchHistoryActivity.this,VideoClassSearchActivity.class);
			intent.putExtra("key", it.getKey());
			startActivity(intent);
			// Saving after the tap refreshes this keyword's date, so it moves to the top of the
			// list.
			saveHistory(it.getKey());

		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return false;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		refreshHistory();
	}

	/**
	 * An empty history makes the list invisible, which includes the clear-button footer, while its
	 * layout space is kept.
	 */
	private void refreshHistory() {
		historyItems = queryHistory();
		historyAdapter.notifyDataSetChanged();
		if (historyItems.size() == 0) {
			historyList.setVisibility(View.INVISIBLE);
		} else {
			historyList.setVisibility(View.VISIBLE);
		}
	}

	private List<SearchHistoryItem> queryHistory(){
		if(database==null){
			return null;
		}else {
			// Sorted by the date column in descending order, so the most recently saved keyword
			// comes first.
			return database.findAll(SearchHistoryItem.class, "date desc");
		}
	}

	class HistoryViewHolder{
		TextView keyText;
	}

	/**
	 * Serves historyItems as it currently stands, using each position as its item id.
	 */
	class HistoryAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return historyItems==null?0:historyItems.size();
		}

		@Override
		public Object getItem(int position) {
			return historyItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HistoryViewHolder holder;
			// A new row view gets a holder stored in its tag, and recycled views reuse that holder
			// instead of looking up the text view again.
			if (convertView == null) {
				holder = new HistoryViewHolder();
				convertView = inflater.inflate(R.layout.list_item_search_history, null);
				holder.keyText = (TextView) convertView.findViewById(R.id.search_history_key);
				convertView.setTag(holder);
			} else {
				holder = (HistoryViewHolder) convertView.getTag();
			}
			holder.keyText.setText(historyItems.get(position).getKey());
			return convertView;
		}

	}

}
