package com.elnomex.seats.util;

import android.content.Context;

import com.nostra13.universalimageloader.core.O00000Oo_2;
import com.nostra13.universalimageloader.core.O00000o0_2;
import com.nostra13.universalimageloader.core.O00000o_2;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;

public class ImageLoaderInitializer {

    /**
     * Builds one configuration object call by call, then passes its built result to
     * O00000o0_2.O000000o().
     */
    public static void initImageLoader(Context context) {
        O00000o_2.O000000o_2 config = new O00000o_2.O000000o_2(context);
        config.O000000o(5);
        config.O00000Oo(3);
        config.O000000o();
        config.O000000o(new com.nostra13.universalimageloader.O000000o.O000000o.O00000Oo.O00000o0());
        // 50 * 1024 * 1024 is 52,428,800 bytes. The same call is repeated below with the same
        // value.
        config.O00000oO(50 * 1024 * 1024);
        config.O000000o(QueueProcessingType.LIFO);
        // 5242880 equals 5 * 1024 * 1024, the same byte count passed on the next line.
        config.O000000o(new com.nostra13.universalimageloader.O000000o.O00000Oo.O000000o.O00000Oo(5242880));
        config.O00000o0(5 * 1024 * 1024);
        config.O00000oo(100);
        config.O00000o(50);
        config.O00000oO(50 * 1024 * 1024);
        config.O000000o(new com.nostra13.universalimageloader.core.download.O000000o_2(context));
        config.O000000o(O00000Oo_2.O000000o());
        config.O00000Oo();

        // Cache files go in a folder named image_loader_cache, resolved from the context.
        File cacheDir = com.nostra13.universalimageloader.O00000Oo.O00000o0.O00000Oo(context, "image_loader_cache");
        config.O000000o(new com.nostra13.universalimageloader.O000000o.O000000o.O000000o.O00000Oo(cacheDir));

        O00000o0_2.O000000o().O000000o(config.O00000o0());
    }
}
