package com.selrerex.siirimtech.miscellaneous;

import android.content.Context;
import android.widget.TextView;

// A small text badge; the code only declares fields of this type.
public class BadgeView extends TextView {

	public BadgeView(Context context) {
		super(context);
	}
}
