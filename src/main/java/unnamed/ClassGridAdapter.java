/*
 * Feeds a grid with one cell per class-type bean, showing the type name and an icon built from the
 * bean's server URL plus its image path. The constructor fixes every cell's width at a quarter of
 * the given grid width. It also decodes one placeholder bitmap that all cells share. getView
 * recycles cells through a view holder kept in the view tag and loads icons through the
 * application's shared FinalBitmap loader.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dskhekwds.dskjhewjd.R;
import com.dalritro.ierp.MyApplication;
import com.dalritro.ierp.bean.ClassTypeSimpleBean;

import java.io.File;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class ClassGridAdapter extends BaseAdapter {

	private List<ClassTypeSimpleBean> classes;
	private LayoutInflater inflater;
	/**
	 * Name colors for positions 0 to 3 only. Later positions get no color set here, so a recycled
	 * cell keeps the color it last showed.
	 */
	private int[] itemColors = new int[4];
	private int columnWidth;
	private MyApplication app;
	private FinalBitmap bitmapLoader;
	private Bitmap placeholderBitmap;

	static class ClassGridViewHolder {
		TextView nameView;
		ImageView iconView;
	}

	public ClassGridAdapter(Activity context, List<ClassTypeSimpleBean> classes,
			int gridWidth) {

		this.classes = classes;
		inflater = LayoutInflater.from(context);
		itemColors[0] = Color.rgb(240, 101, 59);
		itemColors[1] = Color.rgb(66, 147, 205);
		itemColors[2] = Color.rgb(138, 195, 28);
		itemColors[3] = Color.rgb(255, 151, 32);

		// Integer division drops the remainder: a grid width of 1000 gives cells 250 wide, and so
		// does 1003.
		columnWidth = gridWidth / 4;

		app = (MyApplication) context.getApplication();
		bitmapLoader = app.getBitmapUtils();
		// Decoded once here and handed to every cell, instead of being decoded on each bind.
		placeholderBitmap =  BitmapFactory.decodeResource(context.getResources(),
				R.drawable.main_class_no_icon_bg);

	}

	@Override
	public int getCount() {
		// A null list counts as empty, but getItem and getView still index the list directly.
		return classes == null ? 0 : classes.size();
	}

	@Override
	public Object getItem(int position) {

		return classes.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ClassGridViewHolder holder = null;
		if (convertView == null) {

			holder = new ClassGridViewHolder();

			convertView = inflater.inflate(R.layout.grid_item_main_class, null);

			holder.nameView = (TextView) convertView
					.findViewById(R.id.class_name);
			holder.iconView = (ImageView) convertView
					.findViewById(R.id.class_img);

			convertView.setTag(holder);

			// Layout params are set only when a cell is first built; recycled cells keep the width
			// they were created with.
			convertView.setLayoutParams(new ViewGroup.LayoutParams(columnWidth,
					ViewGroup.LayoutParams.MATCH_PARENT));

		} else {
			holder = (ClassGridViewHolder) convertView.getTag();
		}

		ClassTypeSimpleBean item = classes.get(position);

		holder.nameView.setText(item.getTypeName());

		if (position < itemColors.length) {

			holder.nameView.setTextColor(itemColors[position]);

		}

		// Joins with the platform separator character, so a server URL ending in "/res" and an
		// image path "a.png" give ".../res/a.png".
		String imgUrl = item.getMaterialServerUrl() + File.separatorChar + item.getImgUrl();

		// The same placeholder bitmap is passed for both bitmap arguments of display.
		bitmapLoader.display(holder.iconView,
				imgUrl, placeholderBitmap, placeholderBitmap);

		return convertView;
	}

}
