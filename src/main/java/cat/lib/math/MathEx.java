package cat.lib.math;

/**
 * Algunes funcions bàsiques matemàtiques.
 */

public class MathEx
{
    public static final double CONST_GRAVITACIONAL = 6.67e-11;


    /**
     * Scales by 10^numDecimals, rounds half up, then scales back: round(3.14159, 2) gives 314.159
     * -> 314 -> 3.14. A negative numDecimals rounds to tens, hundreds and so on.
     */
    public static double round(double valor, int numDecimals)
    {
        double factor = Math.pow(10.0, numDecimals);
        return Math.round(valor * factor) / factor;
    }


    public static double round2Dec(double valor)
    {
        return (double) Math.round(100 * valor) / 100;
    }


    /**
     * A bound of -1 means no limit on that side. max is applied before min, so when min > max the
     * result is min: rang(5, -1, 3) gives 3.
     */
    public static byte rang(byte valor, byte min, byte max)
    {
        if ((max != -1) && (valor > max)) valor = max;
        if ((min != -1) && (valor < min)) valor = min;
        return valor;
    }


    public static short rang(short valor, short min, short max)
    {
        if ((max != -1) && (valor > max)) valor = max;
        if ((min != -1) && (valor < min)) valor = min;
        return valor;
    }


    public static int rang(int valor, int min, int max)
    {
        if ((max != -1) && (valor > max)) valor = max;
        if ((min != -1) && (valor < min)) valor = min;
        return valor;
    }


    public static long rang(long valor, long min, long max)
    {
        if ((max != -1) && (valor > max)) valor = max;
        if ((min != -1) && (valor < min)) valor = min;
        return valor;
    }


    public static float rang(float valor, float min, float max)
    {
        if ((max != Float.NaN) && (valor > max)) valor = max;
        if ((max != Float.NaN) && (valor < min)) valor = min;
        return valor;
    }


    /**
     * Every comparison with NaN is false, so a NaN valor is returned unchanged.
     */
    public static double rang(double valor, double min, double max)
    {
        if ((max != Double.NaN) && (valor > max)) valor = max;
        if ((min != Double.NaN) && (valor < min)) valor = min;
        return valor;
    }


    /**
     * Truncates toward zero (-7 / 2 gives -3). A divident of 0 throws ArithmeticException.
     */
    public static long divisio(long divisor, long divident)
    {
        return divisor / divident;
    }


    /**
     * The remainder takes the sign of the first argument (-7 % 2 gives -1). A divident of 0 throws
     * ArithmeticException.
     */
    public static long resta(long divisor, long divident)
    {
        return divisor % divident;
    }


    /**
     * e^(ln v / n) equals v^(1/n), so sqrN(27, 3) is about 3. valor 0 gives 0 and a negative valor
     * gives NaN.
     */
    public static double sqrN(double valor, double base)
    {
        // Realitza l'"base"-sim arrel de "valor"
        return Math.pow(Math.E, Math.log(valor) / base);
    }


    public static double hipotenusa(double a, double b)
    {
        return Math.hypot(a, b);
    }


    /**
     * Multiplies before dividing, so the int product can overflow. The result truncates: 7 * 50 /
     * 100 gives 3.
     */
    public static int percentInteger(int total, int percent)
    {
        // Calcula el "percent" del "total"
        return total * percent / 100;
    }


    public static double percent(double total, double percent)
    {
        // Calcula el "percent" del "total"
        return total * percent / 100;
    }


    /**
     * The int cast truncates toward zero, so whole turns are removed but the sign is kept: 370
     * gives 10 degrees and -370 gives -10.
     */
    public static double grausToRadians(double graus)
    {
        // Convertir GRAUS a RADIANS
        // També es té que eliminar les voltes
        int grausEnter = (int) ((graus) / 360) * 360;
        double radians = (2 * Math.PI * (graus - grausEnter)) / 360;
        return radians;
    }


    public static double radiansToGraus(double radians)
    {
        // Convertir RADIANS a GRAUS
        return (radians * 180 / Math.PI);
    }


    /**
     * Each magnitude step is a factor of 2.512, so magnitud 5 gives about 100.
     */
    public static double lluminositat(double magnitud)
    {
        // Obtenir la lluminositat a partir de la magnitud
        return Math.pow(2.512, magnitud);
    }


    public static double superficieCercle(double radi)
    {
        // Obtenir la superfície del cercle a partir del radi
        return Math.PI * radi * radi;
    }


    public static double superficieEsfera(double radi)
    {
        // Obtenir la superficie de l'astre (esfera)
        return 4.0 * Math.PI * radi * radi;
    }


    public static double volum(double masa, double densitat)
    {
        // Obtenir el volum d'un astre a partir dels valors de la seva
        // masa i de la seva densitat
        return masa / densitat;
    }


    public static double densitat(double masa, double volum)
    {
        // Obtenir la densitat d'un astre a partir dels valors de la seva
        // masa i del seu volum (esfera)
        return masa / volum;
    }


    public static double grCm3_to_KgM3(double densitat)
    {
        // Converteix de gr/cm3 a Kg/m3
        return 1000 * densitat;
    }


    public static double masa(double densitat, double volum)
    {
        // Obtenir la masa d'un astre a partir dels valors de la seva
        // densitat i del seu volum (esfera)
        return densitat * volum;
    }


    /**
     * Radius is cbrt(3V / 4pi). The result is in the length unit implied by masa and densitat,
     * e.g. metres for kg and kg/m3.
     */
    public static double diametre(double masa, double densitat)
    {
        // Calcular el diàmetre d'un planeta a partir de la seva masa i densitat
        // 0.238732414637843 = 3 / (4 * PI)
        return 2.0 * Math.pow((volum(masa, densitat)) * 0.238732414637843, 1.0 / 3.0);
    }


    public static double diametre(double radi)
    {
        return 2.0 * radi;
    }


    public static double radi(double diametre)
    {
        return diametre / 2.0;
    }


    public static double perimetre(double radi)
    {
        // Retorna el perímetre del cercle
        return 2.0 * Math.PI * radi;
    }


    /**
     * With SI inputs (kg, m) the result is in m/s^2. A distancia of 0 gives Infinity.
     */
    public static double gravetatSuperficial(double masa, double distancia)
    {
        // Obtenir la gravetat superficial d'un astre (esfera) a partir dels
        // valors de la seva masa i de la distància al centre
        return CONST_GRAVITACIONAL * masa / Math.pow(distancia, 2.0);
    }


    /**
     * valor <= 1 returns 1. Results past 170! exceed the double range and become Infinity.
     */
    public static double factorial(int valor)
    {
        double res = 1;

        for (int cont1 = 2; cont1 <= valor; cont1++)
        {
            res *= cont1;
        }
        return res;
    }

}
