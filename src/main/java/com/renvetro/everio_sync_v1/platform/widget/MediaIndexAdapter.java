/*
 * List adapter whose entries are media IDs appended from outside. getItem loads the MediaData for
 * a position from the Database and caches it in dataIndex under that position. getView reuses or
 * inflates a row with a ViewHolder and fills in the thumbnail, the formatted date and time, and
 * the duration. Each call also trims at most one cache entry once the cache holds more entries
 * than the largest visible window seen so far plus a margin, and it chooses which side to trim by
 * comparing the position with prevPos. clear recycles every cached entry.
 */
package com.renvetro.everio_sync_v1.platform.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvetro.everio_sync_v1.R;
import com.renvetro.everio_sync_v1.platform.database.Database;
import com.renvetro.everio_sync_v1.platform.database.MediaData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * メディア一覧のアダプター<br>
 * メディアデータIDリストの値を返すAdapter<br>
 * リストの変更は外部から行うこと
 * 
 */
public class MediaIndexAdapter extends BaseAdapter {
	
	private final static boolean D = false;
	private final static String TAG = "EVERIO MediaIndexAdapter";

    /**
     * Stored as the row's tag so a reused row skips findViewById, and each field is checked with
     * instanceof before it is cast.
     */
    public static class ViewHolder {
        public View imageView;
        public View dateView;
        public View timeView;
        public View durationView;
    }

    private Context context;
    private final LayoutInflater inflater;
    private final Database mediaDB;
    /**
     * Media IDs in display order, and a list position indexes this list.
     */
    private final ArrayList<Integer> list = new ArrayList<Integer>();
    /**
     * Keyed by list position rather than media ID, which stays valid because add only appends and
     * clear empties both collections.
     */
    private final HashMap<Integer, MediaData> dataIndex = new HashMap<Integer, MediaData>();

    private static final int DATE_FLAG = DateUtils.FORMAT_NUMERIC_DATE
            | DateUtils.FORMAT_SHOW_DATE
            | DateUtils.FORMAT_SHOW_YEAR;

    private static final int TIME_FLAG = DateUtils.FORMAT_SHOW_TIME;
    /**
     * The largest count of rows to keep cached seen so far. It only grows, and clear does not
     * reset it.
     */
    private int dataRemainCount;
    /**
     * The position of the previous getView call, -1 before the first one, used to tell scroll
     * direction.
     */
    private int prevPos;

	/**
	 * コンストラクタ
	 * 
	 * @param cont コンテキスト
	 * @param db データベース
	 * @exception NullPointerException 引数のいずれかがnullの場合に発生
	 */
    public MediaIndexAdapter(Context cont, Database db) throws NullPointerException {
    	boolean ngFlag = false;
    	this.context = cont;
    	if (context != null) {
    		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	} else {
    		inflater = null;
    		ngFlag = true;
    	}
        if (db != null) {
        	mediaDB = db;
        } else {
        	mediaDB = null;
        	ngFlag = true;
        }
        // Both fields are final, so every branch above must assign them before the check throws.
        if (ngFlag) {  throw new NullPointerException(); }
        dataRemainCount = 0;
        prevPos = -1;
    }

    public void addAll() {
    }
	/**
	 * 要素の追加
	 * 
	 * @param value メディアデータID
	 * @param update メディアIndexのViewを更新する場合はtrue
	 */
    public void add(final int value, final boolean update) {
        list.add(Integer.valueOf(value));
        // Pass false while adding many entries and call update once afterwards, which avoids a
        // redraw for each entry.
        if (true == update) { notifyDataSetChanged(); }
    }

	/**
	 * リスト全て消してAdapter更新
	 * 
	 * @param None
	 * @return None
	 * @exception None
	 */
    public void clear() {
    	list.clear();
    	// recycle is called on each cached MediaData before the map drops it.
    	for (final MediaData data : dataIndex.values()) {
    		data.recycle();
    	}
    	dataIndex.clear();
        notifyDataSetChanged();
    }

	/**
	 * Viewの表示更新<br>
	 * 
	 * @param None
	 * @return None
	 * @exception None
	 */
    public void update() {
        notifyDataSetChanged();
    }

	/**
	 * ListViewを構成するViewの取得
	 * 
	 * @param position リスト内の位置
	 * @param convertView Viewの上書き（nullの場合は新しく生成する）
	 * @param parent ペアレント構造
	 * @return リスト内の位置で指定されたView
	 * @see android.widget.BaseAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
		
    		int firstVisible = -1;
    		int lastVisible = -1;
        if (parent instanceof ListView) {
        	final ListView view = (ListView)parent;
    			firstVisible = view.getFirstVisiblePosition();
    			lastVisible = view.getLastVisiblePosition();
    			// For example, with positions 3 to 8 visible this gives 6, and adding 1 and then 2
    			// makes 9.
    			int remainCount = lastVisible - firstVisible + 1; // List表示数
    			remainCount += 1; // 1行余分に取得
    			remainCount += 2; // 前方後方を1行ずつ取得
    			// Only raises the limit, so a window that shrinks never lowers it.
    			if (remainCount >= dataRemainCount ) {
    				dataRemainCount = remainCount;
    			}
        }
        // With 9 allowed and 10 cached, one entry is removed on this call. When the parent is not
        // a ListView, first and last stay -1.
        if (dataRemainCount < dataIndex.size()) {
        	// The bounds are widened by one here and again inside the method. With rows 3 to 8
        	// visible, scrolling down removes a key below 1, and scrolling up removes a key above
        	// 10.
        	removeInvisibleDataFromIndex(firstVisible - 1, lastVisible + 1, 
        			(position > prevPos));
        }
        View view = null;
        if (convertView != null) {
        	view = convertView;
        } else {
        	// Inflated without attaching so that the parent only supplies layout parameters, and
        	// the holder is set as the tag only on rows made here.
        	view = inflater.inflate(R.layout.media_index_item, parent, false);
        	if (view != null) {
                final ViewHolder holder = new ViewHolder();
                holder.imageView = view.findViewById(R.id.media_index_item_image_thumbnail);
                holder.dateView = view.findViewById(R.id.media_index_item_text_date);
                holder.timeView = view.findViewById(R.id.media_index_item_text_time);
                holder.durationView = view.findViewById(R.id.media_index_item_text_duration);
                view.setTag(holder);
        	}
        }
        // May query the database and add to the cache.
        final MediaData item = getItem(position);
        if (view != null) {
	        if (item != null) {
	        	
            	setImageBitmapView(view, item.getImageBitmap());
            	
	            //　日時のフォーマット
        		final Time time = new Time();
				// normalize(false) turns the parsed RFC 3339 time into milliseconds for DateUtils.
				time.parse3339(item.getDateTime());
				long mills = time.normalize(false);
				setDateView(view,
						DateUtils.formatDateTime(this.context, mills, DATE_FLAG));
				setTimeView(view,
						DateUtils.formatDateTime(this.context, mills, TIME_FLAG));
	
				//　時間のフォーマット
	            int remain;
	            final int h;
	            final int m;
	            final int s;
	            int duration = item.getDuration();
            	if (duration >= 0) {
	            	// For example, 3725 seconds gives 1 h, 125 left over, 2 m and 5 s, shown as
	            	// "[01h02m05s]".
	            	h = duration / 3600; // hours
	                remain = duration % 3600;
	                m = remain / 60; // minutes
	                // duration % 60 equals remain % 60 because 3600 is a multiple of 60.
	                remain = duration % 60;
	                s = remain; // seconds
	            	setDurationView(view,
	          	      "[" + String.format("%1$02d", h) + "h"
		              + String.format("%1$02d", m) + "m"
		              + String.format("%1$02d", s) + "s]");
            	} else {
            		// A negative duration hides the field with GONE, and setDurationView makes it
            		// visible again when a reused row shows a later item.
            		goneDurationView(view);
            	}
	        }            	
        }
        // Recorded after trimming so that the next call compares against this position.
        prevPos = position;
        return view;
    }

	/**
	 * 任意のpositionのIDを返す
	 * 
	 * @param position リスト内の位置
	 * @return リスト内の位置で指定されたID
	 * @see android.widget.ListAdapter#getItemId(int)
	 */
    @Override
    public long getItemId(final int position) {
        // The position itself serves as the ID.
        return position;
    }

	/**
	 * 任意のpositionのMediaDataを返す
	 * 
	 * @param position リスト内の位置
	 * @return リスト内の位置で指定されたMediaData
	 * @see android.widget.ListAdapter#getItem(int)
	 */
    @Override
    public MediaData getItem(final int position) {
    	MediaData ret = null;
    	final Integer pos = Integer.valueOf(position);
    	if (dataIndex.containsKey(pos)) {
    		ret = dataIndex.get(pos);
    	}
    	// Reloads when the position is not cached or its cached entry has no bitmap, and the new
    	// object replaces the old one in the map.
    	if (ret == null || (ret != null && ret.getImageBitmap() == null)) {
	    	// Throws IndexOutOfBoundsException for a position outside the list.
	    	final Integer mediaId = list.get(position);
    		ret = new MediaData();
	        if (mediaId != null) {
	    		try {
					// An IOException is ignored, so the object is cached and returned however far
					// it was filled.
					mediaDB.getMediaData(mediaId.intValue(), true, ret);
				} catch (IOException e) {
					// do nothing
				}
	            dataIndex.put(pos, ret);
	        }
    	}
        return ret;
    }

	/**
	 * リストの数を返す
	 * 
	 * @param None
	 * @return リストの数
	 * @see android.widget.ListAdapter#getCount()
	 */
    @Override
    public int getCount() {
        return list.size();
    }

	/**
	 * 指定した位置の日付を返す
	 * 
	 * @param position リスト内の位置
	 * @return 指定された位置の日付文字列
	 */
    public String getDate(final int position) {
        // Goes through getItem, so it can query the database and add to the cache.
        final MediaData item = getItem(position);
		final Time time = new Time();
		time.parse3339(item.getDateTime());
		return DateUtils.formatDateTime(this.context, time.normalize(false), DATE_FLAG);
    }
    
    private void setDateView(View view, String dateString) {
    	TextView textView = null;
    	if (view != null) {
    		final ViewHolder holder = (ViewHolder) view.getTag();
    		if ((holder != null ) && (holder.dateView instanceof TextView)) {
    			textView = (TextView)holder.dateView;
    		}
    	}
    	if (textView != null) { textView.setText(dateString); }
    }
    
    private void setTimeView(View view, String timeString) {
    	TextView textView = null;
    	if (view != null) {
    		final ViewHolder holder = (ViewHolder) view.getTag();
    		if ((holder != null ) && (holder.timeView instanceof TextView)) {
    			textView = (TextView)holder.timeView;
    		}
    	}
    	if (textView != null) { textView.setText(timeString); }
    }

    private void setDurationView(View view, String durString) {
    	TextView textView = null;
    	if (view != null) {
    		final ViewHolder holder = (ViewHolder) view.getTag();
    		if ((holder != null ) && (holder.durationView instanceof TextView)) {
    			textView = (TextView)holder.durationView;
    		}
    	}
    	if (textView != null) {
    		textView.setVisibility(View.VISIBLE);
    		textView.setText(durString);
    	}
    }     
    
    private void goneDurationView(View view) {
    	TextView textView = null;
    	if (view != null) {
    		final ViewHolder holder = (ViewHolder) view.getTag();
    		if ((holder != null ) && (holder.durationView instanceof TextView)) {
    			textView = (TextView)holder.durationView;
    		}
    	}
    	if (textView != null) {
    		// GONE also frees the field's layout space.
    		textView.setVisibility(View.GONE);
    	}
    }    
    
    private void setImageBitmapView(View view, Bitmap bitmap) {
    	ImageView imageView = null;
    	// A null bitmap clears the image that a reused row still shows.
    	if (view != null) {
    		final ViewHolder holder = (ViewHolder) view.getTag();
    		if ((holder != null ) && (holder.imageView instanceof ImageView)) {
    			imageView = (ImageView)holder.imageView;
    		}
    	}
    	if (imageView != null) { imageView.setImageBitmap(bitmap); }
    }

    /**
     * 不要になったDataをdataIndexから1件捨てる
     * @param first 表示範囲の先頭位置
     * @param last 表示範囲の末尾位置
     * @param scrollDown 下方向へのスクロールの場合はtrue
     */
	private void removeInvisibleDataFromIndex(int first, int last, boolean scrollDown) {
    	// The bounds are widened by one more, so with first 2 only keys of 0 or less are removed.
    	int checkPointDown = first - 1;
    	int checkPointUp = last + 1;
    	// The keys are copied to an array so the map can be changed during the loop, and HashMap
    	// order decides which of several eligible keys is removed.
    	final Object[] keys = dataIndex.keySet().toArray();
    	final int size = dataIndex.size();
    	int i;
		if (scrollDown) {
			for (i = 0; i < size; i++) {
				if (keys[i] instanceof Integer) {
					final Integer key = (Integer) keys[i];
					// Removes only the first stale entry found and then returns, so the cache
					// shrinks by at most one entry per getView call.
					if (key < checkPointDown) {
						final MediaData data = dataIndex.get(key);
						if (data != null) {
							data.recycle();
			        		dataIndex.remove(key);
			        		return;
						}
					}
				}
			}
		} else {
			for (i = 0; i < size; i++) {
				if (keys[i] instanceof Integer) {
					final Integer key = (Integer)keys[i];
					if (key > checkPointUp) {
						final MediaData data = dataIndex.get(key);
						if (data != null) {
							dataIndex.remove(key);
							data.recycle();
			        		return;
						}
					}
				}
			}
		}
	}
}
