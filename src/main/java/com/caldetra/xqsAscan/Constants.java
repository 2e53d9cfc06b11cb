/*
 * Static, process-wide settings shared by the app's screens and helpers: server endpoints and
 * service paths, handler message codes, key names for stored settings, and runtime flags. Most
 * fields are public and non-final, so any class can read or reassign them at runtime, and every
 * reader sees the latest value. The service paths carry no host and only become full addresses
 * once joined to a base.
 */
package com.caldetra.xqsAscan;

public class Constants {
    public static String CheckApkBaseUrl="http://203.0.113.10:7300/ZZS200_HOST/SysManager.svc/rest/GetSystemInfo?sysKey=SOAS_SYS_PHONECHECK";

    public static String UpdateApkUrl="http://203.0.113.3:8800/Update/zjoy_scan.apk";
    public static String IdReaderServerIp="203.0.113.20";
    public static int IdReaderServerPort=1710;

    public static final String apkname = "青石山检票App";
    public static String ApkName = "xqsAscan.apk";

    public static final int PRINT=0;///打印功能的 handle what值为0
    public static String imgSetting="http://203.0.113.20:8002";///图片版
    public static String SettingInfo="AppSetting";

    public static boolean isConnect=false;///仅标识 开始检测时候 ，网络的情况。开机的时候，开始获取相关的信息
    public static boolean NetFail=false;///网络故障的时候 标示
    /**
     * Shared across the whole process, so a value left here from one screen is still compared on
     * the next scan anywhere in the app.
     */
    public static String beforeNum="";///记录 上一次输入的 编号，不让出现 重复扫描的情况

    public static final int INIT_SUCCESS = 2;



    public static  String beforeCode="";///记录 上一次输入的 编号，不让出现 重复扫描的情况 采用编号的情况


    /**
     * These fields hold their own names as values, so they work as lookup keys rather than as
     * settings data.
     */
    public static String StationSetting="StationSetting";////站口
    public static String StationItemCode="StationItemCode";////站点
    public static String DeptCode="DeptCode";////部门Id

    public static String TicketNo="TicketNo";//票据张数
    /**
     * A plain mutable counter with no synchronisation or reset shown, so its value lives until the
     * process ends or some code sets it again.
     */
    public static int count=0;//票据张数

    public static String DeviceIp="DeviceIp";
    public static String EquipName="EquipName";
    public static String EquipRecordID="EquipRecordID";
    public static String PHONE_IP="PHONE_IP";
    public static String Service_IP="Service_IP";
    public static String TicketNum="TicketNum";
    public static final String TodayNum="TodayNum";
    public static final String TodayTime="TodayTime";


    ///MainAcitvity 代码里面 handle 的标识
    public final static int UI_CHANGE_INPUT_TEXT_SELECTION = 0x0001;
    public final static int UI_CHANGE_SYNTHES_TEXT_SELECTION = 0x0002;

    public static String LocalNetAddress = "http://192.168.103.3:8800/zzs200_thirdpartysale/";

    /**
     * Left empty, so joining a path to it yields only the relative path until some code assigns a
     * base.
     */
    public static String NetAddress ="";///正式版

    /**
     * These three paths have no leading slash, so they suit a base that ends in "/", such as
     * LocalNetAddress.
     */
    public static String StationURi = "TicketCheckService.svc/rest/queryspot";
    public static String ScannerSetUri="TicketCheckService.svc/rest/scannerset";
    public static String CheckTicketUri="TicketCheckService.svc/rest/checkticket";
    /**
     * These paths start with "/", so they suit a base with no trailing slash.
     */
    public static String CheckSpots="/ZZS200_Host/PersonalTicket.svc/rest/GetAllCheckSpotsForJson";
    public static String CheckTicket="/ZZS200_Host/PersonalTicket.svc/rest/SearchCheckForWebForJson";
    public static final String getCheckLogUrl="/ZZS200_HOST/PersonalTicket.svc/rest/SearchCheckList";
}
