/*
 * Edits the name and icon for one pin of a device passed in the intent. The icon grid holds twelve
 * built-in icons, an optional previously saved custom icon, and a trailing add tile. The add tile
 * opens a gallery-or-camera dialog, and the chosen picture is cropped before being added as a
 * custom image. Save writes the selected bitmap as a PNG to the app image directory and records a
 * changed name in DeviceImageDao. It then updates the device in both DeviceCache and DeviceDao. On
 * open, IP and device-info queries go out, and notifyDeviceData refreshes the firmware/IP line
 * through mHandler.
 */
package com.rallador.flemwifi.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.rallador.flemwifi.DeviceCache;
import com.rallador.flemwifi.MApplication;
import com.rallador.flemwifi.PageManager;
import com.rallador.flemwifi.R;
import com.rallador.flemwifi.adapter.ImageAdapter;
import com.rallador.flemwifi.api.NetLibApi;
import com.rallador.flemwifi.db.DeviceDao;
import com.rallador.flemwifi.db.DeviceImageDao;
import com.rallador.flemwifi.entity.Device;
import com.rallador.flemwifi.entity.DeviceImage;
import com.rallador.flemwifi.ui.listener.DeviceDataChangeUIListener;
import com.rallador.flemwifi.ui.listener.UIListenerMananger;
import com.rallador.flemwifi.utils.BitmapUtil;
import com.rallador.flemwifi.utils.StringUtil;
import com.rallador.rec.netlib.constants.NetworkLibConstants.ApiCmdID;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class EditSocketActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		DeviceDataChangeUIListener {

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private final int REQUEST_PICK_IMAGE = 1;
	private final int REQUEST_CAPTURE = 2;
	private final int REQUEST_PICTURE_CUT = 3;

	private EditText editDeviceName;
	private GridView gridView;
	private Button btnSave;
	private Button btnCancel;
	private TextView tvFirmware;

	private Device item;
	private int pinIndex;

	protected ImageAdapter adapter;
	protected List<Bitmap> imageList;

	private DeviceDao deviceDao;
	private DeviceImageDao imageDao;

	private File tempFile;

	/**
	 * Posted to mHandler so the firmware/IP text is rebuilt on the UI thread.
	 */
	private final int MSG_SET_FIRMWARE_INFO = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setMContentView(R.layout.layout_edit_device);

		deviceDao = new DeviceDao();
		imageDao = new DeviceImageDao();

		handleParam();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		UIListenerMananger.getInstance().registerDeviceDataChangeListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		UIListenerMananger.getInstance().unRegisterDeviceDataChangeListener(this);
	}

	/**
	 * pinIndex 0 selects the first name and image fields and 1 the second; any other value edits
	 * neither field.
	 */
	private void handleParam() {
		item = getIntent().getParcelableExtra("obj");
		pinIndex = getIntent().getIntExtra("index", 0);

		if (item == null) {
			finish();
		}
	}

	@Override
	public void initView() {
		// Both queries go out before the views exist; their answers arrive later through
		// notifyDeviceData.
		NetLibApi.getInstance().queryDeviceIp(item);
		NetLibApi.getInstance().getDeviceInfo(item);

		setTitleText(R.string.label_edit);

		editDeviceName = (EditText) findViewById(R.id.et_device_name);
		gridView = (GridView) findViewById(R.id.gridview);
		btnSave = (Button) findViewById(R.id.btn_save);
		btnSave.setOnClickListener(this);
		btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(this);

		tvFirmware = (TextView) findViewById(R.id.tv_firmware);
		setFirmwareInfo(item);

		if (pinIndex == 0) {
			editDeviceName.setText(item.getDeviceName());
		} else if (pinIndex == 1) {
			editDeviceName.setText(item.getDeviceName2());
		}
		initImageList();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
	}

	/**
	 * Builds "<firmware label> <version>" and then two spaces, the IP label and the IP. For
	 * example, version "2.0" with the device offline gives just the firmware part, and an empty
	 * version with no IP gives an empty line.
	 */
	private void setFirmwareInfo(Device device) {
		String firmware = getString(R.string.label_firmware);
		String info = "";
		if (!StringUtil.isEmpty(device.getCurrentVersion())) {
			info = info + firmware + " " + device.getCurrentVersion();
		}
		// Both branches append the same IP text, so the IP shows whenever the device is UDP-online
		// and has an IP, whatever its TCP state.
		if (device.isTcpOnline() && device.isUdpOnline()) {
			if (!StringUtil.isEmpty(device.getIp())) {
				info = info + "  " + getResources().getString(R.string.label_ip) + device.getIp();
			}
		} else if (device.isUdpOnline()) {
			if (!StringUtil.isEmpty(device.getIp())) {
				info = info + "  " + getResources().getString(R.string.label_ip) + device.getIp();
			}
		}
		tvFirmware.setText(info);
	}

	/**
	 * List layout: positions 0-11 are built-in icons, then an optional custom icon, then the add
	 * tile last. An empty image name selects 0. A name of at most six characters is treated as
	 * built-in and parsed for its index. A longer name selects size() - 2, the custom entry just
	 * before the add tile.
	 */
	private void initImageList() {
		imageList = new ArrayList<Bitmap>();
		imageList.add(BitmapFactory.decodeResource(getResources(), R.drawable.icon_0));
		imageList.add(BitmapFactory.decodeResource(getResources(), R.drawable.icon_1));
		imageList.add(BitmapFactory.decodeResource(getResources(), R.drawable.icon_2));
		imageList.add(BitmapFactory.decodeResource(getResources(), R.drawable.icon_3));
		imageList.add(BitmapFactory.decodeResource(getResources(), R.drawable.icon_4));
		imageList.add(BitmapFactory.decodeResource(getResources(), R.drawable.icon_5));
		imageList.add(BitmapFactory.decodeResource(getResources(), R.drawable.icon_6));
		imageList.add(BitmapFactory.decodeResource(getResources(), R.drawable.icon_7));
		imageList.add(BitmapFactory.decodeResource(getResources(), R.drawable.icon_8));
		imageList.add(BitmapFactory.decodeResource(getResources(), R.drawable.icon_9));
		imageList.add(BitmapFactory.decodeResource(getResources(), R.drawable.icon_10));
		imageList.add(BitmapFactory.decodeResource(getResources(), R.drawable.icon_11));
		String imageName = null;
		if (pinIndex == 0) {
			imageName = item.getImageName();
		} else if (pinIndex == 1) {
			imageName = item.getImageName2();
		}
		// Built-in names are "N.png" with N up to 11, which is at most six characters, so only
		// custom files are longer.
		if (!StringUtil.isEmpty(imageName) && imageName.length() > 6) {
			imageList.add(BitmapUtil.getBitmapIcon(this, imageName, 0));
		}

		imageList.add(BitmapFactory.decodeResource(getResources(), R.drawable.btn_add_active));
		int selection = 0;
		if (StringUtil.isEmpty(imageName)) {
			selection = 0;
		} else if (imageName.length() <= 6) {
			// For example, "7.png" splits on the dot into "7" and "png", giving selection 7.
			String[] arr = imageName.split("[.]");
			selection = Integer.parseInt(arr[0]);
		} else {
			selection = imageList.size() - 2;
		}

		adapter = new ImageAdapter(this, imageList);
		adapter.setSelection(selection);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			finish();
			break;
		case R.id.btn_save:
			saveDeviceInformation();
			break;
		default:
			break;
		}
	}

	private void saveDeviceInformation() {
		String name = editDeviceName.getText().toString().trim();
		if (StringUtil.isEmpty(name)) {
			showShortToast(R.string.tip_device_name_null);
			return;
		} else {
			// saveImage returns null when the add tile is selected, and then no name or image
			// field is set here.
			String imageName = saveImage();
			if (imageName != null) {
				if (pinIndex == 0) {
					// A DeviceImage row is added only when the chosen file name differs from the
					// one already stored for this pin.
					if (!imageName.equals(item.getImageName())) {
						DeviceImage deviceImage = new DeviceImage();
						deviceImage.setImageName(imageName);
						imageDao.addImage(deviceImage);
					}
					item.setImageName(imageName);
					item.setDeviceName(name);
				} else if (pinIndex == 1) {
					if (!imageName.equals(item.getImageName2())) {
						DeviceImage deviceImage = new DeviceImage();
						deviceImage.setImageName2(imageName);
						imageDao.addImage2(deviceImage);
					}
					item.setImageName2(imageName);
					item.setDeviceName2(name);
				}
			}

			// The in-memory cache and the database are both updated before closing so other
			// screens see the new name and icon.
			DeviceCache.getInstance().updateDevice(item);
			deviceDao.updateDevice(item);
			finish();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The last grid position is always the add tile, so tapping it opens the image source
		// dialog instead of changing the selection.
		if (position == imageList.size() - 1) {
			showChooseImageDialog();
		} else {
			adapter.setSelection(position);
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SET_FIRMWARE_INFO:
				setFirmwareInfo(item);
				break;
			}
		};
	};

	@Override
	public void notifyDeviceData(int apiID) {
		if (apiID == ApiCmdID.API_ID_GET_IP_ADDR || apiID == ApiCmdID.API_ID_GET_DEVICE_INFO) {
			// Replaces item with the cache's entry for the same MAC so the version and IP from the
			// reply are shown.
			item = DeviceCache.getInstance().getDevice(item.getMacAddr());
			mHandler.sendEmptyMessage(MSG_SET_FIRMWARE_INFO);
		}
	}

	private void showChooseImageDialog() {
		// -1 preselects nothing; choice 0 opens the photo album and 1 the camera, following the
		// order of the choose_image array.
		new AlertDialog.Builder(this).setSingleChoiceItems(getResources().getStringArray(R.array.choose_image), -1,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							dialog.dismiss();
							openPhotoAlbum();
							break;
						case 1:
							dialog.dismiss();
							takePhoto();
							break;
						default:
							break;
						}
					}
				}).show();
	}

	private void openPhotoAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent, REQUEST_PICK_IMAGE);
	}

	private void takePhoto() {
		// The millisecond timestamp names the capture file, and tempFile keeps its path because
		// the camera writes there through EXTRA_OUTPUT instead of returning data.
		String filename = System.currentTimeMillis() + ".png";
		tempFile = new File(MApplication.getInstance().getTempDir(), filename);
		if (tempFile != null) {
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
			startActivityForResult(cameraIntent, REQUEST_CAPTURE);
		}
	}

	/**
	 * Selected positions below 12 map to shared names like "3.png". Any other position gets a new
	 * random UUID name, so each save of a custom icon writes a fresh file.
	 */
	protected String saveImage() {
		String imageName = null;

		if (adapter.getSelection() != imageList.size() - 1) {
			File iconDir = MApplication.getInstance().getImgDir();
			int selectedPosition = adapter.getSelection();
			Bitmap selectedBitmap = imageList.get(selectedPosition);
			if (selectedPosition < 12) {
				imageName = selectedPosition + ".png";
			} else {
				imageName = UUID.randomUUID().toString() + ".png";
			}

			File imageFile = new File(iconDir, imageName);
			// An existing file is left as is, so built-in icons are written to disk only the first
			// time they are saved.
			if (!imageFile.exists()) {
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(imageFile);
					selectedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				} catch (FileNotFoundException e) {

				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return imageName;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A camera result is recognised by tempFile existing and being readable; the photo is then
		// sent to the crop screen.
		if (requestCode == REQUEST_CAPTURE) {
			if (tempFile != null && tempFile.exists() && tempFile.canRead()) {
				Uri uri = Uri.fromFile(tempFile);
				PageManager.startCropImageAct(this, uri, REQUEST_PICTURE_CUT);
			}
		} else if (requestCode == REQUEST_PICK_IMAGE) {
			if (data != null) {
				Uri uri = data.getData();
				PageManager.startCropImageAct(this, uri, REQUEST_PICTURE_CUT);
			}
		} else if (requestCode == REQUEST_PICTURE_CUT) {
			if (data != null) {
				// The crop screen returns its bitmap in the "obj" bundle extra under the key
				// "bitmap".
				Bundle bundle = data.getBundleExtra("obj");
				if (bundle != null) {
					Bitmap bitmap = bundle.getParcelable("bitmap");
					if (bitmap != null) {
						adapter.addCustomImage(bitmap);
						// Selects position imageList.size() - 2, the slot just before the trailing
						// add tile, so saving uses the newly cropped image.
						adapter.setSelection(imageList.size() - 2);
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
