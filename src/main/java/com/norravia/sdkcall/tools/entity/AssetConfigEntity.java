/*
 * SdkConfig parses SDKThirdPart.json into this tree with a default Gson, which matches JSON keys
 * to field names exactly, so each capitalised field name such as Access_Key_Id is the key in the
 * file. A key missing from the file leaves its field null, and a missing branch makes every getter
 * below it unreachable, so a caller needs a null check at each level. The tree has getters only
 * and is replaced whole each time SdkConfig reads the file.
 */
package com.norravia.sdkcall.tools.entity;

import java.util.ArrayList;

/**
 * The asset config read by SdkConfig: the log store of the log upload (Ali.Log) and the network
 * check's credentials and default targets (Ali.Internet_Detection).
 */
public class AssetConfigEntity {
    /**
     * The field shares its name with its nested type, and Gson fills it from the top-level key
     * "Ali".
     */
    private Ali Ali;

    public Ali getAli() {
        return Ali;
    }

    public static class Ali {
        /**
         * Log here is the nested class below, not android.util.Log, which this file does not
         * import.
         */
        private Log Log;
        /**
         * The JSON key keeps its underscore, Internet_Detection, because the field name is used as
         * the key.
         */
        private InternetDetection Internet_Detection;

        public Log getLog() {
            return Log;
        }

        public InternetDetection getInternet_Detection() {
            return Internet_Detection;
        }

        public static class Log {
            private String Endpoint;
            private String Project;
            private String Logstore;
            private String Access_Key_Id;
            private String Access_Key_Secret;

            public String getEndpoint() {
                return Endpoint;
            }

            public String getProject() {
                return Project;
            }

            public String getLogstore() {
                return Logstore;
            }

            public String getAccess_Key_Id() {
                return Access_Key_Id;
            }

            public String getAccess_Key_Secret() {
                return Access_Key_Secret;
            }
        }

        public static class InternetDetection {
            /**
             * Init holds the credentials and Auto_Url the default targets, read from the keys
             * "Init" and "Auto_Url".
             */
            private Init Init;
            private AutoUrl Auto_Url;

            public Init getInit() {
                return Init;
            }

            public AutoUrl getAuto_Url() {
                return Auto_Url;
            }

            public static class Init {
                private String Secret_Key;
                private String Endpoint;
                private String Project;
                private String Access_Key_Id;
                private String Access_Key_Secret;

                public String getSecret_Key() {
                    return Secret_Key;
                }

                public String getEndpoint() {
                    return Endpoint;
                }

                public String getProject() {
                    return Project;
                }

                public String getAccess_Key_Id() {
                    return Access_Key_Id;
                }

                public String getAccess_Key_Secret() {
                    return Access_Key_Secret;
                }
            }

            public static class AutoUrl {
                /**
                 * Each list holds the target strings for one kind of check; a key absent from the
                 * file gives null, not an empty list.
                 */
                private ArrayList<String> HTTP;
                private ArrayList<String> PING;
                private ArrayList<String> TCPPING;
                private ArrayList<String> MTR;
                private ArrayList<String> DNS;

                public ArrayList<String> getHTTP() {
                    return HTTP;
                }

                public ArrayList<String> getPING() {
                    return PING;
                }

                public ArrayList<String> getTCPPING() {
                    return TCPPING;
                }

                public ArrayList<String> getMTR() {
                    return MTR;
                }

                public ArrayList<String> getDNS() {
                    return DNS;
                }
            }
        }
    }
}
