// Stand-in for the in-app billing inventory (never queried here).
package billing;

public class Inventory {
}
