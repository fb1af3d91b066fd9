/*
 * Holds an empty main method; running it does nothing at all.
 */
package engine.db.sql;

public class TestSQL
{

    public static void main(String[] args)
    {
    }

}
