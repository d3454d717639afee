package com.dorrevik.pjyxh;

import android.widget.TextView;

class ViewHolder {
    TextView ssidTv;    //wifi的ssid
    TextView pskTv;     //wifi的psk
}
