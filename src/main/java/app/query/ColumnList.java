/*
 * A list of SQL column names with helpers that turn column arrays into select-list strings and
 * build null-aliased columns for UNION branches that lack those columns.
 */
package app.query;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to create the column lists used in filtered queries.
 * It extends ArrayList so it should be used as such.
 */
public class ColumnList extends ArrayList<String> {

    public ColumnList(List<String> columns) {
        super(columns);
    }

    /**
     * A null or empty array selects every column; otherwise the names are joined with commas and
     * the trailing comma is cut, so {"a","b"} gives "a,b".
     */
    public static String joinColumns(String columns[]) {
        if(columns == null || columns.length == 0) {
            return "*";
        }
        StringBuilder sb = new StringBuilder();
        for (String s: columns){
            sb.append(s);
            sb.append(",");
        }

        return sb.substring(0, sb .length()- 1);
    }

    /**
     * Copies the arrays end to end in argument order, so ({"a"},{"b","c"}) gives {"a","b","c"};
     * passing no arrays gives an empty array.
     */
    public static String[] concatArrays(String[] ... arrays) {
        int totalColumns = 0;
        int nextIndex = 0;

        for (String[] arr : arrays) {
            totalColumns += arr.length;
        }

        String[] result = new String[totalColumns];

        for (String[] arr : arrays) {
            for (String column : arr) {
                result[nextIndex] = column;
                nextIndex++;
            }
        }

        return result;
    }


    public String[] toStringArray() {
        return this.toArray(new String[this.size()]);
    }

    /**
     * Each name becomes " null as name", so a SELECT returns null under that column name; entries
     * that already start with the prefix are kept as they are, so the prefix is never doubled.
     */
    public String[] aliasedColumns() {
        String[] result = new String[this.size()];

        for (int i = 0; i < this.size(); i++) {
            if (!get(i).startsWith(" null as ")) {
                result[i] = " null as " + get(i);
            } else {
                result[i] = get(i);
            }
        }

        return result;
    }

    @Override
    public String toString() {
        if (this.size() == 0) {
            return "*";
        }

        StringBuilder sb = new StringBuilder();

        for (String column : this) {
            sb.append(column);
            sb.append(",");
        }

        return sb.substring(0, sb .length()- 1);
    }



}
