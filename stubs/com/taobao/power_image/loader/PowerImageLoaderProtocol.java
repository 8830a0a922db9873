// Stand-in for the power_image Flutter plugin's com.taobao.power_image.loader.PowerImageLoaderProtocol.
package com.taobao.power_image.loader;

import com.taobao.power_image.request.PowerImageRequestConfig;

public interface PowerImageLoaderProtocol {
    void handleRequest(PowerImageRequestConfig request, PowerImageResponse response);

    interface PowerImageResponse {
        void onResult(PowerImageResult result);
    }
}
