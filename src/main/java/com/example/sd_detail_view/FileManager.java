/*
 * Maps a file name's extension to a MIME type using fixed extension sets, then launches an
 * external viewer for the file. openDocument builds a URI for the path (through FileProvider on
 * Android N and later, a plain file URI before that) and asks getMIMEType for the type. For PDF,
 * office, plain-text and HTML types it sends the intent straight to a specific WPS activity when
 * that package is installed. Otherwise it lets the system choose an app by type. The static block
 * fills the sets once, and after that they are only read.
 */
package com.example.sd_detail_view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FileManager {
    static Set<String> xlsTypes;
    static Set<String> docTypes;
    static Set<String> pptTypes;
    static Set<String> videoTypes;
    static Set<String> audioTypes;
    static {
        xlsTypes = new HashSet<>();
        xlsTypes.add("xls");
        xlsTypes.add("xlsx");
        xlsTypes.add("xlt");
        xlsTypes.add("xltx");
        xlsTypes.add("xltm");
        xlsTypes.add("xlsm");
        xlsTypes.add("csv");
        xlsTypes.add("et");

        docTypes = new HashSet<>();
        docTypes.add("doc");
        docTypes.add("docx");
        docTypes.add("docm");
        docTypes.add("dot");
        docTypes.add("dotx");
        docTypes.add("dotm");
        docTypes.add("rtf");
        docTypes.add("wpt");
        docTypes.add("wps");

        pptTypes = new HashSet<>();
        pptTypes.add("ppt");
        pptTypes.add("pptx");
        pptTypes.add("pptm");
        pptTypes.add("pps");
        pptTypes.add("ppsx");
        pptTypes.add("ppsm");
        pptTypes.add("pot");
        pptTypes.add("potx");
        pptTypes.add("potm");
        pptTypes.add("dpt");
        pptTypes.add("dps");

        videoTypes = new HashSet<>();
        videoTypes.add("mp4");
        videoTypes.add("mkv");
        videoTypes.add("flv");
        videoTypes.add("vob");
        videoTypes.add("rmvb");
        videoTypes.add("rm");
        videoTypes.add("wmv");
        videoTypes.add("avi");
        videoTypes.add("mov");
        videoTypes.add("mpg");
        videoTypes.add("asf");
        videoTypes.add("ts");
        videoTypes.add("mpeg");
        videoTypes.add("3gp");
        videoTypes.add("webm");
        videoTypes.add("mts");
        videoTypes.add("m4v");

        audioTypes = new HashSet<>();
        audioTypes.add("mp3");
        audioTypes.add("wav");
        audioTypes.add("m4a");
        audioTypes.add("m4r");
        audioTypes.add("flac");
        audioTypes.add("aac");
        audioTypes.add("mp2");
        audioTypes.add("ogg");
        audioTypes.add("amr");
        audioTypes.add("ac3");
        audioTypes.add("ra");
        audioTypes.add("mid");
        audioTypes.add("xmf");
    }

    /**
     * Expects a bare extension with no dot; for example "xlsx" gives true, while "XLSX" and null
     * give false.
     */
    public static boolean isXls(String type) {
        if(xlsTypes.contains(type))
            return true;
        return false;
    }

    public static boolean isDoc(String type) {
        if (docTypes.contains(type))
            return true;
        return false;
    }

    public static boolean isPpt(String type) {
        if (pptTypes.contains(type))
            return true;
        return false;
    }

    public static boolean isVideo(String type) {
        if (videoTypes.contains(type))
            return true;
        return false;
    }

    public static boolean isAudio(String type) {
        if (audioTypes.contains(type))
            return true;
        return false;
    }
    /**
     * 打开文档
     * @param fileName
     * @param filePath
     * @return
     */
    public static boolean openDocument(Context context, String fileName, String filePath) {
        // Any failure here is caught and reported as false, such as no activity able to handle the
        // intent or FileProvider rejecting the path. Callers get no exception detail.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // 根据不同类型，设置不同的意图
            Uri msgUri ;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                // The authority must equal the package name plus ".provider" to match the declared
                // provider. FileProvider throws if filePath lies outside that provider's
                // configured paths, and the catch below turns this into false.
                msgUri= FileProvider.getUriForFile(context,context.getPackageName()+".provider",new File(filePath));
            }else {
                msgUri= Uri.fromFile(new File(filePath));
            }
            String typeString = getMIMEType(fileName);
            if(typeString.contains(("pdf"))||typeString.contains("powerpoint")||typeString.contains("word")||typeString.contains("excel")||typeString.contains("plain")||typeString.contains("html")){
                if (isInstall(context,"cn.wps.moffice_eng")){
                    //setClassName用于组件名称和包名
                    intent.setClassName("cn.wps.moffice_eng","cn.wps.moffice.documentmanager.PreStartActivity2");
                    // Only the data is set here, not the type, so the WPS activity receives the
                    // URI without a MIME type.
                    intent.setData(msgUri);
                }else {
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setDataAndType(msgUri, typeString);
                }
            }else {
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setDataAndType(msgUri, typeString);
            }
            //授予目录临时共享权限
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        }catch (Exception e){
            return false;
        }
        return true;
    }

    /**
     * 获取文件类型的字符串
     * @param fileName
     * @return
     */
    private static String getMIMEType(String fileName){
        String type = "*/*";
        // Takes the text after the last dot. "report.final.pdf" gives "pdf", and a name without a
        // dot is used whole. For ".", split returns an empty array, so the next line throws;
        // openDocument's catch then returns false.
        String[] name = fileName.split("\\.");
        String end = name[name.length - 1];
        if (end.equals("pdf"))
            return "application/pdf";
        if(isPpt(end))
            return "application/vnd.ms-powerpoint";
        if(isDoc(end))
            return "application/vnd.ms-word";
        if(isXls(end))
            return "application/vnd.ms-excel";
        if(end.equals("txt"))
            return "text/plain";
        if(end.equals("html")||end.equals("htm"))
            return "text/html";
        if(isAudio(end))
            return "audio/*";
        if(isVideo(end))
            return "video/*";
        if(end.equals("jpg")||end.equals("gif")||end.equals("png")||end.equals("jpeg")|| end.equals("bmp"))
            return "image/*";
        if(end.equals("apk"))
            return "application/vnd.android.package-archive";
        return type;
    }

    /**
     * 询问是否安装wps或者其他应用
     * @param context
     * @param packageName
     * @return
     */
    private static boolean isInstall(Context context,String packageName){
        final PackageManager pm = context.getPackageManager();
        // Scans every package visible to this app and compares names ignoring case. The cost grows
        // with the number of installed apps, and this runs on each document open.
        List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
        for (int i=0;i<packageInfos.size();i++){
            if(packageInfos.get(i).packageName.equalsIgnoreCase(packageName)){
                return true;
            }
        }
        return false;
    }
}
