/*
 * Uploads one pending device image. start uses the first image name, falls back to the second when
 * the first is empty, and returns if both are empty; when both are set, only the first is
 * uploaded. If that file is absent from the app image directory, the record is marked finished at
 * once. Otherwise an upload job is queued on the shared single-thread ImageUploadThreadPool, and
 * its callback marks the record finished only when the JSON response has "success" set to true.
 */
package com.rallador.flemwifi.synch;

import com.rallador.flemwifi.MApplication;
import com.rallador.flemwifi.db.DeviceImageDao;
import com.rallador.flemwifi.entity.DeviceImage;
import com.rallador.flemwifi.utils.StringUtil;
import com.rallador.rec.netlib.api.RecHttpApi;
import com.rallador.rec.netlib.util.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class ImageUploadTask  {

    private DeviceImage deviceImage = null;
    private DeviceImageDao deviceImageDao ;

    public ImageUploadTask(DeviceImage deviceImage) {
        this.deviceImage = deviceImage;
        deviceImageDao = new DeviceImageDao();
    }

    public void start() {
        // A null deviceImage makes start do nothing.
        if(deviceImage != null){
        	//获取图片的名字
            String iconName = deviceImage.getImageName();
            if (StringUtil.isEmpty(iconName)) {
                iconName = deviceImage.getImageName2();
                if(StringUtil.isEmpty(iconName)){
                    return;
                }
            }

            File imageDir = MApplication.getInstance().getImgDir();
            File iconFile = new File(imageDir, iconName);
            if(!iconFile.exists()){
                // With no local file there is nothing to send, so the record is closed rather than
                // kept pending.
                deviceImageDao.finishSynchUp(deviceImage.getId()) ;         //文件不存在时直接标记为同步完成
            }else {
                // The directory path and the file name go separately; the upload reads the file
                // from that directory under that name.
                synchDeviceImage(imageDir.getAbsolutePath(), iconName, deviceImage.getId());
            }
        }
    }

	/**
	 * 上传图片
     */
    private void synchDeviceImage(final String imagePath, final String imageName, final int imageId) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                RecHttpApi.getInstance().uploadImage(imageName, imagePath, new HttpUtils.HttpCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            // Parsing happens only after the emptiness check; optBoolean treats a
                            // missing "success" as false. No onError is overridden, so a failed
                            // upload leaves the record unfinished.
                            if (!StringUtil.isEmptyJson(response) && new JSONObject(response).optBoolean("success")) {
                                // deviceImage.getId() here is the same value that was passed in as
                                // imageId.
                                deviceImageDao.finishSynchUp(deviceImage.getId());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        };
        ImageUploadThreadPool.getInstance().addTask(runnable);
    }
}
