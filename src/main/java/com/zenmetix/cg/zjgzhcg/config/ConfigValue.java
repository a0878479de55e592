/*
 * Builds the server URLs as constants from two host:port values. Each host can be set through a
 * JVM system property and otherwise falls back to a built-in default.
 */
package com.zenmetix.cg.zjgzhcg.config;

public class ConfigValue {
    /**
     * Read once, when the class first loads, so setting cg.host after that does not change any of
     * these URLs.
     */
    public static final String HOST = System.getProperty("cg.host", "203.0.113.10:5080");
    public static final String IMG_HOST = System.getProperty("cg.imghost", "203.0.113.58:5080");
    public static final String APIHost = "http://" + HOST + "/zjgszcg_2019/WtzfWebService/QWGLNew.asmx/";
    public static final String API_Upload_Url="http://" + HOST + "/zjgszcg_2019/WtzfWebService/QWGLNew.asmx/";

    public static final String API_New_UPLOAD_Url="http://" + HOST + "/zjgszcg_2019/WtzfWebService/QWGLNew2020.asmx";
    public static final String API_Url="http://" + HOST + "/zjgszcg_2019/WtzfWebService/QWGLNew.asmx/";
    public static final String IMG_HEAD_Url="http://" + HOST + "/zjgszcg_2019/QingWuMana/AttachStorage/";
    public static final String NEW_API_URL="http://" + HOST + "/zjgszcg_2019/WtzfWebService/QWGLNew2022.asmx/";
    /**
     * Only this attachment store URL is built on IMG_HOST; all the others, NEW_IMG_HEAD_Url
     * included, use HOST.
     */
    public static final String IMG_STORE_Url="http://" + IMG_HOST + "/zjgszcg_2019/QingWuMana/AttachStorage/";
    public static final String NEW_IMG_HEAD_Url="http://" + HOST + "/zjgszcg_2019/QingWuMana/AttachStorage/";
}
