/*
 * Holds one warning or error message about a model, with a code, raw message parts and the final
 * display text. updateEntity builds constructedMessage. It looks up a localized template by code
 * in PreferenceStore and falls back to the first raw message. It then fills in the parameter from
 * the second raw message and strips angle-bracket tags. appendEntity merges another message by
 * counting it and joining their parameters, which only shows in the text if updateEntity runs
 * afterwards.
 */
package com.evrinex.sdk.model.entities;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import app.prefs.PreferenceStore;

import java.io.Serializable;
import java.util.ArrayList;

public class ModelMessageEntity implements Serializable {
    public static final String TAG = "ModelMessageEntity";
    public static final long serialVersionUID = 5143017083150964179L;

    public String code;
    public String constructedMessage;
    @JsonProperty("type") public String typeAsString;

    @JsonIgnore public Type type;
    @JsonIgnore public String mParameters;

    @Deprecated public ArrayList<String> message;
    public boolean containsParams;

    public final String DASHED_PARAM_PLACEHOLDER = "/{0/}";
    public final String PARAM_PLACEHOLDER = "{0}";
    public final String PATH_SEPARATOR = "\\";
    public final String PATH_SEPARATOR_BACK_SLASH = "/";
    public final String COMMA = ",";
    public final String SPACE = " ";
    public final String OPENING_TAG = "<";
    public final String CLOSING_TAG = ">";
    public final String SVF_SUFFIX = ".svf";

    /**
     * Starts at 1 for this message and grows by one on each appendEntity call.
     */
    public int occurrences = 1;

    public enum Type {
        Warning,
        Error;

        /**
         * Matches case-insensitively; null, empty or unknown strings give Warning.
         */
        public static Type findByString(String str) {
            for (Type type : Type.values()) {
                if (!TextUtils.isEmpty(str) && str.equalsIgnoreCase(type.toString())) {
                    return type;
                }
            }
            new StringBuilder("Could not find Type by string: ").append(str).append(". Return ").append(Warning).toString();
            return Warning;
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Type: ").append(getType()).append(". Code: ").append(this.code).append(" .Messages: ");
        return sb.append(this.constructedMessage).append(".\n").toString();
    }

    /**
     * Strips folder paths from a comma-separated list and rejoins it with comma and space, so
     * C:\models\a.svf,D:/b.svf becomes a.svf, b.svf. Strings containing neither separator are
     * returned unchanged.
     */
    private String removePathPrefix(String str) {
        if (str.contains("\\") || str.contains("/")) {
            String[] split = str.split(",");
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < split.length; i++) {
                String removePrefix = removePrefix(split[i], "\\");
                sb.append(removePrefix(removePrefix, "/")).append(",").append(" ");
            }
            String sb2 = sb.toString();
            return sb2.substring(0, sb2.lastIndexOf(","));
        }
        return str;
    }

    private String removePrefix(String text, String prefix) {
        // Keeps the text after the last prefix, so dir/a.svf with / gives a.svf.
        return text.contains(prefix) ? text.substring(text.lastIndexOf(prefix) + 1) : text;
    }

    // Cuts out every opening-tag..closing-tag span while an opening tag precedes the next closing tag.
    private String removeTags(String text, String openingTag, String closingTag) {
        while (text != null) {
            int openIndex = text.indexOf(openingTag);
            int closeIndex = text.indexOf(closingTag);
            // Stops when no opening tag is left or a closing tag comes first, so a > b < c stays
            // unchanged, while Open <b>x</b> now becomes Open x now in two passes.
            if (openIndex < 0 || openIndex >= closeIndex) {
                break;
            }
            StringBuilder sb = new StringBuilder();
            sb.append(text.substring(0, openIndex));
            sb.append(text.substring(closeIndex + 1));
            text = sb.toString();
        }
        return text;
    }

    private void setParamsImMessage() {
        // Needs a second raw message and a placeholder in the template; otherwise the text is left
        // as is and containsParams is not changed.
        if (this.message.size() <= 1 || (!this.constructedMessage.contains(this.DASHED_PARAM_PLACEHOLDER) && !this.constructedMessage.contains("{0}"))) {
            return;
        }
        this.containsParams = true;
        this.mParameters = this.message.get(1);
        this.mParameters = removePathPrefix(this.mParameters);
        this.mParameters = this.mParameters.replaceAll(".svf", "");
        this.constructedMessage = this.constructedMessage.replace(this.DASHED_PARAM_PLACEHOLDER, this.mParameters).replace("{0}", this.mParameters);
    }

    /**
     * Relies on message being non-null, and on it having a first element when the store holds no
     * text for code.
     */
    public void updateEntity(PreferenceStore preferenceStore) {
        this.constructedMessage = preferenceStore.getStringByKey(this.code);
        if (this.constructedMessage == null || this.constructedMessage.isEmpty()) {
            this.constructedMessage = this.message.get(0);
        }
        setParamsImMessage();
        this.constructedMessage = removeTags(this.constructedMessage, "<", ">");
    }

    public boolean containsParams() {
        return this.containsParams;
    }

    public Type getType() {
        return Type.findByString(this.typeAsString);
    }

    public void appendEntity(ModelMessageEntity modelMessageEntity) {
        this.occurrences++;
        // A joined parameter is inserted at index 1 only when both messages have a non-null second
        // element, and the old one moves down. For example, merging [m, a] with [m, b] yields [m,
        // "a, b", a], so setParamsImMessage later reads "a, b".
        if (modelMessageEntity != null && modelMessageEntity.message != null && modelMessageEntity.message.size() > 1 && modelMessageEntity.message.get(1) != null && this.message != null && this.message.size() > 1 && this.message.get(1) != null) {
            StringBuilder sb = new StringBuilder();
            sb.append(this.message.get(1));
            sb.append(", ");
            sb.append(modelMessageEntity.message.get(1));
            this.message.add(1, sb.toString());
        }
    }

    public String getMessages() {
        return this.constructedMessage;
    }
}
