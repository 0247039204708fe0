package com.valvobex.features;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valvobex.general.ValvobexResources;
import com.valvobex.utils.ValvobexImageRepository;
import com.valvobex.utils.ValvobexImageRepositoryListener;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a list of objects. getView gives the grouped row (valvobex_list_item) and sets
 * contentView, where subclasses put the item. Rows are redrawn when a fetched image arrives.
 */
public class ValvobexItemAdapter<T> extends BaseAdapter implements ValvobexImageRepositoryListener {

	protected LayoutInflater inflater;
	protected List<T> objects = new ArrayList<T>();
	protected ViewGroup contentView;
	protected ValvobexImageRepository imageRepository;

	public ValvobexItemAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		imageRepository = new ValvobexImageRepository(context, this);
	}

	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public Object getItem(int position) {
		return objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(ValvobexResources.getResourceId("layout/valvobex_list_item"), null);
		}
		contentView = (ViewGroup)convertView.findViewById(ValvobexResources.getResourceId("id/valvobexListItemContent"));

		// First, middle and last rows draw as one grouped block; a lone row is a single block.
		String background;
		boolean first = position == 0;
		boolean last = position == getCount() - 1;
		if (first && last) {
			background = "drawable/valvobex_item_single";
		} else if (first) {
			background = "drawable/valvobex_item_top";
		} else if (last) {
			background = "drawable/valvobex_item_bottom";
		} else {
			background = "drawable/valvobex_item_middle";
		}
		contentView.setBackgroundResource(ValvobexResources.getResourceId(background));
		contentView.setPadding(0, 0, 0, 0);
		convertView.findViewById(ValvobexResources.getResourceId("id/valvobexListItemTopPlaceholder")).setVisibility(first ? View.VISIBLE : View.GONE);
		convertView.findViewById(ValvobexResources.getResourceId("id/valvobexListItemBottomPlaceholder")).setVisibility(last ? View.VISIBLE : View.GONE);

		return convertView;
	}

	/**
	 * Lists here are newest first, so a new object goes on top.
	 */
	public void addObject(T object) {
		objects.add(0, object);
	}

	/**
	 * Keeps its own copy, so callers may add to getObjects(); null empties the list.
	 */
	public void setObjects(List<T> objects) {
		this.objects = objects == null ? new ArrayList<T>() : new ArrayList<T>(objects);
	}

	public List<T> getObjects() {
		return objects;
	}

	@Override
	public void onImageFetched() {
		notifyDataSetChanged();
	}
}
