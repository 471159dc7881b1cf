/*
 * Shows a grid of skins and tracks whether a tapped skin can be opened once the input method is
 * installed. onCreate fills the grid from DataManager and registers an install receiver, which
 * onDestroy unregisters. A tap saves the skin id under "share_skin_id" in the "DownloadApkService"
 * preferences and then opens SkinDetailActivity. SkinDetailActivity writes the copied APK path
 * into the same file under "filePath". When the hard-coded package is added or replaced, the
 * receiver opens the skin URI with the saved id and deletes that APK.
 */
package com.norvezo.chiji;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import com.norvezo.chiji.adapter.BaseAdapterHelper;
import com.norvezo.chiji.adapter.QuickAdapter;
import com.norvezo.chiji.bean.SkinDetail;
import com.norvezo.chiji.manager.DataManager;
import com.norvezo.chiji.utils.FileUtils;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class MainActivity extends Activity implements OnItemClickListener{

    private SharedPreferences preferences;
    private InstallReceiver installReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // QuickAdapter calls convert for each cell it shows, binding the skin name and loading the
        // image from its URL.
        List<SkinDetail> skinItems = DataManager.readSkinDetails(this);
        GridView gridView = findViewById(R.id.gv_skin);
        QuickAdapter<SkinDetail> adapter = new QuickAdapter<SkinDetail>(this, R.layout.item_skin_main,skinItems){
            @Override
            protected void convert(BaseAdapterHelper helper, SkinDetail item, int type) {
                helper.setText(R.id.tv_name,item.skinName);
                helper.setImageUrl(R.id.iv_img, item.imageUrl);
            }
        };
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);

        // SkinDetailActivity opens this same preferences file, so the two activities share the
        // keys "share_skin_id" and "filePath".
        preferences = getSharedPreferences("DownloadApkService", Context.MODE_APPEND);

        registerInstallReceiver();
    }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // The item comes from the adapter at the tapped position, and the null check keeps a
            // missing entry from saving an id or opening a detail screen.
            SkinDetail item = (SkinDetail) parent.getAdapter().getItem(position);
            if(item != null){
                // Appending "" turns the long id into its decimal text, so 42 is stored as "42".
                // commit writes synchronously, so the id is stored before the detail screen opens.
                preferences.edit().putString("share_skin_id",item.skinId+"").commit();
                SkinDetailActivity.startAction(MainActivity.this, item);
            }
        }
        
        private void registerInstallReceiver() {
        	// The null check means a second call cannot register a second receiver.
        	if (installReceiver == null) {
        		installReceiver = new InstallReceiver();
        		IntentFilter intentFilter = new IntentFilter();
        		intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        		intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        		intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        		// Package broadcasts carry a "package:" data URI, so the filter matches none of
        		// these actions without this scheme.
        		intentFilter.addDataScheme("package");

        		registerReceiver(installReceiver, intentFilter);
        	}
        }
    
        @Override
        protected void onDestroy()
        {
            super.onDestroy();
            // Nulling the field after unregistering lets registerInstallReceiver create a fresh
            // receiver later.
            if (installReceiver != null)
    		{
    			unregisterReceiver(installReceiver);
    			installReceiver = null;
    		}
        }
        
        private class InstallReceiver extends BroadcastReceiver {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// An update sends ADDED with EXTRA_REPLACING and then REPLACED; only the latter is taken.
				if((Intent.ACTION_PACKAGE_ADDED.equals(action)
						&& !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false))
						|| Intent.ACTION_PACKAGE_REPLACED.equals(action)){
					// The data string has the form "package:<name>", and substring(8) drops the
					// eight-character prefix, so "package:com.example.app" becomes
					// "com.example.app".
					String pkg = intent.getDataString().substring(8);
					String skinId = preferences.getString("share_skin_id", "");
					if("com.tencent.qqpinyin".equals(pkg)){
						// An empty id means no skin was tapped, so only the APK cleanup below
						// runs. An id of "42" fills the %s and yields id=42 in the skin URI's
						// query.
						if(!TextUtils.isEmpty(skinId)){
							Intent i = new Intent();
							i.setAction("android.intent.action.VIEW");
							i.addCategory("android.intent.category.BROWSABLE");
					        i.addCategory("android.intent.category.DEFAULT"); 
							String storeURLStr = String.format(Locale.US,"com.tencent.qqpinyin.skin://skin?id=%s&from=weixin", skinId); 
							i.setData(Uri.parse(storeURLStr)); 
							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(i);
						}
						// Deletion failures are swallowed so that a missing or locked file cannot
						// throw out of onReceive.
						String path = preferences.getString("filePath", "");
						try {
							if(!TextUtils.isEmpty(path)){
								FileUtils.deleteFile(new File(path));
							}
						} catch (Exception e) {
						}
					}
				}
			}
		}
}
