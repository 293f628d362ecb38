/*
 * Holds an initialization payload parsed with Gson: a top-level EuropeUnion flag plus a settings
 * object that fills SettingsBean. SettingsBean nests two further groups. DETECTIONADDRESS holds an
 * ENABLE number and an AUTO block of five string lists. ADJUSTEVENTTOKENSBean holds one string per
 * named event. Under Gson's default naming, fields without @SerializedName read the JSON key
 * spelled exactly like the Java field, so renaming such a field changes which key it reads. Each
 * accessor only reads or writes its own field; no class here checks values or links one field to
 * another.
 */
package com.norravia.sdkcall.tools.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class InitParams {

    /**
     * Read from the top-level key "EuropeUnion" by field name. A missing key leaves it false, the
     * primitive default.
     */
    private boolean EuropeUnion;

    @Override
    public String toString() {
        // No separator is placed between the settings part and the EuropeUnion part. The output is
        // meant for reading, not for parsing back.
        return "InitParams{" +
                "settings=" + settings +
                "EuropeUnion=" + EuropeUnion +
                '}';
    }

    /**
     * Stays null when the payload has no "settings" object. Callers must check it before reaching
     * into the nested beans.
     */
    private SettingsBean settings;

    public boolean isEuropeUnion() {
        return EuropeUnion;
    }

    public void setEuropeUnion(boolean europeUnion) {
        EuropeUnion = europeUnion;
    }

    public SettingsBean getSettings() {
        return settings;
    }

    public void setSettings(SettingsBean settings) {
        this.settings = settings;
    }

    public static class SettingsBean {

        private String APP_ANDROIDKEY;
        /**
         * The int fields (ADJUST_ENABLED, ADJUST_ISDEBUG, APP_BIRTHSET_ENABLED) fall back to 0
         * when their key is absent. An absent key therefore cannot be told apart from an explicit
         * 0.
         */
        private int ADJUST_ENABLED;
        private int ADJUST_ISDEBUG;
        private String ADJUST_APPID;
        private String ADJUST_CHARGEEVENTTOKEN;
        /**
         * Nested object parsed into ADJUSTEVENTTOKENSBean. It is null when the key is missing, not
         * an empty bean.
         */
        private ADJUSTEVENTTOKENSBean ADJUST_EVENTTOKENS;
        private String TWITTER_KEY;
        private String TWITTER_SECRET;
        private String FACEBOOK_APPID;
        private String FACEBOOK_CLIENTTOKEN;
        private int APP_BIRTHSET_ENABLED;
        private String APP_AUKEY;
        private String APP_AUPACKAGENAME;
        /**
         * The annotation ties the upper-case key "DETECTION_ADDRESS" to this lower-first field.
         * The field can then follow Java casing while the key stays as sent.
         */
        @SerializedName("DETECTION_ADDRESS")
        private DETECTIONADDRESS dETECTION_ADDRESS;

        @Override
        public String toString() {
            // Lists every field except dETECTION_ADDRESS, so the detection lists never show up in
            // this text. Add the field here if it should be logged too.
            return "SettingsBean{" +
                    "APP_ANDROIDKEY='" + APP_ANDROIDKEY + '\'' +
                    ", ADJUST_ENABLED=" + ADJUST_ENABLED +
                    ", ADJUST_ISDEBUG=" + ADJUST_ISDEBUG +
                    ", ADJUST_APPID='" + ADJUST_APPID + '\'' +
                    ", ADJUST_CHARGEEVENTTOKEN='" + ADJUST_CHARGEEVENTTOKEN + '\'' +
                    ", ADJUST_EVENTTOKENS=" + ADJUST_EVENTTOKENS +
                    ", TWITTER_KEY='" + TWITTER_KEY + '\'' +
                    ", TWITTER_SECRET='" + TWITTER_SECRET + '\'' +
                    ", FACEBOOK_APPID='" + FACEBOOK_APPID + '\'' +
                    ", FACEBOOK_CLIENTTOKEN='" + FACEBOOK_CLIENTTOKEN + '\'' +
                    ", APP_BIRTHSET_ENABLED=" + APP_BIRTHSET_ENABLED +
                    ", APP_AUKEY='" + APP_AUKEY + '\'' +
                    ", APP_AUPACKAGENAME='" + APP_AUPACKAGENAME + '\'' +
                    '}';
        }

        public String getAPP_ANDROIDKEY() {
            return APP_ANDROIDKEY;
        }

        public void setAPP_ANDROIDKEY(String APP_ANDROIDKEY) {
            this.APP_ANDROIDKEY = APP_ANDROIDKEY;
        }

        public int getADJUST_ENABLED() {
            return ADJUST_ENABLED;
        }

        public void setADJUST_ENABLED(int ADJUST_ENABLED) {
            this.ADJUST_ENABLED = ADJUST_ENABLED;
        }

        public int getADJUST_ISDEBUG() {
            return ADJUST_ISDEBUG;
        }

        public void setADJUST_ISDEBUG(int ADJUST_ISDEBUG) {
            this.ADJUST_ISDEBUG = ADJUST_ISDEBUG;
        }

        public String getADJUST_APPID() {
            return ADJUST_APPID;
        }

        public void setADJUST_APPID(String ADJUST_APPID) {
            this.ADJUST_APPID = ADJUST_APPID;
        }

        public String getADJUST_CHARGEEVENTTOKEN() {
            return ADJUST_CHARGEEVENTTOKEN;
        }

        public void setADJUST_CHARGEEVENTTOKEN(String ADJUST_CHARGEEVENTTOKEN) {
            this.ADJUST_CHARGEEVENTTOKEN = ADJUST_CHARGEEVENTTOKEN;
        }

        public ADJUSTEVENTTOKENSBean getADJUST_EVENTTOKENS() {
            return ADJUST_EVENTTOKENS;
        }

        public void setADJUST_EVENTTOKENS(ADJUSTEVENTTOKENSBean ADJUST_EVENTTOKENS) {
            this.ADJUST_EVENTTOKENS = ADJUST_EVENTTOKENS;
        }

        public String getTWITTER_KEY() {
            return TWITTER_KEY;
        }

        public void setTWITTER_KEY(String TWITTER_KEY) {
            this.TWITTER_KEY = TWITTER_KEY;
        }

        public String getTWITTER_SECRET() {
            return TWITTER_SECRET;
        }

        public void setTWITTER_SECRET(String TWITTER_SECRET) {
            this.TWITTER_SECRET = TWITTER_SECRET;
        }

        public String getFACEBOOK_APPID() {
            return FACEBOOK_APPID;
        }

        public void setFACEBOOK_APPID(String FACEBOOK_APPID) {
            this.FACEBOOK_APPID = FACEBOOK_APPID;
        }

        public String getFACEBOOK_CLIENTTOKEN() {
            return FACEBOOK_CLIENTTOKEN;
        }

        public void setFACEBOOK_CLIENTTOKEN(String FACEBOOK_CLIENTTOKEN) {
            this.FACEBOOK_CLIENTTOKEN = FACEBOOK_CLIENTTOKEN;
        }

        public int getAPP_BIRTHSET_ENABLED() {
            return APP_BIRTHSET_ENABLED;
        }

        public void setAPP_BIRTHSET_ENABLED(int APP_BIRTHSET_ENABLED) {
            this.APP_BIRTHSET_ENABLED = APP_BIRTHSET_ENABLED;
        }

        public String getAPP_AUKEY() {
            return APP_AUKEY;
        }

        public void setAPP_AUKEY(String APP_AUKEY) {
            this.APP_AUKEY = APP_AUKEY;
        }

        public String getAPP_AUPACKAGENAME() {
            return APP_AUPACKAGENAME;
        }

        public void setAPP_AUPACKAGENAME(String APP_AUPACKAGENAME) {
            this.APP_AUPACKAGENAME = APP_AUPACKAGENAME;
        }

        /**
         * The getter and setter names keep the JSON spelling while the field they touch is
         * dETECTION_ADDRESS.
         */
        public DETECTIONADDRESS getDETECTION_ADDRESS() {
            return dETECTION_ADDRESS;
        }

        public void setDETECTION_ADDRESS(DETECTIONADDRESS dETECTION_ADDRESS) {
            this.dETECTION_ADDRESS = dETECTION_ADDRESS;
        }

        public static class DETECTIONADDRESS {

            /**
             * Stays 0 when "ENABLE" is absent.
             */
            @SerializedName("ENABLE")
            private int eNABLE;
            /**
             * Null when the payload has no "AUTO" object.
             */
            @SerializedName("AUTO")
            private AUTO aUTO;

            public int getENABLE() {
                return eNABLE;
            }

            public void setENABLE(int eNABLE) {
                this.eNABLE = eNABLE;
            }

            public AUTO getAUTO() {
                return aUTO;
            }

            public void setAUTO(AUTO aUTO) {
                this.aUTO = aUTO;
            }

            /**
             * Five independent string lists, keyed "TCP", "DNS", "PING", "MTR" and "HTTP". A key
             * that is missing leaves its list null, not empty, so callers must handle both null
             * and an empty list.
             */
            public static class AUTO {
                /**
                 * Only JSON arrays of strings fit these fields. For example, "TCP":["a","b"]
                 * becomes a two-element list.
                 */
                @SerializedName("TCP")
                private ArrayList<String> tCP;
                @SerializedName("DNS")
                private ArrayList<String> dNS;
                @SerializedName("PING")
                private ArrayList<String> pING;
                @SerializedName("MTR")
                private ArrayList<String> mTR;
                @SerializedName("HTTP")
                private ArrayList<String> hTTP;

                /**
                 * Returns the stored list itself rather than a copy, so a caller that adds or
                 * removes items changes this bean.
                 */
                public ArrayList<String> getTCP() {
                    return tCP;
                }

                /**
                 * Keeps the caller's list reference, so later changes to that list show through
                 * getTCP.
                 */
                public void setTCP(ArrayList<String> tCP) {
                    this.tCP = tCP;
                }

                public ArrayList<String> getDNS() {
                    return dNS;
                }

                public void setDNS(ArrayList<String> dNS) {
                    this.dNS = dNS;
                }

                public ArrayList<String> getPING() {
                    return pING;
                }

                public void setPING(ArrayList<String> pING) {
                    this.pING = pING;
                }

                public ArrayList<String> getMTR() {
                    return mTR;
                }

                public void setMTR(ArrayList<String> mTR) {
                    this.mTR = mTR;
                }

                public ArrayList<String> getHTTP() {
                    return hTTP;
                }

                public void setHTTP(ArrayList<String> hTTP) {
                    this.hTTP = hTTP;
                }
            }
        }

        /**
         * Plain string holders keyed by event name. Lower-case fields such as purchase_first read
         * keys spelled the same way, for example "purchase_first". Any key missing from the
         * payload leaves its field null.
         */
        public static class ADJUSTEVENTTOKENSBean {

            /**
             * Unlike the beans above, this class has no toString override, so the
             * ADJUST_EVENTTOKENS part of SettingsBean's text shows only Object's default
             * class-and-hash form.
             */
            private String user_charge_first;
            private String user_charge;
            private String role_create;
            private String purchase;
            private String role_login;
            private String account_create;
            private String role_levelup;
            private String purchase_click_diamond;
            private String purchase_click_monthlycard;
            private String purchase_click_giftbag;
            private String completed_registration;
            private String tutorial_complete;
            private String tutorial_complete_1;
            private String tutorial_complete_2;
            private String tutorial_complete_3;
            private String tutorial_complete_4;
            private String role_logout;
            private String purchase_click;
            private String purchase_first;
            /**
             * A key that starts with a digit cannot be a Java identifier, so the key is mapped
             * onto a field prefixed with "_$". For example, JSON "2d_retention":"x" fills
             * _$2d_retention with "x", and "7d_retention" works the same way below.
             */
            @SerializedName("2d_retention")
            private String _$2d_retention;
            @SerializedName("7d_retention")
            private String _$7d_retention;

            /**
             * The accessor names keep the "_$" prefix of their fields, so callers must spell them
             * with it.
             */
            public String get_$2d_retention() {
                return _$2d_retention;
            }

            public void set_$2d_retention(String _$2d_retention) {
                this._$2d_retention = _$2d_retention;
            }

            public String get_$7d_retention() {
                return _$7d_retention;
            }

            public void set_$7d_retention(String _$7d_retention) {
                this._$7d_retention = _$7d_retention;
            }

            public String getAccount_create() {
                return account_create;
            }

            public void setAccount_create(String account_create) {
                this.account_create = account_create;
            }

            public String getCompleted_registration() {
                return completed_registration;
            }

            public void setCompleted_registration(String completed_registration) {
                this.completed_registration = completed_registration;
            }

            public String getPurchase() {
                return purchase;
            }

            public void setPurchase(String purchase) {
                this.purchase = purchase;
            }

            public String getPurchase_click() {
                return purchase_click;
            }

            public void setPurchase_click(String purchase_click) {
                this.purchase_click = purchase_click;
            }

            public String getPurchase_click_diamond() {
                return purchase_click_diamond;
            }

            public void setPurchase_click_diamond(String purchase_click_diamond) {
                this.purchase_click_diamond = purchase_click_diamond;
            }

            public String getPurchase_click_giftbag() {
                return purchase_click_giftbag;
            }

            public void setPurchase_click_giftbag(String purchase_click_giftbag) {
                this.purchase_click_giftbag = purchase_click_giftbag;
            }

            public String getPurchase_click_monthlycard() {
                return purchase_click_monthlycard;
            }

            public void setPurchase_click_monthlycard(String purchase_click_monthlycard) {
                this.purchase_click_monthlycard = purchase_click_monthlycard;
            }

            public String getPurchase_first() {
                return purchase_first;
            }

            public void setPurchase_first(String purchase_first) {
                this.purchase_first = purchase_first;
            }

            public String getRole_create() {
                return role_create;
            }

            public void setRole_create(String role_create) {
                this.role_create = role_create;
            }

            public String getRole_levelup() {
                return role_levelup;
            }

            public void setRole_levelup(String role_levelup) {
                this.role_levelup = role_levelup;
            }

            public String getRole_login() {
                return role_login;
            }

            public void setRole_login(String role_login) {
                this.role_login = role_login;
            }

            public String getRole_logout() {
                return role_logout;
            }

            public void setRole_logout(String role_logout) {
                this.role_logout = role_logout;
            }

            public String getTutorial_complete() {
                return tutorial_complete;
            }

            public void setTutorial_complete(String tutorial_complete) {
                this.tutorial_complete = tutorial_complete;
            }

            public String getTutorial_complete_1() {
                return tutorial_complete_1;
            }

            public void setTutorial_complete_1(String tutorial_complete_1) {
                this.tutorial_complete_1 = tutorial_complete_1;
            }

            public String getTutorial_complete_2() {
                return tutorial_complete_2;
            }

            public void setTutorial_complete_2(String tutorial_complete_2) {
                this.tutorial_complete_2 = tutorial_complete_2;
            }

            public String getTutorial_complete_3() {
                return tutorial_complete_3;
            }

            public void setTutorial_complete_3(String tutorial_complete_3) {
                this.tutorial_complete_3 = tutorial_complete_3;
            }

            public String getTutorial_complete_4() {
                return tutorial_complete_4;
            }

            public void setTutorial_complete_4(String tutorial_complete_4) {
                this.tutorial_complete_4 = tutorial_complete_4;
            }

            public String getUser_charge() {
                return user_charge;
            }

            public void setUser_charge(String user_charge) {
                this.user_charge = user_charge;
            }

            public String getUser_charge_first() {
                return user_charge_first;
            }

            public void setUser_charge_first(String user_charge_first) {
                this.user_charge_first = user_charge_first;
            }
        }
    }
}
