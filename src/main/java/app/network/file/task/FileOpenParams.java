/*
 * Serializable pair of strings that Jackson builds through the annotated constructor, naming an
 * activity and an intent extra used when opening a file.
 */
package app.network.file.task;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * encapsulates the parameters used to open files
 */
public class FileOpenParams implements Serializable {
  public String activityToOpenFile;
  public String intentExtraForFileEntity;

  /**
   * The JSON key for the second argument starts with a capital letter, so input must use
   * IntentExtraForFileEntity rather than the field's spelling.
   */
  @JsonCreator
  public FileOpenParams(@JsonProperty("activityToOpenFile") String activityToOpenFile,
                        @JsonProperty("IntentExtraForFileEntity") String intentExtraForFileEntity) {
    this.activityToOpenFile = activityToOpenFile;
    this.intentExtraForFileEntity = intentExtraForFileEntity;
  }
}
