/*
 * Models the response of the mzc.user.get call: errno and errstr report the outcome, and the
 * nested Info carries the profile. Every field has a getter and no setter, so a holder's values
 * come only from however it is filled, not from code that calls this class. Info mixes types:
 * gender is the only int, while birthday, entrance year and major code are all kept as strings.
 */
package com.tortemex.campus.chb.entities;

/**
 * 用户信息（mzc.user.get）的返回
 */
public class UserEntity {

    private int errno;
    private String errstr;
    private Info info;

    public int getErrno() {
        return errno;
    }

    public String getErrstr() {
        return errstr;
    }

    public Info getInfo() {
        return info;
    }

    /**
     * Static nested, so an Info can be created without an enclosing UserEntity. It groups the
     * profile: picture, nickname, signature, phone, real name, gender, birthday, id card, school
     * name, faculty, major code, entrance year and the first security-question text.
     */
    public static class Info {
        private String pic;
        private String nickname;
        private String signature;
        private String phone;
        private String name;
        private int gender;
        private String birthday;
        private String idcard;
        private String universityname;
        private String facultie;
        private String majorcode;
        private String entranceyear;
        private String questiondesc1;

        public String getPic() {
            return pic;
        }

        public String getNickname() {
            return nickname;
        }

        public String getSignature() {
            return signature;
        }

        public String getPhone() {
            return phone;
        }

        public String getName() {
            return name;
        }

        public int getGender() {
            return gender;
        }

        public String getBirthday() {
            return birthday;
        }

        public String getIdcard() {
            return idcard;
        }

        public String getUniversityname() {
            return universityname;
        }

        public String getFacultie() {
            return facultie;
        }

        public String getMajorcode() {
            return majorcode;
        }

        public String getEntranceyear() {
            return entranceyear;
        }

        public String getQuestiondesc1() {
            return questiondesc1;
        }
    }
}
