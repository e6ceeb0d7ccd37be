/*
 * Immutable description of one expected expansion file. isMain chooses main over patch, and size
 * is in bytes, the same unit as the fileSize of ExpansionFiles.isExpansionFileValid.
 */
package mobile.core.client.common.expansion;

/**
 * One expansion (OBB) file the app expects: main or patch, its version, size in bytes and path.
 */
public class ExpansionFileInfo {
    public final boolean isMain;
    public final int version;
    public final long size;
    public final String fileName;

    public ExpansionFileInfo(boolean isMain, int version, long size, String fileName) {
        this.isMain = isMain;
        this.version = version;
        this.size = size;
        this.fileName = fileName;
    }
}
