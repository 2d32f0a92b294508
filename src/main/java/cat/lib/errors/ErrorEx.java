package cat.lib.errors;

/**
 * Guarda l'últim error d'una operació: el seu codi i els detalls.
 */

public class ErrorEx
{
    private String error = null;
    private String[] details = null;


    public void setError(String code, String[] details)
    {
        this.error = code;
        this.details = details;
    }


    /**
     * The code of the error, null while there is none.
     */
    public String getError()
    {
        return error;
    }


    public void clearErrors()
    {
        error = null;
        details = null;
    }

}
