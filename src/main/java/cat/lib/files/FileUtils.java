package cat.lib.files;

/**
 * Funcions de noms de fitxers i carpetes.
 */

public class FileUtils
{
    /**
     * Joins folder and name with one "/"; an empty folder gives name alone.
     */
    public static String concatFolder(String folder, String name)
    {
        String res;

        if ((folder == null) || (folder.length() == 0))
        {
            res = name;
        }
        else if (folder.endsWith("/"))
        {
            res = folder + name;
        }
        else
        {
            res = folder + "/" + name;
        }
        return res;
    }

}
