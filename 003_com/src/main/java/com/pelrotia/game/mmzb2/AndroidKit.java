package com.pelrotia.game.mmzb2;

import android.app.Application;

import cn.milalia.biz.ServerApi;
import cn.milalia.core.biz.VideoInfoBase;
import com.renvanex.platform.PlatformSdk;

public class AndroidKit {

    // hands the application context to the parts that keep one statically; reads the platform's
    // settings and makes its Yixin API object, which Yixin's start broadcast needs at any time
    public static void onApplicationCreate(Application application) {
        ServerApi.context = application;
        VideoInfoBase.appContext = application;
        PlatformSdk.onApplicationCreate(application);
    }
}
