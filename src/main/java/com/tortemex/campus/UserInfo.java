/*
 * Lazily created singleton holding thirteen string fields, each null until set. getInstance is
 * synchronized, so concurrent first calls share one instance. Values live in a static reference
 * for as long as the process lives. Nothing here writes them to storage or clears them.
 */
package com.tortemex.campus;

/**
 * 个人资料编辑中尚未提交的值（只在内存中）
 */
public class UserInfo {
    /**
     * Created on the first getInstance call.
     */
    private static UserInfo sInstance;

    /**
     * Each field holds a value edited but not yet submitted; null means never set.
     */
    private String nick_temp;
    private String sign_temp;
    private String mobile_temp;
    private String name_temp;
    private String shenfen_temp;
    private String school_temp;
    private String xueyuan_temp;
    private String zhuanye_temp;
    private String goYear_temp;
    private String gender_temp;
    private String data_temp;
    private String mibao_temp;
    private String pic_temp;

    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private UserInfo() {
    }

    /**
     * Synchronized so two threads cannot both see null and create separate instances.
     */
    public static synchronized UserInfo getInstance() {
        if (sInstance == null) {
            sInstance = new UserInfo();
        }
        return sInstance;
    }

    public String getNick_temp() { return nick_temp; }

    public void setNick_temp(String value) { nick_temp = value; }

    public String getSign_temp() { return sign_temp; }

    public void setSign_temp(String value) { sign_temp = value; }

    public String getMobile_temp() { return mobile_temp; }

    public void setMobile_temp(String value) { mobile_temp = value; }

    public String getName_temp() { return name_temp; }

    public void setName_temp(String value) { name_temp = value; }

    public String getShenfen_temp() { return shenfen_temp; }

    public void setShenfen_temp(String value) { shenfen_temp = value; }

    public String getSchool_temp() { return school_temp; }

    public void setSchool_temp(String value) { school_temp = value; }

    public String getXueyuan_temp() { return xueyuan_temp; }

    public void setXueyuan_temp(String value) { xueyuan_temp = value; }

    public String getZhuanye_temp() { return zhuanye_temp; }

    public void setZhuanye_temp(String value) { zhuanye_temp = value; }

    public String getGoYear_temp() { return goYear_temp; }

    public void setGoYear_temp(String value) { goYear_temp = value; }

    public void setGender_temp(String value) { gender_temp = value; }

    public void setData_temp(String value) { data_temp = value; }

    public void setMibao_temp(String value) { mibao_temp = value; }

    public void setPic_temp(String value) { pic_temp = value; }
}
