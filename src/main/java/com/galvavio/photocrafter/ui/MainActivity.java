package com.galvavio.photocrafter.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.talderex.isometricviewer.NumberTool;
import com.galvavio.photocrafter.AppSingleton;
import com.galvavio.photocrafter.R;
import com.galvavio.photocrafter.tool.AdTools;
import com.galvavio.photocrafter.tool.PreferencesUtil;
import com.galvavio.photocrafter.tool.Tools;
import com.galvavio.photocrafter.ui.base.BaseAct;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity extends BaseAct {
	private static final int REQUEST_PICK = 1;
	private static final int REQUEST_CAMERA = 2;
	private static final int REQUEST_CAMERA_PERMISSION = 666;
	private static final int REQUEST_STORAGE_PERMISSION = 111;
	private static final int REQUEST_SPARE = 222;

	/**
	 * Output path of the camera shot. The camera result does not return it, so it is kept here and
	 * saved across recreation.
	 */
	private String filePath;


	private Uri getProviderUri(File file){
		Uri uri;
		if (Build.VERSION.SDK_INT > 23) {
			uri = FileProvider.getUriForFile(this, "com.galvavio.photocrafter.provider", file);
		} else {
			uri = Uri.fromFile(file);
		}
		return uri;
	}


	private String getPathFromUri(Uri uri) {
		String[] projection = {MediaStore.Images.Media.DATA};
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
	 * Resolves the picked image to a filesystem path through the DATA column. A null or empty
	 * cursor, or one without that column, shows a toast instead of navigating.
	 */
	private void toGenerating(Intent data, final Intent generatingIntent){
		Uri imageUri = data.getData();
		String[] filePathColumn = { MediaStore.Images.Media.DATA };

		Cursor cursor = getContentResolver().query( imageUri, filePathColumn, null, null, null);
		// A cursor without rows or without the path column is closed and treated as no cursor.
		if(cursor != null && !(cursor.moveToFirst() && cursor.getColumnIndex(filePathColumn[0]) >= 0)){
			cursor.close();
			cursor = null;
		}

		if(cursor != null){
			cursor.moveToFirst();

			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String picturePath = cursor.getString(columnIndex);

			cursor.close();
			generatingIntent.putExtra("picturePath", picturePath);
			// GeneratingActivity is started only from onClose, so navigation waits for the
			// interstitial to finish.
			AdTools.getInstance().showInterstitialAd(1, new AdTools.AdsShowCallback() {
				@Override
				public void onClose() {
					startActivity(generatingIntent);
				}
			});
		}else{
			Toast.makeText(getApplicationContext(), getString(R.string.image_not_loaded), Toast.LENGTH_SHORT).show();
		}
	}

	private void setFilePath(Bundle savedInstanceState){
		if(savedInstanceState != null){
			filePath = savedInstanceState.getString("filePath");
		}
	}

	private void loadFromGallery(){
		// Runtime permissions exist only from API 23. When the permission is granted,
		// onRequestPermissionsResult calls this method again.
		if(Build.VERSION.SDK_INT >= 23 &&
				checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
			requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
		}else{
			Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			try{
				startActivityForResult(photoPickerIntent, REQUEST_PICK);
			} catch ( ActivityNotFoundException ex ) {
				Toast.makeText( getApplicationContext(), getString(R.string.try_again), Toast.LENGTH_SHORT ).show();
			}
		}
	}

	private void takePicture() {
		// All three permissions must be held. If any one is missing, all three are requested and
		// the result handler retries.
		if(Build.VERSION.SDK_INT >= 23 &&
				(checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
						checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
						checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)){
			requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CAMERA_PERMISSION);
		} else {

			try  {
				Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
				intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
				String currentTimeStamp = sdf.format(new Date());

				String path = Environment.getExternalStorageDirectory().getPath();
				File picsDir = new File(path + "/Pictures/Photocrafter");
				picsDir.mkdirs();
				// filePath and EXTRA_OUTPUT are set only when the directory exists. Otherwise the
				// camera runs with no output target.
				if (picsDir.exists()) {
					File f = new File(picsDir, "IMG_"+currentTimeStamp+".png");
					filePath = f.getAbsolutePath();
					intent.putExtra(MediaStore.EXTRA_OUTPUT, getProviderUri(f));
				}

				// This default text covers the SecurityException path. ActivityNotFoundException
				// replaces it.
				String msg = "Please, grant permission to use camera";
				try {
					startActivityForResult( intent, REQUEST_CAMERA);
					// Returning on success skips the toast below.
					return;
				} catch ( ActivityNotFoundException ex ) {
					msg = "Sorry, can't start camera, use gallery";
				} catch (SecurityException ex) {
					// camera permission missing: keep the permission message
				}
				Toast.makeText(MainActivity.this, msg, Toast.LENGTH_LONG).show();

			}catch ( ActivityNotFoundException ex ) {
				Toast.makeText( getApplicationContext(), getString(R.string.try_again), Toast.LENGTH_SHORT ).show();
			}


		}
	}

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );
		// Cancelled results and other request codes are ignored.
		if((requestCode == REQUEST_PICK || requestCode == REQUEST_CAMERA) && resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case REQUEST_PICK:
					final Intent generatingIntent = new Intent(this, GeneratingActivity.class);
					if (data != null) toGenerating(data, generatingIntent);
					break;
				case REQUEST_CAMERA:
					final Intent generatingIntent2 = new Intent(this, GeneratingActivity.class);
					if (filePath != null && !filePath.isEmpty()) {
						Intent mediaScanIntent;
						// Tells the media scanner about the new photo so it shows up in galleries.
						// Before API 19, a mount broadcast for the whole external storage is sent
						// instead.
						if (Build.VERSION.SDK_INT >= 19) {
							mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
							File f = new File(filePath);
							Uri contentUri = Uri.fromFile(f);
							mediaScanIntent.setData(contentUri);
						} else {
							String relPath = String.valueOf(Environment.getExternalStorageDirectory());
							mediaScanIntent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + relPath));
						}
						sendBroadcast(mediaScanIntent);
						generatingIntent2.putExtra("picturePath", filePath);
						AdTools.getInstance().showInterstitialAd(1, new AdTools.AdsShowCallback() {
							@Override
							public void onClose() {
								startActivity(generatingIntent2);
							}
						});
					} else {
						Log.e("tester", "filePath is null");
						Toast.makeText(getApplicationContext(), getString(R.string.error_from_camera), Toast.LENGTH_SHORT).show();
					}
					break;
			}
		}
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Restores the camera path in onCreate if the process is killed while the camera app is in
		// front.
		outState.putString("filePath", filePath);
	}

	@Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_main );
        Toolbar toolbar = findViewById( R.id.toolbar );
        setSupportActionBar( toolbar );
        setFilePath(savedInstanceState);
		AdTools.getInstance().showInterstitialAd(2, null);
		AdTools.getInstance().showBanner(findViewById(R.id.adView));
		addListener();
    }

	private void addListener(){
		findViewById(R.id.takeAPicture).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppSingleton.analyticsLog("TakePicture");
                takePicture();
			}
		});

		findViewById(R.id.loadFromGallery).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                AppSingleton.analyticsLog("LoadFromGallery");
                MainActivity.this.loadFromGallery();
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		String msg;

		switch (requestCode){
			case REQUEST_CAMERA_PERMISSION:
				// takePicture is retried only when all three permissions were granted, so a
				// denied one ends the request instead of asking again.
				boolean granted = grantResults.length > 0;
				for (int result : grantResults) granted &= result == PackageManager.PERMISSION_GRANTED;
				if (granted) {
					takePicture();
				} else {
					msg = "Please, grant permission to use camera";
					Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
				}
				break;
			case REQUEST_STORAGE_PERMISSION:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
					loadFromGallery();
				} else {
					msg = "Please, grant permission to use storage";
					Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}

	@Override
	protected void onResume(){
		super.onResume();
		score();
	}

	// Occasionally asks for a rating; "score" counts how often the user has declined (3 = rated)
	private void score(){
		int randomValue = Tools.getRandom(0, 100);
		if(randomValue % 3 != 0) return;
		int scored = PreferencesUtil.getPreferences("score", 0);
		// Scores 0 to 2 choose the message tier. Any value above 2 stops the prompt for good.
		if(scored > 2) return;

		int rateMsg = R.string.rate_msg_1;
		int yesBtn = R.string.rate_positive;
		int noBtn = R.string.rate_negative;

		if(scored == 1){
			rateMsg = R.string.rate_msg_2;
			yesBtn = R.string.rate_positive_1;
			noBtn = R.string.rate_negative_1;
		}else if(scored == 2){
			rateMsg = R.string.rate_msg_3;
			yesBtn = R.string.rate_positive_1;
			noBtn = R.string.rate_negative_1;
		}

		// The first listener counts a decline, capped at 2. The second opens the store listing and
		// sets 3, so the prompt never returns.
		Tools.showDialog(this, false,
				R.string.rate_title,
				rateMsg,
				yesBtn,
				noBtn,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						if(scored == 0){
							PreferencesUtil.putPreferences("score", 1);
						}else if((scored == 1)){
							PreferencesUtil.putPreferences("score", 2);
						}
					}
				},
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						launchAppDetail(getApplicationContext(), getPackageName());
						PreferencesUtil.putPreferences("score", 3);
					}
				},
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialogInterface) {

					}
				});
	}

	@Override
	public int sort() {
		// Mode 1 is the default when nothing is stored. GeneratingActivity always reports 0.
		SharedPreferences pref = getSharedPreferences("Sort", MODE_PRIVATE);
		return pref.getInt("mode", 1);
	}

	@Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        getMenuInflater().inflate( R.menu.activity_main_menu, menu );
        return true;
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        switch ( item.getItemId() )
        {
            case R.id.nav_my_apps:
				launchDevDetail(getApplicationContext(), "YOUR_DEVELOPER_ID");
                break;
			case R.id.send_feedback:
				launchAppDetail(getApplicationContext(), getPackageName());
				break;
			case R.id.privacy_policy:
				try {
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("http://www.developer.example/photocrafter/index.html")));
				} catch (ActivityNotFoundException ex) {
                    AppSingleton.setCrash(ex);
				}
				break;
			case R.id.restore_map:
				Intent intent = new Intent(this, WorldsListActivityWithEvents.class);
				intent.putExtra( "mode", NumberTool.mode.RESTORING);
				startActivity(intent);
        }
		return super.onOptionsItemSelected(item);
    }

	public void launchAppDetail( Context context , String appPkg )
	{
		try
		{
			// An empty package name returns without opening anything.
			if ( TextUtils.isEmpty( appPkg ) ) return;

			Uri uri = Uri.parse( "market://details?id=" + appPkg );
			Intent intent = new Intent( Intent.ACTION_VIEW, uri );

			// Restricting the intent to the store app makes the start throw when that app is
			// absent, and the catch turns this into a toast.
			intent.setPackage( "com.android.vending" );
			intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );

			context.startActivity( intent );
		}
		catch ( Exception e )
		{
			Toast.makeText( context,"jump error",Toast.LENGTH_SHORT ).show();
		}
	}

	public void launchDevDetail( Context context , String devPkg )
	{
		try
		{
			Intent intent = new Intent(Intent.ACTION_VIEW );
			intent.setData( Uri.parse( "https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID" ) );

			// Checking for a handler first shows a toast instead of throwing when no app can open
			// the link.
			if(intent.resolveActivity(getPackageManager()) != null) {
				startActivity(intent);
			} else {
				Toast.makeText( this,"jump error",Toast.LENGTH_SHORT ).show();
			}
		}
		catch ( Exception e )
		{
			Toast.makeText( context,"jump error",Toast.LENGTH_SHORT ).show();
		}
	}
}
