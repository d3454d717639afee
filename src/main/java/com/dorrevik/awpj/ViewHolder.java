package com.dorrevik.awpj;

import android.widget.TextView;

class ViewHolder {
	TextView ssidTv;
	TextView pskTv;
}
