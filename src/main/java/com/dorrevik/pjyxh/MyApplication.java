package com.dorrevik.pjyxh;

import android.app.Application;

public class MyApplication extends Application{  
    private int root_textmode;  
    public int getTxtMode()  
    {  
       return root_textmode;  
    }  
    public void setTxtMode(int txtmode)  
    {  
       root_textmode=txtmode;  
    }  
    @Override  
    public void onCreate()  
    {  
      root_textmode=0;  
      super.onCreate();  
    }   
}
