/*
 * Shows one skin's picture, name, author and size, with a button that opens the skin or installs
 * the input method first. startAction writes each field as an extra, and onCreate rebuilds a
 * SkinDetail from those extras before initViews fills the views. If the input method is missing,
 * downloadInputApk copies an APK from assets into private storage on an AsyncTask. It keeps the
 * resulting path in the static mApkPath and the "DownloadApkService" preferences, then starts the
 * install. Because mApkPath is static, a later instance sees an existing copy: initViews relabels
 * the button and downloadInputApk installs without copying again.
 */
package com.norvezo.chiji;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.norvezo.chiji.bean.SkinDetail;
import com.norvezo.chiji.utils.FileUtils;
import com.norvezo.chiji.utils.IOUtils;
import com.norvezo.chiji.utils.PackageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Locale;

public class SkinDetailActivity extends Activity implements OnClickListener {
	/**
	 * The three settings constants and the two key names serve only the pre-API-9 branch of
	 * showInstalledAppDetails. SCHEME builds the package URI for the later branch.
	 */
	private static final String APP_PKG_NAME_21 = "com.android.settings.ApplicationPkgName";
	private static final String APP_DETAILS_PACKAGE_NAME = "com.android.settings";
	private static final String APP_DETAILS_CLASS_NAME = "com.android.settings.InstalledAppDetails";
    private static final String APP_PKG_NAME_22 = "pkg";
    private static final String SCHEME = "package";
	private SkinDetail mSkinDetail;
	private Context mContext;
	private Button mBtnDownload;
	private ProgressBar mPbDownload;
	private TextView mTvDownload;
	private AsyncTask<String, Integer, String> mTask;
	/**
	 * Shared by every instance of this activity. When it is empty or names a file that no longer
	 * exists, the next click copies the APK again.
	 */
	private static String mApkPath;
    public  static final int EXTERNAL_STORAGE_REQ_CODE = 10 ;
	/**
	 * A drawable resource id doubles as the notification id and as the PendingIntent request code.
	 * notify and cancel use the same value, so each new notification replaces the previous one.
	 */
	private static final int NOTIFY_ID = R.drawable.ic_launcher;
	public static final String ACTION_DIALOG = "com.tencent.qqpinyin.intent.action.SHOW_DOWNLOAD_DIALOG";
    private NotificationManager manager ;
	private boolean isBackgroundDownload;
	
	private Handler mHandler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.drawable.bg_skin_detail_share);
		setContentView(R.layout.activity_skin_detail);
		mSkinDetail = readSkinDetailFromIntent(getIntent());
        mContext = this;
        initViews(mSkinDetail);
	}

	/**
	 * 从一个Intent提取SkinDetail对象
	 * 
	 * @param intent
	 *            intent
	 * @return SkinDetail对象
	 */
	private SkinDetail readSkinDetailFromIntent(Intent intent) {
		// Missing long extras default to 0 and missing string extras to null, so a bare intent
		// yields a SkinDetail with id 0 and null texts.
		long skinId = intent.getLongExtra("skinId", 0);
		String skinName = intent.getStringExtra("skinName");
		String authorName = intent.getStringExtra("authorName");
		long size = intent.getLongExtra("size", 0);
		String zipUrl = intent.getStringExtra("zipUrl");
		String imageUrl = intent.getStringExtra("imageUrl");
		return new SkinDetail(skinId, skinName, authorName,
				size, zipUrl, imageUrl);
	}

	/**
	 * 初始化视图
	 */
	private void initViews(SkinDetail skinDetail) {
		// find views
        ImageView ivSkinImg = findViewById(R.id.iv_skin_detail);
        TextView tvSkinName = findViewById(R.id.tv_skin_name);
        TextView tvAuthor = findViewById(R.id.tv_skin_author);
        mBtnDownload = findViewById(R.id.btn_skin_detail_download);
        mPbDownload = findViewById(R.id.pb_skin_detail);
        mTvDownload = findViewById(R.id.tv_skin_detail_download);
		// fill views
		if (skinDetail != null) {
            // fit scales the bitmap to the view's size, and RGB_565 stores 2 bytes per pixel
            // instead of ARGB_8888's 4. The square placeholder shows while loading and again if
            // loading fails.
            Picasso.with(this).load(skinDetail.imageUrl).config(Bitmap.Config.RGB_565).fit()
            .error(R.drawable.picture_loading_square).placeholder(R.drawable.picture_loading_square).into(ivSkinImg);
            tvSkinName.setText(skinDetail.skinName);
            tvAuthor.setText(buildAuthor(skinDetail));
            // The progress bar and its text start hidden, and the download button only reacts to
            // taps when a skin was read.
            mPbDownload.setVisibility(View.GONE);
			mTvDownload.setVisibility(View.GONE);
			mBtnDownload.setOnClickListener(this);
		}
		// A tap on the root layout and a tap on the close icon both finish with the same fade as
		// onBackPressed.
		View rootView = findViewById(R.id.fl_root);
		rootView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
		View closeView = findViewById(R.id.iv_skin_detail_close);
		closeView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
		// If an APK copied by an earlier instance still exists, the button shows the ready-to-use
		// label instead of the download one.
		if(!TextUtils.isEmpty(mApkPath)){
			File file = new File(mApkPath);
			if(file != null && file.exists()){
				mBtnDownload.setText("立即启用");
			}
		}
	}

	 @Override 
	  public void onBackPressed() {
	     super.onBackPressed();
	     overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	  }
	
	private String buildAuthor(SkinDetail result) {
		StringBuilder author = new StringBuilder();
		// formatFileSize turns the byte count into a locale-formatted size with a unit.
		author.append("作者:").append(result.authorName).append(" ").append("大小:")
				.append(Formatter.formatFileSize(getApplicationContext(), result.size));
		return author.toString();
	}
	/**
	 * 开启一个SkinDetailActivity
	 * 
	 * @param activity
	 *            Activity
	 * @param skinDetail
	 *            SkinDetail
	 */
	public static void startAction(Activity activity, SkinDetail skinDetail) {
		// Each field goes in as a separate extra under the keys readSkinDetailFromIntent reads
		// back.
		Intent intent = new Intent(activity, SkinDetailActivity.class);
        intent.putExtra("skinId", skinDetail.skinId);
        intent.putExtra("skinName", skinDetail.skinName);
        intent.putExtra("authorName", skinDetail.authorName);
        intent.putExtra("size", skinDetail.size);
        intent.putExtra("zipUrl", skinDetail.zipUrl);
        intent.putExtra("imageUrl", skinDetail.imageUrl);
		activity.startActivity(intent);
		activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	

	@Override
	public void onClick(View v) {
		if (mSkinDetail != null) {
			// When the input method is installed, the skin is opened through its custom-scheme
			// URI. Any launch failure, such as no activity handling the scheme, is caught and
			// shown as a toast asking the user to update.
			if (PackageUtils.isInstallInput(this)) {
				try {
                	Intent i = new Intent();
                	i.setAction("android.intent.action.VIEW");
                	i.addCategory("android.intent.category.BROWSABLE");
                    i.addCategory("android.intent.category.DEFAULT"); 
					// Appending "" makes the long id decimal text, so id 7 fills the query as
					// id=7.
					String storeURLStr = String.format(Locale.US,"com.tencent.qqpinyin.skin://skin?id=%s&from=weixin", mSkinDetail.skinId+""); 
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.setData(Uri.parse(storeURLStr));
		       		startActivity(i);
				} catch (Exception e) {
					e.printStackTrace();
					showToast("无法打开皮肤,请更新输入法");
				}
			} else {
				downloadInputApk();
			}
		}

	}

	private void downloadInputApk() {
		// An existing copy is installed directly, which skips the asset copy and the task below.
		if(!TextUtils.isEmpty(mApkPath)){
			File file = new File(mApkPath);
			if(file != null && file.exists()){
				PackageUtils.installApk(mContext, mApkPath);
				return;
			}
		}

	        // Cancelling the previous task with interruption keeps two copies from writing the
	        // same private file at once.
	        if(mTask != null)
	        	mTask.cancel(true);
	        
	        String path = getParentDirectory(mContext).getAbsolutePath();
	        // The background copy opens assets and files through the application context.
	        final Context context = mContext.getApplicationContext();
			mTask = new AsyncTask<String, Integer, String>(){
				private FileOutputStream fos;
				private InputStream ips;
				@Override
				protected String doInBackground(String... params) {
					String fileName = "QQInput_v6.6.3_3093_5002.apk";
					String path = params[0];
					try {
						ips = context.getAssets().open(fileName);
						// MODE_PRIVATE replaces any earlier file of that name. The loop writes
						// only the hasRead bytes of each 2048-byte read, so a 5000-byte asset goes
						// out as 2048, 2048 and 904.
						fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
						byte[] bytes = new byte[2048];
						int hasRead = 0;
						while ((hasRead = ips.read(bytes)) != -1) {
							fos.write(bytes ,0 ,hasRead);
							
						}
						return context.getFileStreamPath(fileName).getAbsolutePath();
					} catch (Exception e) {
						e.printStackTrace();
						FileUtils.deleteFile(context.getFileStreamPath(fileName));
						return "";
					}finally{
						IOUtils.closeQuietly(fos);
						IOUtils.closeQuietly(ips);
					}
				}
				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					// onPostExecute runs on the main thread, so assigning the static path and
					// starting the install here do not race the copy.
					mApkPath = result;
					if(!TextUtils.isEmpty(result)){
						File file = new File(mApkPath);
						// Only a file of at least 20 × 1024 × 1024 = 20,971,520 bytes is recorded
						// and installed. Anything smaller resets mApkPath to "", so the next click
						// copies again.
						if(file != null && file.exists() && file.length() >= 20 * 1024 * 1024){
							// MainActivity's install receiver deletes the file stored under "filePath".
							mContext.getSharedPreferences("DownloadApkService", Context.MODE_APPEND)
									.edit().putString("filePath", mApkPath).commit();
							PackageUtils.installApk(mContext, mApkPath);
						}else{
							mApkPath = "";
						}
					}
				}
			};
			mTask.execute(path);
	}
	
	
	/**
	 * Reads path, currentSize, totalSize and progress from the bundle. Byte counts are shown in
	 * megabytes with one decimal, so 5,242,880 of 31,457,280 displays "5.0M/30.0M". Because the
	 * sizes are ints, they cannot exceed 2,147,483,647 bytes.
	 */
	private void showNotification(Context activity,Bundle resultData) {
		String path = resultData.getString("path");
		int currentSize = resultData.getInt("currentSize");
		int totalSize = resultData.getInt("totalSize");
		int progress = resultData.getInt("progress");
        String tickerMessage = "QQ输入法正在下载...";
        String titleMessage = "QQ输入法正在下载";
        manager = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(R.drawable.ic_launcher,tickerMessage,System.currentTimeMillis());
        Intent intent = new Intent();
        intent.setAction(ACTION_DIALOG);
        // FLAG_UPDATE_CURRENT with a fixed request code makes repeated calls refresh one
        // PendingIntent instead of reusing stale extras.
        PendingIntent contentIntent = PendingIntent.getBroadcast(activity, NOTIFY_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentIntent = contentIntent;
        RemoteViews views = new RemoteViews(activity.getPackageName(),R.layout.download_notification_layout);
        views.setTextViewText(R.id.textView1, titleMessage);
        String textSize = String.format(Locale.CHINA,"%.1fM/%.1fM",currentSize / 1024.0f / 1024.0f,totalSize / 1024.0f / 1024.0f);
        views.setTextViewText(R.id.textViewSize, textSize);
        views.setTextViewText(R.id.textViewPercent,progress+"%");
        views.setProgressBar(R.id.progressBarDownload, 100, progress, false);
        // At 100 percent, tapping the notification no longer broadcasts ACTION_DIALOG. Instead it
        // launches the install intent built from the bundle's path.
        if(progress == 100){
            views.setTextViewText(R.id.textView1, "QQ输入法下载完成");
            intent = PackageUtils.getInstallApkIntent(path);
            contentIntent = PendingIntent.getActivity(activity, NOTIFY_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notification.contentIntent = contentIntent;
        }
        notification.contentView = views;
        // Marked ongoing, so it stays until cancelNotification removes it.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        manager.notify(NOTIFY_ID, notification);
	}
	
    @Override
    protected void onStart() {
    	super.onStart();
    	// isBackgroundDownload is true exactly between onStop and the next onStart, while the
    	// activity is not visible.
    	isBackgroundDownload = false;
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	isBackgroundDownload = true;
    }
	
    public void cancelNotification() {
        // manager is null until showNotification has run, so this guard lets the method be called
        // before any notification exists.
        if(manager != null)
        	manager.cancel(NOTIFY_ID);
        isBackgroundDownload= false;
    }
    
    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
    
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults) {
        // Only EXTERNAL_STORAGE_REQ_CODE is handled. A grant retries downloadInputApk, while a
        // denial or an empty result from a cancelled request shows a toast and opens this app's
        // settings page so access can be granted by hand.
        switch (requestCode){
            case EXTERNAL_STORAGE_REQ_CODE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //获取权限成功执行的代码
                	downloadInputApk();
                } else {
                    //获取权限失败执行的代码
                	showToast("初始化导入失败,需要打开读写手机存储权限");
                	
                    showInstalledAppDetails(this, getPackageName());
                }
            }
        }
    }
    
    /**
     * 打开应用详情设置界面
     * @param context
     * @param packageName
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void showInstalledAppDetails(Context context, String packageName) {
        Intent intent = new Intent();
        final int apiLevel = Build.VERSION.SDK_INT;
        if (apiLevel >= Build.VERSION_CODES.GINGERBREAD) { // 2.3（ApiLevel 9）以上，使用SDK提供的接口
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts(SCHEME, packageName, null);
            intent.setData(uri);
        } else { // 2.3以下，使用非公开的接口（查看InstalledAppDetails源码）
            // 2.2和2.1中，InstalledAppDetails使用的APP_PKG_NAME不同。
            final String appPkgName = (apiLevel == Build.VERSION_CODES.FROYO ? APP_PKG_NAME_22 : APP_PKG_NAME_21);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName(APP_DETAILS_PACKAGE_NAME, APP_DETAILS_CLASS_NAME);
            intent.putExtra(appPkgName, packageName);
        }
        // 开启InstalledAppDetails界面
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    
	/**
	 * The result depends on storage state and API level. With storage mounted on API 23 or later,
	 * the local flag stays false, so the app's data directory is returned. With storage mounted
	 * below API 23, the external storage root is returned. When storage is not mounted, the data
	 * directory is returned.
	 */
	private File getParentDirectory(Context ctx) {
		File dir;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                boolean permission = false;
                if (!permission) {
                    return new File(ctx.getApplicationInfo().dataDir);
                }
            }
            dir = Environment.getExternalStorageDirectory(); // 获取根目录
		} else {      // SD卡不存在时
			// 选择使用手机存储
			dir = new File(ctx.getApplicationInfo().dataDir);
		}
		return dir;
	}

}
