/*
 * Serializable holder for the fields of an error report. The nested enums map each category,
 * subcategory, source and action to a one-letter code.
 */
package com.evrinex.a360.model;

import java.io.Serializable;

public class ErrorReportParams implements Serializable {

    public enum Category implements Serializable {
        /**
         * Each code is a distinct single letter within this enum, so a code maps back to exactly
         * one constant.
         */
        GetExtendedInfo("E"), GetManifest("M"), PublicLink("P"), CheckTranslation("T"), Viewer("V"), Application("A");

        public final String categoryCode;

        private Category(String code) {
            categoryCode = code;
        }
    }

    public enum Subcategory implements Serializable {
        /**
         * Codes are unique only within each enum. "N" means NATIVE here, Nova in ErrorCodeSource
         * and Nitrogen in Source, so the reader must know which enum a code came from.
         */
        NATIVE("N"), LMV("L"), Firefly("F"), Unknown("U");

        public final String subCategoryCode;

        private Subcategory(String code) {
            subCategoryCode = code;
        }
    }

    public enum ErrorCodeSource implements Serializable {
        Nova("N");

        public final String sourceCode;

        private ErrorCodeSource(String code) {
            sourceCode = code;
        }
    }

    public enum Source implements Serializable {
        Nitrogen("N"), Qontext("Q"), Buzzsaw("B"), Fusion("F"), UNKNOWN("U");

        public final String sourceCode;

        private Source(String code) {
            sourceCode = code;
        }
    }

    public enum Action implements Serializable {
        /**
         * Codes F, L, R and A are distinct, so each action round-trips through its letter.
         */
        OpenFile("F"), Login("L"), Registration("R"), Activity("A");
        public final String actionCode;

        private Action(String code) {
            actionCode = code;
        }
    }

    /**
     * All fields are public and unchecked, and any of them may be null.
     */
    public String appVersion;
    public String platform;
    public String osVersion;
    public String manufactor;
    public String model;
    public String network;
    public String errorCode;
    public String fileId;
    public String fileName;
    public String fileType;
    public String fileSource;
    public Action action;
    public Category category;

}
