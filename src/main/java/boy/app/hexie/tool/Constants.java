/*
 * Holds fixed values shared across the app: server endpoints, base URLs for title, recommendation
 * and description images, handler message codes and a count. Base URLs ending in a slash expect a
 * file name to be appended, and REQ_LIST_BY_TYPE ends in "type=", so the category value goes right
 * after it. The type list and myHandler are mutable statics shared by every caller; the list
 * starts empty and the handler null, so they must be filled or assigned before use.
 */
package boy.app.hexie.tool;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * Constants类，存放固定的常量值，比如URL，handler的handlerWhat.
 * <p/>
 */
public class Constants {
  /** GET_MAIN_TITLE */
  public static final String GET_MAIN_TITLE =
      "http://203.0.113.10/magazine/interface/get_main_title.php";
  /** get_tuijian_list */
  public static final String GET_TUIJIAN_LIST =
      "http://203.0.113.10/magazine/interface/get_tuijian_list.php";
  /** REQ_CHECK_UPDATE */
  public static final String REQ_CHECK_UPDATE =
      "http://203.0.113.10/magazine/interface/check_update.php";
  /** REQ_LIST_BY_TYPE */
  public static final String REQ_LIST_BY_TYPE =
      "http://203.0.113.10/magazine/interface/getbytype.php?type=";
  /** REQ_CONTENT */
  public static final String REQ_CONTENT =
      "http://203.0.113.10/magazine/interface/gettitle_by_file.php";
  /** get_title_image */
  public static final String GET_TITLE_IMAGE = "http://203.0.113.10/magazine/image/titleimage/";
  /** GET_TUIJIAN_IMAGE */
  public static final String GET_TUIJIAN_IMAGE = "http://203.0.113.10/magazine/tuijianimage/";
  /** GET_IMAGE */
  public static final String GET_IMAGE = "http://203.0.113.10/magazine/image/";
  /** type 内容分类 */
  public static final List<String> type = new ArrayList<String>();
  /** GET_TUIJIAN_DESC_IMAGE */
  public static final String GET_TUIJIAN_DESC_IMAGE = "http://203.0.113.10/magazine/descimage/";

  /** THUMB */
  public static final String THUMB = "small.jpg";
  /** NUM */
  public static final int NUM = 10;
  /**
   * Handler message code, kept different from DOWNLOAD_COMPLISH (1) so a handler that switches on
   * the message code can tell the two apart.
   */
  public static final int FINISH = 4;
  /** 完成 */
  public static final int DOWNLOAD_COMPLISH = 1;
  /** 下载文件url */
  public static final String DOWNLOAD_FILE = "http://203.0.113.10/magazine/apks/";
  /** REQ_DOWNLOAD_APK */
  public static final String REQ_DOWNLOAD_APK =
      "http://203.0.113.10/magazine/updateapk/";

  /** myHandler */
  public static Handler myHandler = null;

}
