/*
 * Builds each of the four rows afresh on every call. It picks a top, middle or bottom background
 * by position so the rows draw as one grouped block. It then inflates a word/number item into the
 * row's content area and attaches a click listener. That listener records a message type on the
 * owning activity and starts ValvobexComposeActivity with request code 100. The rows carry no data
 * objects, so getItem and getItemId return fixed values.
 */
package com.valvobex.features.feedback;

import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvobex.features.ValvobexComposeActivity;
import com.valvobex.general.ValvobexResources;

/**
 * Fixed four-row menu. Rows 0 to 3 set message types 1 to 4 before opening the compose screen.
 * ValvobexChatAdapter uses the same numbers to label sent messages.
 */
public class ValvobexFeedbackAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	/**
	 * Reassigned on every getView to the content area of the row being built; the click listeners
	 * don't read it.
	 */
	private ViewGroup contentView;
	
	/**
	 * Receives setMessageType and startActivityForResult from the row click listeners.
	 */
	private ValvobexFeedbackActivity activity;
	
	Handler handler = new Handler();
	
	public ValvobexFeedbackAdapter(ValvobexFeedbackActivity activity) {
		inflater = LayoutInflater.from(activity);
		this.activity = activity;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view keeps its old state, which is why every step below sets backgrounds,
		// visibility, text and listeners again.
		if(convertView == null) {
			convertView = inflater.inflate(ValvobexResources.getResourceId("layout/valvobex_list_item"), null);
		}
		contentView = (ViewGroup)convertView.findViewById(ValvobexResources.getResourceId("id/valvobexListItemContent"));
		
		// Same id as contentView, so this is the same view, cast to RelativeLayout so its
		// background can be set.
		RelativeLayout background = (RelativeLayout)convertView.findViewById(ValvobexResources.getResourceId("id/valvobexListItemContent"));
		// Position 0 shows only the top placeholder, 3 only the bottom one, and 1 and 2 hide both;
		// only positions 0 to 3 are handled, matching getCount.
		if(position == 0) {
			background.setBackgroundResource(ValvobexResources.getResourceId("drawable/valvobex_item_top"));
			convertView.findViewById(ValvobexResources.getResourceId("id/valvobexListItemTopPlaceholder")).setVisibility(View.VISIBLE);
			convertView.findViewById(ValvobexResources.getResourceId("id/valvobexListItemBottomPlaceholder")).setVisibility(View.GONE);
		}
		else if(position == 1 || position == 2) {
			background.setBackgroundResource(ValvobexResources.getResourceId("drawable/valvobex_item_middle"));
			convertView.findViewById(ValvobexResources.getResourceId("id/valvobexListItemTopPlaceholder")).setVisibility(View.GONE);
			convertView.findViewById(ValvobexResources.getResourceId("id/valvobexListItemBottomPlaceholder")).setVisibility(View.GONE);
		}
		else if(position == 3) {
			background.setBackgroundResource(ValvobexResources.getResourceId("drawable/valvobex_item_bottom"));
			convertView.findViewById(ValvobexResources.getResourceId("id/valvobexListItemTopPlaceholder")).setVisibility(View.GONE);
			convertView.findViewById(ValvobexResources.getResourceId("id/valvobexListItemBottomPlaceholder")).setVisibility(View.VISIBLE);
		}
		
		// setBackgroundResource can take padding from the drawable; zeroing it keeps the content
		// in the same place under all three backgrounds.
		background.setPadding(0, 0, 0, 0);
		
		// Without this, a recycled row would keep its earlier item and the new inflate would stack
		// a second one beside it.
		contentView.removeAllViewsInLayout();
		inflater.inflate(ValvobexResources.getResourceId("layout/valvobex_word_number_item"), contentView);
		if(position == 0) {
			TextView wordText = (TextView)contentView.findViewById(ValvobexResources.getResourceId("id/valvobexItemWord"));
			wordText.setText("Suggest a feature");
			
			TextView countText = (TextView)contentView.findViewById(ValvobexResources.getResourceId("id/valvobexItemNumber"));
			// The number field is blanked on every row, since these menu rows have no count.
			countText.setText("");
			
			// The listener goes on the content area rather than the whole row.
			contentView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The type must be stored before compose starts, because it is read only
					// later, when the compose result comes back.
					activity.setMessageType(1);
					Intent intent = new Intent(activity, ValvobexComposeActivity.class);
					// Request code 100, the same code ValvobexChatActivity uses for its compose
					// button.
					activity.startActivityForResult(intent, 100);
				}
			});
		}
		else if(position == 1) {
			TextView wordText = (TextView)contentView.findViewById(ValvobexResources.getResourceId("id/valvobexItemWord"));
			wordText.setText("Report a bug");
			
			TextView countText = (TextView)contentView.findViewById(ValvobexResources.getResourceId("id/valvobexItemNumber"));
			countText.setText("");
			
			contentView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.setMessageType(2);
					Intent intent = new Intent(activity, ValvobexComposeActivity.class);
					activity.startActivityForResult(intent, 100);
				}
			});
		}
		else if(position == 2) {
			TextView wordText = (TextView)contentView.findViewById(ValvobexResources.getResourceId("id/valvobexItemWord"));
			wordText.setText("Ask a question");
			
			TextView countText = (TextView)contentView.findViewById(ValvobexResources.getResourceId("id/valvobexItemNumber"));
			countText.setText("");
			
			contentView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.setMessageType(3);
					Intent intent = new Intent(activity, ValvobexComposeActivity.class);
					activity.startActivityForResult(intent, 100);
				}
			});
		}
		else if(position == 3) {
			TextView wordText = (TextView)contentView.findViewById(ValvobexResources.getResourceId("id/valvobexItemWord"));
			wordText.setText("Send feedback");
			
			TextView countText = (TextView)contentView.findViewById(ValvobexResources.getResourceId("id/valvobexItemNumber"));
			countText.setText("");
			
			contentView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.setMessageType(4);
					Intent intent = new Intent(activity, ValvobexComposeActivity.class);
					activity.startActivityForResult(intent, 100);
				}
			});
		}

		return convertView;
	}

	@Override
	public int getCount() {
		// Fixed at 4, matching the positions getView handles; a larger count would give rows with
		// no text or listener.
		return 4;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

}
