/*
 * Plain holder of four strings with no behavior; each field starts null.
 */
package app.orders;

public class ServiceNames {
    public String firstValue;
    public String secondValue;
    public String thirdValue;
    public String fourthValue;
}
