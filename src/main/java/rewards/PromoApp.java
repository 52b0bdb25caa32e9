/*
 * Plain holder for a promoted app: its package id, reward amount, title and description, all set
 * by the constructor and left public.
 */
package rewards;

public class PromoApp {

    public String packageId;
    public int reward;
    public String title;
    public String description;

    public PromoApp(String packageId, int reward, String title, String description) {
        this.packageId = packageId;
        this.reward = reward;
        this.title = title;
        this.description = description;
    }
}
