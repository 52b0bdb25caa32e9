/*
 * Something sold under a SKU that reports whether it is completed.
 */
package offers;

public interface Purchasable {

    String getSku();

    boolean isCompleted();
}
