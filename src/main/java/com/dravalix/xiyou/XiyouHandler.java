/*
 * On CLEAR_MEMORY, asks Funcell123Plugin to clean memory through MainActivity.mainActivity
 * whenever MainActivity reports under 300 MiB free. A report of 0 also counts, since that is what
 * it returns before the ActivityManager is fetched. INIT_AFTER_UNITY and every other code are
 * ignored.
 */
package com.dravalix.xiyou;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.calsavik.packplugin.Funcell123Plugin;

public class XiyouHandler extends Handler 
{
	public static final int CLEAR_MEMORY = 1;
	public static final int INIT_AFTER_UNITY = 2;
    public XiyouHandler() {
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch(msg.what)
        {
        case CLEAR_MEMORY:
				Log.d("unity",	"CLEAR_MEMORY called at line ");
				if(MainActivity.getSystemFreeMemory()<300)
				{
						Funcell123Plugin.cleanMemory(MainActivity.mainActivity.getApplicationContext());
				}
        	break;
        
        }
    }
}
