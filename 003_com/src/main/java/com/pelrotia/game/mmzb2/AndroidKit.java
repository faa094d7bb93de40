package com.pelrotia.game.mmzb2;

import android.app.Application;

import cn.milalia.biz.ServerApi;
import cn.milalia.core.biz.VideoInfoBase;

public class AndroidKit {

    // hands the application context to the parts that keep one statically
    public static void onApplicationCreate(Application application) {
        ServerApi.context = application;
        VideoInfoBase.appContext = application;
    }
}
