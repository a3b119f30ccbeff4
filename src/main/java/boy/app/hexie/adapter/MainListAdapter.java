/*
 * Supplies list rows for a list of MainListInfo items. Each row shows the item's title and a
 * background from its resource id, then swaps in a bitmap fetched asynchronously from
 * Constants.GET_TITLE_IMAGE plus the item's image URL. Rows are built once per position and kept
 * in viewMap, so later getView calls return the cached view instead of using convertView.
 */
package boy.app.hexie.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import boy.app.hexie.R;
import boy.app.hexie.model.MainListInfo;
import boy.app.hexie.net.AsyncImageLoader;
import boy.app.hexie.net.ImageCallback;
import boy.app.hexie.tool.Constants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 自定义适配器
 */
public class MainListAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private List<MainListInfo> list;
	public Map<Integer, View> viewMap = new HashMap<Integer, View>();
	private AsyncImageLoader imageLoader = new AsyncImageLoader();

	public MainListAdapter(Context context, List<MainListInfo> list) {
		layoutInflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows rather than failing.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);		
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A cached row keeps the image it already loaded; a row is inflated only the first time
		// its position is requested.
		View rowView = viewMap.get(position);
		if (rowView == null) {
			rowView = layoutInflater.inflate(R.layout.mainlistitem, null);		
			TextView tv = (TextView)rowView.findViewById(R.id.mainlistitem_tv);
			final ImageView iv =  (ImageView)rowView.findViewById(R.id.mainlistitem_iv);
			tv.setText(list.get(position).getTitle());
			iv.setBackgroundResource(list.get(position).getResId());
			
			// The callback captures this row's ImageView, so a bitmap that arrives later still
			// lands on the row that asked for it.
			imageLoader.loadDrawable(Constants.GET_TITLE_IMAGE+list.get(position).getImageUrl(),
					new ImageCallback() {
						
						@Override
						public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
							BitmapDrawable d =new BitmapDrawable(imageDrawable);
							iv.setBackgroundDrawable(d);	
						}
					});
			
			viewMap.put(position, rowView);		
		}
		
		return rowView;
	}
	}
