// Stand-in for the power_image Flutter plugin's com.taobao.power_image.loader.PowerImageLoader (loader registry only).
package com.taobao.power_image.loader;

import com.taobao.power_image.request.PowerImageRequestConfig;

import java.util.HashMap;
import java.util.Map;

public class PowerImageLoader {
    private static final PowerImageLoader INSTANCE = new PowerImageLoader();
    private final Map<String, PowerImageLoaderProtocol> imageLoaders = new HashMap<>();

    public static PowerImageLoader getInstance() {
        return INSTANCE;
    }

    public void registerImageLoader(PowerImageLoaderProtocol loader, String imageType) {
        imageLoaders.put(imageType, loader);
    }

    /** Hands the request to the loader registered for its image type. */
    public void handleRequest(PowerImageRequestConfig request, PowerImageLoaderProtocol.PowerImageResponse response) {
        PowerImageLoaderProtocol loader = imageLoaders.get(request.imageType);
        if (loader == null) {
            response.onResult(PowerImageResult.genFailRet("no loader for imageType: " + request.imageType));
            return;
        }
        loader.handleRequest(request, response);
    }
}
