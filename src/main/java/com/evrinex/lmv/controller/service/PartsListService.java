/*
 * Handles four intent actions: loading a model's part tree into the local content provider,
 * loading its layer list, parsing stored jsons for a given parent id, and loading parts from a
 * sample design folder on disk. For a parts load it first looks for the four objects_* assets in
 * the PartJson table and downloads them through AssetDownloader when any local path is missing. It
 * then reads them into the shared arrays mOffsets, mAttributeValues, mValues and mAttributeTypes,
 * decodes parts from them, builds the tree with findRoots and loadSons, and bulk-inserts it. For
 * 3D models loadModelProperties then goes back over the stored rows in batches of ids and fills in
 * formatted properties. readAttributesFile must run before any decoding because it sets the
 * attribute indexes that the decoders compare against, and the parts action nulls three of the
 * arrays at its end.
 */
package com.evrinex.lmv.controller.service;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import android.support.v4.content.LocalBroadcastManager;

import com.evrinex.helpers.model.entities.BaseApiEntitiesList;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.bim360team.R;
import com.evrinex.lmv.model.LmvLayerEntity;
import com.evrinex.lmv.model.LmvPartEntity;
import com.evrinex.lmv.model.PartJson;
import com.evrinex.lmv.model.PartPropertyData;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import app.download.AppUtils;
import app.download.AssetDownloader;
import app.service.BaseService;
import app.service.ServiceResult;
import app.account.AppHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * This service loads parts (levels), their properties and layers from lmv files and saves them to the
 * local content provider. Parts are built from the name, parent and child attributes; properties are
 * extracted from the remaining attributes, grouped by category (internal name).
 */
public class PartsListService extends BaseService
{

  /**
   * Each key is the class name followed by a suffix, which keeps these extras distinct from extras
   * other classes put on the same intent.
   */
  public final static String       INTENT_EXTRA_FILE_URL             = PartsListService.class.getName() + "INTENT_EXTRA_FILE";
  public final static String       INTENT_EXTRA_PARENT_ID            = PartsListService.class.getName() + "INTENT_EXTRA_PARENT_ID";
  public final static String       INTENT_EXTRA_GUID                 = PartsListService.class.getName() + "INTENT_EXTRA_GUID";
  public final static String       INTENT_RESOURCE_URL               = PartsListService.class.getName() + "INTENT_RESOURCE_URL";
  public final static String       INTENT_EXTRA_AUTH_HEADERS         = PartsListService.class.getName() + "INTENT_EXTRA_AUTH_HEADERS";
  public final static String       INTENT_EXTRA_IS_SAMPLE_DESIGN     = PartsListService.class.getName() + "INTENT_EXTRA_IS_SAMPLE_DESIGN";
  public final static String       INTENT_EXTRA_MAX_PARTS_TO_LOAD    = PartsListService.class.getName() + "INTENT_EXTRA_MAX_PARTS_TO_LOAD";
  public final static String       INTENT_EXTRA_MAX_PROPERTIES_TO_LOAD = PartsListService.class.getName() + "INTENT_EXTRA_MAX_PROPERTIES_TO_LOAD";
  public final static String       INTENT_EXTRA_IS_2D                = PartsListService.class.getName() + "INTENT_EXTRA_IS_2D";

  /**
   * Keys for values that the service puts into the result bundle it returns.
   */
  public final static String       INTENT_RESPONSE_PARTS_COUNT       = PartsListService.class.getName() + "INTENT_RESPONSE_PARTS_COUNT";
  public final static String       INTENT_RESPONSE_TOO_MANY_PROPERTIES_COUNT = PartsListService.class.getName() + "INTENT_RESPONSE_TOO_MANY_PROPERTIES_COUNT";
  public final static String       INTENT_RESPONSE_TOO_MANY_PROPERTIES_MINIMUM = PartsListService.class.getName() + "INTENT_RESPONSE_TOO_MANY_PROPERTIES_MINIMUM";
  public final static String       INTENT_RESPONSE_TOO_MANY_PROPERTIES_MAXIMUM = PartsListService.class.getName() + "INTENT_RESPONSE_TOO_MANY_PROPERTIES_MAXIMUM";
  public final static String       INTENT_RESPONSE_IS_JSON_LOCALLY   = PartsListService.class.getName() + "INTENT_RESPONSE_IS_JSON_LOCALLY";
  public final static String       INTENT_RESPONSE_LAYERS_ERROR_MESSAGE = PartsListService.class.getName() + "INTENT_RESPONSE_LAYERS_ERROR_MESSAGE";
  
  /**
   * Actions sent through LocalBroadcastManager; both broadcasts carry modelUrl under
   * BROADCAST_EXTRA_MODEL_URL.
   */
  public final static String       BROADCAST_PARTS_LOADED_SUCCESSFULLY = PartsListService.class.getName() + "BROADCAST_PARTS_LOADED_SUCCESSFULLY";
  public final static String       BROADCAST_EXTERNAL_IDS_LOADED_SUCCESSFULLY = PartsListService.class.getName() + "BROADCAST_EXTERNAl_IDS_LOADED_SUCCESSFULLY";
  public final static String       BROADCAST_EXTRA_MODEL_URL = PartsListService.class.getName() + "BROADCAST_EXTRA_MODEL_URL";

  /**
   * The four objects_* names are matched against the asset_name column of the PartJson table, and
   * by prefix in processLmvParts. metadata.json.gz is the layers file, stored under MetaDataFiles
   * in the app files folder.
   */
  public static final String       MANIFEST_FILE_NAME                = "manifest.json";
  public static final String       VALS_JSON                         = "objects_vals.json";
  public static final String       AVS_JSON                          = "objects_avs.json";
  public static final String       ATTR_JSON                         = "objects_attrs.json";
  public static final String       OFFS_JSON                         = "objects_offs.json";
  public static final String       TXT_EXT                           = ".txt";
  public static final String       META_DATA_FILE_NAME               = "metadata.json.gz";
  public static final String       META_DATA_FOLDER                  = "MetaDataFiles";

  /**
   * Internal names from the attributes file; readAttributesFile records the position of each one
   * in the matching m...Attribute field.
   */
  public static final String       NAME_ATTRIBUTE_STRING             = "__name__";
  public static final String       INSTANCE_OF_ATTRIBUTE_STRING      = "__instanceof__";
  public static final String       CHILD_ATTRIBUTE_STRING            = "__child__";
  public static final String       PARENT_ATTRIBUTE_STRING           = "__parent__";
  public static final String       VIEWABLE_IN_ATTRIBUTE_STRING      = "__viewable_in__";
  public static final String       EXTERNAL_REF_ATTRIBUTE_STRING     = "__externalref__";
  /**
   * Negative result codes returned in a ServiceResult; a non-zero code from AssetDownloader is
   * passed on unchanged.
   */
  public static final int          PARTS_GENERAL_FAILURE             = -1;
  public static final int          TOO_MANY_PARTS                    = -2;
  public static final int          TOO_MANY_PROPERTIES               = -3;

  public static final int          LAYERS_PROCESS_FAILED_DOWNLOAD    = -4;
  public static final int          LAYERS_PROCESS_FAILED_DECOMPRESS  = -5;
  public static final int          LAYERS_PROCESS_FAILED_UNZIP       = -6;
  public static final int          LAYERS_PROCESS_FAILURE            = -7;
  public static final int          PARTS_SAMPLE_MODEL_FAILURE        = -9;
  public static final int          PARTS_INCOMPLETE_MANIFEST         = -10;
  public static final int          PARTS_UNAVAILABLE_ASSETS          = -11;
  public static final int          PARTS_MISSING_ATTRIBUTE_TYPES     = -12;
  public static final int          PARTS_LOCAL_FILES_READ_FAILURE    = -13;
  
  /**
   * Unit type codes compared with AttributeObject.unitType in formatValue.
   */
  public static final int          AttributeTypeBool                 = 1;
  public static final int          AttributeTypeDouble               = 3;
  /**
   * When true, the guarded blocks build their diagnostic strings.
   */
  public static boolean            DEBUG                             = true;

  public static final String       RELATIVE_PATH_UP_SIGN             = "..\\";
  public static final String       RELATIVE_PATH_UP_SIGN_REVERSE     = "../";
  /**
   * Used by getSeparator for non-sample models, whose asset URLs carry the path separator in
   * encoded form.
   */
  public static final String       ENCODED_SEPARATOR                 = "%2F";

  /**
   * Sentinels: Integer.MAX_VALUE turns off the properties limit in getPartExtraProperties, -1
   * turns off the parts limit in processLmvParts and the depth limit in loadSons, and "0" marks a
   * top-level load.
   */
  public static final int          NO_LIMIT_FOR_PROPERTIES_COUNT     = Integer.MAX_VALUE;
  public static final int          NO_LIMIT_FOR_PARTS_COUNT          = -1;
  public static final int          NO_LIMIT_FOR_LEVELS               = -1;
  public static final String       NO_PARENT                         = "0";
  /**
   * Name given to a part whose name attribute is missing or empty, for example part 42 becomes
   * "Object 42".
   */
  public static final String       UNNAMED_OBJECT_PREFIX             = "Object ";

  /**
   * Value of every attribute index field until readAttributesFile finds the matching internal
   * name.
   */
  public static final int          UNINITIALIZED_ATTRIBUTE_INDEX     = -1;

  /**
   * One row of the attributes file. readAttributesFile fills the fields from fixed array
   * positions; the Jackson annotation lets unknown properties be skipped if the class is mapped
   * from JSON.
   */
  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class AttributeObject
  {
    public String displayName;
    public String name;
    /**
     * Caches the result of getDisplayName; actualUnits does the same for getUnits.
     */
    public String actualDisplayName;
    public String internalName;
    public int unitType;
    public String units = null;
    public String actualUnits;

    /**
     * Returns the cached value if set. Otherwise it prefers displayName and falls back to name,
     * skipping values that are null, empty or the literal text "null", which is what
     * String.valueOf gives for a JSON null. If both are unusable the result stays null, nothing is
     * cached, and getPartExtraProperties skips the attribute.
     */
    public String getDisplayName()
    {
      if (actualDisplayName != null)
      {
        return actualDisplayName;
      }

      if (displayName != null && !TextUtils.isEmpty(displayName) && !displayName.equals("null"))
      {
        actualDisplayName = displayName;
      }
      else if (name != null && !TextUtils.isEmpty(name) && !name.equals("null"))
      {
        actualDisplayName = name;
      }

      return actualDisplayName;
    }

    public String getInternalName()
    {
      return internalName;
    };

    public int getUnitType()
    {
      return unitType;
    }

    /**
     * Resolves the same way as getDisplayName, but caches an empty string when units are null,
     * empty or "null", so it never returns null and formatValue sees a length of zero.
     */
    public String getUnits()
    {
      if (actualUnits != null)
      {
        return actualUnits;
      }

      if (units != null && !TextUtils.isEmpty(units) && !units.equals("null"))
      {
        actualUnits = units;
      }
      else
      {
        actualUnits = "";
      }

      return actualUnits;
    }
  }

  /**
   * Wraps a list of PartJson entries. isSuccess needs at least PARTS_JSONS_COUNT entries and fails
   * if any non-null entry has an empty jsonName; null entries are passed over. For example, four
   * entries where one has jsonName "" give false.
   */
  public static class PartsUriList
  {
    /**
     * The number of objects_* assets a model needs; isAllUriExist and parseLmvPartsJsons also use
     * it as the minimum row count.
     */
    public static final int PARTS_JSONS_COUNT = 4;

    public BaseApiEntitiesList<PartJson> mPartsUriList = new BaseApiEntitiesList<>();

    public boolean isSuccess()
    {
      boolean isSuccessful = false;
      if (mPartsUriList != null && mPartsUriList.size() >= PARTS_JSONS_COUNT)
      {
        isSuccessful = true;
        for (PartJson partJson : mPartsUriList)
        {
          if (partJson != null && TextUtils.isEmpty(partJson.jsonName))
          {
            isSuccessful = false;
          }
        }
      }

      return isSuccessful;
    }
  }

  /**
   * mAttributeValues is a flat list of pairs (attribute index, value index). Part i owns the pairs
   * from mOffsets[i] * 2 up to mOffsets[i + 1] * 2, and the last part owns the pairs up to the end
   * of the array. Value indexes point into mValues. Attribute indexes point into mAttributeTypes,
   * whose slot 0 is left null.
   */
  public Integer[]          mAttributeValues;
  public Object[]           mValues;
  public Integer[]          mOffsets;
  public AttributeObject[]  mAttributeTypes;
  /**
   * Positions set by readAttributesFile and compared with each pair's attribute index in
   * getPartEntity and getPartExtraProperties.
   */
  public int                mNameAttribute           = UNINITIALIZED_ATTRIBUTE_INDEX;
  public int                mChildAttribute          = UNINITIALIZED_ATTRIBUTE_INDEX;
  public int                mParentAttribute         = UNINITIALIZED_ATTRIBUTE_INDEX;
  public int                mInstanceOfAttribute     = UNINITIALIZED_ATTRIBUTE_INDEX;
  public int                mViewableInAttribute     = UNINITIALIZED_ATTRIBUTE_INDEX;
  public int                mExternalRefAttribute    = UNINITIALIZED_ATTRIBUTE_INDEX;
  /**
   * Local paths of the four json files, set by processLmvParts before it reads them.
   */
  public String             mOffsetsFileUrl          = null;
  public String             mAvsFileUrl              = null;
  public String             mValuesFileUrl           = null;
  public String             mAttrFileUrl             = null;

  /**
   * Taken from the intent in doWork; for sample designs guid is replaced with the file path.
   */
  public String             guid;
  public String             modelUrl;
  public boolean            mIs2D                    = false;
  /**
   * Set when the cached jsons were parsed successfully without a download; reported as
   * INTENT_RESPONSE_IS_JSON_LOCALLY.
   */
  public boolean            mIsJsonsExistLocally     = false;

  // this map is containing the part id with his number of properties
  public HashMap<Long, Integer> tooManyPropertiesMap = new HashMap<Long, Integer>();
  /**
   * Per-part limit on attribute pairs, set from each request. Parts above it are flagged instead
   * of getting their properties processed.
   */
  public int                MAX_PROPERTIES_TO_PROCESS = NO_LIMIT_FOR_PROPERTIES_COUNT;

  public PartsListService()
  {
    super("PartsListService");
  }

  /**
   * Carries only the file path, the sample flag and the parts limit. doWork then uses the file
   * path as the guid as well.
   */
  public static Intent getEmbeddedSampleDesignPartsListIntent(Context context, String filePath, int maxPartsToLoad)
  {
    String action = BaseService.getAction(context, R.string.Action_PartsListService_getPartsForEmbeddedSampleDesign,
      PartsListService.class);
    Intent intent = new Intent(action);
    intent.putExtra(INTENT_EXTRA_FILE_URL, filePath);
    intent.putExtra(INTENT_EXTRA_IS_SAMPLE_DESIGN, true);
    intent.putExtra(INTENT_EXTRA_MAX_PARTS_TO_LOAD, maxPartsToLoad);
    return intent;
  }

  /**
   * Carries the same action as the embedded sample design load intent but no extras.
   */
  public static Intent getEmbeddedSampleDesignsStopServiceIntent(Context context)
  {
    String action = BaseService.getAction(context, R.string.Action_PartsListService_getPartsForEmbeddedSampleDesign,
      PartsListService.class);
    return new Intent(action);
  }

  /**
   * Layers requests carry no resource URL and no parts or properties limits.
   */
  public static Intent getLayersListIntent(Context context, String fileUrl, String guid, boolean isSampleDesign,
    HashMap<String, String> authHeaders)
  {
    String action = BaseService.getAction(context, R.string.Action_PartsListService_getLayers, PartsListService.class);
    Intent intent = new Intent(action);
    intent.putExtra(INTENT_EXTRA_FILE_URL, fileUrl);
    intent.putExtra(INTENT_EXTRA_GUID, guid);
    intent.putExtra(INTENT_EXTRA_IS_SAMPLE_DESIGN, isSampleDesign);
    intent.putExtra(INTENT_EXTRA_AUTH_HEADERS, authHeaders);
    return intent;
  }

  /**
   * Builds the full parts request; doWork reads every extra set here.
   */
  public static Intent getPartsListIntent(Context context, String fileUrl, String guid, String resourceUrl,
    boolean isSampleDesign, boolean is2D, int maxPartsToLoad, int maxPropertiesToLoad,
    HashMap<String, String> authHeaders)
  {
    String action = BaseService.getAction(context, R.string.Action_PartsListService_get, PartsListService.class);
    Intent intent = new Intent(action);
    intent.putExtra(INTENT_EXTRA_FILE_URL, fileUrl);
    intent.putExtra(INTENT_EXTRA_GUID, guid);
    intent.putExtra(INTENT_RESOURCE_URL, resourceUrl);
    intent.putExtra(INTENT_EXTRA_IS_SAMPLE_DESIGN, isSampleDesign);
    intent.putExtra(INTENT_EXTRA_IS_2D, is2D);
    intent.putExtra(INTENT_EXTRA_MAX_PARTS_TO_LOAD, maxPartsToLoad);
    intent.putExtra(INTENT_EXTRA_MAX_PROPERTIES_TO_LOAD, maxPropertiesToLoad);
    intent.putExtra(INTENT_EXTRA_AUTH_HEADERS, authHeaders);
    return intent;
  }

  /**
   * Carries the parts load action with no extras.
   */
  public static Intent getStopPartsListServiceIntent(Context context)
  {
    String action = BaseService.getAction(context, R.string.Action_PartsListService_get, PartsListService.class);
    return new Intent(action);
  }

  /**
   * Reads every extra whatever the action. Missing limits default to -1 parts and
   * Integer.MAX_VALUE properties, and auth headers stay null when absent.
   */
  @Override
  public ServiceResult doWork(String action, Bundle data)
  {

    int maxPartsToDisplay = data.getInt(INTENT_EXTRA_MAX_PARTS_TO_LOAD, NO_LIMIT_FOR_PARTS_COUNT);
    MAX_PROPERTIES_TO_PROCESS = data.getInt(INTENT_EXTRA_MAX_PROPERTIES_TO_LOAD, NO_LIMIT_FOR_PROPERTIES_COUNT);
    modelUrl = data.getString(INTENT_EXTRA_FILE_URL);
    guid = data.getString(INTENT_EXTRA_GUID);
    mIs2D = data.getBoolean(INTENT_EXTRA_IS_2D);
    final boolean isSampleDesign = data.getBoolean(INTENT_EXTRA_IS_SAMPLE_DESIGN);
    final String resourceUrl = data.getString(INTENT_RESOURCE_URL);
    HashMap<String, String> authHeaders = (HashMap<String, String>) data.getSerializable(INTENT_EXTRA_AUTH_HEADERS);

    // Sample designs have no guid of their own, so the file path stands in for it in every lookup
    // keyed by guid.
    if (isSampleDesign)
    {
      guid = modelUrl;
    }

    // The success broadcast goes out only for a successful load, while the property pass and the
    // too-many-properties counts below run whatever the result was.
    if (actionEqual(R.string.Action_PartsListService_get, action))
    {
      ServiceResult result = loadModelParts(maxPartsToDisplay, modelUrl, guid, resourceUrl, isSampleDesign, authHeaders);
      // notify listeners that the parts were loaded
      if (result.isSuccess())
      {
        sendSuccessfulPartsLoadingBroadcast();
      }

      // lets know if there are any too_many_properties
      if (!mIs2D)
      {
        loadModelProperties();
      }

      // getResultBundle() is expected to be non-null for every result of loadModelParts. Minimum and
      // maximum are property counts of the parts that exceeded the limit.
      result.getResultBundle().putInt(INTENT_RESPONSE_TOO_MANY_PROPERTIES_COUNT, tooManyPropertiesMap.size());
      // Minimum and maximum are added only when at least one part was flagged. For example, the
      // map {5: 120, 9: 300} gives a count of 2, a minimum of 120 and a maximum of 300.
      if (tooManyPropertiesMap.size() > 0)
      {
        result.getResultBundle().putInt(INTENT_RESPONSE_TOO_MANY_PROPERTIES_MINIMUM, getMinimumTooManyParts(tooManyPropertiesMap));
        result.getResultBundle().putInt(INTENT_RESPONSE_TOO_MANY_PROPERTIES_MAXIMUM, getMaximumTooManyParts(tooManyPropertiesMap));
      }

      // Make sure that jsons data structures should be freed, cause in few hundreds MB they'll make OOM
      mOffsets = null;
      mAttributeValues = null;
      mValues = null;

      return result;

    }
    else if (actionEqual(R.string.Action_PartsListService_getLayers, action))
    {
      // Fetches or reuses metadata.json.gz and stores its layers.
      return loadLayers(modelUrl, guid, authHeaders, isSampleDesign);
    }
    else if (actionEqual(R.string.Action_PartsListService_getPartsForParent, action))
    {
      // With a parent id other than NO_PARENT, processLmvParts neither deletes nor inserts parts,
      // so the result reports zero parts and only reloads the arrays.
      return parseLmvPartsJsons(guid, modelUrl, data.getString(INTENT_EXTRA_PARENT_ID), maxPartsToDisplay);
    }
    else if (actionEqual(R.string.Action_PartsListService_getPartsForEmbeddedSampleDesign,
      action))
    {
      // Reads the four json files next to the sample design's file on disk.
      return getEmbeddedSampleDesignParts(modelUrl, maxPartsToDisplay);
    }

    // Unknown actions give an empty result.
    return ServiceResult.empty();
  }

  /**
   * Scans the entries, keeping the first one with the largest count; returns 0 for an empty map.
   */
  private int getMaximumTooManyParts(HashMap<Long, Integer> tooManyPropertiesMap)
  {
    Map.Entry<Long, Integer> maxEntry = null;

    for (Map.Entry<Long, Integer> entry : tooManyPropertiesMap.entrySet())
    {
      if (maxEntry == null || maxEntry.getValue() < entry.getValue())
      {
        maxEntry = entry;
      }
    }

    return maxEntry != null ? maxEntry.getValue() : 0;
  }

  /**
   * Scans the entries, keeping the first one with the smallest count; returns 0 for an empty map.
   */
  private int getMinimumTooManyParts(HashMap<Long, Integer> tooManyPropertiesMap)
  {
    Map.Entry<Long, Integer> minEntry = null;

    for (Map.Entry<Long, Integer> entry : tooManyPropertiesMap.entrySet())
    {
      if (minEntry == null || minEntry.getValue() > entry.getValue())
      {
        minEntry = entry;
      }
    }

    return minEntry != null ? minEntry.getValue() : 0;
  }

  /**
   * Fills in properties for stored parts in batches. Each loop pass first handles prioritized rows
   * that still have no properties. When there are none, it handles the rows with _id in the
   * current window of 1000 and moves the window on. An empty window ends the loop. Every batch
   * goes through processPartsProperties.
   */
  private ServiceResult loadModelProperties()
  {
    // Query the DB size
    Cursor tmpCursor = null;
    // Stays 0 if the count query gives no row, in which case the do-while still runs its body
    // once.
    int partsLeftToQuery = 0;

    try
    {
      tmpCursor = getContentResolver().query(
        LmvPartEntity.CONTENT_URI,
        new String[] {
          "COUNT (*)"
        },
        null,
        null,
        null);

      if (tmpCursor != null && tmpCursor.getCount() > 0)
      {
        tmpCursor.moveToFirst();
        partsLeftToQuery = tmpCursor.getInt(0);
      }
    }
    finally
    {
      AppUtils.closeCursor(tmpCursor);
    }

    // Half-open window: the first query covers _id 0 through 999.
    int partStartIndex = 0;
    int partEndIndex = 1000;
    do
    {
      // first try to process prioritized parts
      tmpCursor = getContentResolver().query(
        LmvPartEntity.CONTENT_URI,
        null,
        "priority = ? AND properties is null",
        new String[] {
          String.valueOf(LmvPartEntity.PartPropertiesPriority.Prioritized.getCode())
        },
        null);

      // Prioritized rows are handled first; this pass does not move the window or lower
      // partsLeftToQuery.
      if (tmpCursor.getCount() > 0)
      {
        if (DEBUG)
        {
          final String logMsg = "Prioritize count : " + tmpCursor.getCount();
        }

        processPartsProperties(tmpCursor);
      }
      else
      {
        // close previous cursor
        tmpCursor.close();

        // Rows already handled in a prioritized pass can come up again here by id.
        tmpCursor = getContentResolver().query(
          LmvPartEntity.CONTENT_URI,
          null,
          "_id < ? AND _id >= ? ",
          new String[] {
            String.valueOf(partEndIndex),
            String.valueOf(partStartIndex)
          },
          null);

        int count = tmpCursor.getCount();
        if (count > 0)
        {
          processPartsProperties(tmpCursor);
          partsLeftToQuery -= count;
          if (DEBUG)
          {
            final String logMsg = "count is " + count + " for " + partStartIndex + "-" + partEndIndex + " Left : " + partsLeftToQuery;
          }

          // For example, 2500 rows with ids 0 to 2499 are covered by the windows 0-999, 1000-1999
          // and 2000-2999, which leaves 0.
          partStartIndex += 1000;
          partEndIndex += 1000;
        }
        else
        { // break from while loop - all done.
          tmpCursor.close();
          break;
        }
      }
    } while (partsLeftToQuery > 0);

    // Catches rows that lie past an empty window. For example, with ids 0 to 999 and 5000 to 5009,
    // the first window leaves 10, the window 1000-1999 is empty and ends the loop, and this query
    // then picks up every row whose properties column is still null.
    if (partsLeftToQuery > 0)
    {
      tmpCursor = getContentResolver().query(
        LmvPartEntity.CONTENT_URI,
        null,
        "properties is null",
        null,
        null);
      processPartsProperties(tmpCursor);
    }

    return ServiceResult.empty();
  }

  /**
   * Removes every stored layer, then reuses a recorded metadata file for this URL and guid or
   * downloads a new one. The download URL replaces everything after the last separator, for
   * example "a%2Fb%2Fmodel" becomes "a%2Fb%2Fmetadata.json.gz". Only a file that exists and is
   * non-empty is accepted. Each entry of the parsed layers map becomes one LmvLayerEntity keyed by
   * the map key.
   */
  private ServiceResult loadLayers(final String assetUrl, final String guid, final HashMap<String, String> authHeaders, final boolean isSampleDesign)
  {
    //Delete an old Layers
    deleteAllLayers();
    
    PartJson layersJsonFile = getLocalFile(assetUrl, guid, META_DATA_FILE_NAME);
    
    if (layersJsonFile == null)
    {
      final String separator = getSeparator(isSampleDesign);
      String assetUrlMetadataGz = assetUrl.substring(0, assetUrl.lastIndexOf(separator)).concat(separator + META_DATA_FILE_NAME);
      // The timestamp suffix gives every download its own file name in MetaDataFiles.
      String downloadedFilePath = getFilesFolder() + File.separator + META_DATA_FILE_NAME + System.currentTimeMillis();
      AppHelper.downloadUrlToFile(assetUrlMetadataGz, downloadedFilePath, authHeaders, true);
      File downloadedFile = new File(downloadedFilePath);
      if (downloadedFile.exists() && downloadedFile.length() > 0)
      {
        layersJsonFile = new PartJson(assetUrl, guid, META_DATA_FILE_NAME, META_DATA_FILE_NAME);
        layersJsonFile.url = assetUrlMetadataGz;
        layersJsonFile.localUri = downloadedFilePath;

        // Removes earlier metadata rows for this model URL, whatever their guid, before the new
        // download is recorded.
        deleteLayersJsons(assetUrl);
        // Add the metadata to DB
        getContentResolver().insert(PartJson.CONTENT_URI, layersJsonFile.toContentValues());
      }
      else
      {
        final String logMsg = "Failed to download layers file from : " + assetUrlMetadataGz;
        return new ServiceResult(LAYERS_PROCESS_FAILED_DOWNLOAD, logMsg);
      }
    }
    
    MetaDataContent metaDataContent = null;
    try
    {
      // A read or mapping failure is reported as LAYERS_PROCESS_FAILURE with the local path in the
      // message.
      metaDataContent = readFile(layersJsonFile.localUri, MetaDataContent.class);
    }
    catch (IOException e)
    {
      e.printStackTrace();
      return new ServiceResult(LAYERS_PROCESS_FAILURE,
        "Failed to read metadata json for : " + layersJsonFile.localUri);
    }  

    // A missing or empty layers map falls through to an empty result, so the count key is absent.
    if (metaDataContent != null && metaDataContent.layers != null && metaDataContent.layers.size() > 0)
    {
      final String logMsg = "Loaded " + metaDataContent.layers.size() + " layers meta data for : " + assetUrl;

      // Just insert, no need to delete. (all layers were deleted above)
      BaseApiEntitiesList<LmvLayerEntity> layers = new BaseApiEntitiesList<LmvLayerEntity>();
      for (Map.Entry<String, MetaDataContent.Layer> entry : metaDataContent.layers.entrySet())
      {
        LmvLayerEntity layerEntity = new LmvLayerEntity(entry.getKey(), entry.getValue().name, assetUrl, guid);
        layers.add(layerEntity);
      }
      getContentResolver().bulkInsert(LmvLayerEntity.CONTENT_URI, layers.toContentValues());
      // The viewer shows its layers tab by this count.
      ServiceResult result = ServiceResult.empty();
      result.getResultBundle().putInt(INTENT_RESPONSE_PARTS_COUNT, layers.size());
      return result;
    }

    // if we have no layers, this is not a failure
    return ServiceResult.empty();
  }

  /**
   * Builds a comma-separated list of len question marks, for example 3 gives "?,?,?". len must be
   * at least 1, because 0 gives a capacity of -1 and the StringBuilder constructor throws.
   */
  public String makePlaceholders(int len)
  {
    StringBuilder sb = new StringBuilder(len * 2 - 1);
    sb.append("?");
    for (int i = 1; i < len; i++)
    {
      sb.append(",?");
    }

    return sb.toString();
  }
  
  /**
   * Returns the first PartJson row matching URL, guid and asset name, or null when none matches;
   * the cursor is closed in every case.
   */
  public PartJson getLocalFile(final String assetUrl, String guid2, final String filename)
  {
    PartJson metaData = null;
    Cursor metaDataCursor = null;
    try
    {
      metaDataCursor = getContentResolver().query(PartJson.CONTENT_URI,
        null,
        "model_url = ? AND model_guid = ? AND asset_name = ? ",
        new String[] { assetUrl, guid2, filename },
        null);

      if (metaDataCursor != null && metaDataCursor.moveToFirst())
      {
        metaData = BaseEntity.createFromCursor(PartJson.class, metaDataCursor);
      }
    }
    finally
    {
      AppUtils.closeCursor(metaDataCursor);
    }

    return metaData;
  }

  /**
   * Creates MetaDataFiles under the app files folder on first use and returns its path; the result
   * of mkdirs is not checked.
   */
  private String getFilesFolder()
  {
    String path = getFilesDir() + File.separator + META_DATA_FOLDER;
    
    File dirs = new File(path);
    if (!dirs.exists())
    {
      //noinspection ResultOfMethodCallIgnored
      dirs.mkdirs();
    }

    return path;
  }

  /**
   * Deletes only the metadata rows for this URL, leaving the parts jsons recorded.
   */
  private void deleteLayersJsons(String assetUrl)
  {
    int deletedLayersRows = getContentResolver()
        .delete(PartJson.CONTENT_URI,
            "model_url = ? AND asset_name = ? ",
            new String[] { assetUrl, META_DATA_FILE_NAME });

    if (DEBUG)
    {
      final String logMsg = "Deleted  " + deletedLayersRows + " old layers files";
    }
  }

  /**
   * Removes the recorded objects_* rows for this URL so that loadModelParts can record fresh
   * downloads.
   */
  private void deletePartsJsons(String assetUrl)
  {
    int deletedPartJsonsRows = getContentResolver().delete(PartJson.CONTENT_URI,
      "model_url =? AND asset_name IN (" + makePlaceholders(5) + ")",
      new String[] { assetUrl, AVS_JSON, ATTR_JSON, VALS_JSON, OFFS_JSON });

    if (DEBUG)
    {
      final String logMsg = "Deleted " + deletedPartJsonsRows + " files for parts jsons";
    }
  }

  /**
   * Needs all four files in the folder that holds filePath; if any one is absent it returns
   * PARTS_SAMPLE_MODEL_FAILURE without reading anything.
   */
  private ServiceResult getEmbeddedSampleDesignParts(final String filePath,
    int maxPartsToLoad)
  {
    File embeddedModelFolder = new File(filePath).getParentFile();
    File avsFile = new File(embeddedModelFolder + File.separator + AVS_JSON);
    File valsFile = new File(embeddedModelFolder + File.separator + VALS_JSON);
    File offsFile = new File(embeddedModelFolder + File.separator + OFFS_JSON);
    File attrFile = new File(embeddedModelFolder + File.separator + ATTR_JSON);

    if (avsFile.exists() && valsFile.exists() && offsFile.exists() && attrFile.exists())
    {
      return processLmvParts(avsFile.getAbsolutePath(), valsFile.getAbsolutePath(),
        offsFile.getAbsolutePath(), attrFile.getAbsolutePath(), NO_PARENT, maxPartsToLoad);
    }
    
    final String logMsg = "Fetching parts json from embedded model finished unsuccessfully. Path to the model was " + filePath;

    return new ServiceResult(PARTS_SAMPLE_MODEL_FAILURE, logMsg);
  }

  /**
   * Tries the recorded jsons first and returns at once if they parse. Otherwise, and also when the
   * recorded files fail to parse, it deletes the rows for this URL, downloads the four assets,
   * records one PartJson row per downloaded entry, and parses again. An entry without a local path
   * ends in the general failure at the bottom.
   */
  private ServiceResult loadModelParts(int maxPartsToLoad, final String assetUrl, final String guid,
    final String resourceUrl, final boolean isSampleDesign, final HashMap<String, String> authHeaders)
  {
    ContentResolver resolver = getContentResolver();
    Cursor partJsons = resolver.query(PartJson.CONTENT_URI,
      null,
      "model_guid = ? AND model_url = ? And asset_name IN (" + makePlaceholders(5) + ") ",
      new String[] { guid, assetUrl, AVS_JSON, ATTR_JSON, VALS_JSON, OFFS_JSON },
      null);

    // The cached path is taken only when a first row exists and every recorded row has a local
    // path.
    if (partJsons.moveToNext() && isAllUriExist(partJsons))
    {
      ServiceResult result = parseLmvPartsJsons(guid, assetUrl, NO_PARENT, maxPartsToLoad);
      if (result.isSuccess())
      {
        mIsJsonsExistLocally = true;
        return result;
      }
    }

    //else DB has bad data
    //lets delete all parts jsons from DB for current assetUrl
    deletePartsJsons(assetUrl);

    // if we got to this point - we need to download the jsons
    if (TextUtils.isEmpty(assetUrl))
    {
      return new ServiceResult(PARTS_GENERAL_FAILURE, "FileUrl from intent is empty");
    }

    try
    {
      final String[] assetNames = {AVS_JSON, VALS_JSON, ATTR_JSON, OFFS_JSON};
      final AssetDownloader.DownloadRequest request = new AssetDownloader.DownloadRequest(assetUrl, resourceUrl, guid, authHeaders, isSampleDesign);
      final AssetDownloader.AssetResult assetsResult = AssetDownloader.downloadAssets(this, request, assetNames);
      // A non-zero downloader code is returned as it is, together with the downloader's message.
      if (assetsResult.code != 0)
      {
        return new ServiceResult(assetsResult.code, assetsResult.message);
      }
      
      AssetDownloader.AssetSession session = assetsResult.session;

      // by this point - all data was downloaded
      BaseApiEntitiesList<PartJson> jsonFiles = new BaseApiEntitiesList<PartJson>();

      for (AssetDownloader.AssetEntry asset : session.assets.entries)
      {
        jsonFiles.add(new PartJson(asset));
      }

      int bulkInserted = getContentResolver().bulkInsert(PartJson.CONTENT_URI, jsonFiles.toContentValues());
      if (DEBUG)
      {
        final String logMsg = "Downloaded and inserted " + bulkInserted + " jsons";
      }

      boolean isAssetExists = true;
      for (PartJson partJson : jsonFiles)
      {
        if (TextUtils.isEmpty(partJson.localUri))
        {
          isAssetExists = false;
        }
      }

      if (isAssetExists)
      {
        // by this point - all jsons are downloaded
        return parseLmvPartsJsons(guid, assetUrl, NO_PARENT, maxPartsToLoad);
      }
    }
    catch (FileNotFoundException e)
    {
      e.printStackTrace();
      return new ServiceResult(PARTS_GENERAL_FAILURE, e.getMessage());
    }
    catch (IOException e)
    {
      e.printStackTrace();
      return new ServiceResult(PARTS_GENERAL_FAILURE, e.getMessage());
    }

    return new ServiceResult(PARTS_GENERAL_FAILURE, "Download parts json finished unsuccessfully");
  }

  /**
   * True only when at least four rows are found and every one of them has a local path; fewer rows
   * or any empty path give false.
   */
  private boolean isAllUriExist(Cursor partJsons)
  {
    ArrayList<PartJson> partsJsonList = BaseApiEntitiesList.fillFromCursor(PartJson.class,
      partJsons);

    if (DEBUG)
    {
      final String logMsg = "found " + partsJsonList.size() + " files for parts";
    }

    boolean isSuccessfull = false;
    if (partsJsonList != null && partsJsonList.size() >= PartsUriList.PARTS_JSONS_COUNT)
    {
      isSuccessfull = true;
      for (PartJson partJson : partsJsonList)
      {
        if (TextUtils.isEmpty(partJson.localUri))
        {
          isSuccessfull = false;
        }
      }
    }

    return isSuccessfull;
  }

  /**
   * File.separator for sample designs on disk, and the encoded form for remote asset URLs.
   */
  private String getSeparator(boolean isSampleDesign)
  {
    String separator = File.separator;
    
    if (!isSampleDesign)
    {
      separator = ENCODED_SEPARATOR;
    }
    
    return separator;
  }

  /**
   * Reads the local path and asset name of every recorded json for this guid and URL. Fewer than
   * four rows is a failure; otherwise the paths are matched to file types by processLmvParts.
   */
  private ServiceResult parseLmvPartsJsons(String guid, String fileUrl, String parentId,
    int maxPartsToLoad)
  {
    ContentResolver contentResolver = getContentResolver();

    Cursor uriCursor = contentResolver.query(PartJson.CONTENT_URI,
      new String[] {
        "json_local_uri",
        "asset_name"
      },
      "model_guid=? AND model_url=?",
      new String[] {
        guid,
        fileUrl
      },
      null);

    uriCursor.moveToNext();
    ArrayList<PartJson> jsonFiles = BaseApiEntitiesList.fillFromCursor(PartJson.class,
      uriCursor);
    if (jsonFiles == null || jsonFiles.size() < PartsUriList.PARTS_JSONS_COUNT)
    {
      return new ServiceResult(PARTS_GENERAL_FAILURE, "json part files not found in db");
    }

    return processLmvParts(jsonFiles, parentId, maxPartsToLoad);
  }

  /**
   * Order matters here: the attributes file sets the attribute indexes, and the offsets file comes
   * next so that the parts limit is checked before the larger pairs and values files are read. For
   * example, 5000 offsets against a limit of 3000 return TOO_MANY_PARTS without reading either of
   * them. Parts are inserted only for a top-level load.
   */
  private ServiceResult processLmvParts(String avsFile, String valuesFile, String offsetsFile,
    String attributesFile, String parentId, int maxPartsToLoad)
  {
    mAvsFileUrl = avsFile;
    mValuesFileUrl = valuesFile;
    mOffsetsFileUrl = offsetsFile;
    mAttrFileUrl = attributesFile;

    // Before a top-level load - delete all the parts we had saved
    int deletedPartRows = (parentId == null || parentId.equals(NO_PARENT)) ? deleteAllParts() : 0;
    if (DEBUG)
    {
      final String logMsg = "Deleted : " + deletedPartRows + " parts from the DB";
    }

    try
    {
      if (!readAttributesFile(mAttrFileUrl))
      {
        final String logMsg = "Attributes file did not contain needed fields";
        
        return new ServiceResult(PARTS_MISSING_ATTRIBUTE_TYPES, logMsg);
      }

      mOffsets = readValuesFile(mOffsetsFileUrl, Integer[].class);

      if (DEBUG)
      {
        final String logMsg = "read : " + mOffsetsFileUrl + " (" + mOffsets.length + " parts)";
      }

      // Limit the amount of parts we load
      if (DEBUG)
      {
        final String logMsg = "Max count : " + maxPartsToLoad;
      }

      // -1 turns the limit off; a count equal to the limit is still allowed.
      if (maxPartsToLoad != -1 && mOffsets.length > maxPartsToLoad)
      {
        if (DEBUG)
        {
          final String debugMsg = "TOO many parts : " + mOffsets.length;
        }

        final String logMsg = "Too many parts to be displayed. (" + mOffsets.length + ") for file - " + mOffsetsFileUrl;
        
        return new ServiceResult(TOO_MANY_PARTS, logMsg);
      }

      mAttributeValues = readValuesFile(mAvsFileUrl, Integer[].class);
      if (DEBUG)
      {
        final String logMsg = "read : " + mAvsFileUrl + " (" + (mAttributeValues.length / 2) + " attribute-values)";
      }

      mValues = readValuesFile(mValuesFileUrl, Object[].class);
      if (DEBUG)
      {
        final String logMsg = "read : " + mValuesFileUrl + " (" + mValues.length + " values)";
      }
    }
    catch (Throwable e)
    {
      final String exceptionMsg = "Parts exception : " + e.getMessage();
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);
      e.printStackTrace(pw);

      final String logMsg = "Read local jsons for : " + modelUrl + " failed : " + sw.toString();
      
      return new ServiceResult(PARTS_LOCAL_FILES_READ_FAILURE, logMsg);
    }

    int totalPartsInserted = 0;
    // For a non-top-level load the count stays 0.
    if (parentId == null || parentId.equals(NO_PARENT))
    {
      totalPartsInserted = insertParts(NO_LIMIT_FOR_LEVELS);
    }

    Bundle partsFetchResultParams = new Bundle();
    partsFetchResultParams.putString(INTENT_EXTRA_PARENT_ID, parentId);
    partsFetchResultParams.putBoolean(INTENT_RESPONSE_IS_JSON_LOCALLY, mIsJsonsExistLocally);
    partsFetchResultParams.putInt(INTENT_RESPONSE_PARTS_COUNT, totalPartsInserted);
    
    return new ServiceResult(partsFetchResultParams);
  }

  /**
   * Matches each row to a file type by prefix, so an asset name with extra text after one of the
   * four names still counts as that file. A type with no row leaves its path null; opening it then
   * throws inside the other overload's try, and the result is PARTS_LOCAL_FILES_READ_FAILURE.
   */
  private ServiceResult processLmvParts(ArrayList<PartJson> jsons, String parentId,
    int maxPartsToLoad)
  {
    String avsFile = null;
    String valuesFile = null;
    String offsetsFile = null;
    String attributesFile = null;

    for (PartJson json : jsons)
    {
      if (json.assetName.startsWith(AVS_JSON))
      {
        avsFile = json.localUri;
      }
      else if (json.assetName.startsWith(VALS_JSON))
      {
        valuesFile = json.localUri;
      }
      else if (json.assetName.startsWith(OFFS_JSON))
      {
        offsetsFile = json.localUri;
      }
      else if (json.assetName.startsWith(ATTR_JSON))
      {
        attributesFile = json.localUri;
      }
    }

    return processLmvParts(avsFile, valuesFile, offsetsFile, attributesFile, parentId, maxPartsToLoad);
  }

  /**
   * Turns the cursor's rows into entities, computes each one's properties from the loaded arrays,
   * and writes them all back with one bulkInsert.
   */
  private void processPartsProperties(Cursor partsCursor)
  {
    partsCursor.moveToFirst();
    ArrayList<LmvPartEntity> parts = BaseApiEntitiesList.fillFromCursor(LmvPartEntity.class, partsCursor);
    BaseApiEntitiesList<LmvPartEntity> processedParts = new BaseApiEntitiesList<>();
    for (LmvPartEntity part : parts)
    {
      processedParts.add(getPartExtraProperties(part));
    }

    getContentResolver().bulkInsert(LmvPartEntity.CONTENT_URI, processedParts.toContentValues());
  }

  /**
   * For 2D every offset index becomes a flat part with its properties computed at once. For 3D the
   * roots are inserted first, then every descendant of each root without properties; -1 lets
   * loadSons go to any depth.
   */
  private int insertParts(int maxSubLevelsToLoad)
  {
    int totalPartsInserted = 0;
    if (mIs2D)
    {
      BaseApiEntitiesList<LmvPartEntity> parts = new BaseApiEntitiesList<>();

      for (int i = 0; i < mOffsets.length; i++)
      {
        parts.add(getPartEntity(i, false, true));
      }

      totalPartsInserted = getContentResolver().bulkInsert(LmvPartEntity.CONTENT_URI, parts.toContentValues());

      if (DEBUG)
      {
        final String logMsg = "Found and inserted : " + totalPartsInserted + " sons for 2d";
      }
      
      return totalPartsInserted;
    }

    BaseApiEntitiesList<LmvPartEntity> roots = findRoots();

    int insertedRoots = getContentResolver().bulkInsert(LmvPartEntity.CONTENT_URI, roots.toContentValues());
    totalPartsInserted += insertedRoots;
    if (DEBUG)
    {
      final String logMsg = "Found and inserted : " + insertedRoots + " roots for 3d";
    }

    // Each root's descendants are added as a block, with every son followed by its own subtree.
    BaseApiEntitiesList<LmvPartEntity> sons = new BaseApiEntitiesList<>();
    for (LmvPartEntity root : roots)
    {
      sons.addAll(loadSons(root, maxSubLevelsToLoad));
    }
    sons.trimToSize();
    
    // before we start saving sizable data - lets try and free some space
    System.gc();
    
    int insertedSons = getContentResolver().bulkInsert(LmvPartEntity.CONTENT_URI, sons.toContentValues());
    totalPartsInserted += insertedSons;
    if (DEBUG)
    {
      final String logMsg = "Found and inserted : " + insertedSons + " sons for 3d";
    }
    
    // free the memory used while inserting
    System.gc();
    
    return totalPartsInserted;
  }

  private int deleteAllParts()
  {
    return getContentResolver().delete(LmvPartEntity.CONTENT_URI, null, null);
  }

  private int deleteAllLayers()
  {
    return getContentResolver().delete(LmvLayerEntity.CONTENT_URI, null, null);
  }

  /**
   * Keeps the parts that have no parent attribute and pass isRoot. Then, up to twice, a lone root
   * is replaced by the sons loadSons returns for it. Every part that ends up as a root is stored
   * with a null parent and level 0, so the sons loaded afterwards start from level 1.
   */
  private BaseApiEntitiesList<LmvPartEntity> findRoots()
  {
    BaseApiEntitiesList<LmvPartEntity> roots = new BaseApiEntitiesList<LmvPartEntity>();

    LmvPartEntity part = null;

    for (int i = 0; i < mOffsets.length; i++)
    {
      part = getPartEntity(i, true, false);
      if (part != null)
      {
        roots.add(part);
      }
    }

    int levelsToGo = 2;

    // If the lone root's level is 0, the first pass returns only its children; if there is again
    // exactly one, the second pass returns only that child's children.
    for (int level = 1; level <= levelsToGo; level++)
    {
      // While there is only a single root,
      // descend into its children
      if (roots.size() == 1)
      {
        roots = loadSons(roots.get(0), level);
      }
    }

    for (LmvPartEntity root : roots)
    {
      root.parentId = null;
      root.level = 0;
    }

    return roots;
  }

  /**
   * Walks child ids depth first; each id is parsed as an index into mOffsets. Every son gets its
   * parent's level plus one and is expanded further while that level is below the limit, or always
   * when the limit is -1. For example, with a limit of 2 and a parent at level 0, children at
   * level 1 are expanded and grandchildren at level 2 are not.
   */
  private BaseApiEntitiesList<LmvPartEntity> loadSons(LmvPartEntity parent, int level)
  {
    BaseApiEntitiesList<LmvPartEntity> sons = new BaseApiEntitiesList<LmvPartEntity>();

    LmvPartEntity son = null;
    if (parent.childIdsList != null && parent.childIdsList.size() > 0)
    {
      for (String partId : parent.childIdsList)
      {
        // getPartEntity returns null only when asked for roots only, so with false every child id
        // yields a son.
        son = getPartEntity(Integer.valueOf(partId), false, false);
        if (son != null)
        {
          son.level = parent.level + 1;
          sons.add(son);
          if (level == NO_LIMIT_FOR_LEVELS || son.level < level)
          {
            sons.addAll(loadSons(son, level));
          }
        }
      }
    }

    return sons;
  }

  /**
   * Decodes part partIndex from its attribute pairs. For example, with mOffsets [0, 3, 5] and 14
   * entries in mAttributeValues, part 1 reads entries 6 to 9 and part 2 reads entries 10 to 13,
   * two pairs each. The name is trimmed, the parent id is stored as text, and each child attribute
   * adds one child id. The id is the offset index.
   */
  private LmvPartEntity getPartEntity(int partIndex, boolean returnOnlyRoot, boolean isFormatValues)
  {

    int rangeStart = mOffsets[partIndex] * 2;
    int rangeEnd = (partIndex < mOffsets.length - 1) ? mOffsets[partIndex + 1] * 2
        : mAttributeValues.length;

    int attributeIndex;
    int valueIndex;
    LmvPartEntity part = new LmvPartEntity();
    part.id = (long) partIndex;

    for (int j = rangeStart; j < rangeEnd; j += 2)
    {
      attributeIndex = mAttributeValues[j];
      valueIndex = mAttributeValues[j + 1];

      if (attributeIndex == mNameAttribute)
      {
        // Object Name
        part.name = String.valueOf(mValues[valueIndex]).trim();
      }
      else if (attributeIndex == mParentAttribute)
      {
        // Object Parent's ID
        part.parentId = String.valueOf(mValues[valueIndex]);
        // In roots-only mode any parent attribute rules the part out at once, without reading its
        // remaining pairs.
        if (returnOnlyRoot)
        {
          return null;
        }
      }
      else if (attributeIndex == mChildAttribute)
      {
        // Child parts of this part
        part.addChild(String.valueOf(mValues[valueIndex]));
      }
    }

    if (returnOnlyRoot && !part.isRoot())
    {
      return null;
    }

    if (TextUtils.isEmpty(part.name))
    {
      part.name = UNNAMED_OBJECT_PREFIX + String.valueOf(part.id);
    }

    // Used for 2D parts and instance-of targets, whose properties are computed as they are built.
    if (isFormatValues)
    {
      // only load other properties unless there is a parent that has too many properties
      if (part.parent == null || part.parent.priority != LmvPartEntity.PartPropertiesPriority.TooManyProperties.getCode())
      {
        part = getPartExtraProperties(part);
      }
    }

    return part;
  }
  
  /**
   * Returns a null part unchanged, and a part whose id is outside the loaded offsets unchanged and
   * unflagged. A part over the pair limit is flagged TooManyProperties and its count recorded,
   * with no properties. Otherwise each remaining attribute becomes a property with a display name,
   * a formatted value and a category. Properties of an instance-of target are merged in unless an
   * equal one is already present. The part is then marked Processed.
   */
  private LmvPartEntity getPartExtraProperties(LmvPartEntity part)
  {
    if (part == null)
    {
      return part;
    }

    int objIndex;
    if (TextUtils.isEmpty(String.valueOf(part.id)) || mOffsets == null || part.id >= mOffsets.length)
    {
      final String logMsg = "Attempt to access " + part.id + " for getPartExtraProperties"; 
      
      return part;
    }
    
    objIndex = Integer.valueOf(String.valueOf(part.id));

    // Count the number of properties to determine whether we would like to process them all
    if (MAX_PROPERTIES_TO_PROCESS != NO_LIMIT_FOR_PROPERTIES_COUNT && getPropertiesCount(objIndex) > MAX_PROPERTIES_TO_PROCESS)
    {
      int propertiesCount = getPropertiesCount(objIndex);
      if (DEBUG)
      {
        final String logMsg = "Part " + objIndex + " has " + propertiesCount + 
            " Exceeded properties count of " + MAX_PROPERTIES_TO_PROCESS;
      }

      part.priority = LmvPartEntity.PartPropertiesPriority.TooManyProperties.getCode();
      tooManyPropertiesMap.put(part.id, propertiesCount);
      return part;
    }

    int rangeStart = mOffsets[objIndex] * 2;
    int rangeEnd = (objIndex < mOffsets.length - 1) ? mOffsets[objIndex + 1] * 2
        : mAttributeValues.length;

    int attributeIndex;
    int valueIndex;
    String displayName;
    LmvPartEntity instanceOfPart = null;
    for (int j = rangeStart; j < rangeEnd; j += 2)
    {
      attributeIndex = mAttributeValues[j];
      valueIndex = mAttributeValues[j + 1];

      if (attributeIndex == mNameAttribute || attributeIndex == mParentAttribute || attributeIndex == mChildAttribute)
      {
        // name, parent and children are already handled in getPartEntity
        continue;
      }
      else if (attributeIndex == mInstanceOfAttribute)
      {
        // this attribute will add a link between this part and another part in the hierarchy, let's save a reference
        instanceOfPart = getPartEntity((int) mValues[valueIndex], false, true);
      }
      else if (attributeIndex == mExternalRefAttribute || attributeIndex == mViewableInAttribute)
      {
        continue;
      }
      else
      {
        // Attributes without a usable display name produce no property.
        displayName = mAttributeTypes[attributeIndex].getDisplayName();
        if (displayName != null)
        {
          Object value = formatValue(mValues[valueIndex],
              mAttributeTypes[attributeIndex].getUnits(), mAttributeTypes[attributeIndex].getUnitType());

          String internalName = mAttributeTypes[attributeIndex].getInternalName();
          if (!isCategoryValid(internalName))
          {
            internalName = "DEFAULT_CATEGORY";
          }

          PartPropertyData property = new PartPropertyData(internalName, displayName, value);
          part.otherProperties.add(property);
        }
      }
    }

    // this means we had an INSTANCE_OF link to another part, let's add it to the current part's properties as well
    if (instanceOfPart != null && instanceOfPart.otherProperties != null && instanceOfPart.otherProperties.size() > 0)
    {
      for (PartPropertyData referenceProperty : instanceOfPart.otherProperties)
      {
        // the thing is, there can still be a clash - between categories from the referenced part
        // and the current part,
        // so let's determine whether we are going to add this one
        if (!part.otherProperties.contains(referenceProperty))
        {
          part.otherProperties.add(referenceProperty);
        }
      }
    }

    // final get out here, here we have a part with its properties loaded
    part.priority = LmvPartEntity.PartPropertiesPriority.Processed.getCode();
    return part;
  }

  /**
   * Counts the attribute pairs owned by a part using the same range rule as getPartEntity, for
   * example offsets 3 and 5 give 2.
   */
  private int getPropertiesCount(int objIndex)
  {

    int rangeStart = mOffsets[objIndex] * 2;
    int rangeEnd = (objIndex < mOffsets.length - 1) ? mOffsets[objIndex + 1] * 2
        : mAttributeValues.length;

    return (rangeEnd - rangeStart) / 2;
  }

  /**
   * Rejects null, empty and "null" in any letter case; getPartExtraProperties replaces a rejected
   * name with DEFAULT_CATEGORY.
   */
  private boolean isCategoryValid(String internalName)
  {
    return internalName != null && !internalName.isEmpty() && !internalName.toLowerCase().equals("null");
  }

  /**
   * Rounds to the given number of places with Math.round, for example 3.14159 with 2 places is
   * 314.159, which rounds to 314 and gives 3.14.
   */
  private double trimDecimalPlaces(double value, int decimalPlaces)
  {
    return Math.round(value * Math.pow(10, (double) decimalPlaces)) /
      Math.pow(10, (double) decimalPlaces);
  }
  
  /**
   * Boolean attributes become the localized yes or no for a Boolean, or for an Integer where 0
   * means no; other types pass through unchanged. For other attributes with units, a Double of
   * double unit type is rounded to 2 places, ^2 and ^3 become superscripts, and the units are
   * appended as text, for example 12.3456 with "m^2" becomes "12.35 m²". Without units, a Double
   * is rounded to 3 places.
   */
  private Object formatValue(Object value, String units, int unitType)
  {
    // Formats the value according to the attribute's unit type and units
    if (value == null)
    {
      return null;
    }

    if (unitType == AttributeTypeBool)
    {
      // a boolean attribute may hold either a Boolean or an Integer
      if (value instanceof Boolean)
      {
        if ((boolean) value)
        {
          value = getString(R.string.yes);
        }
        else
        {
          value = getString(R.string.no);
        }
      }
      else if (value instanceof Integer)
      {
        if (value.equals(0))
        {
          value = getString(R.string.no);
        }
        else
        {
          value = getString(R.string.yes);
        }
      }
    }
    else
    {
      if (units != null && units.length() > 0)
      {
        if (unitType == AttributeTypeDouble)
        {
          units = units.replace("^2", "\u00B2").replace("^3", "\u00B3");
          if (unitType == AttributeTypeDouble && value instanceof Double)
          {
            value = trimDecimalPlaces((Double) value, 2);
          }
        }

        value = value + " " + units;
      }
      else if (unitType == AttributeTypeDouble && value instanceof Double)
      {
        value = trimDecimalPlaces((Double) value, 3);
      }
    }

    return value;
  }

  /**
   * Reads rows whose parent_id is null, which findRoots sets on every root it returns. Only the
   * id, name, parent and child columns are read.
   */
  private ArrayList<LmvPartEntity> getRootsFromDB()
  {
    ArrayList<LmvPartEntity> roots;

    // Find all levels with no parentId (these are the roots)
    Cursor rootsC = getContentResolver().query(LmvPartEntity.CONTENT_URI,
      new String[] {
        "_id",
        "part_name",
        "parent_id",
        "child_ids"
      },
      "parent_id is null",
      null,
      null);
    rootsC.moveToNext();
    roots = BaseApiEntitiesList.fillFromCursor(LmvPartEntity.class, rootsC);
    return roots;
  }

  /**
   * Sends the parts-loaded action locally with the model URL, so receivers can ignore loads for
   * other models.
   */
  private void sendSuccessfulPartsLoadingBroadcast()
  {
    Intent intent = new Intent(BROADCAST_PARTS_LOADED_SUCCESSFULLY);
    intent.putExtra(BROADCAST_EXTRA_MODEL_URL, modelUrl);
    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
  }
  
  private void sendSuccessfulExternalIdsLoadingBroadcast()
  {
    Intent intent = new Intent(BROADCAST_EXTERNAL_IDS_LOADED_SUCCESSFULLY);
    intent.putExtra(BROADCAST_EXTRA_MODEL_URL, modelUrl);
    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
  }

  /**
   * Indents by level: "--" plus two dashes per level, so level 2 gives six dashes.
   */
  private void printPart(String postfix, LmvPartEntity part)
  {
    String tabStops = "--";
    for (int i = 0; i < part.level; i++)
    {
      tabStops = tabStops + "--";
    }

    final String finalString = postfix + tabStops + "> " + part.id + ", name : " + part.name
      + " parent : " + part.parentId + ", children - " + part.childIds
      + " properties - " + part.otherProperties;
  }

  /**
   * Parses the whole file as one JSON array. Row 0 is skipped, which leaves mAttributeTypes[0]
   * null. Each other row gives name, internal name, unit type, units and display name from
   * positions 0, 1, 2, 3 and 5. Rows whose internal name matches one of the special attributes set
   * its index field, and a later duplicate overwrites an earlier one. The result is false unless
   * the name, child and parent attributes were all found.
   */
  private boolean readAttributesFile(String filePath) throws IOException, JSONException
  {

    RandomAccessFile f = new RandomAccessFile(filePath, "r");
    try
    {
      byte[] buffer = new byte[(int) f.length()];
      f.readFully(buffer);

      JSONArray entireArray = new JSONArray(new String(buffer));

      mAttributeTypes = new AttributeObject[entireArray.length()];

      for (int a = 1; a < entireArray.length(); a++)
      {

        JSONArray attribute = entireArray.getJSONArray(a);
        mAttributeTypes[a] = new AttributeObject();
        mAttributeTypes[a].name = String.valueOf(attribute.get(0));
        mAttributeTypes[a].internalName = String.valueOf(attribute.get(1));
        mAttributeTypes[a].unitType = (int) attribute.get(2);
        mAttributeTypes[a].units = String.valueOf(attribute.get(3));
        mAttributeTypes[a].displayName = String.valueOf(attribute.get(5));

        if (DEBUG)
        {
          final String logMsg = "Attribute : " + mAttributeTypes[a].name + mAttributeTypes[a].internalName;
        }

        Object attr = attribute.get(1);
        if (attr.equals(NAME_ATTRIBUTE_STRING))
        {
          mNameAttribute = a;
        }
        else if (attr.equals(CHILD_ATTRIBUTE_STRING))
        {
          mChildAttribute = a;
        }
        else if (attr.equals(PARENT_ATTRIBUTE_STRING))
        {
          mParentAttribute = a;
        }
        else if (attr.equals(INSTANCE_OF_ATTRIBUTE_STRING))
        {
          mInstanceOfAttribute = a;
        }
        else if (attr.equals(VIEWABLE_IN_ATTRIBUTE_STRING))
        {
          mViewableInAttribute = a;
        }
        else if (attr.equals(EXTERNAL_REF_ATTRIBUTE_STRING))
        {
          mExternalRefAttribute = a;
        }
      }

      if (DEBUG)
      {
        final String logMsg = "Name : " + mNameAttribute + ", child : " + mChildAttribute + ", parent : " + mParentAttribute;
      }
    }
    finally
    {
      f.close();
    }

    if (mNameAttribute == UNINITIALIZED_ATTRIBUTE_INDEX || mChildAttribute == UNINITIALIZED_ATTRIBUTE_INDEX || mParentAttribute == UNINITIALIZED_ATTRIBUTE_INDEX)
    {
      // not all is good
      return false;
    }

    return true;
  }

  /**
   * Reads the whole file into memory, strips control characters, and maps the text to classType
   * with AppUtils.readValue.
   */
  private <T> T readFile(String filepath, Class classType) throws IOException
  {
    RandomAccessFile f = new RandomAccessFile(filepath, "r");
    byte[] buffer = new byte[(int) f.getChannel().size()];
    try
    {
      f.readFully(buffer);
      String jsonString = AppUtils.stripControlChars(new String(buffer));
      return (T) AppUtils.readValue(jsonString, classType);
    }
    finally
    {
      f.close();
    }
  }

  /**
   * Same as readFile but returns an array, so classType must be an array class such as
   * Integer[].class.
   */
  private <T> T[] readValuesFile(String filepath, Class classType) throws IOException
  {
    RandomAccessFile f = new RandomAccessFile(filepath, "r");
    byte[] buffer = new byte[(int) f.getChannel().size()];
    try
    {
      f.readFully(buffer);
      String json = AppUtils.stripControlChars(new String(buffer));
      return (T[]) AppUtils.readValue(json, classType);
    }
    finally
    {
      f.close();
    }
  }

}
