/*
 * Splits a simple lowercase SQL string into field, table, condition and leftover token lists for
 * the in-memory filters. parserSQL walks tokens separated by spaces and commas. A keyword token
 * only switches the current index, and every other token is routed by that index into a list.
 * Field and condition tokens are split further into name/operator/value triples. Counts of ?
 * placeholders in the select/set part and in the where part are kept for callers.
 */
package engine.db.sql;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * 简单的SQL语句分析器。
 * SELECT f1,f2 FROM table_name WHERE field = value1 AND i=value2 ORDER by id desc;
 * 
 * @see java.util.StringTokenizer
 */
public class SqlParser {

    private String sql;
    private int sqlType;
    private List<String> fields =new ArrayList<String>();
    private List<String> tables =new ArrayList<String>();
    private List<String> conditions =new ArrayList<String>();
    private List<String> others =new ArrayList<String>();
    //parser tag
    private final String tokStr = " |,";
    private Boolean conditionHasKey = false;
    private int setParmCount = 0;
    private int whereParmCount = 0;

    /**
     * Matched case-sensitively, so only lowercase keywords switch sections. A keyword's position
     * in this array becomes the index that paserContents switches on.
     */
    private String[] keywords ={ "update", "select","from", "set","where","order", "limit",};
    //keywords 与 fields、tables等 对应
    private int index = 0;

    public SqlParser(String sql) {
        this.sql=sql;
        // Only a leading lowercase update sets type 1; otherwise sqlType stays 0.
        if(sql.startsWith("update")) {
            setSqlType(1);
        }
        parserSQL();
    }

    public SqlParser(String sql,int sqlType) {
        setSqlType(sqlType);
        this.sql=sql;
        parserSQL();
    }

    public void parserSQL() {
        StringTokenizer tok = new StringTokenizer(sql);
        String word;
        while(tok.hasMoreTokens()) {
            // Passing tokStr switches the delimiters to space and comma, so "set c1=?,c2=?" yields
            // set, c1=? and c2=?.
            word = tok.nextToken(tokStr);
            if(!parserKeywords(word)) {
                paserContents(word);
            }
        }
    }

    private boolean parserKeywords(String word) {

        int len = keywords.length;
        for(int i=0;i<len;i++) {
            if(keywords[i].equals(word)) {
                index = i;
                return true;
            }
        }
        return false;
    }

    private void paserContents(String word) {
        switch (index) {
        case 0: {
            tables.add(word);
            break;
        }
        case 1: {
            parserFields(word);
            break;
        }
        case 2: {
            tables.add(word);
            break;
        }
        case 3: {
            parserFields(word);
            break;
        }
        case 4: {
            parserCondition(word);
            break;
        }
        // Tokens after order or limit, such as by, id and desc in the sample query, land in
        // others.
        default: {
            others.add(word);
            break;
        }
        }
    }

    private void parserFields(String f) {
        String[] parts=splitCondition(f);
        for(String s:parts) {
            if(s.equals("?")) {
                setParmCount++;
            }
            fields.add(s);
        }
    }

    private void parserCondition(String condi)	{
        String[] parts=splitCondition(condi);
        for(String s:parts) {
            if(s.equals("id")) {
                conditionHasKey = true;
            }
            conditions.add(s);
            if(s.equals("?")) {
                whereParmCount++;
            }
        }
    }

    /**
     * A bare and, or or * is kept as a single token; this is how select * stores just * in fields.
     */
    private static final String[] logic = {"and", "or","*"};
    /**
     * Order matters: two-character operators are tried first, so a>=1 splits on >= into [a, >=, 1]
     * rather than on = into [a>, =, 1].
     */
    private static final String[] ops = {">=", "<=","!=","=",">","<"};



    private static String[] splitCondition(String condi) {
        int len = logic.length;
        for(int i = 0;i<len;i++) {
            if(logic[i].equals(condi)) {
                return new String[] {logic[i]};
            }
        }

        len = ops.length;
        for(int i = 0;i<len;i++) 	{
            if(condi.indexOf(ops[i]) != -1) {
                String[] args = new String[3];
                String[] s = condi.split(ops[i]);
                args[0] = s[0];
                args[1] = ops[i];
                args[2] = s[1];
                return args;
            }
        }
        // Any other token without a comparison operator, such as a bare column name in a select
        // list, ends parsing with this exception.
        throw new IllegalStateException("not support option:"+ condi);
    }
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for(String s:fields)
        {
            sb.append(s).append("\n");
        }
        sb.append("----------\n");
        for(String s:tables)
        {
            sb.append(s).append("\n");
        }
        sb.append("----------\n");
        for(String s:conditions)
        {
            sb.append(s).append("\n");
        }
        sb.append("----------\n");
        for(String s:others)
        {
            sb.append(s).append("\n");
        }
        sb.append("----------\n");
        return sb.toString();
    }

    public List<String> getFields()
    {
        return fields;
    }

    public List<String> getConditions()
    {
        return conditions;
    }

    public void setSqlType(int sqlType) {
        this.sqlType = sqlType;
    }

    public int getSqlType() {
        return sqlType;
    }

    public int getSetParmCount() {
        return setParmCount;
    }

    public void setSetParmCount(int setParmCount) {
        this.setParmCount = setParmCount;
    }

    public int getWhereParmCount() {
        return whereParmCount;
    }

    public void setWhereParmCount(int whereParmCount) {
        this.whereParmCount = whereParmCount;
    }

    public static void main(String[] args)	{
        SqlParser p=new SqlParser("select * from t1 where condi1=? and c1=? and c4=? order by id desc");
        System.out.println(p);

        //update
        p=new SqlParser("update t1 set c1=?,c2=?,c3=? where condi1=? and c1=?");
        // Prints 3:2, because there are three ? in the set clause and two in the where clause. The
        // fields list becomes c1,=,?,c2,=,?,c3,=,?.
        System.out.println(p.getSetParmCount() + ":" + p.getWhereParmCount());
    }
}
