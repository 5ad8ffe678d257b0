/*
 * Holds app promotion entries: each AdData instance carries four text fields, and two static lists
 * shared process-wide hold collections of entries that any caller can read or replace.
 */
package jad.whistle.camera.free;

import java.util.ArrayList;

public class TapToStartActivity {


    public static class AdData{

        public String getApp_desc() {
            return app_desc;
        }

        public String getApp_icon() {
            return app_icon;
        }

        public String getApp_name() {
            return app_name;
        }

        public String getPackage_name() {
            return package_name;
        }

        public void setApp_desc(String app_desc) {
            this.app_desc = app_desc;
        }

        public void setApp_icon(String app_icon) {
            this.app_icon = app_icon;
        }

        public void setApp_name(String app_name) {
            this.app_name = app_name;
        }

        /**
         * Each field starts as an empty string, so its getter returns "" rather than null until a
         * setter stores another value.
         */
        String app_desc="";
        String app_icon="";
        String app_name="";
        String package_name="";

        /**
         * Static, so every caller shares these two lists; the getters hand out the list objects
         * themselves, and callers adding to them change what all others see.
         */
        public static ArrayList<AdData> arrAdData=new ArrayList<AdData>();
        public static ArrayList<AdData> arrAdDataExit=new ArrayList<AdData>();

        public static ArrayList<AdData> getArrAdData() {
            return arrAdData;
        }

        public static ArrayList<AdData> getArrAdDataExit() {
            return arrAdDataExit;
        }

        /**
         * This replaces the list reference rather than copying entries, so a list obtained earlier
         * from getArrAdData no longer reflects later reads.
         */
        public static void setArrAdData(ArrayList<AdData> arrAdData) {
            AdData.arrAdData = arrAdData;
        }

        public static void setArrAdDataExit(ArrayList<AdData> arrAdDataExit) {
            AdData.arrAdDataExit = arrAdDataExit;
        }

        public void setPackage_name(String package_name) {
            this.package_name = package_name;
        }

        /**
         * Default Constructor
         */
        public AdData() {
        }

    }
}
