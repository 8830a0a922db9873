/*
 * Routes share requests to the DingTalk share API, to the Tencent QQ SDK, or to a plain launch of
 * the com.tencent.mm app, chosen by the SHARE_MEDIA value passed in. One shared instance holds the
 * context and both SDK handles, so setApiContext must run before any share, auth or open call,
 * which all use those handles. QQ outcomes reach qqShareListener either directly from shareToQQ or
 * through setTencentActivityResult. The listener pushes a map with a "result" code to whatever
 * EventSink setEventReslut last stored. DingTalk sends report nothing to that sink; only sendAuth
 * returns the boolean from sendReq.
 */
package com.mivano.databox.sd_sharekit;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.android.dingtalk.share.ddsharemodule.DDShareApiFactory;
import com.android.dingtalk.share.ddsharemodule.IDDShareApi;
import com.android.dingtalk.share.ddsharemodule.message.DDImageMessage;
import com.android.dingtalk.share.ddsharemodule.message.DDMediaMessage;
import com.android.dingtalk.share.ddsharemodule.message.DDTextMessage;
import com.android.dingtalk.share.ddsharemodule.message.SendAuth;
import com.android.dingtalk.share.ddsharemodule.message.DDWebpageMessage;
import com.android.dingtalk.share.ddsharemodule.message.SendMessageToDD;
import com.tencent.tauth.DefaultUiListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import io.flutter.plugin.common.EventChannel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class ShareSDK {
    public  Tencent mTencent;
    /**
     * volatile makes the instance written inside the synchronized block visible to threads that
     * take the unlocked first check in getInstance.
     */
    private static volatile ShareSDK instance = null;
    private Context context;
    public IDDShareApi iddShareApi;
    private static final String WX = "com.tencent.mm";
    private static final String WXCLASSNAMWE = "com.tencent.mm.ui.LauncherUI";

    private ShareSDK() {

    }

    public static ShareSDK getInstance() {
        // The outer check skips locking once the instance exists; the inner check under the class
        // lock stops two threads that both saw null from each building one.
        if (instance == null) {
            synchronized (ShareSDK.class) {
                if (instance == null) {
                    instance = new ShareSDK();
                }
            }
        }
        return instance;
    }

    public boolean sendAuth(){
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "sns_login";
        req.state = "test";
        // If the request needs a newer API level than the installed DingTalk supports, a toast
        // says the version is too low for login authorization and false is returned without
        // sending anything.
        if (req.getSupportVersion() > iddShareApi.getDDSupportAPI()) {
           Toast.makeText(context, "钉钉版本过低，不支持登录授权", Toast.LENGTH_SHORT).show();
            return false;
        }
        return iddShareApi.sendReq(req);
    }

    /**
     * Holds the context used by every toast and by openDDApp, and builds fresh QQ and DingTalk
     * handles on each call, replacing any earlier ones.
     */
    public void setApiContext(Context context) {
        this.context = context;
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context, "YOUR_QQ_APP_KEY");
        iddShareApi = DDShareApiFactory.createDDShareApi(context, "YOUR_DINGTALK_APP_ID", true);

    }

    /**
     * Takes the arguments of an activity result; results with any other request code are dropped
     * without reaching the listener.
     */
    public void setTencentActivityResult(int requestCode, int resultCode, Intent data){
        // 10103: request code of the QQ share activity
        if (requestCode == 10103){
            Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
        }

    }

    public void shareText(Activity activity, String mText, SdSharekitPlugin.SHARE_MEDIA platform){
        // Exactly one branch runs per platform, and any other SHARE_MEDIA value does nothing.
        // WEIXIN and WEIXIN_CIRCLE do not pass the text on; they only open the app.
        if (platform==SdSharekitPlugin.SHARE_MEDIA.DINGTALK){
            //初始化文本消息对象
            DDTextMessage textObject = new DDTextMessage();
            textObject.mText = mText;

            //用文本消息对象初始化一个钉钉的媒体消息对象，提供给发送消息请求使用
            DDMediaMessage msg = new DDMediaMessage();
            msg.mMediaObject = textObject;

            //构造一个请求
            SendMessageToDD.Req req = new SendMessageToDD.Req();
            req.mMediaMessage = msg;
            //调用api接口发送消息到钉钉
            iddShareApi.sendReq(req);
        }else if(platform== SdSharekitPlugin.SHARE_MEDIA.QQ){
            Bundle params = new Bundle();
            // Uses the same req_type as shareUrl but with an empty title and targetUrl, so the
            // text travels only as the summary.
            params.putInt("req_type", 1);
            params.putString("title", "");
            params.putString("summary", mText);//摘要
            params.putString("targetUrl","");//内容地址
            params.putString("appName","企业文件管理");//应用名称

            mTencent.shareToQQ(activity, params, qqShareListener);
        }else if(platform== SdSharekitPlugin.SHARE_MEDIA.WEIXIN || platform== SdSharekitPlugin.SHARE_MEDIA.WEIXIN_CIRCLE){
            jumpWechatApi(activity);
        }

    }
    public void openDDApp(){
        // Uses the context stored by setApiContext rather than an activity.
        iddShareApi.openDDApp(context);
    }


    /**
     * Starts the launcher activity of com.tencent.mm explicitly by component, with NEW_TASK so it
     * opens in its own task. A missing app raises ActivityNotFoundException, which is caught, so
     * the call simply returns.
     */
    public void jumpWechatApi(Activity activity){
        try {
            Intent it = new Intent(Intent.ACTION_MAIN);
            ComponentName comp = new ComponentName(WX, WXCLASSNAMWE);
            it.addCategory(Intent.CATEGORY_LAUNCHER);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            it.setComponent(comp);
            activity.startActivity(it);
        } catch (ActivityNotFoundException e) {
        }
    }


    /**
     * Bypasses the Tencent SDK and sends a plain-text ACTION_SEND aimed at a fixed QQ activity, so
     * neither qqShareListener nor the event sink is involved.
     */
    public void shareTextQQ(Activity activity, String mText){


        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, mText);
        intent.setType("text/plain");  // 纯文本

        try {
            intent.setClassName("com.tencent.mobileqq","com.tencent.mobileqq.activity.JumpActivity");
            Intent chooser = Intent.createChooser(intent, "选择分享途径");
            if (chooser != null) {
                activity.startActivity(chooser);
            }
        } catch (Exception e) {
            // If setting the class or building and starting the chooser throws, the bare intent is
            // started directly instead.
            activity.startActivity(intent);
        }
    }

    public void shareImage(Activity activity,byte[] imageData, SdSharekitPlugin.SHARE_MEDIA platform){
        // A missing "imageData" key leaves nothing to share.
        if (imageData == null) {
            return;
        }
        if (platform==SdSharekitPlugin.SHARE_MEDIA.DINGTALK){
            DDImageMessage imageObject = new DDImageMessage();
            // DingTalk takes the raw bytes inline, so no file is written on this path.
            imageObject.mImageData = imageData;
            DDMediaMessage msg = new DDMediaMessage();
            msg.mMediaObject = imageObject;
            SendMessageToDD.Req req = new SendMessageToDD.Req();
            req.mMediaMessage = msg;
            iddShareApi.sendReq(req);
        }else if(platform== SdSharekitPlugin.SHARE_MEDIA.QQ){
            // QQ reads the image from a file, so the bytes are saved to the app's cache first.
            File dir = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
            // The fixed file name means each QQ image share overwrites the previous image in the
            // chosen cache directory.
            File image = new File(dir, "qq_share_image.png");
            try (FileOutputStream out = new FileOutputStream(image)) {
                out.write(imageData);
            } catch (IOException e) {
                // A failed write is reported through the listener, giving the same toast and
                // result 2 as an SDK failure, and the share is skipped.
                qqShareListener.onError(new UiError(-1, "image not saved", String.valueOf(e.getMessage())));
                return;
            }
            Bundle params = new Bundle();
            params.putInt("req_type", 5);
            // The absolute path of the file just written is what QQ receives; the bytes themselves
            // are not put in the bundle.
            params.putString("imageLocalUrl", image.getAbsolutePath());
            params.putString("appName","企业文件管理");
            mTencent.shareToQQ(activity, params, qqShareListener);
        }else if(platform== SdSharekitPlugin.SHARE_MEDIA.WEIXIN || platform== SdSharekitPlugin.SHARE_MEDIA.WEIXIN_CIRCLE){
            jumpWechatApi(activity);
        }
    }

    public void shareImageBitmap(Activity activity,Bitmap bitmap, SdSharekitPlugin.SHARE_MEDIA platform){

    }

    public void shareUrl(Activity activity,String mTitle,String mDescription,String mUrl,String mThumb, SdSharekitPlugin.SHARE_MEDIA platform){
        if (platform==SdSharekitPlugin.SHARE_MEDIA.DINGTALK){
            DDWebpageMessage webObject = new DDWebpageMessage();
            webObject.mUrl = mUrl;
            DDMediaMessage msg = new DDMediaMessage();
            msg.mMediaObject = webObject;
            msg.mTitle = mTitle;
            msg.mContent = mDescription;
            // mThumb is sent to DingTalk as mThumbUrl and to QQ as imageUrl, so both platforms
            // treat it as a URL rather than image data.
            msg.mThumbUrl = mThumb;
            SendMessageToDD.Req req = new SendMessageToDD.Req();
            req.mMediaMessage = msg;
            iddShareApi.sendReq(req);
        }else if(platform== SdSharekitPlugin.SHARE_MEDIA.QQ){
            Bundle params = new Bundle();
            params.putInt("req_type", 1);
            params.putString("title", mTitle);
            params.putString("summary", mDescription);
            params.putString("targetUrl", mUrl);
            params.putString("imageUrl", mThumb);
            params.putString("appName","企业文件管理");
            mTencent.shareToQQ(activity, params, qqShareListener);
        }else if(platform== SdSharekitPlugin.SHARE_MEDIA.WEIXIN || platform== SdSharekitPlugin.SHARE_MEDIA.WEIXIN_CIRCLE){
            jumpWechatApi(activity);
        }
    }

    public void shareUrlBase64(Activity activity,String mTitle,Bitmap mBitmap,String mUrl,String mDescription, SdSharekitPlugin.SHARE_MEDIA platform){
    }


//    Byte转Bitmap
    public Bitmap BytesToBimap(byte[] b) {
        // An empty array returns null without calling the decoder; decodeByteArray itself also
        // returns null for bytes it cannot decode.
        if (b.length != 0) {
            return BitmapFactory.decodeByteArray(b, 0, b.length);
        } else {
            return null;
        }
    }

    /**
     * One listener serves both the shareToQQ call and the forwarded activity result, so each
     * outcome shows exactly one toast and sends one result event: 0 done, 1 cancelled, 2 failed.
     */
    IUiListener qqShareListener = new DefaultUiListener() {
        @Override
        public void onCancel() {
            Toast.makeText(context,"文件分享取消",Toast.LENGTH_SHORT).show();
            // onResultState drops the event when no sink has been set, so only the toast remains.
            onResultState(result, 1);
        }

        @Override
        public void onComplete(Object response) {
            Toast.makeText(context,"文件分享成功",Toast.LENGTH_SHORT).show();
            onResultState(result, 0);
        }
        @Override
        public void onError(UiError e) {
            Toast.makeText(context,"文件分享失败",Toast.LENGTH_SHORT).show();
            onResultState(result, 2);
        }
        @Override
        public void onWarning(int i) {
        }
    };


    /**
     * Null until setEventReslut is called, and replaced by each later call, so events go only to
     * the most recently set sink.
     */
    EventChannel.EventSink result;

    public void setEventReslut(EventChannel.EventSink mEventReslut){
        result = mEventReslut;
    }

    /**
     * Wraps the state in a map under the single key "result"; for example, a cancel sends {result:
     * 1}. Because it is sent through success rather than error, failures reach the stream as
     * ordinary events.
     */
    private void onResultState(EventChannel.EventSink mEvent, int  state) {
        if (mEvent == null) {
            return;
        }
        Map<String, Object> resultMap = new LinkedHashMap();

        resultMap.put("result", state);
        mEvent.success(resultMap);
    }



}
