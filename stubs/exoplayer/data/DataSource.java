// Stand-in for ExoPlayer's DataSource and its Factory.
package data;

public interface DataSource {
    interface Factory {
        DataSource createDataSource();
    }
}
