/*
 * Lays out a list of titles two per row. Each cell shows a title and a small image loaded from
 * Constants.GET_IMAGE + type + "/" + the URL-encoded title + "/small.jpg", under a transparent
 * overlay that opens ImageActivity for that title. Row p holds the titles at indexes 2p and 2p+1,
 * so getCount sizes the row count to fit and getView hides the second cell when the list length is
 * odd. Built rows are cached per position in viewMap and reused.
 */
package boy.app.hexie.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import boy.app.hexie.ImageActivity;
import boy.app.hexie.R;
import boy.app.hexie.SecMenuActivity;
import boy.app.hexie.net.AsyncImageLoader;
import boy.app.hexie.net.ImageCallback;
import boy.app.hexie.tool.Constants;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SecMenuAdapter extends BaseAdapter {
	private SecMenuActivity mContext;
	private List<String> titles;
	public Map<Integer, View> viewMap = new HashMap<Integer, View>();

	private AsyncImageLoader imageLoader = new AsyncImageLoader();
	/**
	 * Category segment shared by every image URL and passed as the "type" extra to ImageActivity.
	 */
	private String type;
	LayoutInflater layoutInflater;

	public SecMenuAdapter(SecMenuActivity c, List<String> list, String type) {
		mContext = c;
		this.type = type;
		titles = list;
		layoutInflater = LayoutInflater.from(c);
	}

	// Each row shows two images, so the row count is half the list size rounded up
	@Override
	public int getCount() {
		float f = titles.size();
		// For 5 titles, f/2 is 2.5 and (int) gives 2; 2*2=4 is less than 5, so there are 3 rows.
		// For 4 titles, 4 is not less than 4, so there are 2 rows.
		return (int) (f / 2) * 2 < f ? (int) (f / 2) + 1 : (int) (f / 2);
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = viewMap.get(position);
		if (rowView == null) {
			rowView = layoutInflater.inflate(R.layout.seclistitem, null);
			int size = titles.size();

			LinearLayout l1 = (LinearLayout) rowView.findViewById(R.id.l1);
			LinearLayout l2 = (LinearLayout) rowView.findViewById(R.id.l2);

			final ImageView iv1 = (ImageView) rowView.findViewById(R.id.iv1);

			ImageView iv11 = (ImageView) rowView.findViewById(R.id.iv11);

			final ImageView iv2 = (ImageView) rowView.findViewById(R.id.iv2);

			ImageView iv22 = (ImageView) rowView.findViewById(R.id.iv22);
			final TextView tv1 = (TextView) rowView.findViewById(R.id.tv1);
			final TextView tv2 = (TextView) rowView.findViewById(R.id.tv2);

			// The overlays stay clickable, but their backgrounds are made fully transparent so the
			// loaded image beneath shows through.
			iv11.getBackground().setAlpha(0);
			iv22.getBackground().setAlpha(0);

			// With 5 titles, row 2 fills its first cell from index 4, while index 5 fails the
			// second check below and that cell is hidden.
			if (position * 2 < size) {
				tv1.setText(titles.get(position * 2));
				imageLoader.loadDrawable(
						Constants.GET_IMAGE + type + "/"
								+ URLEncoder.encode(titles.get(position * 2))
								+ "/small.jpg", new ImageCallback() {

							@Override
							public void imageLoaded(Bitmap imageDrawable,
									String imageUrl) {
								BitmapDrawable d = new BitmapDrawable(
										imageDrawable);
								iv1.setBackgroundDrawable(d);

							}
						});

				SecMenuActivity.setButtonFocusChanged(iv11);

				iv11.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(mContext, ImageActivity.class);
						intent.putExtra("type", type);
						// The file name is read from the cell's TextView at tap time and
						// URL-encoded the same way as in the image URL.
						intent.putExtra("file",
								URLEncoder.encode(tv1.getText().toString()));
						mContext.startActivity(intent);
					}
				});
			} else {
				// INVISIBLE rather than GONE keeps the empty cell's space in the layout.
				tv1.setVisibility(View.INVISIBLE);
				iv1.setVisibility(View.INVISIBLE);
				l1.setVisibility(View.INVISIBLE);
			}

			if (position * 2 + 1 < size) {
				tv2.setText(titles.get(position * 2 + 1));
				imageLoader.loadDrawable(
						Constants.GET_IMAGE
								+ type + "/"
								+ URLEncoder.encode(titles
										.get(position * 2 + 1)) + "/small.jpg",
						new ImageCallback() {

							@Override
							public void imageLoaded(Bitmap imageDrawable,
									String imageUrl) {
								BitmapDrawable d = new BitmapDrawable(
										imageDrawable);
								iv2.setBackgroundDrawable(d);

							}
						});
				SecMenuActivity.setButtonFocusChanged(iv22);

				iv22.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(mContext, ImageActivity.class);
						intent.putExtra("type", type);
						intent.putExtra("file",
								URLEncoder.encode(tv2.getText().toString()));
						mContext.startActivity(intent);
					}
				});
			} else {
				tv2.setVisibility(View.INVISIBLE);
				iv2.setVisibility(View.INVISIBLE);
				l2.setVisibility(View.INVISIBLE);
			}
			viewMap.put(position, rowView);
		}
		return rowView;
	}
}
