/*
 * Maps file extensions to icon categories and helps display them. getIconResource lazily builds a
 * lowercase extension-to-FileCategory table, then returns that category's grid, list or info
 * IconResource for a ViewMode. resolveAlias shortens long extensions through ExtensionAliasMap.
 * The remaining helpers match an extension against a list stored in preferences, scale the
 * extension label's font, and delegate extension, video and preview checks to FileTypes. Both
 * lookup tables are built on first use and then kept in static fields.
 */
package app.analytics;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;

import com.evrinex.a360.A360Application;
import com.evrinex.bim360team.R;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.StorageEntity;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import app.download.AppUtils;
import app.fileui.FileTypes;

public class FileTypeUtils {

    /**
     * Lowercase extension to category; null until the first getIconResource call fills it, and
     * registerExtensions needs it to exist.
     */
    public static HashMap<String, FileCategory> typesByExtension;

    /**
     * Created by resolveAlias on its first call.
     */
    public static HashMap<String, String> aliases;

    /**
     * Lowercases only for the lookup and otherwise returns the input untouched: "SLDPRT" gives
     * "prt", while "Dwg" comes back as "Dwg"; a null extension throws NullPointerException.
     */
    public static String resolveAlias(String extension) {
        if (aliases == null) {
            aliases = new ExtensionAliasMap();
        }
        String forLowercase = aliases.get(extension.toLowerCase());

        if (forLowercase != null) {
            return forLowercase;
        }
        return extension;
    }

    /**
     * The file's extension, from its name or else its MIME type.
     */
    public static String getExtension(String name, String mime) {
        return FileTypes.getExtension(name, mime);
    }

    /**
     * True only for extensions found in FileTypes.videoExtensions.
     */
    public static boolean isSupportedExtension(String extension) {
        return FileTypes.isInExtensionMap(extension, FileTypes.videoExtensions);
    }

    /**
     * Each category holds one icon per view mode, plus a tinted flag shared by all three.
     */
    public enum FileCategory {

        /**
         * Entries built with three icon ids get tinted true; entries passing false keep their
         * icons untinted.
         */
        IMAGES(R.drawable.data_grid_filetype_images, R.drawable.data_list_filetype_images, R.drawable.data_filetype_icon_images),
        VIDEO(R.drawable.data_grid_filetype_video, R.drawable.data_list_filetype_video, R.drawable.data_filetype_icon_video),
        AUDIO(R.drawable.data_grid_filetype_audio, R.drawable.data_list_filetype_audio, R.drawable.data_filetype_icon_audio),
        DOCS(R.drawable.data_grid_filetype_docs, R.drawable.data_list_filetype_docs, R.drawable.data_filetype_icon_docs),
        PRES(R.drawable.data_grid_filetype_pres, R.drawable.data_list_filetype_pres, R.drawable.data_filetype_icon_pres),
        SPREADSHEETS(R.drawable.data_grid_filetype_spreadsheets, R.drawable.data_list_filetype_spreadsheets, R.drawable.data_filetype_icon_spreadsheets),
        PDF(R.drawable.data_grid_filetype_pdf, R.drawable.data_list_filetype_pdf, R.drawable.data_filetype_icon_pdf),
        AUTOCAD(R.drawable.data_grid_filetype_autocad, R.drawable.data_list_filetype_autocad, R.drawable.data_filetype_icon_autocad, false),
        DWG(R.drawable.data_grid_filetype_dwg, R.drawable.data_list_filetype_dwg, R.drawable.data_filetype_icon_dwg, false),
        REVIT(R.drawable.data_grid_filetype_revit, R.drawable.data_list_filetype_revit, R.drawable.data_filetype_icon_revit),
        FORCEEFFECT(R.drawable.data_grid_filetype_forceeffect, R.drawable.data_list_filetype_forceeffect, R.drawable.data_filetype_icon_forceeffect, false),
        DWF(R.drawable.data_grid_filetype_dwf, R.drawable.data_list_filetype_dwf, R.drawable.data_filetype_icon_dwf),
        SIM360(R.drawable.data_grid_filetype_sim360, R.drawable.data_list_filetype_sim360, R.drawable.data_filetype_icon_sim360),
        SOLIDWORKSASM(R.drawable.data_grid_filetype_solideworksasm, R.drawable.data_list_filetype_solideworksasm, R.drawable.data_filetype_icon_solidworksasm),
        SOLIDWORKSPRT(R.drawable.data_grid_filetype_solideworksprt, R.drawable.data_list_filetype_solideworksprt, R.drawable.data_filetype_icon_solidworksprt),
        GENERAL(R.drawable.data_grid_filetype_general, R.drawable.data_list_filetype_general, R.drawable.data_filetype_icon_general, false),
        RECAP(R.drawable.data_grid_filetype_recap, R.drawable.data_list_filetype_recap, R.drawable.data_filetype_icon_recap),
        THREEDS(R.drawable.data_grid_filetype_3ds, R.drawable.data_list_filetype_3ds, R.drawable.data_filetype_icon_3ds),
        FUSION3D(R.drawable.data_grid_filetype_fusion3d, R.drawable.data_list_filetype_fusion3d, R.drawable.data_filetype_icon_fusion3d, false),

        /**
         * FUSION2D, FUSION2T and FUSION share the same info icon drawable and differ only in their
         * grid and list icons.
         */
        FUSION2D(R.drawable.data_grid_filetype_fusion2d, R.drawable.data_list_filetype_fusion2d, R.drawable.data_filetype_icon_fusion, false),
        FUSION2T(R.drawable.data_grid_filetype_fusion2t, R.drawable.data_list_filetype_fusion2t, R.drawable.data_filetype_icon_fusion, false),

        FUSION(R.drawable.data_grid_filetype_fusion, R.drawable.data_list_filetype_fusion, R.drawable.data_filetype_icon_fusion, false),
        INVENTOR(R.drawable.data_grid_filetype_inventor, R.drawable.data_list_filetype_inventor, R.drawable.data_filetype_icon_inventor),
        NAVISWORKS(R.drawable.data_grid_filetype_navisworks, R.drawable.data_list_filetype_navisworks, R.drawable.data_filetype_icon_navisworks),
        EXTERNAL3D(R.drawable.data_grid_filetype_external3d, R.drawable.data_list_filetype_external3d, R.drawable.data_filetype_icon_external3d),
        EXTERNAL2D(R.drawable.data_grid_filetype_external2d, R.drawable.data_list_filetype_external2d, R.drawable.data_filetype_icon_external2d),
        ARCHIVE(R.drawable.data_grid_filetype_archive, R.drawable.data_list_filetype_archive, R.drawable.data_filetype_icon_archive, false),
        /**
         * Fallback used by getIconResource when no registered extension matches; its info icon
         * comes from the data_info_ drawables rather than data_filetype_icon_.
         */
        OTHERS(R.drawable.data_grid_filetype_others, R.drawable.data_list_filetype_others, R.drawable.data_info_filetype_others, false);

        public final IconResource gridIcon;
        public final IconResource listIcon;
        public final IconResource infoIcon;

        /**
         * Builds one IconResource per view mode, all carrying the same tinted flag.
         */
        FileCategory(int gridIconResId, int listIconResId, int infoIconResId, boolean tinted) {
            gridIcon = new IconResource(gridIconResId, tinted);
            listIcon = new IconResource(listIconResId, tinted);
            infoIcon = new IconResource(infoIconResId, tinted);
        }

        /**
         * Defaults to tinted.
         */
        FileCategory(int gridIconResId, int listIconResId, int infoIconResId) {
            this(gridIconResId, listIconResId, infoIconResId, true);
        }

        /**
         * LIST and INFO pick their own icon, and GRID or any other value gets the grid icon; a
         * null viewMode throws NullPointerException from the switch.
         */
        public IconResource getIcon(ViewMode viewMode) {
            switch (viewMode) {
                case LIST:
                    return listIcon;
                case INFO:
                    return infoIcon;
                case GRID:
                default:
                    return gridIcon;
            }
        }

    }

    /**
     * Pairs a drawable resource id with the tinted flag of the category that created it.
     */
    public static class IconResource {

        public int resourceId;
        public boolean tinted;

        public IconResource(int resourceId, boolean tinted) {
            this.resourceId = resourceId;
            this.tinted = tinted;
        }

    }

    public enum ViewMode {
        GRID,
        LIST,
        INFO
    }

    /**
     * Resolves an icon in three steps: an empty extension from a Fusion source maps to FUSION,
     * otherwise the lowercased extension is looked up, and anything still unmatched becomes
     * OTHERS. Registration order matters, because a later call overwrites an earlier entry with
     * the same lowercased key.
     */
    public static IconResource getIconResource(String extension, ViewMode viewMode, StorageEntity.EntitySource entitySource) {
        if ( typesByExtension == null ) {
            typesByExtension = new HashMap<>();
            // Mixed-case entries are stored lowercased, so "WEBP" and "webp" resolve the same way.
            registerExtensions(FileCategory.IMAGES, "WEBP", "IMAGE", "art", "bmp", "dib", "exif", "gif", "ief", "jfif", "jpe", "jpeg", "jpg", "mac",
                    "n", "pbm", "pct", "pgm", "pic", "pict", "png", "pnm", "ppm", "psd", "qti", "qtif", "raw", "rgb",
                    "svg", "svgz", "tif", "tiff", "wbmp", "xbm", "xpm", "xwd");
            registerExtensions(FileCategory.VIDEO, "AVI", "MOV", "MPEG", "MPG", "WMV", "MP3", "WAV", "MP4", "VIDEO",
                    "3g2", "3gp", "asx", "avx", "divx", "dv", "dvi", "f4v", "flc", "fli", "flv", "mov", "movie", "mp4",
                    "mpe", "mpeg", "mpg", "mpv2", "ogg", "qt", "rm", "webm");
            // AUDIO is registered after VIDEO, so "mp3" and "wav", which VIDEO also lists, end up
            // as AUDIO.
            registerExtensions(FileCategory.AUDIO, "aac", "abs", "aif", "aifc", "aiff", "asf", "au", "kar", "m3u", "mid", "midi",
                    "mp1", "mp2", "mp3", "mpa", "mpega", "pls", "ra", "smf", "snd", "ulw", "wav");
            registerExtensions(FileCategory.DOCS, "DOC", "DOCX", "DOCM", "TXT", "RTF", "dot", "dotm", "dotx", "odt", "props",
                    "sql", "sxw", "tika", "wps", "PAGES");
            registerExtensions(FileCategory.SPREADSHEETS, "XLS", "XLSX", "XLSM", "CSV", "numbers", "ods", "prn", "slk", "sxc",
                    "xla", "xlam", "xll", "xls", "xlsb", "xlsm", "xlsx", "xlt", "xltm", "xltx", "xlw");
            registerExtensions(FileCategory.EXTERNAL3D, "3DM", "CATPART", "CATPRODUCT", "CGR", "dae", "dlv3", "EXP", "FBX",
                    "G", "gbxml", "IFC", "instructionx", "lll", "INSTRUCTION", "JT", "MODEL", "OBJ", "SAB", "NEU",
                    "SESSION", "SKP", "STE", "STEP", "STP", "STL", "STLA", "STLB", "VTFX", "WIRE", "X_B", "X_T", "XPR", "XAS", "SAT");
            registerExtensions(FileCategory.EXTERNAL2D, "IGS", "IGES", "IGE");
            registerExtensions(FileCategory.PRES, "PPT", "PPTX", "odp", "pot", "potm", "potx", "ppa", "pps", "ppsm", "ppsx",
                    "sxi", "pptm", "KEY");
            registerExtensions(FileCategory.PDF, "PDF", "ps");
            registerExtensions(FileCategory.AUTOCAD, "DWT", "dxf");
            registerExtensions(FileCategory.DWG, "dwg");
            registerExtensions(FileCategory.REVIT, "rvt", "rvtx");
            registerExtensions(FileCategory.FORCEEFFECT, "afe", "afef", "afem");
            registerExtensions(FileCategory.DWF, "dwf", "dwfx");
            // Both the long names and their ExtensionAliasMap short forms are registered here and
            // for SolidWorks, so "simulation360" and "sim" both give SIM360, and "sldprt" and
            // "prt" both give SOLIDWORKSPRT.
            registerExtensions(FileCategory.SIM360, "simulation360", "SIM", "sim360");
            registerExtensions(FileCategory.SOLIDWORKSASM, "SLDASM", "asm");
            registerExtensions(FileCategory.SOLIDWORKSPRT, "SLDPRT", "PRT");
            registerExtensions(FileCategory.GENERAL, "smb", "SMT", "lagoa");
            registerExtensions(FileCategory.RECAP, "RCP");
            registerExtensions(FileCategory.THREEDS, "3DS");
            registerExtensions(FileCategory.FUSION3D, "f3d");

            registerExtensions(FileCategory.FUSION2D, "f2d");
            registerExtensions( FileCategory.FUSION2T, "f2t");
            registerExtensions(FileCategory.FUSION, "cam360", "fdoc360", "fusion360", "pub360", "f3z");

            registerExtensions(FileCategory.INVENTOR, "ipj", "IAM", "IDW", "IPT");
            registerExtensions(FileCategory.NAVISWORKS, "nwc", "NWD");
            registerExtensions(FileCategory.ARCHIVE, "bz", "gz", "iso", "jar", "rar", "tar", "tgz", "zip");

        }

        // Starts unset, so the table lookup below runs unless the Fusion rule has already chosen a
        // category.
        FileCategory category = null;

        if (TextUtils.isEmpty(extension)) {
            // The Fusion rule applies only to a null or empty extension; a Fusion file with a real
            // extension goes through the table like any other.
            if (StorageEntity.EntitySource.Fusion.equals(entitySource)) {
                category = FileCategory.FUSION;
            }
        }

        // A null extension skips the lookup and ends as OTHERS, unless the Fusion rule applied.
        if (extension != null && category == null) {
            category = typesByExtension.get(extension.toLowerCase());
        }

        if (category == null) {
            category = FileCategory.OTHERS;
        }

        return category.getIcon(viewMode);
    }

    /**
     * key is a string resource id naming a preference that holds a serialized list; the comparison
     * ignores case. Returns false for an empty extension or no match, and IOException or
     * NullPointerException while reading also yields false, as does IllegalArgumentException
     * (jackson's answer to a list never stored).
     */
    public static boolean isInStoredList(final String url, final String fileName, final Context context, int key) {
        // url fills the name argument and fileName the MIME argument of FileTypes.getExtension.
        String urlExtension = FileTypes.getExtension(url, fileName);
        A360Application application = (A360Application) context.getApplicationContext();
        boolean isFound = false;
        if (!TextUtils.isEmpty(urlExtension)) {
            if (application != null) {
                try {
                    // Parses the serialized list stored under key; the loop stops at the first
                    // case-insensitive match.
                    List<String> allowedTypes = AppUtils.readList(application.getPrefs().getString(key), String.class);
                    for (String type : allowedTypes) {
                        if (type.equalsIgnoreCase(urlExtension)) {
                            isFound = true;
                            break;
                        }
                    }
                } catch (IOException | NullPointerException | IllegalArgumentException e) {
                    // Read errors are only printed, so isFound stays false.
                    e.printStackTrace();
                }
            }
        }

        return isFound;
    }

    /**
     * Labels longer than four characters shrink in proportion to their length, so they take about
     * the width of four characters at full size. For example, with a 20px dimension, "sldprt" (6
     * characters) gets 20 / 6 * 4 ≈ 13.3px, while "dwg" stays at 20px. getDimension returns
     * pixels, hence COMPLEX_UNIT_PX. A null extension throws NullPointerException.
     */
    public static void setExtensionTextSize(Resources res, boolean isGrid, String extension, TextView txtExtension) {
        final int defaultNrOfChars = 4;

        float extFontSize = isGrid ?
                res.getDimension(R.dimen.component_storage_file_cell_grid_filetype_ext_size) :
                res.getDimension(R.dimen.component_storage_file_cell_list_filetype_ext_size);

        txtExtension.setTextSize(TypedValue.COMPLEX_UNIT_PX, extension.length() > defaultNrOfChars ? extFontSize / extension.length() * defaultNrOfChars : extFontSize);
    }

    /**
     * Keys are lowercased and an existing key is overwritten; typesByExtension must already exist,
     * which only getIconResource ensures.
     */
    public static void registerExtensions(FileCategory category, String... extensions) {
        for (String extension : extensions) {
            typesByExtension.put(extension.toLowerCase(), category);
        }
    }

    /**
     * Previewable means an image according to FileTypes.isImage.
     */
    public static boolean isPreviewable(FileEntity fileEntity) {
        return FileTypes.isImage(fileEntity);
    }

}
