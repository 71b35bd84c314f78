package com.example.version_1_1_taxi_man_below_api_16_slideexpandable;

import android.content.Context;
import android.widget.ListView;

// A list view with sliding rows; the code only declares fields of this type.
public class ActionSlideExpandableListView extends ListView {

	public ActionSlideExpandableListView(Context context) {
		super(context);
	}
}
