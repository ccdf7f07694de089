/*
 * Fetches missing device images from the server. start loads the valid devices from DeviceDao and
 * queues one job per non-null device on this manager's own single-thread executor. Each job checks
 * the device's first and second image names in the app image directory. It deletes a zero-length
 * file so that it counts as absent, and it requests a download for any file that is not present.
 * The download callbacks ignore the response, so within this class a failed fetch is tried again
 * only on a later start call.
 */
package com.rallador.flemwifi.synch;

import com.rallador.flemwifi.MApplication;
import com.rallador.flemwifi.db.DeviceDao;
import com.rallador.flemwifi.entity.Device;
import com.rallador.flemwifi.utils.StringUtil;
import com.rallador.rec.netlib.api.RecHttpApi;
import com.rallador.rec.netlib.util.HttpUtils;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageDownloadManager {
    /**
     * Belongs to this instance: one manager's jobs run in order, while separate managers run side
     * by side.
     */
    private ExecutorService service = Executors.newSingleThreadExecutor();


    public void start() {
        //从数据库中获取有可用的设备
        List<Device> deviceList = new DeviceDao().getValidList();
        for (Device device : deviceList) {
            if (device != null) {
                synchDeviceImage(device);
            }
        }
    }

    private void synchDeviceImage(final Device device) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    File iconDir = MApplication.getInstance().getImgDir();
                    String iconName = device.getImageName();//返回图片的名字
                    // Without a first image name the second name is never checked, even when it is
                    // set.
                    if (!StringUtil.isEmpty(iconName)) {//如果字符串不为空时
                        File iconFile = new File(iconDir, iconName);
                        // A zero-length file is deleted so that the exists check below asks for a
                        // fresh download.
                        if (iconFile.exists() && iconFile.length() == 0) {//如果图片存在 ,并且图片的长度为零
                            iconFile.delete();
                        }

                        if (!iconFile.exists()) {
                             // Downloads into the image directory under the same name; the empty
                             // callback records neither success nor failure.
                             RecHttpApi.getInstance().downloadImage(iconName, iconDir.getAbsolutePath(), new HttpUtils.HttpCallback() {
                                @Override
                                public void onSuccess(String response) {
                                }
                            });
                        }

                        if (!StringUtil.isEmpty(device.getImageName2())) {//如果第二个图片名字不为空
                            String iconName2 = device.getImageName2();//图片的名字

                            if (!StringUtil.isEmpty(iconName2) ) {
                                File iconFile2 = new File(iconDir, iconName2);
                                if (iconFile2.exists() && iconFile2.length() == 0)//如果图片存在 ,并且图片的长度为零
                                    iconFile2.delete();//删除iconFile2

                                // Same rule as the first image: a missing or zero-length second
                                // file is fetched again.
                                if (!iconFile2.exists()) {//如果没有有关文件时、
                                    RecHttpApi.getInstance().downloadImage(iconName2, iconDir.getAbsolutePath(), new HttpUtils.HttpCallback() {
                                        @Override
                                        public void onSuccess(String response) {
                                        }
                                    });
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        service.submit(runnable);
    }


}
