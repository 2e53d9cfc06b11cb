package com.caldetra.xqsAscan.bean;

/**
 * The update-check reply, read by Gson:
 * {"code":0,"message":"…","data":{"downloadUrl":"…","nowVersion":3}}
 * code 0 means the data holds the newest version code and its package's address.
 */
public class UpdateBean {

    private int code;
    private String message;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String downloadUrl;
        private int nowVersion;

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public int getNowVersion() {
            return nowVersion;
        }
    }
}
