package com.valvobex.features;

import android.os.Bundle;
import android.widget.ListView;

import com.valvobex.general.ValvobexResources;
import com.valvobex.service.ValvobexAgent;
import com.valvobex.service.ValvobexMessagesObserver;

/**
 * A feature screen whose body is one list (valvobex_feature_list) with a sign-in bar under it.
 * The subclass sets the adapter.
 */
public class ValvobexListActivity<T> extends ValvobexFeatureActivity {

	protected ListView listView;
	protected ValvobexItemAdapter<T> adapter;
	protected ValvobexAgent valvobexAgent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		inflater.inflate(ValvobexResources.getResourceId("layout/valvobex_feature_list"), mainLayout);
		listView = (ListView)mainLayout.findViewById(ValvobexResources.getResourceId("id/valvobexFeatureList"));
		valvobexAgent = ValvobexAgent.instance;
	}

	@Override
	protected void onStop() {
		// A screen that registered itself for incoming messages stops getting them when hidden.
		if (this instanceof ValvobexMessagesObserver) {
			valvobexAgent.unregisterMessageObserver((ValvobexMessagesObserver)this);
		}
		super.onStop();
	}

	public void updateList() {
		adapter.notifyDataSetChanged();
		setProgressBar(false);
	}
}
