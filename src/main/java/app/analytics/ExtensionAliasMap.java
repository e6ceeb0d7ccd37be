/*
 * Fixed lookup table from lowercase long file extensions to shorter aliases, filled once in the
 * constructor; several keys can share one alias, so sim360 and simulation360 both map to sim.
 */
package app.analytics;

import java.util.HashMap;

public class ExtensionAliasMap extends HashMap<String, String> {
    /**
     * Every key is lowercase, so lookups must lowercase the extension first, as
     * FileTypeUtils.resolveAlias does.
     */
    public ExtensionAliasMap() {
        super();
        put("cam360", "cam");
        put("fdoc360", "fdoc");
        put("fusion360", "f360");
        put("pub360", "pub");
        put("sim360", "sim");
        put("simulation360", "sim");
        put("lagoa", "lag");
        put("sldasm", "asm");
        put("sldprt", "prt");
        put("catpart", "cat");
        put("catproduct", "cat");
        put("gbxml", "gbx");
        put("instruction", "inst");
        put("instructionx", "inst");
        put("model", "mod");
        put("session", "sess");
        put("pages", "page");
        put("numbers", "num");
        put("movie", "mov");
        put("mpega", "mpg");
        put("mhtml", "mht");
        put("onetoc2", "one");
    }
}
