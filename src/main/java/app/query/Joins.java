package app.query;

/**
 * Holds the SQL join keywords that the query builders splice into join clauses.
 */
public abstract class Joins {

    public enum JoinType {

        /**
         * Each keyword carries spaces on both sides so it can be concatenated between table names
         * directly.
         */
        INNER(" INNER JOIN "),
        LEFT_OUTER(" LEFT OUTER JOIN "),
        FULL_OUTER(" FULL OUTER JOIN ");

        JoinType(String sql) {
            this.sql = sql;
        }

        public String sql;
    }

}
