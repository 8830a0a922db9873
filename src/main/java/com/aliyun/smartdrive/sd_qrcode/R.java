package com.aliyun.smartdrive.sd_qrcode;

public final class R {
  private R() {
  }

  public static final class attr {
    private attr() {
    }

    // aapt resource value: 0x7f0400b4
    public static int corner_color = 0x7f0400b4;

    // aapt resource value: 0x7f04010e
    public static int frame_color = 0x7f04010e;

    // aapt resource value: 0x7f040140
    public static int label_text = 0x7f040140;

    // aapt resource value: 0x7f040141
    public static int label_text_color = 0x7f040141;

    // aapt resource value: 0x7f040142
    public static int label_text_size = 0x7f040142;

    // aapt resource value: 0x7f040143
    public static int laser_color = 0x7f040143;

    // aapt resource value: 0x7f040197
    public static int mask_color = 0x7f040197;

    // aapt resource value: 0x7f0401d7
    public static int result_color = 0x7f0401d7;

    // aapt resource value: 0x7f0401d8
    public static int result_point_color = 0x7f0401d8;
  }

  public static final class color {
    private color() {
    }

    // aapt resource value: 0x7f060043
    public static int colorAccent = 0x7f060043;

    // aapt resource value: 0x7f060044
    public static int colorPrimary = 0x7f060044;

    // aapt resource value: 0x7f060045
    public static int colorPrimaryDark = 0x7f060045;

    // aapt resource value: 0x7f06004b
    public static int corner_color = 0x7f06004b;

    // aapt resource value: 0x7f06006f
    public static int label_text_color = 0x7f06006f;

    // aapt resource value: 0x7f060070
    public static int laser_color = 0x7f060070;

    // aapt resource value: 0x7f0600bb
    public static int result_point_color = 0x7f0600bb;

    // aapt resource value: 0x7f0600be
    public static int result_view = 0x7f0600be;

    // aapt resource value: 0x7f0600d1
    public static int status_bar_color = 0x7f0600d1;

    // aapt resource value: 0x7f0600d9
    public static int text_background_color = 0x7f0600d9;

    // aapt resource value: 0x7f0600da
    public static int text_color = 0x7f0600da;

    // aapt resource value: 0x7f0600e0
    public static int viewfinder_frame = 0x7f0600e0;

    // aapt resource value: 0x7f0600e2
    public static int viewfinder_mask = 0x7f0600e2;
  }

  public static final class dimen {
    private dimen() {
    }

    // aapt resource value: 0x7f070051
    public static int activity_horizontal_margin = 0x7f070051;

    // aapt resource value: 0x7f070052
    public static int activity_vertical_margin = 0x7f070052;
  }

  public static final class drawable {
    private drawable() {
    }

    // aapt resource value: 0x7f0800bd
    public static int text_style_shape = 0x7f0800bd;
  }

  public static final class id {
    private id() {
    }

    // aapt resource value: 0x7f090002
    public static int CreateQrCode = 0x7f090002;

    // aapt resource value: 0x7f090005
    public static int QrCode = 0x7f090005;

    // aapt resource value: 0x7f09003f
    public static int activity_main = 0x7f09003f;

    // aapt resource value: 0x7f09004b
    public static int auto_focus = 0x7f09004b;

    // aapt resource value: 0x7f090076
    public static int decode = 0x7f090076;

    // aapt resource value: 0x7f090077
    public static int decode_failed = 0x7f090077;

    // aapt resource value: 0x7f090078
    public static int decode_succeeded = 0x7f090078;

    // aapt resource value: 0x7f090086
    public static int encode_failed = 0x7f090086;

    // aapt resource value: 0x7f090087
    public static int encode_succeeded = 0x7f090087;

    // aapt resource value: 0x7f0900a8
    public static int include_layout = 0x7f0900a8;

    // aapt resource value: 0x7f0900b2
    public static int launch_product_query = 0x7f0900b2;

    // aapt resource value: 0x7f0900b8
    public static int ll_bar = 0x7f0900b8;

    // aapt resource value: 0x7f0900cd
    public static int openQrCodeScan = 0x7f0900cd;

    // aapt resource value: 0x7f0900dc
    public static int qrCodeText = 0x7f0900dc;

    // aapt resource value: 0x7f0900e9
    public static int quit = 0x7f0900e9;

    // aapt resource value: 0x7f0900ef
    public static int restart_preview = 0x7f0900ef;

    // aapt resource value: 0x7f0900f0
    public static int return_scan_result = 0x7f0900f0;

    // aapt resource value: 0x7f0900fc
    public static int scan_local = 0x7f0900fc;

    // aapt resource value: 0x7f0900fd
    public static int scanner_toolbar_album = 0x7f0900fd;

    // aapt resource value: 0x7f0900fe
    public static int scanner_toolbar_back = 0x7f0900fe;

    // aapt resource value: 0x7f0900ff
    public static int scanner_toolbar_title = 0x7f0900ff;

    // aapt resource value: 0x7f090100
    public static int scanner_view = 0x7f090100;

    // aapt resource value: 0x7f090109
    public static int search_book_contents_failed = 0x7f090109;

    // aapt resource value: 0x7f09010a
    public static int search_book_contents_succeeded = 0x7f09010a;

    // aapt resource value: 0x7f090148
    public static int text = 0x7f090148;

    // aapt resource value: 0x7f09015b
    public static int toolbar = 0x7f09015b;

    // aapt resource value: 0x7f090177
    public static int viewfinder_content = 0x7f090177;
  }

  public static final class layout {
    private layout() {
    }

    // aapt resource value: 0x7f0c001c
    public static int activity_main = 0x7f0c001c;

    // aapt resource value: 0x7f0c001d
    public static int activity_scanner = 0x7f0c001d;

    // aapt resource value: 0x7f0c005e
    public static int scanner_toolbar = 0x7f0c005e;
  }

  public static final class menu {
    private menu() {
    }

    // aapt resource value: 0x7f0d0001
    public static int scanner_menu = 0x7f0d0001;
  }

  public static final class mipmap {
    private mipmap() {
    }

    // aapt resource value: 0x7f0e0000
    public static int abc_ic_ab_back_mtrl_am_alpha = 0x7f0e0000;

    // aapt resource value: 0x7f0e0001
    public static int abc_ic_menu_moreoverflow_mtrl_alpha = 0x7f0e0001;

    // aapt resource value: 0x7f0e0002
    public static int album = 0x7f0e0002;

    // aapt resource value: 0x7f0e0004
    public static int back = 0x7f0e0004;

    // aapt resource value: 0x7f0e0006
    public static int ic_launcher = 0x7f0e0006;
  }

  public static final class raw {
    private raw() {
    }

    // aapt resource value: 0x7f0f0000
    public static int beep = 0x7f0f0000;
  }

  public static final class string {
    private string() {
    }

    // aapt resource value: 0x7f100040
    public static int app_name = 0x7f100040;

    // aapt resource value: 0x7f100069
    public static int code_text = 0x7f100069;

    // aapt resource value: 0x7f100074
    public static int dencode_qrcode = 0x7f100074;

    // aapt resource value: 0x7f100076
    public static int encode_qrcode = 0x7f100076;

    // aapt resource value: 0x7f1000b9
    public static int no_album = 0x7f1000b9;

    // aapt resource value: 0x7f1000bb
    public static int open_storage_permission = 0x7f1000bb;

    // aapt resource value: 0x7f1000ec
    public static int qrcodetext = 0x7f1000ec;

    // aapt resource value: 0x7f1000f9
    public static int scan = 0x7f1000f9;

    // aapt resource value: 0x7f1000fa
    public static int scan_tip = 0x7f1000fa;

    // aapt resource value: 0x7f1000fb
    public static int scan_tips = 0x7f1000fb;
  }

  public static final class style {
    private style() {
    }

    // aapt resource value: 0x7f110007
    public static int AppTheme = 0x7f110007;
  }

  public static final class styleable {
    private styleable() {
    }

    // aapt resource value: 0
    public static int ViewfinderView_corner_color = 0;

    // aapt resource value: 1
    public static int ViewfinderView_frame_color = 1;

    // aapt resource value: 2
    public static int ViewfinderView_label_text = 2;

    // aapt resource value: 3
    public static int ViewfinderView_label_text_color = 3;

    // aapt resource value: 4
    public static int ViewfinderView_label_text_size = 4;

    // aapt resource value: 5
    public static int ViewfinderView_laser_color = 5;

    // aapt resource value: 6
    public static int ViewfinderView_mask_color = 6;

    // aapt resource value: 7
    public static int ViewfinderView_result_color = 7;

    // aapt resource value: 8
    public static int ViewfinderView_result_point_color = 8;

    // aapt resource value: {0x7f0400b4,0x7f04010e,0x7f040140,0x7f040141,0x7f040142,0x7f040143,0x7f040197,0x7f0401d7,0x7f0401d8}
    public static int[] ViewfinderView = {
      0x7f0400b4, 0x7f04010e, 0x7f040140, 0x7f040141,
      0x7f040142, 0x7f040143, 0x7f040197, 0x7f0401d7,
      0x7f0401d8
    };
  }
}
